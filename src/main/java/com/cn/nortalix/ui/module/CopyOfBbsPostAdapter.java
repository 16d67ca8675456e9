/*
 * Binds ImageAndText items to listview_post rows. A BbsPostViewCache stored as the row's tag lets
 * a recycled row skip its view lookups. Both author2 and author2_content are set to the same
 * getText() value.
 */
package com.cn.nortalix.ui.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.cache.AsyncImageLoader;

import java.util.List;

public class CopyOfBbsPostAdapter extends ArrayAdapter<ImageAndText> {
    private ListView listView;
    private AsyncImageLoader asyncImageLoader;

    public CopyOfBbsPostAdapter(Activity activity, List<ImageAndText> imageAndTexts, ListView listView) {
        // The resource id 0 is never used for inflation, because getView inflates listview_post
        // itself.
        super(activity, 0, imageAndTexts);
        this.listView = listView;
        asyncImageLoader = new AsyncImageLoader();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// The context passed to the constructor is an Activity, so this cast gives access to its
    	// layout inflater.
    	Activity activity = (Activity) getContext();
    	View rowView = convertView;
    	BbsPostViewCache viewCache;
    	if (rowView == null) {
    		LayoutInflater inflater = activity.getLayoutInflater();
    		rowView = inflater.inflate(R.layout.listview_post, null);
    		viewCache = new BbsPostViewCache(rowView);
    		rowView.setTag(viewCache);
        } else {
        	viewCache = (BbsPostViewCache) rowView.getTag();
        }
        ImageAndText imageAndText = getItem(position);
        
        TextView author2 = viewCache.author2();
        author2.setText(imageAndText.getText());
        TextView author2_content = viewCache.author2_content();
        author2_content.setText(imageAndText.getText());
        
        return rowView;
    }
}
