/*
 * Shows a list of messages in a ListView, each message a map of strings. getView inflates
 * listview_tx_item only when no recycled row is offered, and stores a Hold with the row's six
 * views as its tag. setHold then copies the map's note, dateline, head, new, author and authorid
 * values into those views.
 */
package com.cn.nortalix.ui.module;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortalix.R;

import common.user.xzt.ImageDownLoad;

import java.util.ArrayList;
import java.util.HashMap;

public class TxListAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> txList = null;
	Activity c = null;

	public TxListAdapter(Activity context, ArrayList<HashMap<String, String>> al) {
		c = context;
		txList = al;
	}

	/**
	 * Only swaps the reference; the list redraws once the caller calls notifyDataSetChanged.
	 */
	public void setList(ArrayList<HashMap<String, String>> al) {
		txList = al;
	}

	public int getCount() {
		/* 若列表为null，则实际数量返回0 */
		return txList == null ? 0 : txList.size();
	}

	/**
	 * No item object or distinct id is exposed; rows are reached only through getView.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int arg0, View txItemView, ViewGroup parent) {
		HashMap<String, String> txMap = txList.get(arg0);

		Hold myHold;
		if (txItemView == null) {
			txItemView = LayoutInflater.from(c).inflate(R.layout.listview_tx_item,
					null);

			TextView txContent = (TextView) txItemView.findViewById(R.id.tx_content);
			TextView txDate = (TextView) txItemView.findViewById(R.id.tx_date);
			ImageView txHead = (ImageView) txItemView.findViewById(R.id.tx_head);
			ImageView txStatus = (ImageView) txItemView.findViewById(R.id.tx_status);
			TextView txFrom = (TextView) txItemView.findViewById(R.id.tx_from);
			TextView txFromId = (TextView) txItemView.findViewById(R.id.tx_from_id);
			

			myHold = new Hold(txContent, txDate, txFrom, txFromId, txHead,
					txStatus);
			txItemView.setTag(myHold);
			}
		else {
	
			myHold = (Hold) txItemView.getTag();
		}
		myHold.setHold(txMap);
		return txItemView;
	}

	class Hold {
		TextView txContent, txDate, txFrom, txFromId;
		ImageView txHead, txStatus;
		/**
		 * The avatar download started for this row, kept so that a later bind of the same row can
		 * cancel it.
		 */
		ImageDownLoad imgDown;

		Hold(TextView txContent, TextView txDate, TextView txFrom,
				 TextView txFromId, ImageView txHead, ImageView txStatus) {
			this.txContent = txContent;
			this.txDate = txDate;
			this.txFrom = txFrom;
			this.txFromId = txFromId;
			this.txHead = txHead;
			this.txStatus = txStatus;
		}

		public void setHold(HashMap<String, String> txMap) {
			
			// note is rendered as HTML rather than plain text.
			txContent.setText(Html.fromHtml(txMap.get("note")));
			txDate.setText(txMap.get("dateline"));

			/* 设置论坛头像 */
			txHead.setBackgroundResource(R.drawable.face);
			// Clearing the image leaves the face placeholder background visible, so a recycled row
			// never shows the previous sender's avatar while the new download runs.
			txHead.setImageDrawable(null);
			// 行被复用时取消它先前的下载
			if (imgDown != null) imgDown.cancel(true);
			imgDown = new ImageDownLoad(c, txHead);
			imgDown.setShowDialog(false);
			imgDown.execute(txMap.get("head"));

			// Every map needs a new value. "1" shows message_close, and anything else shows
			// message_open.
			txStatus.setBackgroundResource(txMap.get("new").equals("1") ? R.drawable.message_close
					: R.drawable.message_open);
			txFrom.setText(txMap.get("author"));
			txFromId.setText(txMap.get("authorid"));
		}
	}
}
