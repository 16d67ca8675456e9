/*
 * Home screen: the title's right button offers login or shows the current user name, and a grid
 * lists three items through HomeAdapter. The Menu key shows or hides the inherited popup pop at
 * the bottom of the screen. Back hides that popup if it is showing, and otherwise calls exitApp.
 */
package com.cn.nortalix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapMain;
import com.cn.nortalix.ui.module.HomeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class Home extends MenuMapMain {
	private TextView bbs_login;
	final int nWelcomeScreenDisplay = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home);

		bbs_login = (TextView) super.findViewById(R.id.titleright_btn);
		// An empty USER_NAME_STR means no user is logged in, so the title button opens
		// UserManager. Otherwise it shows the name on a blank background and gets no click
		// listener.
		if (USER_NAME_STR.equals("")) {
			bbs_login.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					bbs_login.setBackgroundResource(R.drawable.title_btnbg); // 点击时的背景色
					// 跳转至登录页面
					Intent intent = new Intent(Home.this, UserManager.class);
					startActivity(intent);
				}

			});
		} else {
			bbs_login.setText(USER_NAME_STR);
			bbs_login.setBackgroundResource(R.drawable.blank);
		}
	  
	    GridView gridview = (GridView) findViewById(R.id.gridview);
	 	// HomeAdapter receives these three strings in this order.
	 	List<String> home_items = new ArrayList<String>();
	 	home_items.add("2");
	 	home_items.add("1");
	 	home_items.add("3");
	 	
		ListAdapter adapter = new HomeAdapter(this, home_items);
		gridview.setAdapter(adapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so no key reaches super; Back events with a repeat count
		// above zero are swallowed with no action.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (!pop.isShowing()) {
				// 菜单未显示时从底部弹出
				View popupWindow_view = getLayoutInflater().inflate(
						R.layout.home, null, false);
			
				// The freshly inflated home layout is passed as the parent view that anchors the
				// popup.
				pop.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);
			} else {
				pop.dismiss();
			}
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (!pop.isShowing()) {
				exitApp();
			} else {
				pop.dismiss();
			}
		}

		return true;

	}

}
