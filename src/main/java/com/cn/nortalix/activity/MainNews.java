/*
 * Tab container with three tabs (bbs, news, more) that the bottom radio buttons switch between.
 * The home radio opens Home and finishes this activity. tabHost is static, so other classes can
 * reach the current instance's tabs. By default the first tab added, bbs_tab, is current. An
 * activity_name of "news" selects the news tab and checks its radio.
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

/**
 * 新闻 首页 更多 底部通用界面
 * 
 *
 */
public class MainNews extends TabActivity implements OnCheckedChangeListener   {
	private Intent moreIntent;
	private Intent bbsIntent;
	private Intent homeIntent;
	private Intent newsIntent;
	private Intent shopIntent;
	public static TabHost tabHost;

	private void addTabSpec() {
		// This reassigns the same TabHost already stored in onCreate.
		tabHost = getTabHost();
		tabHost.addTab(buildTabSpec("bbs_tab", R.string.main_bbs, R.drawable.bbs, bbsIntent));
		tabHost.addTab(buildTabSpec("news_tab", R.string.main_news, R.drawable.news, newsIntent));
		tabHost.addTab(buildTabSpec("more_tab", R.string.main_more, R.drawable.more, moreIntent));

					
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return tabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}

	private void initRadios() {
		RadioButton homeRadio = (RadioButton) findViewById(R.id.main_radiobtn_home);
		RadioButton bbsRadio = (RadioButton) findViewById(R.id.main_radiobtn_bbs);
		RadioButton newsRadio = (RadioButton) findViewById(R.id.main_radiobtn_news);
		RadioButton moreRadio = (RadioButton) findViewById(R.id.main_radiobtn_more);
		homeRadio.setOnCheckedChangeListener(this);
	    bbsRadio.setOnCheckedChangeListener(this);
		newsRadio.setOnCheckedChangeListener(this);
		moreRadio.setOnCheckedChangeListener(this);
	}

	
	/**
	 * Only checked events act; unchecking a radio does nothing here.
	 */
	public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
		if (flag){
			switch (compoundbutton.getId()) {
			case R.id.main_radiobtn_home:
	            Intent intent = new Intent();
	            intent.setClass(MainNews.this, Home.class);
	            startActivity(intent);
	            MainNews.this.finish(); 
	            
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉无用标题
		this.setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);	
		setContentView(R.layout.tabs);
        ((RadioButton) findViewById(R.id.main_radiobtn_bbs)).setChecked(false);
        ((RadioButton) findViewById(R.id.main_radiobtn_news)).setChecked(false);

		newsIntent = new Intent(this, NewsMain.class);
		bbsIntent = new Intent(this, BbsMain.class);
		moreIntent = new Intent(this, More.class);
		tabHost = getTabHost();
		// Must be non-null: equals is called on it below without a check.
		String activity_name = getIntent().getStringExtra("activity_name");
		
		initRadios();
		// Tabs must exist before the setChecked(true) below, which switches tabs by tag through
		// onCheckedChanged.
		addTabSpec();
		if (activity_name.equals("news")) {
			tabHost.setCurrentTabByTag("news_tab");
			// is_init is put on newsIntent, the intent the news tab was built from.
			newsIntent.putExtra("is_init", true);
			((RadioButton) findViewById(R.id.main_radiobtn_news)).setChecked(true);
		}

	}
}
