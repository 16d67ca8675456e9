/*
 * Flips the visibility of one view and of an array of views: each visible view becomes GONE, and
 * any other view becomes VISIBLE.
 */
package com.cn.nortalix.comm;

import android.view.View;

public class MyTools {
	/**
	 * 显示或隐藏控件
	 * @param view
	 * @param views
	 */
	public static void toggleView(View view, View[] views) {
		if (view != null) {
			_toggle(view);
		}
		// Either argument may be null, but array elements may not.
		if (views!=null) {
			int i = 0;
			while(i<views.length){
				_toggle(views[i]);
				i++;
			}
		}
	}

	private static void _toggle(View view) {
		// INVISIBLE also counts as hidden, so it becomes VISIBLE.
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
		}
	}
	
}
