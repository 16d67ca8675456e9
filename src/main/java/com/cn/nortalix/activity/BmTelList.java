/*
 * Shows the public service phone list: it sets the layout and the back-bar title, then loads one
 * fixed remote page into the WebView.
 */
package com.cn.nortalix.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;

/**
 * 便民电话
 */
public class BmTelList extends MenuMapIn {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bmtel);
		this.setBackLogin("便民电话", this);
		WebView wv_bmtel_list = (WebView) findViewById(R.id.wv_bmtel_list);
		wv_bmtel_list.loadUrl("http://www.portal.example/m.php?m=bmtel/list&get_string_hash=YOUR_STRING_HASH");
	}
}
