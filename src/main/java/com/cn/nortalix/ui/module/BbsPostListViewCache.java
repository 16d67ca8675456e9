/*
 * Lazily finds and caches the child views of one listview_postlist row. Each accessor calls
 * findViewById on baseView only while its field is still null, then returns the stored view after
 * that. baseView must be a row holding those ids, or the accessors return null and look it up
 * again on the next call.
 */
package com.cn.nortalix.ui.module;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortalix.R;

public class BbsPostListViewCache
{

    private View baseView;
    private TextView postlist_title;
    private TextView postlist_author;
    private ImageView pic_icon;
	private TextView postlist_views_replies;
	private TextView postlist_dateline;
    
	  
  /**
   * Only stores the row view; no lookups happen until an accessor is called.
   */
  public BbsPostListViewCache(View baseView)
    {
        this.baseView = baseView;
    }

    public TextView postlist_title()
    {
        if (postlist_title == null)
        {
            postlist_title = (TextView) baseView.findViewById(R.id.postlist_title);
        }
        return postlist_title;
    }
		
	

    /**
     * Returns the pic_icon view, found on the first call.
     */
    public ImageView getImageView()
    {
        if (pic_icon == null)
        {
            pic_icon = (ImageView) baseView.findViewById(R.id.pic_icon);
        }
        return pic_icon;
    }

	public TextView postlist_author()
    {
        if (postlist_author == null)
        {
            postlist_author = (TextView) baseView.findViewById(R.id.postlist_author);
        }
        return postlist_author;
    }
	public TextView postlist_views_replies()
    {
        if (postlist_views_replies == null)
        {
            postlist_views_replies = (TextView) baseView.findViewById(R.id.postlist_views_replies);
        }
        return postlist_views_replies;
    }
   
	public TextView postlist_dateline()
    {
        if (postlist_dateline == null)
        {
            postlist_dateline = (TextView) baseView.findViewById(R.id.postlist_dateline);
        }
        return postlist_dateline;
    }


}
