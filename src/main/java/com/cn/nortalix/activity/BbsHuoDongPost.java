/*
 * Shows the event details screen: it sets the layout and the back-bar title, then loads one fixed
 * remote page into the WebView.
 */
package com.cn.nortalix.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;

/**
 * 同城活动详情
 */
public class BbsHuoDongPost extends MenuMapIn {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbshuodongpost);
		this.setBackLogin("活动详情", this);
		WebView wv_huodong_content = (WebView) findViewById(R.id.wv_huodong_content);
		wv_huodong_content.loadUrl("http://www.portal.example/m.php?m=huodong/view&get_string_hash=YOUR_STRING_HASH");
	}
}
