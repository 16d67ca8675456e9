/*
 * Lists six event types as radio buttons in a horizontally scrolling strip. Choosing one colours
 * it white, turns the others black and starts ReqHuoDongList with that type string. The task waits
 * two seconds, shows the type as a message and opens BbsHuoDongPost. A touch listener on the
 * scroll view swaps an arrow image to show whether the strip is at its start, its end or in
 * between. The two maps are keyed by radio button view id and are filled in setIni before the
 * check listener is attached, so every callback can look up its id.
 */
package com.cn.nortalix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.comm.MyAsyncTask;

import common.user.xzt.CommonUser;
import common.user.xzt.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;

public class BbsHuoDongList extends MenuMapIn{

	ListView lvHuoDong;
	RadioGroup rg;
	TextView huoDongJianTou;
	/**
	 * Maps a view id to its position, which is later passed to getChildAt, so position i must
	 * match the order of the children in the RadioGroup.
	 */
	HashMap<Integer,Integer> hmRadioButtonIndex=new HashMap<Integer,Integer>();
	/**
	 * Maps a view id to the type string that is passed to the background task.
	 */
	HashMap<Integer,String> hmHuoDongType=new HashMap<Integer,String>();
   
	MyHorizontalScrollView hsv;
	
	StringBuffer htmlBuf=new StringBuffer("");
	ArrayList<RadioButton> alRadioButton=new ArrayList<RadioButton>();
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setIni();
	}
	
	private void setIni(){
		setContentView(R.layout.bbshuodonglist);
		this.setBackLogin("同城活动",this);
		rg=(RadioGroup)findViewById(R.id.radiogroup_huodong);
		lvHuoDong=(ListView)findViewById(R.id.lv_lists_huodong);
		
		huoDongJianTou=(TextView)findViewById(R.id.huodong_jiantou);
		hsv=(MyHorizontalScrollView)findViewById(R.id.huodong_hsv);
		hsv.setOnTouchListener(new MyOnTouchListener()); 
		
		// This array and the type array are parallel: radioArr[i] is paired with type[i].
		int[] radioArr={R.id.raido_fzfz,R.id.raido_sct,R.id.raido_gyt,
				R.id.raido_3861,R.id.raido_swt,R.id.raido_bluefriday};
		String[] type={"fzfz","sct","gyt","3861","swt","bluefriday"};
		
		for(int i=0;i<radioArr.length;i++){
			hmRadioButtonIndex.put(radioArr[i], i);
			hmHuoDongType.put(radioArr[i],type[i]);
			alRadioButton.add((RadioButton)findViewById(radioArr[i]));
		}		
		
		iniListener();
	}
	
	private void iniListener(){
		rg.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		// Passing null removes any item-selected or scroll listener from the list.
		lvHuoDong.setOnItemSelectedListener(null);
		lvHuoDong.setOnScrollListener(null);
	}
	
	/************************RadioButton事件*******************************/
	class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Every button is reset to black first, so only the newly checked one ends up white.
			for(int i=0;i<alRadioButton.size();i++){
				alRadioButton.get(i).setTextColor(Color.BLACK);
			}
			RadioButton rb=(RadioButton)group.getChildAt(hmRadioButtonIndex.get(checkedId));
			rb.setChecked(true);
			rb.setTextColor(Color.WHITE);
			new ReqHuoDongList(BbsHuoDongList.this).execute(hmHuoDongType.get(checkedId));
		}
	}

	class MyOnScrollListener implements ListView.OnScrollListener{

		public void onScrollStateChanged(AbsListView arg0, int arg1) {
			
		}

		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

		}
	}

	class MyOnTouchListener implements OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
			int subViewWidth;
        	// The right edge of the last child gives the full width of the scrollable content.
        	subViewWidth=hsv.getChildAt(hsv.getChildCount()-1).getRight();
        	int arrowResId;
        	// With content 900 wide and a view 300 wide, scrollX 600 gives 0 and the end arrow,
        	// scrollX 0 gives the start arrow, and anything else gives the middle arrow.
        	if(subViewWidth-hsv.getScrollX()-hsv.getWidth()==0){
        		arrowResId=R.drawable.huodong_jiantou_3;
        	}else{
        		if(hsv.getScrollX()==0){
        			arrowResId=R.drawable.huodong_jiantou;
        		}else{
        			arrowResId=R.drawable.huodong_jiantou_2;
        		}
        	}
        	huoDongJianTou.setBackgroundResource(arrowResId);
            // Returning false lets the scroll view still handle the touch and scroll.
            return false;
        }
    }
	
	private class ReqHuoDongList extends MyAsyncTask{
		protected ReqHuoDongList(Activity activity) {
			super(activity);
		}
		
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		protected String doInBackground(String...type) {
			// A fixed two-second pause; any exception is printed and the task carries on.
			try { Thread.sleep(2 * 1000); } catch (Exception e) { e.printStackTrace(); }
			// Returns the first argument unchanged, because execute passes exactly one type
			// string.
			return type[0];
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
	        CommonUser.showMsg(BbsHuoDongList.this, result);
			BbsHuoDongList.this.startActivity(new Intent(BbsHuoDongList.this, BbsHuoDongPost.class));
		}
	}
}
