/*
 * Shows each NewsData item as a card with a title, a summary and an optional picture, and adds no
 * extra rows. getView inflates the card layout only for a missing view and stores its children in
 * a ViewHolder as the tag. Every call rebinds the text, image and click listener, so recycled
 * cards show their current item. Tapping a card opens NewsShow with the item's ids and title.
 */
package com.cn.nortalix.ui.module;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.activity.NewsShow;
import com.cn.nortalix.cache.AsyncImageLoader;
import com.cn.nortalix.cache.LoadImage;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.data.NewsData;

import java.util.List;

public class NewsSmallAdapter extends BaseAdapter{
	Drawable drawable = null;
	/**
	 * Shared across calls and overwritten by each getView, so it always refers to the holder of
	 * the row bound last.
	 */
	ViewHolder viewHolder = null;
	private List<NewsData> newsList;
	Context context;
	private AsyncImageLoader asyncImageLoader;
	int NO_PIC;
	boolean IS_WIFI;
	String source;

	public NewsSmallAdapter(Context context, List<NewsData> newsList) {
		this.newsList = newsList;
		this.context = context;
		asyncImageLoader = new AsyncImageLoader();
		SharedPreferences prefs = context.getSharedPreferences("appsetting",Context.MODE_PRIVATE);
		// Defaults to 1, so pictures stay off unless the stored setting is 0.
		NO_PIC = prefs.getInt("posts_image_show", 1);
		IS_WIFI = GlobalConst.isWifi(context);
	}

	@Override
	public int getCount() {
		return (newsList == null) ? 0 : newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		// The position is always below newsList.size(), because getCount adds no extra rows.
		final NewsData news = (NewsData) getItem(position);
		
		System.out.println("11111111111111");
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.listview_news_top_list, null);
			viewHolder = new ViewHolder();
			viewHolder.handlines_title = (TextView) view.findViewById(R.id.handlines_title);
			viewHolder.handlines_content = (TextView) view.findViewById(R.id.handlines_content);
			viewHolder.post_image = (ImageView) view.findViewById(R.id.post_image);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		// 复用的行也要按当前数据重新绑定
		viewHolder.handlines_title.setText(Html.fromHtml(news.title, null, null));
		viewHolder.handlines_content.setText(Html.fromHtml(news.content, null, null));
		// Reset to the placeholder and tag so a recycled row does not show the previous picture.
		viewHolder.post_image.setImageResource(R.drawable.defalut_img_big);
		viewHolder.post_image.setTag(news.pic);
		viewHolder.post_image.setAdjustViewBounds(true);
		// NO_PIC is fixed for the adapter's lifetime, so every row takes the same branch and a
		// hidden picture never needs making visible again. When NO_PIC is 0 and the URL is empty,
		// the placeholder stays.
		if(NO_PIC ==0){
			if (!news.pic.equals("")) {
				LoadImage loadimg = new LoadImage();
				loadimg.addTask(news.pic, viewHolder.post_image);
				loadimg.doTask();
			}
		}else{
			viewHolder.post_image.setVisibility(View.GONE);
		}
		// Replaced on every bind so a recycled card opens the item it now shows.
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
		return view;
	}

	public class ViewHolder {
		TextView handlines_title;
		TextView handlines_content;
		ImageView post_image;
	}
	
}
