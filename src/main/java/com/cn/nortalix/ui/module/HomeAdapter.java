/*
 * Shows the home screen as a list of five image tiles, one for each code string in the list.
 * getView reuses the tagged ViewHolder, picks the tile image from the code, and sets a click
 * listener. For codes 1, 2, 4 and 5 the listener opens Main with an activity_name extra. For code
 * 3 it opens either UserManager or BbsPostAdd, depending on Home's USER_NAME_STR.
 */
package com.cn.nortalix.ui.module;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cn.nortalix.R;
import com.cn.nortalix.activity.BbsPostAdd;
import com.cn.nortalix.activity.Home;
import com.cn.nortalix.activity.Main;
import com.cn.nortalix.activity.UserManager;
import com.cn.nortalix.cache.AsyncImageLoader;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
  Drawable drawable = null;
  private List<String> codes;
  Home context;
  
  ViewHolder viewHolder = null;
  private AsyncImageLoader asyncImageLoader;

  String source;
  
  /**
   * The context is typed as Home rather than Context, because the click handler reads
   * USER_NAME_STR and calls startActivityForResult on it.
   */
  public HomeAdapter(Home context, List<String> codes) {
    this.codes = codes;
    this.context=context;
    asyncImageLoader = new AsyncImageLoader();
  }

  public int getCount() {
    return codes == null ? 0 : codes.size();
  }

  public Object getItem(int position) {
    return codes.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
	final String code = (String) getItem(position);
    if (convertView == null) {
    	convertView = LayoutInflater.from(context).inflate(R.layout.listview_home, null);
    	
    	viewHolder = new ViewHolder();
		viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
		convertView.setTag(viewHolder);
    }else {
		viewHolder = (ViewHolder) convertView.getTag();
	}
    
    // If the code matches none of the branches, the image is not set, so a recycled row keeps its
    // old image.
    if(code == "1"){
    	viewHolder.image.setImageResource(R.drawable.home_bbs);
    }else if(code == "2"){
    	viewHolder.image.setImageResource(R.drawable.home_news);
    }else if(code == "3"){
    	viewHolder.image.setImageResource(R.drawable.home_sjjz);
    }else if(code == "4"){
    	viewHolder.image.setImageResource(R.drawable.home_huodong);
    }else if(code == "5"){
    	viewHolder.image.setImageResource(R.drawable.home_bmtel);
    }
    
    // The listener captures this row's code and is replaced on every bind.
    convertView.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			if(code == "1"){
				Intent mainIntent = new Intent();
				mainIntent.setClass(context, Main.class);
				// Main receives the section name "bbs"; the other branches send "news", "huodong"
				// and "bmtel".
				mainIntent.putExtra("activity_name", "bbs");
				context.startActivity(mainIntent);
			}else if(code == "2"){
				Intent mainIntent = new Intent();
				mainIntent.setClass(context, Main.class);
				mainIntent.putExtra("activity_name", "news");
				context.startActivity(mainIntent);
			}else if(code == "3"){
				// With an empty USER_NAME_STR, UserManager is opened for a result with request
				// code 0 instead of the post form.
				if(context.USER_NAME_STR.equals("")){
					Intent intent=new Intent();
					  intent.setClass(context,UserManager.class);
			      context.startActivityForResult(intent,0);
				} else {
					// BbsPostAdd is given f_id "3" and enabled "1", both as strings.
					Intent mainIntent = new Intent(context, BbsPostAdd.class);
					mainIntent.putExtra("f_id", "3");
					mainIntent.putExtra("enabled", "1");
					context.startActivity(mainIntent);
				}
			}else if(code == "4"){
				Intent mainIntent = new Intent();
				mainIntent.setClass(context, Main.class);
				mainIntent.putExtra("activity_name", "huodong");
				context.startActivity(mainIntent);
			}else if(code == "5"){
				Intent mainIntent = new Intent();
				mainIntent.setClass(context, Main.class);
				mainIntent.putExtra("activity_name", "bmtel");
				context.startActivity(mainIntent);
			}
		}
	});

    return convertView;
  }

  public class ViewHolder {
	ImageView image;
    }
  
}
