/*
 * Lists friends held as string maps. Each row shows the name and uid, loads the head image through
 * one shared FinalBitmap, and has a send-message view that opens MyMsgContent for that friend.
 * getView reuses the row's Hold stored as its tag, and Hold.setHold fills the views from the map.
 */
package com.cn.nortalix.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortalix.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

import ui.user.xzt.MyMsgContent;

public class FriendListAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> friendList = null;

	Activity activity = null;

	private FinalBitmap fb ;

	public FriendListAdapter(Activity context,
			ArrayList<HashMap<String, String>> list) {
		activity = context;
		friendList = list;
		// One FinalBitmap is created per adapter and shared by all rows. The about drawable shows
		// while a head image loads.
		fb  =new FinalBitmap(activity).init();
		fb.configLoadingImage(R.drawable.about);
	}

	/**
	 * Only the reference is swapped; rows show the new list after the adapter's data change is
	 * notified.
	 */
	public void setList(ArrayList<HashMap<String, String>> list) {
		friendList = list;
	}

	@Override
	public int getCount() {
		return friendList == null ? 0 : friendList.size();
	}

	/**
	 * getItem always returns null and getItemId always returns 0. Rows are read straight from
	 * friendList by position.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View friendItemView, ViewGroup parent) {
		HashMap<String, String> friendMap = friendList.get(position);
		Hold myHold = null;
		// Views are looked up once per new row, and Hold keeps them in its fields.
		if (friendItemView == null) {
			myHold = new Hold();
			friendItemView = LayoutInflater.from(activity).inflate(
					R.layout.listview_myfirend_item, null);
			myHold.friendHead = (ImageView) friendItemView
					.findViewById(R.id.firend_head);
			myHold.friendId = (TextView) friendItemView
					.findViewById(R.id.firend_id);
			myHold.friendSendMsg = (TextView) friendItemView
					.findViewById(R.id.firend_send_msg);
			myHold.friendName = (TextView) friendItemView
					.findViewById(R.id.firend_name);
			friendItemView.setTag(myHold);
		} else {
			myHold = (Hold) friendItemView.getTag();
		}
		myHold.setHold(friendMap);
		return friendItemView;
	}

	class Hold {
		ImageView friendHead;

		TextView friendId;

		TextView friendName;

		TextView friendInfo;

		TextView friendSendMsg;

		/**
		 * Reads the map keys "username", "uid" and "head". A missing key gives null, which setText
		 * shows as empty.
		 */
		public void setHold(HashMap<String, String> friendMap) {
			friendName.setText(friendMap.get("username"));
			friendId.setText(friendMap.get("uid"));

			fb.display(friendHead, friendMap.get("head"));
			// A new listener is set on each bind, so a recycled row messages the uid it now shows.
			friendSendMsg.setOnClickListener(new SendMsgOnClickListener(friendMap.get("uid")));

		}
	}

	private class SendMsgOnClickListener implements View.OnClickListener {

		String uid;

		SendMsgOnClickListener(String uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(activity, MyMsgContent.class);
			i.putExtra("msgfromid", uid);
			// msgfrom is sent as the string "2" together with the friend's uid.
			i.putExtra("msgfrom", "2");
			activity.startActivity(i);
		}
	}
}
