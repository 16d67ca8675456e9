/*
 * Wraps one card row and finds its title, content and picture children on demand. Each getter
 * calls findViewById the first time and keeps the reference, so rebinding a recycled row skips the
 * lookup. If an id is missing, the getter returns null and searches again on its next call.
 */
package com.cn.nortalix.ui.module;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortalix.R;

public class NewsListViewCache {
	private View baseView;  
	private TextView handlines_title;  
	private TextView handlines_content; 
	private ImageView post_image;
	
	public NewsListViewCache(View baseView) {  
		        this.baseView= baseView;  
		    } 
	 public TextView handlines_title() {  
	        if(handlines_title == null) {  
	        	handlines_title= (TextView) baseView.findViewById(R.id.handlines_title);  
	        }  
	        return handlines_title;  
	    } 
	 public TextView handlines_content() {  
	        if(handlines_content== null) {  
	        	handlines_content = (TextView) baseView.findViewById(R.id.handlines_content);  
	        }  
	        return handlines_content;  
	    } 
	 
	 public ImageView getImageView() {  
	        if(post_image == null) {  
	        	post_image = (ImageView) baseView.findViewById(R.id.post_image);  
	        }  
	        return post_image;  
	    }
}
