package common.user.xzt;

import android.os.AsyncTask;

import com.cn.nortalix.data.NewsData;
import com.cn.nortalix.ui.module.NewsBigAdapter;

public class DownImage extends AsyncTask<String, Integer, String> {
NewsBigAdapter nba;
	 public DownImage(NewsBigAdapter nd){
		 nba = nd;
	 }
	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... params) {

		for(int i = 0 ;i<nba.persons.size();i++){
			NewsData nd = nba.persons.get(i);
			String pic = nd.pic;
			System.out.println(pic + "*********");
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {



	}
}
