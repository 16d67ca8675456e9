/*
 * Base class for inner screens; it adds backAPP, which opens Home and finishes the current screen.
 */
package com.cn.nortalix.comm;

import android.content.Intent;

import com.cn.nortalix.activity.Home;

/**
 * 二级页面的基类：在 MenuMapMain 之上加了返回首页
 */
public class MenuMapIn extends MenuMapMain {

	// 返回首页，并关闭当前页面
	public void backAPP() {
		Intent intent = new Intent();
		intent.setClass(this, Home.class);
		startActivity(intent);
		finish();
	}

}
