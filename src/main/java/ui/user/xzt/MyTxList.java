/*
 * Shows the user's reminder list from the forum server, using MyMsgList.jsonToList to turn the
 * response's "lists" into rows. onCreate sets up the list and runs ReqTxList once. Its
 * onPostExecute stores the rows through updateItemList and hands itemList to TxListAdapter.
 * Tapping a row that has a "redirct" value opens a dialog of its targets. Tapping a target calls
 * CommonUser.gotoThread and closes the dialog.
 */
package ui.user.xzt;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapMain;
import com.cn.nortalix.comm.MyAsyncTask;
import com.cn.nortalix.ui.module.TxListAdapter;

import common.user.xzt.CommonUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTxList extends MenuMapMain {

	ListView txList;
	TxListAdapter txListAdapter;
	String apages = "1";
	String cpages = "1";
	ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.msg_list);
		this.setBackLogin("我的提醒",this);
	
		//设置列表
		txList = (ListView)findViewById(R.id.list_msg);
		txListAdapter = new TxListAdapter(this, null);
		txList.setAdapter(txListAdapter);
		txList.setOnItemClickListener(new MyOnItemClickListener());
		
		//取列表数据
		new ReqTxList(this).execute();
	}
	
	/**
	 * 弹出提醒对应的跳转列表
	 * @throws JSONException 
	 */
	public void showRedirctList(String json, String note) throws JSONException{
		// json must be a JSON array of objects. An entry without "type" or "tid" makes jo.get
		// throw JSONException to the caller. Every row gets the same title, the note rendered from
		// HTML, and a null pid becomes the text "null".
		Dialog dialog = new Dialog(this, R.style.Dialog);

		ListView lv=new ListView(this);
		
		JSONArray redirct = new JSONArray(json);
		
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int j = 0; j < redirct.length(); j ++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			JSONObject jo = (JSONObject)redirct.get(j);
			item.put("title", Html.fromHtml(note));
			item.put("type", jo.get("type") );
			item.put("pid", jo.isNull("pid")? "null" : jo.get("pid") );
			item.put("tid", jo.get("tid") );
			data.add(item);
		}
		// The four keys fill the four text views in order. URLOnClickListener later reads title,
		// pid and tid back from those views.
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.listview_msg_url,
				new String[]{"title", "type", "pid", "tid"},new int[]{R.id.msg_title, R.id.msg_type, R.id.msg_pid, R.id.msg_tid});
		// The listener keeps the dialog so it can close it after navigating.
		lv.setOnItemClickListener(new URLOnClickListener(dialog));
		lv.setAdapter(adapter);
		dialog.setContentView(lv);

		dialog.show();
	}
	
	
	/**
	 * Any failure closes the screen with the no-reminders message: empty, unparseable, or an empty
	 * "lists". Only one request is made here. The stored pages are left unchanged when the
	 * response has no apages.
	 */
	private void updateItemList(String result) {
		try{
			String[] pages = MyMsgList.jsonToList(result, new String[]{"author","note","head","new","dateline","redirct"}, itemList);

			this.cpages = pages==null? cpages:pages[0];
			this.apages = pages==null? apages:pages[1];
		} catch (Exception e){
			finish();
			CommonUser.showMsg(this, "没有提醒信息");
		}
	}
	
	private class ReqTxList extends MyAsyncTask{
		protected ReqTxList(Activity activity) {
			super(activity);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
            String result = "";
			try {
				// No page parameter is sent. On an exception the result stays "", which
				// updateItemList rejects by finishing.
				result = CommonUser.sendGetRequest("http://www.forum.example/m.php?m=center/mynotice" + "&auth=" + AUTH_STR + "&uid=" + USER_ID + "&ver=1.0.8.1", null, "utf-8");
				// Prints the request address without the auth value.
				System.out.println("http://www.forum.example/m.php?m=center/mynotice" + "&uid=" + USER_ID + "&ver=1.0.8.1");
			} catch (Exception e){
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			updateItemList(result);
			txListAdapter.setList(itemList);
			txListAdapter.notifyDataSetChanged();
		}
	}

	class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes itemList directly, so this assumes the adapter shows itemList in
			// its own order. "redirct" holds raw JSON array text, or null when absent, in which
			// case the tap does nothing.
			HashMap<String, String> hm = itemList.get(position);
			String redirct = hm.get("redirct");

			if (redirct!=null){
				String note = hm.get("note");
				try {
					showRedirctList(redirct, note);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	class URLOnClickListener implements AdapterView.OnItemClickListener {
		Dialog dialog;
		URLOnClickListener(Dialog dialog){
			this.dialog = dialog;
		}
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView msgTitle = (TextView) view.findViewById(R.id.msg_title);
			TextView msgPid = (TextView) view.findViewById(R.id.msg_pid);
			TextView msgTid = (TextView) view.findViewById(R.id.msg_tid);
			// Passes tid, a fixed "0", title and pid; pid may be the text "null".
			CommonUser.gotoThread(MyTxList.this, msgTid.getText().toString(),"0", msgTitle.getText().toString(), msgPid.getText().toString());
			this.dialog.cancel();
		}
	}
}
