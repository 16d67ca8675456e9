/*
 * Shows one news article. onCreate reads t_id, f_id and title from the launching intent, sets up
 * the views and a WebView, then starts a NewsTask: getNewsData fetches JSON on a background thread
 * into the data field, and updateNewsUI parses it on the UI thread. The article HTML is drawn
 * twice: into a TextView through imgGetter, which loads images asynchronously and redraws when
 * they arrive, and into the WebView, whose injected script records image URLs in the shared
 * BbsPost.imgAl list through AndroidJs. The error_msg and is_true fields carry state between the
 * task, the result handler and the refresh menu.
 */
package com.cn.nortalix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.cache.AsyncImageLoader;
import com.cn.nortalix.cache.AsyncImageLoader.ImageCallback;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.comm.MyAsyncTask;

import common.user.xzt.CommonUser;
import common.user.xzt.ConfigUserXzt;

import org.json.JSONObject;

public class NewsShow extends MenuMapIn {
	public static ProgressDialog progressDialog = null;
	TextView title, time, from, content;
	Button imgbutton;
	WebView contentWv;
	Context context;
	String contentHtml, url_title, url_t_id, url_f_id, count, credit;
	int imgWidth;
	TextView bbs_login, bbs_back;
	boolean IS_WIFI;
	/**
	 * Set to 1 before each fetch; set to 404 when the network check fails or updateNewsUI throws,
	 * which makes onPostExecute show the network error message.
	 */
	private int error_msg = 1;
	/**
	 * Raw JSON text, written by getNewsData on the background thread and parsed later by
	 * updateNewsUI on the UI thread.
	 */
	private String data = "";
	TextView author;
	Drawable drawable = null;
	TextView post_title;
	public WebView wvfaceimg;
	private AsyncImageLoader asyncImageLoader;

	/**
	 * Passed to getJson as its second argument; set to 1 when a child activity returns RESULT_OK
	 * and to 0 when the menu refresh runs.
	 */
	int is_true = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asyncImageLoader = new AsyncImageLoader();
		// BbsPost.imgAl is static and shared, so it is emptied here; otherwise image indices from
		// an earlier article would mix with the ones addImg appends for this page.
		if (BbsPost.imgAl.size() != 0) {
			BbsPost.imgAl.clear();
		}
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// The same screen width gives time and from a third each; for example, 1080 px gives 360
		// px per field.
		imgWidth = width;

		Intent intent = getIntent();
		url_t_id = intent.getStringExtra("t_id");
		url_f_id = intent.getStringExtra("f_id");
		url_title = intent.getStringExtra("title");
		setContentView(R.layout.news_show);
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		from = (TextView) findViewById(R.id.from);
		content = (TextView) findViewById(R.id.content);
		contentWv = (WebView) findViewById(R.id.webview_news);
		contentWv.getSettings().setJavaScriptEnabled(false);
		contentWv.setHorizontalScrollBarEnabled(false);
		contentWv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);
			}
		});
		contentWv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		contentWv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		contentWv.addJavascriptInterface(new AndroidJs(), "android");
		// Every link tapped in the WebView goes to an external ACTION_VIEW intent; returning true
		// stops the WebView from navigating itself.
		contentWv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				System.out.println("url==" + url);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				return true;
			}

			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// updateNewsUI blocks network images before loading, so they are unblocked here,
				// after the page finishes, and only when NO_PIC is 0.
				if (NO_PIC == 0) {
					contentWv.getSettings().setBlockNetworkImage(false);
				}

			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

		imgbutton = (Button) findViewById(R.id.imgbutton);
		title.setText(url_title);
		time.setWidth(width / 3);
		from.setWidth(width / 3);
		time.setText("");
		from.setText("");
		imgbutton.setVisibility(View.GONE);

		bbs_login = (TextView) findViewById(R.id.titleright_btn);

		// The logged-in variant stays hidden until updateNewsUI learns whether comments are
		// allowed; buttonOnClick later rebinds both variants from stored preferences.
		if (USER_NAME_STR.equals("")) {
			bbs_login.setText("登录");
			bbs_login.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					bbs_login.setBackgroundResource(R.drawable.title_btnbg);
					Intent intent = new Intent();
					intent.setClass(NewsShow.this, UserManager.class);
					// Request code 0; onActivityResult ignores the code and reacts only to
					// RESULT_OK.
					startActivityForResult(intent, 0);
				}
			});
		} else {
			bbs_login.setText("写跟帖");
			bbs_login.setVisibility(View.GONE);
			bbs_login.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					bbs_login.setBackgroundResource(R.drawable.title_btnbg);
					Intent intent = new Intent();
					intent.setClass(NewsShow.this, CommentAdd.class);
					intent.putExtra("from", String.valueOf(from.getText()));
					intent.putExtra("time", String.valueOf(time.getText()));
					intent.putExtra("title", String.valueOf(title.getText()));
					intent.putExtra("t_id", String.valueOf(url_t_id));
					intent.putExtra("return_url", "no_url");
					startActivityForResult(intent, 0);
				}
			});
		}
		IS_WIFI = GlobalConst.isWifi(this);
		bbs_back = (TextView) findViewById(R.id.back_btn);
		bbs_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbs_back.setBackgroundResource(R.drawable.back_btnbg_press);
				NewsShow.this.finish();
			}
		});
		// The views keep their empty defaults until this task's onPostExecute fills them.
		new NewsTask(NewsShow.this).execute();
	}

	private void getNewsData(String url) {
		// Reset first so a failure from an earlier load does not persist into a later reload.
		error_msg = 1;
		if (CheckNetwork()) {
			data = getJson(url, is_true);
		} else {
			error_msg = 404;
		}
	}

	private void updateNewsUI() {

		try {
			// Skips parsing after a failed fetch; a JSON error such as a missing key also lands in
			// the catch, which sets 404.
			if (error_msg != 404) {
				JSONObject jsonObject = new JSONObject(data);
				System.out.println(data);
				time.setText(Html.fromHtml(jsonObject.getString("time")));
				from.setText(Html.fromHtml("来源："+jsonObject.getString("from")));
				contentHtml = jsonObject.getString("content");
				// Kept in a field so imgGetter's callback can redraw the same text with the credit
				// line appended.
				credit = "<br>供稿：" + jsonObject.getString("author");
				if (NO_PIC == 0) {
					content.setText(Html.fromHtml(contentHtml+"<br>供稿：" +jsonObject.getString("author"), imgGetter, null));
				} else {
					// With pictures off, img tags are removed by regex and no ImageGetter is
					// passed, so no image is requested.
					content.setText(Html.fromHtml((contentHtml.replaceAll("<img[^>]*>", "")+"<br>供稿：" +jsonObject.getString("author")), null, null));
				}

				// The wrapper adds the head script and a trailing call to showBigImg, which runs
				// only after the body content is in place.
				String html = HTML_HEAD + contentHtml + HTML_BODY;
				// Paired with onPageFinished, which lifts this block when NO_PIC is 0.
				contentWv.getSettings().setBlockNetworkImage(true);
				contentWv.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				count = String.valueOf(jsonObject.getInt("count"));
				imgbutton.setText(Html.fromHtml("查看" + count + "跟帖"));
				// A count of "0" leaves the button showing its text but disabled.
				imgbutton.setEnabled(!count.equals("0"));
				// iscomment 0 hides both comment buttons; any other value shows them and binds
				// their listeners through buttonOnClick.
				if (jsonObject.getInt("iscomment") == 0) {
					imgbutton.setVisibility(View.GONE);
					bbs_login.setVisibility(View.GONE);
				} else {
					imgbutton.setVisibility(View.VISIBLE);
					bbs_login.setVisibility(View.VISIBLE);
					buttonOnClick();
				}
			}
		} catch (Exception e) {
			error_msg = 404;
		}

	}

	public void buttonOnClick() {
		// Re-reads the stored user name, so a login completed in UserManager takes effect on the
		// reload that follows RESULT_OK.
		usersetting = getSharedPreferences(USER_INFO, MODE_PRIVATE);
		USER_NAME_STR = usersetting.getString(USERNAME, "");

		if (USER_NAME_STR.equals("")) {
			bbs_login.setText("登录");
			bbs_login.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					bbs_login.setBackgroundResource(R.drawable.title_btnbg);
					Intent intent = new Intent();
					intent.setClass(NewsShow.this, UserManager.class);
					startActivityForResult(intent, 0);
				}
			});
		} else {
			bbs_login.setText("写跟帖");
			bbs_login.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					bbs_login.setBackgroundResource(R.drawable.title_btnbg);
					Intent intent = new Intent();
					intent.setClass(NewsShow.this, CommentAdd.class);
					intent.putExtra("from", String.valueOf(from.getText()));
					intent.putExtra("time", String.valueOf(time.getText()));
					intent.putExtra("title", String.valueOf(title.getText()));
					intent.putExtra("t_id", String.valueOf(url_t_id));
					intent.putExtra("return_url", "no_url");
					startActivityForResult(intent, 0);
				}
			});
		}

		// The comment list also receives count, which was set in updateNewsUI before this method
		// runs.
		imgbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbs_login.setBackgroundResource(R.drawable.title_btnbg);
				Intent intent = new Intent();
				intent.setClass(NewsShow.this, CommentList.class);
				intent.putExtra("from", String.valueOf(from.getText()));
				intent.putExtra("time", String.valueOf(time.getText()));
				intent.putExtra("title", String.valueOf(title.getText()));
				intent.putExtra("t_id", String.valueOf(url_t_id));
				intent.putExtra("count", String.valueOf(count));
				intent.putExtra("return_url", "no_url");
				startActivityForResult(intent, 0);

			}

		});
	}

	/**
	 * Returns a drawable at once, either the cached image or a placeholder. When a download
	 * finishes, the callback sizes it and redraws the whole text, which calls this getter again
	 * and picks up the now cached images.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				Drawable cachedImage = asyncImageLoader.loadDrawable(source, new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							if (imageDrawable.getIntrinsicWidth()>300) {
								float lwidth=imageDrawable.getIntrinsicWidth();
								float lheight=imageDrawable.getIntrinsicHeight();
								// The height keeps the aspect ratio at a fixed 300 px width; for
								// example, 600x400 becomes 300x200.
								int scaledHeight=(int)(lheight/lwidth*300);
								imageDrawable.setBounds(0,0, 300,scaledHeight);
							}else {
								imageDrawable.setBounds(0,0, imageDrawable.getIntrinsicWidth(),imageDrawable.getIntrinsicHeight());
							}
							// re-render the article text and its credit line so the loaded image is shown
							content.setText(Html.fromHtml(NewsShow.this.contentHtml + credit, imgGetter, null));
						}
					}
				}
				);
				if (cachedImage == null) {
					NewsShow.this.drawable = getResources().getDrawable(R.drawable.defalut_img_big);
				} else {
					NewsShow.this.drawable = cachedImage;
				}
			} catch (Exception e) {
				// The local drawable is still null here, so the image slot gets null.
				return drawable;
			}
			// The same 300 px cap as in the callback, applied to the cached image or the
			// placeholder.
			if (NewsShow.this.drawable.getIntrinsicWidth()>300) {
				float lwidth=NewsShow.this.drawable.getIntrinsicWidth();
				float lheight=NewsShow.this.drawable.getIntrinsicHeight();

				int scaledHeight=(int)(lheight/lwidth*300);
				NewsShow.this.drawable.setBounds(0,0, 300,scaledHeight);
			}else {
				NewsShow.this.drawable.setBounds(0,0, NewsShow.this.drawable.getIntrinsicWidth(),NewsShow.this.drawable.getIntrinsicHeight());
			}
			// The result passes through the shared field NewsShow.this.drawable, which each call
			// overwrites.
			drawable = NewsShow.this.drawable;
			return drawable;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers a reload, with is_true set to 1; other result codes are ignored.
		switch (resultCode) {
			case RESULT_OK:
				is_true = 1;
				new NewsTask(NewsShow.this).execute();
				break;
		}
	}

	class NewsTask extends MyAsyncTask {
		NewsTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The query is built from the intent's t_id and f_id; a missing extra is appended as
			// the text "null".
			getNewsData("http://www.forum.example/"
					+ "m.php?m=news/view&get_string_hash=YOUR_STRING_HASH&t_id=" + url_t_id + "&f_id="
					+ url_f_id);
			// The result is unused; the outcome travels through the data and error_msg fields
			// instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// updateNewsUI can set error_msg to 404 itself, so the check has to come after it.
			updateNewsUI();
			if (error_msg == 404) {
				CommonUser.showMsg(NewsShow.this, ConfigUserXzt.MSG_NET_ERROR);
			}
		}
	}

	@Override
	public void setupViewsx() {
		// The menu refresh closes the popup and reloads with is_true reset to 0.
		btnRef.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				is_true = 0;
				new NewsTask(NewsShow.this).execute();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes; repeats and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * showBigImg gives each element with class "real" an onclick of url(this) and an alt equal to
	 * its index i, and passes its file attribute to android.addImg, so index i in imgAl matches
	 * alt i.
	 */
	private final String HTML_HEAD = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><style type='text/css'></style>"
			+ "<script type='text/javascript'>function url(obj){window.android.clickOnAndroid(obj.alt);}"
			+ "function showBigImg(){\tvar b = document.getElementsByClassName('real');\t"
			+ "for(i=0;i<b.length;i++){\t\tb[i].setAttribute('onclick','url(this)');\t\tb[i].setAttribute('alt',i);\t    window.android.addImg(b[i].getAttribute('file'));\t}"
			+ "}</script></head><body>";

	private String HTML_BODY = "</body><script type='text/javascript'>showBigImg();</script></html>";

	/**
	 * Registered on the WebView under the name "android", which the page script calls as
	 * window.android.
	 */
	class AndroidJs {

		/**
		 * The position comes from the alt index and is clamped to the last list entry; for
		 * example, 5 with three images becomes 2, and the page text reads "3/3".
		 */
		public void clickOnAndroid(String position) {
			BbsPost.bigImgPosition = Integer.parseInt(position);
			if (BbsPost.bigImgPosition > BbsPost.imgAl.size()-1) {
				BbsPost.bigImgPosition = BbsPost.imgAl.size()-1;
			}
			Intent intent =new Intent(NewsShow.this,BbsPostBigImg.class);
			intent.putExtra("file", BbsPost.imgAl.get(BbsPost.bigImgPosition));
			intent.putExtra("page",(BbsPost.bigImgPosition+1) + "/" + BbsPost.imgAl.size());
			System.out.println((BbsPost.bigImgPosition+1) + "/" + BbsPost.imgAl.size());
			startActivity(intent);
		}
		
		/**
		 * Appends in document order, which keeps list indices aligned with the alt values the
		 * script assigns.
		 */
		public void addImg(String url){
			BbsPost.imgAl.add(url);
		}
	}
}
