/*
 * Shows the user's friends in a grid and opens a profile dialog when a cell is tapped. onCreate
 * attaches an empty adapter and starts ReqFriendList. That task fetches the friend list with
 * AUTH_STR and USER_ID, then updateItemList parses it into itemList. Finally the adapter is given
 * the list and redrawn. Tapping a cell reads the friend id from a text view inside the cell and
 * hands it to ShowUserInfo.
 */
package ui.user.xzt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapMain;
import com.cn.nortalix.comm.MyAsyncTask;
import com.cn.nortalix.ui.module.FriendListAdapter;

import common.user.xzt.CommonUser;
import common.user.xzt.ConfigUserXzt;
import common.user.xzt.ShowUserInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class MyFirendList extends MenuMapMain {
	GridView grid;

	FriendListAdapter friendListAdapter;

	/**
	 * Filled by MyMsgList.jsonToList with rows keyed uid, head and username, then handed to the
	 * adapter.
	 */
	ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friend_list);
		grid = (GridView) findViewById(R.id.my_friend);
		// Starts with a null list so the grid can be bound before any data exists. The real list
		// arrives in ReqFriendList.onPostExecute.
		friendListAdapter = new FriendListAdapter(this, null);
		grid.setAdapter(friendListAdapter);
		grid.setOnItemClickListener(new FriendGridOnItemClickListener());
		setBackLogin(ConfigUserXzt.Title_MyFriend, this);
		new ReqFriendList(this).execute();
	}

	class FriendGridOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The id comes from the cell's firend_id view, so the adapter's layout must fill that
			// view with the uid.
			TextView fid = (TextView) view.findViewById(R.id.firend_id);
			String friendId = fid.getText().toString();
			new ShowUserInfo(MyFirendList.this).show(friendId, AUTH_STR,
					USER_ID);
		}
	}

	class BtnOnClickListener implements View.OnClickListener {

		Object obj;

		BtnOnClickListener(Object obj) {
			this.obj = obj;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_msg:
				_sendMsg(obj);
				break;
			case R.id.ab_close:
				_close(obj);
				break;
			default:
				break;
			}
		}
	}

	private void _close(Object obj) {
		Dialog ab = (Dialog) obj;
		ab.cancel();
	}

	private void _sendMsg(Object obj) {
		HashMap<String, Object> hm = (HashMap<String, Object>) obj;
		String uid = (String) hm.get("firendId");
		Dialog ab = (Dialog) hm.get("ab");
		Intent i = new Intent(this, MyMsgContent.class);
		i.putExtra("msgfromid", uid);
		i.putExtra("msgfrom", "2");
		ab.cancel();
		startActivity(i);
	}

	// 读取数据
	private class ReqFriendList extends MyAsyncTask {

		protected ReqFriendList(Activity c) {
			super(c);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			// If the request throws, the empty string is returned. updateItemList then receives ""
			// and follows its failure path if parsing throws.
			String result = "";
			try {
				result = CommonUser.sendGetRequest("http://www.forum.example/"
						+ "m.php?m=center/myfriend&auth=" + AUTH_STR + "&uid="
						+ USER_ID, null, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Parsing must finish before setList so the adapter receives the filled itemList. On a
			// parse failure the activity is already finishing when these lines run.
			updateItemList(result);
			friendListAdapter.setList(itemList);
			friendListAdapter.notifyDataSetChanged();
		}
	}

	private void updateItemList(String result) {
		try {
			MyMsgList.jsonToList(result, new String[] { "uid", "head",
					"username" }, itemList);
		} catch (Exception e) {
			// Any parse exception is treated as having no friends: the screen closes and the
			// noFriend prompt is shown.
			finish();
			CommonUser.showMsg(this, ConfigUserXzt.noFriend);
		}
	}
}
