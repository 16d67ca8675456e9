/*
 * Shows one picture from the shared BbsPost image list in a WebView and lets the user swipe
 * sideways to step through the list, wrapping at both ends. The first picture comes from the
 * "file" and "page" intent extras. Later ones are read from BbsPost.imgAl at the static
 * BbsPost.bigImgPosition, which this screen rewrites, so the index stays visible to BbsPost. Every
 * page is the same HTML template with the HTML-encoded address in one img tag. One lazily created
 * progress dialog is shown while a page loads and cancelled when it finishes.
 */
package com.cn.nortalix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;

public class BbsPostBigImg extends MenuMapIn implements OnGestureListener{

	private TextView tv;
	private WebView wv;
	
	int width,height;
	
	private GestureDetector detector;

	/**
	 * Created on the first load and reused afterwards; it is null until then, so every show and
	 * cancel site checks for null first.
	 */
	private ProgressDialog progressDialog=null;
	
	/**
	 * Begins with </script> because it is appended right after the showBigImg function inside
	 * HTML_HEAD, closing the script block opened there before the style block starts.
	 */
	private String HTML_STYLE="</script><style type='text/css'>*{margin:0px;padding:0px;}body{background:#000;}.content{min-height:100px;overflow:hidden;margin-bottom:10px;}.title{overflow:hidden;height:48px;background:#D6D9E9;padding:5px;clear: both;}.head{float:left;}</style>";
	/**
	 * The script defines url(), which passes a clicked image's src to a JavaScript object named
	 * android, and showBigImg(), which sets that handler as the onclick of every img on the page.
	 */
	private String HTML_HEAD="<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><script type='text/javascript'>function url(obj){window.android.clickOnAndroid(obj.src)}function showBigImg(){" +
			"var b = document.getElementsByTagName('img');for(i=0;i<b.length;i++){b[i].setAttribute('onclick','url(this)');}" +
			"}"+HTML_STYLE+"</head><body id='body'>";
	private String HTML_FOOT="</body><script type='text/javascript'></script></html>";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bigimg);
		// 上一张 / 下一张 serve the picture dialog; this screen moves by swipe only.
		((View) findViewById(R.id.lastBigImg).getParent()).setVisibility(View.GONE);
		this.setBackLogin("图片浏览", BbsPostBigImg.this);
		//获取屏幕宽高
		DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        width=metric.widthPixels;
        height=metric.heightPixels;
        
		detector=new GestureDetector(this);
		
		Intent i = getIntent();
		
		tv=(TextView)findViewById(R.id.pageSize);
		
		// Pulls a stale index back to the last entry, e.g. a list of 3 with position 5 becomes 2,
		// so later swipes start from a valid index.
		if(BbsPost.bigImgPosition>(BbsPost.imgAl.size()-1)) BbsPost.bigImgPosition=(BbsPost.imgAl.size()-1);
		tv.setText(i.getStringExtra("page"));
		
		wv=(WebView)findViewById(R.id.faceimg);
		// Kept hidden until onPageFinished makes it visible, so nothing is shown before the first
		// picture has loaded.
		wv.setVisibility(View.INVISIBLE);
		wv.setWebViewClient(new WebViewClient(){
			@Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("url=="+url);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
	            // Every navigation away from the generated page is handed to whichever app handles
	            // ACTION_VIEW; returning true keeps the WebView on the current page.
	            return true;  
	        }
			
			@Override
            public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(progressDialog!=null){
					progressDialog.cancel();
				}
				wv.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Reuses the single dialog; show() is still called each time because a cancelled
				// dialog stays in the field.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(BbsPostBigImg.this, "",
							"获取数据中...", true);
				}
				progressDialog.show();
				super.onPageStarted(view, url, favicon);
			}
			
		});
		// The first picture comes from the "file" extra rather than from the list; attr() escapes
		// it so a quote in the address cannot end the single-quoted src attribute.
		wv.loadDataWithBaseURL(null,HTML_HEAD+"<table height='100%' width='100%'>"+
				"<tr><td align='center' valign='middle'>"+
				"<img Style='max-width:" + 300
				+ "px;max-height:" + 300 + "px;'" + " src='" +attr(i.getStringExtra("file"))+ "'>"+
				"</td></tr>"+
				"</table>"+HTML_FOOT, "text/html","utf-8",null);
	}
	
	  @Override
	  public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Passes every touch to the detector before normal dispatch, so a fling is still seen when
	    // the WebView consumes the events itself.
	    detector.onTouchEvent(ev);
	    
	    return super.dispatchTouchEvent(ev);
	  }
	  
	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean flag=false;
		// A horizontal move of more than 150 px counts as a page turn, whatever the velocity.
		// Moving right steps back and wraps: with 4 images, position 0 becomes 3.
		if(e1.getX()-e2.getX()<-150){//向右，上一页
			BbsPost.bigImgPosition=(BbsPost.bigImgPosition==0?(BbsPost.imgAl.size()-1):(BbsPost.bigImgPosition-1));
			
			// The label is one-based, so position 3 of 4 images shows "4/4".
			tv.setText((BbsPost.bigImgPosition+1)+"/"+BbsPost.imgAl.size());
			
			wv.loadDataWithBaseURL(null,HTML_HEAD+"<table height='100%' width='100%'>"+
					"<tr><td align='center' valign='middle'>"+
					"<img Style='max-width:" + 300
					+ "px;max-height:" + 300 + "px;'" + " src='" +attr(BbsPost.imgAl.get(BbsPost.bigImgPosition))+ "'>"+
					"</td></tr>"+
					"</table>"+HTML_FOOT, "text/html","utf-8",null);
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(BbsPostBigImg.this, "",
						"获取数据中...", true);
			}
			progressDialog.show();
			flag=true;
		}else if(e1.getX()-e2.getX()>150){
			// Moving left steps forward and wraps: with 4 images, position 3 becomes 0.
			BbsPost.bigImgPosition=((BbsPost.bigImgPosition<(BbsPost.imgAl.size()-1))?(BbsPost.bigImgPosition+1):0);
			tv.setText((BbsPost.bigImgPosition+1)+"/"+BbsPost.imgAl.size());
			
			wv.loadDataWithBaseURL(null,HTML_HEAD+"<table height='100%' width='100%'>"+
					"<tr><td align='center' valign='middle'>"+
					"<img Style='max-width:" + 300
					+ "px;max-height:" + 300 + "px;'" + " src='" +attr(BbsPost.imgAl.get(BbsPost.bigImgPosition))+ "'>"+
					"</td></tr>"+
					"</table>"+HTML_FOOT, "text/html","utf-8",null);
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(BbsPostBigImg.this, "",
						"获取数据中...", true);
			}
			progressDialog.show();
			flag=true;
		}
		// True only when a swipe changed the picture; shorter moves return false.
		return flag;
	}

	public void onLongPress(MotionEvent e) {
		
	}
	
	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			// Dismissed before the activity goes away, so the dialog window is not left attached
			// to a destroyed activity.
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	private static String attr(Object value) {
		// String.valueOf turns null into the text "null" instead of failing; htmlEncode then
		// escapes &, <, > and both kinds of quote.
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
