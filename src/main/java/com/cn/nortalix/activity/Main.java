/*
 * Tab container with five tabs, each backed by its own activity, and four radio buttons in the
 * tabs layout that switch between them. onCreate builds the intents, wires the radios, adds the
 * tabs, then picks the starting tab from the activity_name extra. "bbs" and "news" check a radio,
 * whose listener switches the tab. "huodong" and "bmtel" have no radio, so they switch by tag
 * directly. The home radio leaves for Home and finishes this activity.
 */
package com.cn.nortalix.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.cn.nortalix.R;

public class Main extends TabActivity implements OnCheckedChangeListener   {
	public TabHost tabHost;
	private Intent moreIntent;
	private Intent bbsIntent;
	private Intent newsIntent;
	private Intent huodongIntent;
	private Intent bmtelIntent;
	private RadioButton homeRadio;
	private RadioButton bbsRadio;
	private RadioButton newsRadio;
	private RadioButton moreRadio;

	private void addTabSpec() {
		// The first tab added, more_tab, becomes the current tab until onCreate or a radio selects
		// another.
		tabHost = getTabHost();	
		tabHost.addTab(buildTabSpec("more_tab", R.string.main_more, R.drawable.more, moreIntent));
		tabHost.addTab(buildTabSpec("bbs_tab", R.string.main_bbs, R.drawable.bbs, bbsIntent));
		tabHost.addTab(buildTabSpec("news_tab", R.string.main_news, R.drawable.news, newsIntent));
		// The huodong and bmtel tabs reuse the news label and icon.
		tabHost.addTab(buildTabSpec("huodong_tab", R.string.main_news, R.drawable.news, huodongIntent));
		tabHost.addTab(buildTabSpec("bmtel_tab", R.string.main_news, R.drawable.news, bmtelIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// The TabHost starts the given intent's activity as the tab's content.
		return tabHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

	private void initRadios() {
		homeRadio = (RadioButton) findViewById(R.id.main_radiobtn_home);
		bbsRadio = (RadioButton) findViewById(R.id.main_radiobtn_bbs);
		newsRadio = (RadioButton) findViewById(R.id.main_radiobtn_news);
		moreRadio = (RadioButton) findViewById(R.id.main_radiobtn_more);
		// Every radio shares one listener; onCheckedChanged tells them apart by view id.
		homeRadio.setOnCheckedChangeListener(this);
	    bbsRadio.setOnCheckedChangeListener(this);
		newsRadio.setOnCheckedChangeListener(this);
		moreRadio.setOnCheckedChangeListener(this);
	
	}

	public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
	
		// Unchecking also calls this listener; only the checked event switches tabs or screens.
		if (!flag) {
			System.out.println("flag===" + flag);
		} else {
			switch (compoundbutton.getId()) {
			case R.id.main_radiobtn_home:
				Intent intent = new Intent();
				intent.setClass(Main.this, Home.class);
				startActivity(intent);
				Main.this.finish();
				break;

			case R.id.main_radiobtn_bbs:
				tabHost.setCurrentTabByTag("bbs_tab");
				break;

			case R.id.main_radiobtn_news:
				tabHost.setCurrentTabByTag("news_tab");
				break;

			case R.id.main_radiobtn_more:
				tabHost.setCurrentTabByTag("more_tab");
				break;
			}
		}
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉无用标题
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	

		setContentView(R.layout.tabs);

		bbsIntent = new Intent(this, BbsMain.class);
		newsIntent = new Intent(this, NewsMain.class);
		moreIntent = new Intent(this, More.class);
		// 活动报名 以及 电话本
		huodongIntent = new Intent(this, BbsHuoDongList.class);
		bmtelIntent = new Intent(this, BmTelList.class);
		
		// The launching intent must carry activity_name: it is dereferenced without a null check.
		// A value that matches none of the four cases leaves more_tab current.
		String activity_name = getIntent().getStringExtra("activity_name");

		initRadios();
		// Tabs are added after the radios are wired. The setChecked(true) calls below reach
		// onCheckedChanged, which needs the tabs to exist for setCurrentTabByTag.
		addTabSpec();
		if (activity_name.equals("bbs")) {
			bbsRadio.setChecked(true);
		}
		if(activity_name.equals("news")){
			newsRadio.setChecked(true);
		}
		if(activity_name.equals("huodong")){
			tabHost.setCurrentTabByTag("huodong_tab");
			// Unchecking only reaches the listener's flag-false branch, so no screen change
			// follows.
			homeRadio.setChecked(false);
		}
		if(activity_name.equals("bmtel")){
			tabHost.setCurrentTabByTag("bmtel_tab");
			homeRadio.setChecked(false);
		}
	}
}
