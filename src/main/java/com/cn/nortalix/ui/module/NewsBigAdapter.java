package com.cn.nortalix.ui.module;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.activity.NewsShow;
import com.cn.nortalix.cache.AsyncImageLoader;
import com.cn.nortalix.cache.LoadImage;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.data.NewsData;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsBigAdapter extends BaseAdapter {
	Drawable drawable = null;
	ViewHolder viewHolder = null;
	// 定义常量
	final int VIEW_TYPE = 3;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	public List<NewsData> newsList;
	Context context;
	Button btnMore;
	Thread t;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Read from the "posts_image_show" setting, with a default of 1. Only the value 0 lets the
	 * headline picture load.
	 */
	int NO_PIC;
	boolean IS_WIFI;
	private ExecutorService executorService;
	public HashMap<String, Bitmap> cacheHm;
	Button btn;
	String source;
	HashMap<String, Bitmap> cacheBitmap = new HashMap<String, Bitmap>();
	/**
	 * Both branches call notifyDataSetChanged, so any message posted here makes the list rebind
	 * its visible rows.
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			System.out.println("6666666666666666666666666");
			if (msg.what == 1) {
				System.out.println("!111111=:" + msg.what);
				notifyDataSetChanged(); // 发出一个更新数据的信息
			} else {
				notifyDataSetChanged(); // 发出一个更新数据的信息
				HashMap<String, Bitmap> m = (HashMap<String, Bitmap>) msg.obj;
			}
		}
	};

	public NewsBigAdapter(Context context, List<NewsData> newsList) {
		this.newsList = newsList;
		this.context = context;
		asyncImageLoader = new AsyncImageLoader();
		SharedPreferences prefs = context.getSharedPreferences("appsetting",Context.MODE_PRIVATE);
		NO_PIC = prefs.getInt("posts_image_show", 1);
		IS_WIFI = GlobalConst.isWifi(context);
		// A single worker thread, so any tasks submitted to it run one at a time, in order.
		executorService = Executors.newFixedThreadPool(1);
	}

	@Override
	public int getCount() {
		// With 5 news items this returns 6: positions 0 to 4 are news rows and position 5 is the
		// button.
		return (newsList == null) ? 0 : newsList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Valid only below newsList.size(). The button row never calls this.
		return newsList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gives TYPE_1 and every other position gives TYPE_2, including the button row.
		int type = 1;
		if (position == 0)
			type = TYPE_1;
		else
			type = TYPE_2;
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Evaluates to 2, which matches the two values getItemViewType can return.
		return TYPE_2 - TYPE_1 + 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setBtnMore(Button btn) {
		this.btnMore = btn;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		View v = null;
		// The last position is the button row. Its tag is set to null on purpose. The button is a
		// TYPE_2 row, so the list may pass it back as the recycled view for a card. The null tag
		// sends it down the inflate path instead of a cast to viewHolder2.
		if (getCount() == position + 1 ) {
			Button b = new Button(context);
			v = b;
			b.setText("查看下20条");
			b.setTag(null);
		} else {
			final NewsData news = (NewsData) getItem(position);
			viewHolder1 holder1 = null;
			viewHolder2 holder2 = null;
			int type = getItemViewType(position);
			// A tagged view is reused only for its own type, because the list recycles views per
			// view type. This makes the cast below match the holder stored for that type.
			if (view == null || view.getTag() == null)
				switch (type) {
				case TYPE_1:
					v = LayoutInflater.from(context).inflate(R.layout.listview_news_top, arg2, false);
					holder1 = new viewHolder1();
					holder1.news_img_big_text = (TextView) v.findViewById(R.id.news_img_big_text);
					holder1.news_img_big = (ImageView) v.findViewById(R.id.news_img_big);
					holder1.news_img_big.setAdjustViewBounds(true);
					v.setTag(holder1);
					break;
				case TYPE_2:
					v = LayoutInflater.from(context).inflate(R.layout.listview_news_top_list, arg2, false);
					holder2 = new viewHolder2();
					holder2.handlines_title = (TextView) v.findViewById(R.id.handlines_title);
					holder2.handlines_content = (TextView) v.findViewById(R.id.handlines_content);
					holder2.post_image = (ImageView) v.findViewById(R.id.post_image);
					holder2.relativelayout_post = (RelativeLayout) v.findViewById(R.id.relativelayout_post);
					v.setTag(holder2);
					break;
				}
			else {
				v = view;
				switch (type) {
				case TYPE_1:
					holder1 = (viewHolder1) view.getTag();
					break;
				case TYPE_2:
					holder2 = (viewHolder2) view.getTag();
					break;
				}
			}
			switch (type) {
			case TYPE_1:
				// Prefixes the title with a full-width space before rendering it as HTML.
				source = "　" + news.title;
				holder1.news_img_big_text.setText(Html.fromHtml(source, null, null));
				// The placeholder is set before any load, so a recycled headline never keeps the
				// previous picture when loading is off or the URL is empty.
				holder1.news_img_big.setImageResource(R.drawable.defalut_img_big);
				if (NO_PIC == 0 && !news.pic.equals("")) {
					holder1.news_img_big.setTag(news.pic);
					LoadImage loadimg = new LoadImage();
					loadimg.addTask(news.pic, holder1.news_img_big);
					loadimg.doTask();
				}
				break;
			case TYPE_2:
				holder2.handlines_title.setText(Html.fromHtml(news.title, null, null));
				holder2.handlines_content.setText(Html.fromHtml(news.content, null, null));
				holder2.post_image.setImageResource(R.drawable.defalut_img_big);
				holder2.post_image.setAdjustViewBounds(true);
				// Every card hides this container, so card pictures never show in this adapter.
				holder2.relativelayout_post.setVisibility(View.GONE);
				break;
			}
			// The listener is set again on every bind so it captures the current item. Without
			// that, a recycled row would open the news it showed before.
			v.setOnClickListener(new View.OnClickListener() {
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
		return v;
	}

	class viewHolder1 {
		TextView news_img_big_text;
		ImageView news_img_big;

	}

	class viewHolder2 {
		TextView handlines_title;
		TextView handlines_content;
		ImageView post_image;
		RelativeLayout relativelayout_post;

	}

	public class ViewHolder {
		TextView handlines_title;
		TextView handlines_content;
		ImageView post_image;
	}

}
