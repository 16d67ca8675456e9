/*
 * Background task tied to a NewsBigAdapter: on a worker thread it walks the adapter's newsList and
 * prints each item's pic value to standard output, then returns null.
 */
package common.user.xzt;

import android.os.AsyncTask;

import com.cn.nortalix.data.NewsData;
import com.cn.nortalix.ui.module.NewsBigAdapter;

public class DownImage extends AsyncTask<String, Integer, String> {
NewsBigAdapter adapter;
	 public DownImage(NewsBigAdapter adapter){
		 this.adapter = adapter;
	 }
	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... params) {

		for(int i = 0 ;i<adapter.newsList.size();i++){
			NewsData news = adapter.newsList.get(i);
			String pic = news.pic;
			System.out.println(pic + "*********");
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {



	}
}
