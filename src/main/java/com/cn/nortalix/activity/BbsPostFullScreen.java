/*
 * Downloads a thread's posts as JSON from the "url" intent extra and lists them on a full-screen
 * page. BbsPostTask runs getData off the main thread, which stores the response in the data field.
 * Then onPostExecute calls updateUI on the main thread to parse that text into BbsPostData items
 * for a BbsPostAdapter. The zoom button and the back key both just close the screen.
 */
package com.cn.nortalix.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ZoomButton;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.data.BbsPostData;
import com.cn.nortalix.ui.module.BbsPostAdapter;

import common.user.xzt.CommonUser;
import common.user.xzt.ConfigUserXzt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BbsPostFullScreen extends MenuMapIn {

	/**
	 * Set to 404 when parsing fails; updateUI only parses while it holds any other value.
	 */
	private int error_msg=1;
	/**
	 * Written by the background task and read by updateUI after it completes; it stays "" when no
	 * network is available.
	 */
	private String data="";
	
	String url_common;
	
	int width;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//获取屏幕宽高
		DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        width=metric.widthPixels;
        
        url_common=this.getIntent().getStringExtra("url");
		
		setContentView(R.layout.bbspost_fullscreen);
		
		ZoomButton zoomButtonRight=(ZoomButton)findViewById(R.id.zoomButtonRight);
		zoomButtonRight.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		new BbsPostTask().execute();
	}
	
	class BbsPostTask extends AsyncTask<String,Integer,String>{
		@Override
		protected String doInBackground(String... params) {
			getData(1);
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, which is why the list view can be touched here.
			updateUI();
		}
	}
	/**
	 * With no network, data stays "" and new JSONObject("") throws. The catch then sets 404, shows
	 * the failure message, and the list stays empty.
	 */
	private void updateUI(){
		JSONObject jsonObject;
		try {
			if(error_msg!=404){
				jsonObject = new JSONObject(data);
				List<BbsPostData> bbspost = new ArrayList<BbsPostData>();
				JSONArray contentArray = jsonObject.getJSONArray("lists");
				// Each item needs all five keys; one missing key makes getString throw, so the
				// whole list is dropped through the catch. An empty lists array gives an empty
				// list without an error.
				for(int i=0;i<contentArray.length();i++){
					JSONObject item = contentArray.getJSONObject(i);
					String floor = item.getString("floor");
					String author =item.getString("author");
					String head = item.getString("head");
					String time = item.getString("time");
					String content = item.getString("content");
					// Every row gets the screen width taken in onCreate and an empty sixth value.
					bbspost.add(new BbsPostData(floor, author, head, time, content,"",width));
				}
				ListView listv =(ListView)findViewById(R.id.posts_fullscreen);
				ListAdapter adapter = new BbsPostAdapter(this,bbspost);
				listv.setAdapter(adapter);
			}
		} catch (Exception e) {
			System.out.println("Exception");
			error_msg=404;
			CommonUser.showMsg(this, ConfigUserXzt.MSG_NET_ERROR);
		}
	}
	private void getData(int istrue){
		// Without a network nothing is fetched and data keeps its previous value.
		if(CheckNetwork()){
			data =getJson(url_common,istrue);
			System.out.println(data);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Only the first press finishes the screen; auto-repeated key events fall through to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			flag = true;
	    } else {
	    	flag = super.onKeyDown(keyCode, event);
	    }
		return flag;
	}
}
