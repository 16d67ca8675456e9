/*
 * Binds thread summaries to listview_postlist rows. The title appears as HTML, author and time as
 * plain text, reply and view counts on one line, and a picture icon chosen by ispic. Each bound
 * row gets a click listener that opens the thread through CommonUser.gotoThread, passing t_id and
 * f_id as strings along with the title. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.cn.nortalix.ui.module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.cache.AsyncImageLoader;
import com.cn.nortalix.data.BbsPostListData;

import common.user.xzt.CommonUser;

import java.util.List;

public class BbsPostListAdapter extends BaseAdapter

{
		
    private List<BbsPostListData> threads;
	Context context;
	Drawable drawable = null;
	private AsyncImageLoader asyncImageLoader;  //异步加载图片
	ViewHolder viewHolder = null;
    String source;
   

    public BbsPostListAdapter(Context context, List<BbsPostListData> threads)
    {
        this.threads = threads;
		this.context = context;
		asyncImageLoader = new AsyncImageLoader();   //实例化图片异步加载
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so no rows are shown.
        return threads == null ? 0 : threads.size();
    }

    @Override
    public Object getItem(int position)
    {
        return threads.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

   
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        final BbsPostListData thread = (BbsPostListData) getItem(position);
		
        // Child views are looked up only on inflation; recycled rows reuse the holder from their
        // tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_postlist,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.postlist_title = (TextView) convertView.findViewById(R.id.postlist_title);
			viewHolder.postlist_author = (TextView) convertView.findViewById(R.id.postlist_author);
            viewHolder.postlist_dateline = (TextView) convertView.findViewById(R.id.postlist_dateline);
            viewHolder.postlist_views_replies = (TextView) convertView.findViewById(R.id.postlist_views_replies);
			viewHolder.pic_icon = (ImageView) convertView.findViewById(R.id.pic_icon);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		// The title may hold HTML markup; it is rendered without an image getter, so img tags show
		// no picture.
		source = thread.title;
		// For example, back 3 and browse 120 give 回复/浏览:3/120.
		String postlist_views_replies ="回复/浏览:"+thread.back+"/"+thread.browse;
		
		//加载文本
		viewHolder.postlist_title.setText(Html
                .fromHtml(source,null,null));
		viewHolder.postlist_author.setText(thread.author);
		viewHolder.postlist_dateline.setText(thread.time);
		viewHolder.postlist_views_replies.setText(postlist_views_replies);
		//加载图片		
		if(thread.ispic==1){
			// Both branches set an image, so a recycled row never keeps the previous thread's
			// icon.
			viewHolder.pic_icon.setImageResource(R.drawable.pic);
		}else{
			viewHolder.pic_icon.setImageResource(R.drawable.blank);
		}
		//设置onclick
		convertView.setOnClickListener(new View.OnClickListener() {
			// The listener is replaced on every bind, so a recycled row opens the thread it now
			// shows, captured through the final thread variable.
			public void onClick(View v) {
                CommonUser.gotoThread(context, String.valueOf(thread.t_id), String.valueOf(thread.f_id), thread.title, null);
			}
		});
        return convertView;
    }
		
	
	/**
	 * Child views of one listview_postlist row.
	 */
	public class ViewHolder
    {
		
        TextView postlist_title;
		TextView postlist_author;
        TextView postlist_dateline;
        TextView postlist_views_replies; 
        ImageView pic_icon;
		
    }
}
