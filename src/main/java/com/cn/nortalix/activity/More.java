/*
 * Settings hub reached from the more tab. The back button calls the inherited backAPP. The title's
 * right button logs in or shows the user name, as on Home. Four rows open Preferences,
 * UserManager, FeedBack and About. The login button, the account row and the About row all start
 * their screens for a result with request code 0.
 */
package com.cn.nortalix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;

public class More extends MenuMapIn {
	private TextView bbs_back;
	private TextView bbs_login;
	private TextView titlecenter_btn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		//参数初始化
		titlecenter_btn = (TextView) this.findViewById(R.id.titlecenter_btn);
		// The title text is fixed in code.
		titlecenter_btn.setText("更多");
		
		bbs_back = (TextView) this.findViewById(R.id.back_btn);
		bbs_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbs_back.setBackgroundResource(R.drawable.back_btnbg_press); // 点击时的背景色
				// The pressed background is set before leaving, so the tap shows until backAPP
				// runs.
				backAPP();
			}			
		});
		
		bbs_login = (TextView) this.findViewById(R.id.titleright_btn);
		
		// An empty USER_NAME_STR means no user is logged in, so the title button opens
		// UserManager. Otherwise it shows the name on a blank background and gets no click
		// listener.
		if(USER_NAME_STR.equals("")){
			bbs_login.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					bbs_login.setBackgroundResource(R.drawable.title_btnbg); //点击时的背景色
					Intent intent = new Intent();
					intent.setClass(More.this,UserManager.class);
					// Request code 0 is also used by the account and About rows, so a result
					// cannot be traced to its source by code alone.
					startActivityForResult(intent,0);
				}    		
	    	});    			
		  }else{
			  bbs_login.setText(USER_NAME_STR);
			  bbs_login.setBackgroundResource(R.drawable.blank);
		  }
		
		LinearLayout more_systemsettings = (LinearLayout) this.findViewById(R.id.more_systemsettings);
		// Preferences and FeedBack are started without asking for a result.
		more_systemsettings.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(More.this,Preferences.class);
				startActivity(intent);
			}
			
		});
		
		LinearLayout more_accountmanager = (LinearLayout) this.findViewById(R.id.more_accountmanager);
		more_accountmanager.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(More.this,UserManager.class);
				startActivityForResult(intent,0);
			}
		});
			
		LinearLayout more_feedback = (LinearLayout) this.findViewById(R.id.more_feedback);
		more_feedback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(More.this,FeedBack.class);
				startActivity(intent);
			}
		});
		
		LinearLayout more_aboutas = (LinearLayout) this.findViewById(R.id.more_aboutas);
		more_aboutas.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(More.this,About.class);
				startActivityForResult(intent,0);
			}
		});
	}

}
