/*
 * Wraps one inflated headline row and looks up its text and picture children lazily. Each getter
 * calls findViewById on its first request and returns the stored reference afterwards. The wrapped
 * view must come from a layout that has these ids.
 */
package com.cn.nortalix.ui.module;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortalix.R;

public class NewsBigViewCache {
	private View baseView;  
	private TextView news_img_big_text;  
	private ImageView news_img_big;
	
	public NewsBigViewCache(View baseView) {  
		        this.baseView= baseView;  
		    } 
	 public TextView news_img_big_text() {  
	        if(news_img_big_text == null) {  
	        	news_img_big_text= (TextView) baseView.findViewById(R.id.news_img_big_text);  
	        }  
	        return news_img_big_text;  
	    } 
	 public ImageView getImageView() {  
	        if(news_img_big == null) {  
	        	news_img_big = (ImageView) baseView.findViewById(R.id.news_img_big);  
	        }  
	        return news_img_big;  
	    }

}
