/*
 * Shows NewsListData rows with an optional header at position 0 and the caller's button as an
 * extra last row while the owning screen has pages left. getView returns the button, the header,
 * or a normal row that is inflated or reused and then filled by bindData. Every returned view
 * carries a Boolean tag: true marks the button or header, which must never be rebound as a news
 * row, and false marks a reusable news row. setTopImg builds the header from JSON, and once it is
 * set, position 0 shows the header in place of item 0's row.
 */
package com.cn.nortalix.ui.module;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.activity.NewsList;
import com.cn.nortalix.activity.NewsMain;
import com.cn.nortalix.activity.NewsShow;
import com.cn.nortalix.cache.LoadImage;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.data.NewsListData;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsListAdapter extends BaseAdapter{
	Drawable drawable = null;
	ViewHolder viewHolder = null;
	public List<NewsListData> newsList;
	Context context;
	Button btn;
	String source;
	int NO_PIC;
	boolean IS_WIFI;
	/**
	 * Null until setTopImg runs. While it is null, position 0 is an ordinary news row.
	 */
	View TopImg = null;
	ListView lv;
	private FinalBitmap fb;
	public NewsListAdapter(Context context, List<NewsListData> newsList,Button btn,ListView lv) {
		this.btn = btn;
		this.newsList = newsList;
		this.context = context;
		SharedPreferences prefs = context.getSharedPreferences("appsetting",Context.MODE_PRIVATE);
		NO_PIC = prefs.getInt("posts_image_show", 1);
		IS_WIFI = GlobalConst.isWifi(context);
		this.lv = lv;
		fb = new FinalBitmap(context).init();
		fb.configBitmapMaxWidth(1000);
		fb.configBitmapMaxHeight(500);
	}

	@Override
	public int getCount() {
		// One extra row beyond the data while it is the "查看下20条" button.
		return (newsList == null) ? 0 : newsList.size() + (btn != null && hasMore() ? 1 : 0);
	}

	// Whether the screen that owns this list (NewsList or NewsMain) has pages left.
	private boolean hasMore() {
		// Uses NewsList's static page counters when the context is a NewsList, and NewsMain's
		// otherwise. Pages remain while the two counters differ.
		return context instanceof NewsList ? NewsList.cpages!=NewsList.apages : NewsMain.cpages!=NewsMain.apages;
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	
	/**
	 * Throws JSONException when "title" or "pic" is missing, because getString fails on a missing
	 * key. In that case the header view is inflated but not yet filled.
	 */
	public void setTopImg(final JSONObject topImg) throws JSONException
	{
		TopImg = LayoutInflater.from(context).inflate(R.layout.listview_news_top, null);
		TopImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent();
   			 	mainIntent.setClass(context, NewsShow.class);
			 	try {
					mainIntent.putExtra("t_id", topImg.getString("t_id"));
					mainIntent.putExtra("f_id", topImg.getString("f_id"));
				 	mainIntent.putExtra("title", topImg.getString("title"));
				} catch (Exception e) {
					System.out.println("TopImg" + e.toString());
				}
			 	context.startActivity(mainIntent);
			}
		});
		TextView tv = (TextView) TopImg.findViewById(R.id.news_img_big_text);
		tv.setText(topImg.getString("title"));
		ImageView iv =(ImageView) TopImg.findViewById(R.id.news_img_big);
		String picUrl = topImg.getString("pic");
		iv.setTag(picUrl);
		LoadImage loadimg = new LoadImage();
		loadimg.addTask(picUrl, iv);
		loadimg.doTask();
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		
		// The row beyond the data, counted only while the screen that owns this list has pages
		// left, is the shared button.
		if (position == newsList.size()) {
			view = btn;
		    // Tagged true so that, if the list hands the button back as a recycled view, a new row
		    // is inflated instead of the button being filled with news text.
		    view.setTag(true);
		} else {
			if (TopImg != null && position == 0) {
				TopImg.setTag(true);
				return TopImg;
			}
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.listview_news_nor, null);
			} else {
				// Any recycled view has a Boolean tag, because every path that returns a view sets
				// one. A true tag means a button or header, which gets replaced by a fresh row.
				boolean b =(Boolean) view.getTag();
				if (b) {
					view = LayoutInflater.from(context).inflate(R.layout.listview_news_nor, null);
				}
			}
			
			NewsListData news = (NewsListData) getItem(position);
			bindData(view, news);
			// Set after binding so this view can be reused as a news row.
			view.setTag(false);
		}
		return view;
	}

	/**
	 * Looks up each child with findViewById on every bind. It replaces the click listener so a
	 * recycled row opens its current item.
	 */
	private void bindData(View view, final NewsListData news) {
		TextView title = (TextView) view.findViewById(R.id.news_title);
		title.setText(Html.fromHtml(news.title, null, null));
		TextView post = (TextView) view.findViewById(R.id.news_post);
		post.setText(Html.fromHtml(news.post, null, null));
		TextView time = (TextView) view.findViewById(R.id.news_time);
		time.setText(Html.fromHtml(news.time, null, null));
		
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent();
				mainIntent.setClass(context, NewsShow.class);
				mainIntent.putExtra("t_id", String.valueOf(news.t_id));
				mainIntent.putExtra("f_id", String.valueOf(news.f_id));
				mainIntent.putExtra("title", news.title);
				context.startActivity(mainIntent);
			}
		});
	}
	public class ViewHolder {
		TextView news_title;
		TextView news_post;
		TextView news_time;
		
	}
	
	 interface CallBack {
	        public void set();
	 } 
	 
	 /**
	  * Expects msg.obj to be an ImageView whose tag already holds a Drawable, and shows that
	  * Drawable.
	  */
	 public Handler mainHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            ImageView iv = (ImageView)msg.obj;
	            Drawable d = (Drawable) iv.getTag();
	            iv.setImageDrawable(d);
	        }
	    }; 

}
