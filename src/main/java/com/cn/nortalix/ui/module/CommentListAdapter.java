package com.cn.nortalix.ui.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.cache.AsyncImageLoader;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.data.CommentListData;

import java.util.List;

/**
 * Comment list adapter. The title is rendered as HTML, with inline images loaded asynchronously
 * and scaled to fit a width limit.
 */
public class CommentListAdapter extends BaseAdapter {
  Drawable drawable = null;
  private List<CommentListData> comments;
  Context context;
  
  ViewHolder viewHolder = null;
  private AsyncImageLoader asyncImageLoader;
  String content;
  String source;
  int width;
  int NO_PIC;
  boolean IS_WIFI;
  
  /**
   * Both settings are read once here, so later changes apply only to a new adapter.
   * posts_image_show defaults to 1 when absent.
   */
  public CommentListAdapter(Context context, List<CommentListData> comments) {
    this.comments = comments;
    this.context=context;
    asyncImageLoader = new AsyncImageLoader();
    
    SharedPreferences spf = context.getSharedPreferences("appsetting", Context.MODE_PRIVATE);
	NO_PIC = spf.getInt("posts_image_show", 1);
	IS_WIFI = GlobalConst.isWifi(context);
  }

  public int getCount() {
    return comments == null ? 0 : comments.size();
  }

  public Object getItem(int position) {
    return comments.get(position);
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
	final CommentListData comment = (CommentListData) getItem(position);
    if (convertView == null) {
    	convertView = LayoutInflater.from(context).inflate(R.layout.listview_comment, null);
    	
    	viewHolder = new ViewHolder();
		viewHolder.title = (TextView) convertView.findViewById(R.id.title);
		viewHolder.author = (TextView) convertView.findViewById(R.id.author);
		viewHolder.time = (TextView) convertView.findViewById(R.id.time);
		convertView.setTag(viewHolder);
    }else {
		viewHolder = (ViewHolder) convertView.getTag();
	}
    
    // content and width are fields, not locals, because imgGetter reads them. They hold the values
    // of the most recently bound row until an image arrives for another row.
    content  = comment.title;
    // Images wider than this limit are scaled down. For example, comment.width 480 gives a limit of
    // 450.
    width = comment.width - 30;
    
    
    viewHolder.title.setTag(content);
    viewHolder.title.setText(Html.fromHtml(content, this.imgGetter, null));
    viewHolder.author.setText(Html.fromHtml(comment.author, null, null));
    viewHolder.time.setText(Html.fromHtml(comment.time, null, null));

    return convertView;
  }

  
  public class ViewHolder {
	TextView title;
    TextView author;
    TextView time;
	}
  
  /**
   * Html.fromHtml calls this for each img tag. It returns the cached image or a placeholder. When
   * a download finishes, the callback re-renders the title, which calls this getter again and
   * finds the image in the cache.
   */
  Html.ImageGetter imgGetter = new Html.ImageGetter() {
	public Drawable getDrawable(String source) {
		Drawable drawable = null;
		// The row being rendered now, kept for a download that finishes after other rows were bound.
		final ViewHolder holder = viewHolder;
		final String text = content;
		final int limit = width;
		try {
			Drawable cachedImage = asyncImageLoader.loadDrawable(source, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// A row rebound to another comment meanwhile is left as it is.
					if (!text.equals(holder.title.getTag())) return;
					viewHolder = holder;
					content = text;
					width = limit;
				    if (imageDrawable != null){
						// Scaling keeps the aspect ratio: a 900x600 image with limit 450 gets
						// bounds 450x300. Images no wider than the limit keep their intrinsic
						// size.
						if (imageDrawable.getIntrinsicWidth() > width) {
					    	float lwidth = imageDrawable.getIntrinsicWidth();
					    	float lheight = imageDrawable.getIntrinsicHeight();
					    	int scaledHeight = (int) ((lheight/lwidth) * width);
					    	imageDrawable.setBounds(0, 0, width, scaledHeight);
					    } else {
					    	imageDrawable.setBounds(0, 0, imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight());
						}
				    }
					// Setting the text again is what makes the downloaded image appear. It writes
					// to the holder of the row that asked for the image.
					viewHolder.title.setText(Html.fromHtml(content, imgGetter, null));
				}
			});
			// The pengpeng drawable stands in while the image is not yet cached.
			if (cachedImage == null) {
				Resources myResources = context.getResources();
				CommentListAdapter.this.drawable = myResources.getDrawable(R.drawable.pengpeng);
			} else {
				CommentListAdapter.this.drawable = cachedImage;
			}
		} catch (Exception e) {
			// The local is still null here, so any exception makes the getter return null.
			return drawable;
		}		
		// Bounds must be set before returning, or the image draws with zero size.
		if (CommentListAdapter.this.drawable.getIntrinsicWidth() > width) {
	    	float lwidth = CommentListAdapter.this.drawable.getIntrinsicWidth();
	    	float lheight = CommentListAdapter.this.drawable.getIntrinsicHeight();
	    	int scaledHeight = (int) ((lheight/lwidth) * width);
	    	CommentListAdapter.this.drawable.setBounds(0, 0, width, scaledHeight);
	    } else {
		    CommentListAdapter.this.drawable.setBounds(0, 0, CommentListAdapter.this.drawable.getIntrinsicWidth(), CommentListAdapter.this.drawable.getIntrinsicHeight());
		}
		drawable = CommentListAdapter.this.drawable;
		return drawable;
	}
  };
}
