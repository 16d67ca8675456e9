/*
 * Wraps one post row and finds each of its four text views by id on first request, then keeps the
 * reference so later calls on a recycled row skip findViewById.
 */
package com.cn.nortalix.ui.module;

import android.view.View;
import android.widget.TextView;

import com.cn.nortalix.R;

public class BbsPostViewCache {
    private View baseView;
    private TextView author2;
    private TextView author2_content;
    private TextView content;
    private TextView dateline2;

    /**
     * baseView must contain these ids. If an id is missing, the field stays null and the lookup
     * runs again on every call.
     */
    public BbsPostViewCache(View baseView) {
        this.baseView = baseView;
    }

    public TextView author2() {
        if (author2 == null) {
            author2 = (TextView)baseView.findViewById(R.id.author2);
        }
        return author2;
    }
    
    public TextView author2_content() {
        if (author2_content == null) {
        	author2_content = (TextView)baseView.findViewById(R.id.author2_content);
        }
        return author2_content;
    }
    
    public TextView content() {
        if (content == null) {
        	content = (TextView)baseView.findViewById(R.id.content);
        }
        return content;
    }
    
    public TextView dateline2() {
        if (dateline2 == null) {
        	dateline2 = (TextView)baseView.findViewById(R.id.dateline2);
        }
        return dateline2;
    }
}
