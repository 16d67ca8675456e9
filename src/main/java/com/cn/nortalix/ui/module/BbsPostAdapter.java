/*
 * Binds the posts of one thread to list rows. Floor, author and time appear as HTML text, and the
 * post body appears with its img tags removed. A head image is loaded through LoadImage unless the
 * saved posts_image_show preference is nonzero. Row 0 is special: the img tags in its content are
 * collected once into imgAl, the first one is rendered into firstImg through imgGetter, and a
 * button opens a dialog whose WebView pages through them. getView stores the current holder,
 * content and width in fields that imgGetter and its load callback read, so those callbacks see
 * the values of the row bound last.
 */
package com.cn.nortalix.ui.module;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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

public class BbsPostAdapter extends BaseAdapter

{

    private List<BbsPostData> posts;
	Context context;
	Drawable drawable = null; 
	private AsyncImageLoader asyncImageLoader;  //异步加载图片
	ViewHolder viewHolder = null;
	ViewHolder firstHolder = null; //第一行，首图异步加载完成后更新它
	String source;
	int width;
	/**
	 * Index into imgAl of the image shown in the dialog; it survives closing the dialog, so
	 * reopening starts on the last image viewed.
	 */
	int bigImgPosition = 0;
	/**
	 * Read once from preferences: 0 shows images, and any other value gives text-only rows.
	 */
	int NO_PIC;
	boolean IS_WIFI;
	/**
	 * img tags of the first post's content, filled on the first bind of row 0 and not refilled
	 * while non-empty.
	 */
	ArrayList<String> imgAl = new ArrayList<String>();

    
   

    /**
     * Preferences are read once here, so a changed picture setting takes effect only in a new
     * adapter.
     */
    public BbsPostAdapter(Context context, List<BbsPostData> posts)
    {
        this.posts = posts;
		this.context = context;
		asyncImageLoader = new AsyncImageLoader();   //实例化图片异步加载
		SharedPreferences mPrefs = context.getSharedPreferences("appsetting", Context.MODE_PRIVATE);
		//判断无图模式
		NO_PIC = mPrefs.getInt("posts_image_show", 0);
		//判断是否wifi
        IS_WIFI = GlobalConst.isWifi(context);
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so the ListView shows no rows.
        return posts == null ? 0 : posts.size();
    }

    @Override
    public Object getItem(int position)
    {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

	


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        final BbsPostData post = (BbsPostData) getItem(position);
		
        // Child views are looked up only when a row is inflated; recycled rows reuse the
        // ViewHolder stored in their tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_post,
                    null);
            viewHolder = new ViewHolder();
			viewHolder.author2 = (TextView) convertView.findViewById(R.id.author2);
			viewHolder.author2_content = (TextView) convertView.findViewById(R.id.author2_content);
            viewHolder.dateline2 = (TextView) convertView.findViewById(R.id.dateline2);
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.post_image = (ImageView) convertView.findViewById(R.id.post_image);
            viewHolder.imgbutton = (Button) convertView.findViewById(R.id.imgbutton);
			viewHolder.firstImg = (TextView) convertView.findViewById(R.id.firstImg);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		source = post.content;
		// Images wider than this are scaled down; for example, scwidth 480 gives 450.
		width = post.scwidth-30;
		//加载文本
		viewHolder.author2.setText(String.valueOf(Html
                .fromHtml(post.floor)));
		viewHolder.author2_content.setText(Html
                .fromHtml(post.author));
		viewHolder.dateline2.setText(Html
				.fromHtml(post.time));
		// Reset to the default head before any loading, so a recycled row never shows the previous
		// post's head.
		viewHolder.post_image.setImageResource(R.drawable.defaulthead);  
		if(position==0){
			firstHolder = viewHolder;
			// Collects only once; the lazy pattern takes each tag up to the first '>, so <img
			// src='a.jpg'><img src='b.jpg'> gives two entries, while tags not ending in '> are
			// skipped.
			if(imgAl.size()==0){
				Pattern p=Pattern.compile("<img(.*?)'>");
                Matcher m=p.matcher(source);
                while(m.find()){
					imgAl.add(m.group()); 
                } 
			}
			// Each tap builds a new dialog with zoom controls, showing imgAl entry bigImgPosition
			// as HTML in the WebView with a 1-based counter such as 2/5.
			viewHolder.imgbutton.setOnClickListener(new Button.OnClickListener() { 
				public void onClick(View arg0){
					LayoutInflater inflater = LayoutInflater.from(context);
					View v = inflater.inflate(R.layout.bigimg, null);
					WebView wv = (WebView)v.findViewById(R.id.faceimg);
					TextView tv = (TextView)v.findViewById(R.id.pageSize);
					wv.getSettings().setBuiltInZoomControls(true);
					wv.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE );
					Button nextBtn = (Button)v.findViewById(R.id.nextBigImg);
					nextBtn.setOnClickListener(new Button.OnClickListener() { 
						public void onClick(View arg0){
							// Wraps forward: with 3 images, index 2 goes back to 0.
							bigImgPosition = bigImgPosition>=imgAl.size()-1?0:bigImgPosition+1;
							tv.setText(bigImgPosition+1+"/"+imgAl.size());
							wv.loadData(imgAl.get(bigImgPosition), "text/html", "utf-8");
						}
					});
					Button lastBtn = (Button)v.findViewById(R.id.lastBigImg);
					lastBtn.setOnClickListener(new Button.OnClickListener() { 
						public void onClick(View arg0){
							// Wraps backward: with 3 images, index 0 goes to 2.
							bigImgPosition = bigImgPosition==0?imgAl.size()-1:bigImgPosition-1;
							tv.setText(bigImgPosition+1+"/"+imgAl.size());
							wv.loadData(imgAl.get(bigImgPosition), "text/html", "utf-8");
						}
					});
					
					tv.setText(bigImgPosition+1+"/"+imgAl.size());
					wv.loadData(imgAl.get(bigImgPosition), "text/html", "utf-8");
					Dialog bigImgDialog = new Dialog(context);
					bigImgDialog.setTitle("动动手指可拖动放大");
					
					bigImgDialog.setContentView(v);
					bigImgDialog.show();
				} 
			});
		}
		//有无图模式
		if (NO_PIC == 0) {
			// firstImg shows only the first collected image, and only on row 0; other rows hide it
			// because their view may be recycled from row 0.
			if (position == 0 && imgAl.size() != 0 ) {
				viewHolder.firstImg.setText(Html
					.fromHtml(imgAl.get(0),imgGetter, null));
				viewHolder.firstImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.firstImg.setVisibility(View.GONE);
			}
			// Every img tag is removed from the body, so the first post's images appear only
			// through firstImg and the dialog.
			source = source.replaceAll("<img[^>]*>","");
			//加载文本
			viewHolder.content.setText(Html
					.fromHtml(source,imgGetter, null));
			//加载图片
			if(!post.head.equals("")){			
				// An empty head skips loading and leaves the default head set above.
				viewHolder.post_image.setTag(post.head);
				LoadImage loadimg = new LoadImage();
				loadimg.addTask(post.head,viewHolder.post_image);
				loadimg.doTask();
			}
		} else {
			// Text-only mode strips the tags and passes no image getter, so nothing is fetched.
			viewHolder.content.setText(Html
					.fromHtml(source.replaceAll("<img[^>]*>","")));
		}
		//显示大图按钮
		if (position == 0 && imgAl.size() != 0) {
			viewHolder.imgbutton.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imgbutton.setVisibility(View.GONE);
		}
        return convertView;
    }

	//异步取图，宽度超过屏宽时按比例缩小
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
        // Html calls this for each img source. It returns the loader's drawable, or the
        // defalut_img_big placeholder when that is null, with bounds fitted to width. It returns
        // null if the loader throws. drawable is a shared field, so the value returned is the one
        // just assigned for this source.
        public Drawable getDrawable(String source) {
			
            try
            {
				drawable = asyncImageLoader.loadDrawable(source, new AsyncImageLoader.ImageCallback() {	
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {						
                	// When a load finishes, the image is scaled the same way, and the first image
                	// is rendered again into firstHolder, which calls getDrawable once more for
                	// imgAl.get(0).
                	if (imageDrawable != null) {
	                    if(imageDrawable.getIntrinsicWidth()>width){
							float lwidth = imageDrawable.getIntrinsicWidth();
							float lheight = imageDrawable.getIntrinsicHeight();
							// Keeps the aspect ratio: a 900x600 image with width 450 gets bounds
							// of 450x300.
							int scaledHeight = (int) (lheight / lwidth * width);
							imageDrawable.setBounds(0, 0, width, scaledHeight);	
						}else{
							imageDrawable.setBounds(0, 0, imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight());						
						}
                	}
					firstHolder.firstImg.setText(Html
						.fromHtml(imgAl.get(0),imgGetter, null));
	                
            	}
				});
				
                // Placeholder for an image the loader has not returned.
                if (drawable == null) {
					Resources myResources = context.getResources();
					drawable = myResources.getDrawable(R.drawable.defalut_img_big);
                }
            }
            catch (final Exception e)
            {
                return null;
            } 
			
			// Same proportional scaling as in the callback; images no wider than width keep their
			// intrinsic size.
			if(drawable.getIntrinsicWidth()>width){
				float lwidth = drawable.getIntrinsicWidth();
				float lheight = drawable.getIntrinsicHeight();
				int scaledHeight = (int) (lheight / lwidth * width);
				drawable.setBounds(0, 0, width, scaledHeight);
			}else{
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
            return drawable;
        }
    };
	/**
	 * Child views of one inflated listview_post row, kept in the row's tag.
	 */
	public class ViewHolder
    {
		TextView author2;
		TextView author2_content;
        TextView dateline2;
        TextView content;
		Button imgbutton;
        ImageView post_image;
		TextView firstImg;
    }

}
