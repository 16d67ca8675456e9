/*
 * Shows the signed-in user's message list, fetched from the forum server as JSON one page at a
 * time. onCreate builds the title bar and an empty adapter, then starts ReqMsgList. Its
 * onPostExecute passes the response to updateItemList, which appends rows to itemList through
 * jsonToList and stores the paging values, and then gives that same list to the adapter. The
 * scroll listener raises cpages and starts another request when the list comes to rest on its last
 * row, so rows from every page pile up in itemList. Tapping a row opens MyMsgContent with ids read
 * from that row's views.
 */
package ui.user.xzt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.activity.UserManager;
import com.cn.nortalix.comm.MenuMapMain;
import com.cn.nortalix.comm.MyAsyncTask;
import com.cn.nortalix.ui.module.MsgListAdapter;

import common.user.xzt.CommonUser;
import common.user.xzt.ConfigUserXzt;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMsgList extends MenuMapMain {
	
	TextView bbs_login;
	TextView goBack;
	ListView msgList;
	MsgListAdapter msgListAdapter;
	/**
	 * Both are strings because they are copied straight from the JSON and concatenated into the
	 * request. Both start at "1", so the first request asks for page 1, and no second page is
	 * requested unless a response sets apages higher.
	 */
	String apages = "1";
	String cpages = "1";
	/**
	 * Rows are only ever appended, never cleared, and the adapter is handed this same list after
	 * each fetch.
	 */
	ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.msg_list);
		
		TextView tb = (TextView) this.findViewById(R.id.titlecenter_btn);
		tb.setText("我的消息");

		goBack = (TextView) this.findViewById(R.id.back_btn);
		goBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goBack.setBackgroundResource(R.drawable.back_btnbg_press);
				finish();
			}
		});
		
		bbs_login = (TextView) this.findViewById(R.id.titleright_btn);
		// With no user name, the right title button opens UserManager for a result. Otherwise it
		// shows the name and gets no click handler.
		if (USER_NAME_STR.equals("")){
		    bbs_login.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					bbs_login.setBackgroundResource(R.drawable.title_btnbg);
				    Intent intent = new Intent();
				    intent.setClass(MyMsgList.this, UserManager.class);
					startActivityForResult(intent, 0);
				}
			});
		} else {
			bbs_login.setText(USER_NAME_STR);
			bbs_login.setBackgroundResource(R.drawable.blank);
		}	
	
		//设置列表
		msgList = (ListView)findViewById(R.id.list_msg);
		// The adapter starts with a null list; setList is first called when the first response
		// arrives.
		msgListAdapter = new MsgListAdapter(this, null);
		msgList.setAdapter(msgListAdapter);
		msgList.setOnItemClickListener(new MyItemClickListener());
		msgList.setOnScrollListener(new MyOnScrollListener());
		//取列表数据
		new ReqMsgList(this).execute();
	}
	
	/**
	 * Any exception drops into the catch: bad JSON, a missing "lists", or an empty "lists". The
	 * screen closes only if no rows have loaded yet, so a failing later page keeps what is shown.
	 * An empty result, which doInBackground returns when its request throws, gets the network
	 * error message; anything else gets the no-messages text.
	 */
	private void updateItemList(String result) {
		try{
			String[] pages = jsonToList(result, new String[]{"msgfrom","msgfromid","head","new","content","dateline","daterange"}, itemList);
			
			if (pages!=null){
				this.cpages = pages[0];
				this.apages = pages[1];
			}
		} catch (Exception e){
			if (itemList.isEmpty()) {
				finish();
				CommonUser.showMsg(this, result.equals("") ? ConfigUserXzt.MSG_NET_ERROR : "没有提醒信息");
			}
		}
	}
	
	/**
	 * Throws unless result is an object whose "lists" array has at least one entry. Each entry
	 * becomes a map holding exactly the given keys, with missing or JSON-null values stored as
	 * Java null. Rows are appended to the caller's list. For example,
	 * {"lists":[{...}],"cpages":"2","apages":"5"} adds one row and returns ["2","5"]. It returns
	 * null when apages is absent or null. MyTxList also calls this method.
	 */
	public static String[] jsonToList(String result, String[] keys, ArrayList<HashMap<String, String>> itemList) throws Exception  {
		JSONObject jsonObject = new JSONObject(result);
		JSONArray contentArray = jsonObject.getJSONArray("lists");
		if (contentArray.length() == 0) throw new Exception();
		for (int i = 0; i < contentArray.length(); i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			JSONObject item = contentArray.getJSONObject(i);

			for (int j = 0; j < keys.length; j++) {
				hm.put(keys[j], item.isNull(keys[j])? null : item.getString(keys[j]));
			}
			itemList.add(hm);
		}

		String[] pages = null;
		if (!jsonObject.isNull("apages")) 
			pages = new String[]{jsonObject.getString("cpages"),jsonObject.getString("apages")};
		return pages;		
			
	}
	private class ReqMsgList extends MyAsyncTask{
		protected ReqMsgList(Activity activity) {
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
				// Asks for the page held in cpages; if the request throws, "" is returned instead.
				result = CommonUser.sendGetRequest("http://www.forum.example/m.php?m=center/mymsg" + "&auth=" + AUTH_STR + "&uid=" + USER_ID + "&page=" + cpages,null,"utf-8");
			} catch (Exception e){
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The rows are appended before the adapter is given the list and told to redraw.
			updateItemList(result);
			msgListAdapter.setList(itemList);
			msgListAdapter.notifyDataSetChanged();
		}
	}

	private class MyItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * The extras come from the text views the adapter filled for this row, not from itemList.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView msgFrom = (TextView) view.findViewById(R.id.msg_from);
			TextView msgFromId = (TextView) view.findViewById(R.id.msg_from_id);
			TextView msgPmid = (TextView) view.findViewById(R.id.msg_pmid);
			Intent i = new Intent(MyMsgList.this,MyMsgContent.class);
			i.putExtra("msgfrom", msgFrom.getText());
			i.putExtra("msgfromid", msgFromId.getText());
			i.putExtra("msgpmid", msgPmid.getText());
			startActivity(i);		
		}

	}
	
	private class MyOnScrollListener implements AbsListView.OnScrollListener{
		private int totalItemCount = 0;
		private int pos = 0;
		/**
		 * pos is the index just past the last visible row.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			this.totalItemCount = totalItemCount;
			pos = firstVisibleItem + visibleItemCount;
		}
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// For example, with 10 rows, 6 as the first visible and 4 visible, pos is 10, which
			// equals the total, so coming to rest asks for more. cpages is raised before the
			// check: with both values at "3", cpages becomes "4" and no request is sent.
			if (pos==totalItemCount){
				if (scrollState==SCROLL_STATE_IDLE){
					//取下一页的列表数据
					cpages = String.valueOf(Integer.parseInt(cpages)+1);
					if (Integer.parseInt(cpages)<=Integer.parseInt(apages))
						new ReqMsgList(MyMsgList.this).execute();
				}
			}
		}
		
	}
}
