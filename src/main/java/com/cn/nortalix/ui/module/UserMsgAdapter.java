/*
 * Binds a list of forum posts to list rows, each showing floor, author, time, an avatar and the
 * HTML body with its image tags stripped. Row 0 also collects its body's `<img ...'>` tags into
 * imgAl. It offers a button that opens a dialog paging through those tags in a WebView, and shows
 * the first tag in firstImg when images are enabled. imgGetter resolves inline images through
 * asyncImageLoader and scales wide ones to the current width. Its load callback redraws firstImg
 * on firstHolder, so row 0 must be bound before any image finishes loading.
 */
package com.cn.nortalix.ui.module;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.cache.AsyncImageLoader;
import com.cn.nortalix.cache.LoadImage;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.data.BbsPostData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserMsgAdapter extends BaseAdapter {
	
	Context context;
	/**
	 * Recomputed on each getView from the bound post's scwidth, so imgGetter scales against the
	 * most recently bound row.
	 */
	int width;
	/**
	 * Body HTML of the row being bound, overwritten on every getView.
	 */
	String source;
	/**
	 * Last drawable imgGetter produced, either the loaded image or the placeholder.
	 */
	Drawable drawable = null;
	/**
	 * Overwritten on every getView call, so it always holds the holder of the row bound most
	 * recently.
	 */
	ViewHolder viewHolder = null;
	/**
	 * The holder row 0 was last bound to, which is the one the image callback writes to.
	 */
	ViewHolder firstHolder = null;
	/**
	 * Index into imgAl of the image the dialog shows; it is not reset, so a reopened dialog starts
	 * at the last image viewed.
	 */
	int bigImgPosition = 0;
	/**
	 * Read from preferences with default 0; 0 enables images and avatars, and any other value
	 * strips images and skips avatar loading.
	 */
	int NO_PIC;
	boolean IS_WIFI;
	private List<BbsPostData> posts;
	private AsyncImageLoader asyncImageLoader;
	public class ViewHolder {
		TextView author2;
		TextView dateline2;
		TextView author2_content;
		TextView content;
		ImageView post_image;
		Button imgbutton;
		TextView firstImg;
	}
	
	/**
	 * Preference and network state are read once here, so later changes are not seen by this
	 * instance.
	 */
	public UserMsgAdapter(Context context, List<BbsPostData> posts) {
		
		this.posts = posts;
		this.context = context;		
		asyncImageLoader = new AsyncImageLoader();
		NO_PIC = context.getSharedPreferences("appsetting", Context.MODE_PRIVATE).getInt("posts_image_show", 0);
		IS_WIFI = GlobalConst.isWifi(context);
	}
	/**
	 * Filled only while empty, so a first post with no matching tags is rescanned on every bind of
	 * row 0.
	 */
	ArrayList<String> imgAl = new ArrayList<String>();
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return posts == null ? 0 : posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final BbsPostData post = (BbsPostData) getItem(position);		
		// New rows inflate the layout and cache their views in a holder on the tag, while recycled
		// rows reuse that holder.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_post, null);
			viewHolder = new ViewHolder();
			viewHolder.author2 = (TextView) convertView.findViewById(R.id.author2);
			viewHolder.author2_content = (TextView) convertView.findViewById(R.id.author2_content);
			viewHolder.dateline2 = (TextView) convertView.findViewById(R.id.dateline2);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.post_image = (ImageView) convertView.findViewById(R.id.post_image);
			viewHolder.imgbutton = (Button) convertView.findViewById(R.id.imgbutton);
			viewHolder.firstImg = (TextView) convertView.findViewById(R.id.firstImg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		source = post.content;
		// For example, scwidth 480 gives a scaling width of 450.
		width = (post.scwidth - 30);
		
		viewHolder.author2.setText(String.valueOf((Html.fromHtml(post.floor))));
		viewHolder.author2_content.setText(Html.fromHtml(post.author));
		viewHolder.dateline2.setText(Html.fromHtml(post.time));
		// Resets the avatar before any asynchronous load, so a recycled row does not keep the
		// previous post's avatar.
		viewHolder.post_image.setImageResource(R.drawable.defaulthead);
		if(position == 0){
			firstHolder = viewHolder;
			if(imgAl.size() == 0){
				// Non-greedy up to the first `'>`, so only tags ending in a single-quoted
				// attribute are collected, such as `<img src='a.jpg'>`; double-quoted tags are
				// skipped.
				Pattern pattern = Pattern.compile("<img(.*?)'>");
		        Matcher matcher = pattern.matcher(source);
		        while (matcher.find()) {
		        	imgAl.add(matcher.group());
		        }
			}
			viewHolder.imgbutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View contentView = LayoutInflater.from(context).inflate(R.layout.bigimg, null);
					final WebView wv = (WebView) contentView.findViewById(R.id.faceimg);
					final TextView tv = (TextView) contentView.findViewById(R.id.pageSize);
					wv.getSettings().setBuiltInZoomControls(true);
					wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
					
					Button nextBtn = (Button) contentView.findViewById(R.id.nextBigImg);
					nextBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							// Wraps forward: with 3 images, index 2 goes to 0.
							bigImgPosition =  bigImgPosition >= imgAl.size()-1 ? 0 : bigImgPosition+ 1;
							tv.setText((bigImgPosition+1) + "/" + imgAl.size());
							wv.loadData(imgAl.get(bigImgPosition), "text/html", "utf-8");							
						}
					});
					
					Button lastBtn = (Button) contentView.findViewById(R.id.lastBigImg);
					lastBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {							
							
							// Wraps backward: index 0 goes to the last index, 2 for 3 images.
							bigImgPosition = bigImgPosition == 0 ? imgAl.size()-1 : bigImgPosition- 1;
							tv.setText((bigImgPosition+1) + "/" + imgAl.size());
							wv.loadData(imgAl.get(bigImgPosition), "text/html", "utf-8");							
						}
					});
					
					// The label is one-based, so index 0 of 3 reads "1/3".
					tv.setText((bigImgPosition+1) + "/" + imgAl.size());
					// Loads the raw tag as an HTML document, so the WebView fetches the image
					// itself; imgAl is non-empty here because the button is visible only then.
					wv.loadData(imgAl.get(bigImgPosition), "text/html", "utf-8");	
					
					Dialog bigImgDialog = new Dialog(context);
					bigImgDialog.setTitle("动动手指可拖动放大");
					bigImgDialog.setContentView(contentView);
					bigImgDialog.show();					
				}
			});
		}
		
		// Images enabled: the first image goes to firstImg and inline images are removed from the
		// body.
		if(NO_PIC == 0){
			
			// Other rows hide firstImg explicitly, since a recycled view may still have it
			// visible.
			if(position == 0 && imgAl.size() != 0){
				viewHolder.firstImg.setText(Html.fromHtml(imgAl.get(0), imgGetter, null));
				viewHolder.firstImg.setVisibility(View.VISIBLE);
			}else{
				viewHolder.firstImg.setVisibility(View.GONE);
			}
			
			// `[^>]*` removes every img tag regardless of quoting, so row 0's first image appears
			// only in firstImg, not in the body.
			source = source.replaceAll("<img[^>]*>", "");
			viewHolder.content.setText(Html.fromHtml(source, imgGetter, null));
			// An empty head keeps the default avatar set earlier.
			if(!post.head.equals("")){
				
				viewHolder.post_image.setTag(post.head);
				LoadImage loadimg = new LoadImage();
				loadimg.addTask(post.head, viewHolder.post_image);
				loadimg.doTask();
			}
		}else{			
			// Renders without an image getter, so no image requests are made in this mode.
			viewHolder.content.setText(Html.fromHtml(source.replaceAll("<img[^>]*>", "")));			
		}		
		// Limiting the button to row 0 with collected tags keeps the dialog from indexing an empty
		// imgAl.
		if(position == 0 && imgAl.size() != 0){
			viewHolder.imgbutton.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imgbutton.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Returns synchronously whatever the loader yields, or the placeholder when it yields null,
	 * with bounds scaled to width.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {  
            Drawable drawable = null;            
            try {

				drawable = asyncImageLoader.loadDrawable(source, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							if (imageDrawable.getIntrinsicWidth() > width) {
								
								float lwidth = imageDrawable.getIntrinsicWidth();
								float lheight = imageDrawable.getIntrinsicHeight();
							
								// For example, width 450 and a 900x600 image give bounds of
								// 450x300.
								int scaledHeight = (int) ((lheight / lwidth) * width);
								
								imageDrawable.setBounds(0, 0, width, scaledHeight);
							} else {
								imageDrawable.setBounds(0, 0, imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight());
							}
						}
						// Runs for whichever image finished, including body images of other rows,
						// and always re-renders row 0's first image, which passes through this
						// getter again.
						firstHolder.firstImg.setText(Html.fromHtml(imgAl.get(0), imgGetter, null));
					}
				});
                // A null result means the image is not available yet, so the large placeholder
                // stands in until the callback fires.
                if (drawable == null) {                	
                	
                	Resources myResources = context.getResources();                	
					drawable = myResources.getDrawable(R.drawable.defalut_img_big);                    
                }
                UserMsgAdapter.this.drawable = drawable;
                
            } catch (Exception e) {
                // On an exception the drawable is returned as it stands, possibly null and without
                // bounds set.
                return drawable;  
            }

            // 调整图片的显示比例            
            if (drawable.getIntrinsicWidth() > width) {
                // 按比例绘制图片                    
				float lwidth = drawable.getIntrinsicWidth();				
				float lheight = drawable.getIntrinsicHeight();
				
				// For example, a 1000x500 drawable with width 450 gets height (500/1000)*450 =
				// 225; narrower drawables keep their intrinsic size.
				int scaledHeight = (int) ((lheight / lwidth) * width);                
                drawable.setBounds(0, 0, width, scaledHeight);
            } else {
                // 原样绘制图片            
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
                   
            return drawable;  
        }
	};	
}
