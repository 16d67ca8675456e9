/*
 * Finds a face cell's image view by id on first request and keeps it for later calls.
 */
package com.cn.nortalix.ui.module;

import android.view.View;
import android.widget.ImageView;

import com.cn.nortalix.R;

public class FaceViewCache {
    private View baseView;
    private ImageView path;
    public FaceViewCache(View baseView) {
        this.baseView = baseView;
    }
    public ImageView path() {
        if (path == null) {
        	path = (ImageView)baseView.findViewById(R.id.path);
        }
        return path;
    }   
}
