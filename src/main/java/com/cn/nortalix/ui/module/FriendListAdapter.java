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

/**
 * Friend list adapter. Each row shows the username, uid and head image from one map.
 */
public class FriendListAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> firendList = null;

	Activity activity = null;

	private FinalBitmap fb ;

	public FriendListAdapter(Activity context,
			ArrayList<HashMap<String, String>> list) {
		activity = context;
		firendList = list;
		// FinalBitmap shows the about drawable until each head image has loaded.
		fb  =new FinalBitmap(activity).init();
		fb.configLoadingImage(R.drawable.about);
	}

	/**
	 * Nothing is refreshed here. The new list appears only after notifyDataSetChanged.
	 */
	public void setList(ArrayList<HashMap<String, String>> list) {
		firendList = list;
	}

	@Override
	public int getCount() {
		return firendList == null ? 0 : firendList.size();
	}

	/**
	 * getItem always returns null and getItemId always returns 0. Rows are read straight from
	 * firendList by position.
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
	public View getView(int position, View firendItemView, ViewGroup parent) {
		HashMap<String, String> firendMap = firendList.get(position);
		Hold myHold = null;
		if (firendItemView == null) {
			myHold = new Hold();
			firendItemView = LayoutInflater.from(activity).inflate(
					R.layout.listview_myfirend_item, null);
			myHold.firendHead = (ImageView) firendItemView
					.findViewById(R.id.firend_head);
			myHold.firendId = (TextView) firendItemView
					.findViewById(R.id.firend_id);
			myHold.firendSendMsg = (TextView) firendItemView
					.findViewById(R.id.firend_send_msg);
			myHold.firendName = (TextView) firendItemView
					.findViewById(R.id.firend_name);
			firendItemView.setTag(myHold);
		} else {
			myHold = (Hold) firendItemView.getTag();
		}
		// Name, id and head are set on every bind, so a recycled row shows the current friend.
		myHold.setHold(firendMap);
		return firendItemView;
	}

	class Hold {
		ImageView firendHead;

		TextView firendId;

		TextView firendName;

		TextView firendInfo;

		TextView firendSendMsg;

		public void setHold(HashMap<String, String> firendMap) {
			firendName.setText(firendMap.get("username"));
			firendId.setText(firendMap.get("uid"));

			fb.display(firendHead, firendMap.get("head"));
			firendSendMsg.setOnClickListener(new SendMsgOnClickListener(firendMap.get("uid")));

		}
	}

	/**
	 * Opens MyMsgContent for the given uid, with msgfrom set to "2".
	 */
	private class SendMsgOnClickListener implements View.OnClickListener {

		String uid;

		SendMsgOnClickListener(String uid) {
			this.uid = uid;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent(activity, MyMsgContent.class);
			i.putExtra("msgfromid", uid);
			i.putExtra("msgfrom", "2");
			activity.startActivity(i);
		}
	}
}
