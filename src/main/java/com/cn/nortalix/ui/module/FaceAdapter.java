/*
 * Shows face images in a grid. Each cell first shows face_blank, then, if the item has a non-empty
 * path, a LoadImage task is queued and started with the path as its url.
 */
package com.cn.nortalix.ui.module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cn.nortalix.R;
import com.cn.nortalix.cache.LoadImage;
import com.cn.nortalix.data.FaceData;

import java.util.List;

public class FaceAdapter extends BaseAdapter {
	Drawable drawable = null;
	private List<FaceData> faces;
	Context context;

	ViewHolder viewHolder = null;

	String source;
  
  	public FaceAdapter(Context context, List<FaceData> faces) {
		this.faces = faces;
		this.context = context;
  	}
  
	public int getCount() {
		return (faces == null) ? 0 : faces.size();
	}
	
	public Object getItem(int position) {
		return faces.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final FaceData face = (FaceData)getItem(position);
		
	    // convertView is not reused: every call inflates a fresh cell, so no tag or image carries
	    // over from a recycled cell.
	    convertView = LayoutInflater.from(context).inflate(R.layout.gridview_face, null);
	    
	    ImageView imageview = (ImageView)convertView.findViewById(R.id.path);
	    imageview.setImageResource(R.drawable.face_blank);
	    imageview.setPadding(1, 1, 1, 1);
	    
	    // An empty path leaves face_blank in place and starts no load.
	    if (!face.path.equals("")) {
	    	String imgurl = face.path;
	    	
	    	// The url is stored as the image view's tag before the task is added.
	    	imageview.setTag(imgurl);
			
			LoadImage loadimg = new LoadImage();
			loadimg.addTask(imgurl, imageview);
	   		loadimg.doTask();
	    }
	    
	  	return convertView;
	}
  
  	public class ViewHolder {
  		ImageView path;
  	}
}
