/*
 * Shows search results for forum posts as list rows, with the search term highlighted in orange in
 * each title, author and time. getView reuses a recycled row's ViewHolder when it has one, fills
 * its views from the BbsPostListData at that position, and sets a click listener that opens
 * BbsPost for that thread. The fields viewHolder and source are shared by every call and are
 * overwritten on each bind.
 */
package com.cn.nortalix.ui.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.activity.BbsPost;
import com.cn.nortalix.cache.AsyncImageLoader;
import com.cn.nortalix.data.BbsPostListData;

import java.util.List;

/**
 * search_string must be non-null, since String.replace throws NullPointerException on a null
 * target.
 */
public class BbsPostSearchAdapter extends BaseAdapter {
  Drawable drawable = null;
  private List<BbsPostListData> threads;
  Context context;
  
  ViewHolder viewHolder = null;
  private AsyncImageLoader asyncImageLoader;
  
  String source;
  
  String search_string;

  public BbsPostSearchAdapter(Context context, List<BbsPostListData> threads, String search_string) {
    this.threads = threads;
    this.context=context;
    this.search_string=search_string;
    asyncImageLoader = new AsyncImageLoader();
  }

  public int getCount() {
    // A null list gives an empty list view instead of an exception.
    return threads == null ? 0 : threads.size();
  }

  public Object getItem(int position) {
    return threads.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
	final BbsPostListData thread = (BbsPostListData) getItem(position);
    // A new row gets its ViewHolder stored as its tag. A recycled row gets its ViewHolder back
    // from the tag, so findViewById runs only once per row.
    if (convertView == null) {
    	convertView = LayoutInflater.from(context).inflate(R.layout.listview_searchlist, null);
    	
    	viewHolder = new ViewHolder();
		viewHolder.postlist_title = (TextView) convertView.findViewById(R.id.postlist_title);
		viewHolder.postlist_author = (TextView) convertView.findViewById(R.id.postlist_author);
		viewHolder.postlist_dateline = (TextView) convertView.findViewById(R.id.postlist_dateline);
		viewHolder.postlist_views_replies = (TextView) convertView.findViewById(R.id.postlist_views_replies);
		viewHolder.pic_icon = (ImageView) convertView.findViewById(R.id.pic_icon);
		convertView.setTag(viewHolder);
    }else {
		viewHolder = (ViewHolder) convertView.getTag();
	}
    
    // For example, title "Java tips" with search term "tips" becomes "<b>Java <font
    // color=\"#FF7D29\">tips</font></b>".
    source = thread.title;
    // Highlight the search term literally (it is not a regular expression)
    source = source.replace(search_string, "<font color=\"#FF7D29\">"+search_string+"</font>");
    // The title is wrapped in bold after the term is coloured, so the term is never matched inside
    // the bold tags, and a match renders both bold and coloured.
    source=("<b>"+source+"</b>");
    
    // For example, back 3 and browse 120 give "回复/浏览:3/120".
    String postlist_views_replies = "回复/浏览:" + thread.back + "/" + thread.browse;
    viewHolder.postlist_title.setText(Html.fromHtml(source, null, null));
    // Author and time get the same orange highlight as the title, but they are not bolded.
    viewHolder.postlist_author.setText(Html.fromHtml(thread.author.replace(search_string, "<font color=\"#FF7D29\">"+search_string+"</font>"), null, null));
    viewHolder.postlist_dateline.setText(Html.fromHtml(thread.time.replace(search_string, "<font color=\"#FF7D29\">"+search_string+"</font>"), null, null));
    viewHolder.postlist_views_replies.setText(postlist_views_replies);
    // Any value other than 1 sets the blank image, which also clears an icon left on a recycled
    // row.
    if (thread.ispic == 1) {
    	viewHolder.pic_icon.setImageResource(R.drawable.pic);
    }else{
    	viewHolder.pic_icon.setImageResource(R.drawable.blank);
    }
    // The listener is replaced on every bind, so a recycled row opens the thread it now shows.
    convertView.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			
			Intent mainIntent = new Intent();
			mainIntent.setClass(context, BbsPost.class);
			
			// The ids are passed as strings, and the title is passed without the highlight markup.
			mainIntent.putExtra("t_id", String.valueOf(thread.t_id));
			mainIntent.putExtra("f_id", String.valueOf(thread.f_id));
			mainIntent.putExtra("title", thread.title);
			context.startActivity(mainIntent);
		}
	});

    return convertView;
  }

  
  public class ViewHolder {
	TextView postlist_title;
    TextView postlist_author;
    TextView postlist_dateline;
    TextView postlist_views_replies;
    ImageView pic_icon;
	}
}
