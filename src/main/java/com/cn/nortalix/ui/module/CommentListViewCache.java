/*
 * Holds one comment row and looks up its title, author and time views on first request, keeping
 * each reference for later calls.
 */
package com.cn.nortalix.ui.module;

import android.view.View;
import android.widget.TextView;

import com.cn.nortalix.R;

public class CommentListViewCache {
    private View baseView;
    private TextView title;
    private TextView author;
    private TextView time;
    public CommentListViewCache(View baseView) {
        this.baseView = baseView;
    }
    public TextView title() {
        if (title == null) {
        		title = (TextView)baseView.findViewById(R.id.title);
        }
        return title;
    }
    public TextView author() {
        if (author == null) {
        		author = (TextView)baseView.findViewById(R.id.author);
        }
        return author;
    }
    public TextView time() {
        if (time == null) {
        		time = (TextView)baseView.findViewById(R.id.time);
        }
        return time;
    }
}
