/*
 * Shows one forum thread as HTML in a WebView. A background task fetches one page of posts as
 * JSON, updateUI turns it into markup, and buttonOnClick then rewires the paging and filter
 * buttons for that page. The three task classes share the fields url_str, url_page and data: each
 * one sets the query, calls getDatax off the UI thread, then calls updateUI when it finishes, so
 * every load passes through the same render step. Script inside the page calls back through the
 * AndroidJs object named "android" to open images, show a user's details or start a reply. The
 * static imgAl list is emptied before each load and refilled by the page script, so image indexes
 * always refer to the page on screen.
 */
package com.cn.nortalix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButton;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.comm.MyAsyncTask;

import common.user.xzt.CommonUser;
import common.user.xzt.ConfigUserXzt;
import common.user.xzt.ShowUserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @descrip:帖子内容
 */
public class BbsPost extends MenuMapIn {

	/**
	 * Image file addresses in page order, added by addImg from the page script. Entry i matches
	 * the alt value i that the script gives the i-th 'real' image, and clickOnAndroid and MyDialog
	 * use that index to look it up. Because the list is static it is shared by every instance,
	 * which is why onCreate and each task's onPreExecute clear it.
	 */
	static ArrayList<String> imgAl = new ArrayList<String>();

	private final String DEBUG_TAG = "BbsMain";

	/** 页面UI更新需要的相关数据 */
	private  String data = "";

	/**
	 * Load status. getDatax sets it to 1 before each request and to 404 when the request throws.
	 * updateUI skips rendering on 404 and sets 404 itself when the JSON can't be parsed. The tasks
	 * show the network error message whenever it ends as 404. data holds the raw JSON text that
	 * updateUI parses.
	 */
	private int error_msg = 1;
	
	//标题
	TextView post_title;

	/** 各分类的历史页码 */
	int bbspost_all_his = 1;

	int bbspost_self_his = 1;

	/**
	 * bbspost_all_his and this field are copied back into url_page when the user switches to the
	 * all-posts or newest-replies view.
	 */
	int bbspost_reback_his = 1;
	
	/**
	 * Filter tabs. The selected tab is disabled and gets the select background, so it can't be
	 * clicked again until another tab is chosen.
	 */
	Button bbspost_all;
	Button bbspost_self;
	Button bbspost_reback;
	
	private TextView bbs_back;

	private TextView bbs_login;
	

	TextView posts_jump_btn; 

	TextView posts_page_btn; //当前页/总页数

	TextView posts_butpgdown_btn; //下一页

	TextView posts_butpgup_btn; //上一页

	TextView posts_more_btn; //更多


	TextView titlecenter_btn; //标题

	EditText jump_page;

	//当前总的分页数以及当前页
	private int apages, cpages;

	//屏幕宽高
	int width, height;

	// 请求参数

	String url_str = "";

	String url_common;


	//发贴子的参数
	String url_f_id;

	String url_title;

	//定位的回复id
	String url_p_id;

	/**
	 * Page number for the next request. It is set by the paging buttons, the jump dialog, the
	 * filter tasks and the reply-position lookup, then read by getDatax on the background thread.
	 */
	int url_page;

	String url_t_id;
	
	/**
	 * Author id of the first entry on the last rendered page. It is used as the reply target when
	 * a reply is started without one.
	 */
	String url_author_id ;
	

	WebView wv = null; //帖子内容
	
	WebView wvfaceimg = null; //弹出图片
	
	BbsPostxTask task ; //刷新后用到必须保存线程的全局变量

	
	ZoomButton fullScreen; //全屏按钮
	
	RelativeLayout topRl ; //全屏隐藏
	
	LinearLayout postTopLl ;
	
	LinearLayout postBottomLl ;
	
	

	/**
	 * 活动的开始接口实现
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bbspost);
		
		// imgAl is static and may still hold images from a thread shown earlier.
		if(imgAl!=null&&imgAl.size()!=0){
			imgAl.clear();
		}
		
		// The screen width is read before the tabs are sized. Each of the four bottom buttons gets
		// a quarter of it, e.g. 120px each on a 480px-wide screen.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素

		Intent intent = getIntent();
		// t_id and f_id go with every forum request. p_id, when present, makes the first
		// BbsPostxTask look up the page that holds that reply and jump to it.
		url_t_id = intent.getStringExtra("t_id"); //帖子id
		url_f_id = intent.getStringExtra("f_id"); //版块id
		url_title = intent.getStringExtra("title"); //帖子标题
		url_p_id = intent.getStringExtra("p_id"); // 页面定位
		url_page = 1;

		bbspost_all = (Button) this.findViewById(R.id.bbspost_all);
		bbspost_self = (Button) this.findViewById(R.id.bbspost_self);
		bbspost_reback = (Button) this.findViewById(R.id.bbspost_reback);
		posts_jump_btn = (TextView) this.findViewById(R.id.posts_jump_btn);
		posts_butpgup_btn = (TextView) findViewById(R.id.posts_butpgup_btn);
		posts_butpgdown_btn = (TextView) findViewById(R.id.posts_butpgdown_btn);
		posts_more_btn = (TextView) findViewById(R.id.posts_more_btn);
		Button bbspost_rebackbt = (Button) this
				.findViewById(R.id.bbspost_rebackbt);

		bbspost_all.setWidth(width / 4);
		bbspost_self.setWidth(width / 4);
		bbspost_reback.setWidth(width / 4);
		bbspost_rebackbt.setWidth(width / 4);

		titlecenter_btn = (TextView) findViewById(R.id.titlecenter_btn);
		titlecenter_btn.setText("帖子内容");
		
		
		
		post_title = (TextView) findViewById(R.id.post_title);
		post_title.setText(url_title);

		// ONLY_SEE_FIRST picks the first view. 0 loads all posts. Any other value marks the
		// owner-only tab as selected and loads that filter, starting from page 1.
		if (ONLY_SEE_FIRST == 0) { //点击所有主题可见
			new BbsPostxTask(this).execute();
		} else { //点击只看楼主：方便用户回贴
			bbspost_all.setEnabled(true);
			bbspost_self.setEnabled(false);
			bbspost_reback.setEnabled(true);

			bbspost_all.setBackgroundResource(R.drawable.topbar_bg_normal);
			bbspost_self.setBackgroundResource(R.drawable.topbar_btnbg_select);
			bbspost_reback.setBackgroundResource(R.drawable.topbar_bg_normal);

			new BbsPostSelfxTask(this).execute();
		}
		
		bbs_back = (TextView) this.findViewById(R.id.back_btn); // 返回
		bbs_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbs_back.setBackgroundResource(R.drawable.back_btnbg_press);
				BbsPost.this.finish();
			}
		});

		bbs_login = (TextView) this.findViewById(R.id.titleright_btn); // 登陆
		// With no stored user name, the title button opens UserManager for a result. Otherwise it
		// shows the name and has no click handler.
		if (USER_NAME_STR.equals("")) {
			bbs_login.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					bbs_login.setBackgroundResource(R.drawable.title_btnbg);
					Intent intent = new Intent();
					intent.setClass(BbsPost.this, UserManager.class);
					BbsPost.this.startActivityForResult(intent, 0);
				}
			});
		} else {

			bbs_login.setText(USER_NAME_STR);
			bbs_login.setBackgroundResource(R.drawable.blank); //设置空背景图片
		}

		// 回复
		bbspost_rebackbt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Null arguments make the reply target the thread author held in url_author_id.
				gotoBbsPostReback(null, null, null);
			}
		});

		//webView内容显示
		wv = (WebView) findViewById(R.id.webview_post);

		// JavaScript is needed for the page script that registers images and for the onclick calls
		// into the android interface.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //设置加载模式，首先查看本地缓存，若没有，调用网上数据
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); //滚动条
		// The name "android" must match the window.android calls in HTML_HEAD and in the markup
		// built by updateUI.
		wv.addJavascriptInterface(new AndroidJs(), "android"); //JavaScript接口，若有图片，将调用接口中方法
		
		// 如果不设置WebViewClient，请求会跳转系统浏览器
		wv.setWebViewClient(new WebViewClient() {
			// 重载此方法，使打开链接跳转外部浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is handed to an ACTION_VIEW activity and true is returned, so the
				// WebView itself stays on the rendered post.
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
				// updateUI blocks network images before loading, so the text shows first. Here
				// they are allowed once loading finishes, unless NO_PIC is nonzero, in which case
				// they stay blocked.
				if(NO_PIC==0){
					wv.getSettings().setBlockNetworkImage(false);
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});

	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// 从回帖返回时刷新
		if (BbsPostReback.isRefresh) {
			 // The reload keeps the current url_str and url_page, so the same filter and page are
			 // fetched again.
			 task = new BbsPostxTask(this);
			 task.execute();
		}
		// Clearing the static flag means only the first resume after a reply reloads the page.
		BbsPostReback.isRefresh =false;
	}

	/**
	 * 按键监听事件
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int repeatCount = event.getRepeatCount();
		// A repeat count of 0 limits this to the first press, so a held Back key doesn't call
		// finish again and again.
		if (keyCode == KeyEvent.KEYCODE_BACK && repeatCount == 0) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 主题页面更新主界面需要的操作
	 */
	private void updateUI() {

		try {
			// 404 means getDatax failed and data may not hold a valid page, so nothing is redrawn.
			if (error_msg == 404) {
				return;
			}

			// 取得值
			JSONObject jsonObject = new JSONObject(data);
			apages = jsonObject.getInt("apages"); //总页数
			cpages = jsonObject.getInt("cpages"); //当前页数

			// e.g. cpages 2 and apages 5 give "2/5页".
			String pages = cpages + "/" + apages + "页"; //几分几页目录
			

			if (apages == 1) {
				//下一页不可点击
				posts_butpgdown_btn
						.setTextColor(getResources().getColor(R.color.page_gray));
				posts_butpgdown_btn.setEnabled(false);
			} else {
				posts_butpgdown_btn.setEnabled(true);
			}
			posts_page_btn = (TextView) this.findViewById(R.id.posts_page_btn);
			posts_page_btn.setText(pages);

			// 要取得值的所有键值对
			JSONArray contentArray = jsonObject.getJSONArray("lists"); 

			// 循环读取值后，输出到界面上去
			StringBuffer htmlBuf = new StringBuffer();

			htmlBuf.append(HTML_HEAD); //头部
			 
			String html = "<h2>" + url_title + "</h2>"; //标题
			htmlBuf.append(html);
			
			// Each entry becomes a header table (avatar, author, floor anchor, time, reply link)
			// followed by a div that holds the entry's HTML content as received.
			for (int i = 0; i < contentArray.length(); i++) {
				JSONObject item = contentArray.getJSONObject(i);
				String floor = item.getString("floor");
				String author = item.getString("author");
				String authorid = item.getString("authorid");
				

				String head = item.getString("head");
				String time = item.getString("time");
				String content = item.getString("content");
				String pid = item.getString("id");

				// The first entry on the page is taken as the thread author for replies started
				// without a target.
				if (i == 0) {
					url_author_id = authorid ;
				}
				

				// 格式化排列html
			    html =
					"<table width=100% style='margin:0px;background:#e2e2e2;border-bottom:1px solid #ccc;border-top:1px solid #ccc;'>"+
					"\t<tr>"+
					"\t\t<td width=5>"+
					"\t\t</td>"+
					"\t\t<td rowspan='2' width=50 height=50 style='background:url(#e2e2e2);'>"+
					"\t\t\t<div style='width:40px;height:40px;background:url(file:///android_asset/defaultHead.JPG);'>"+
					"\t\t\t\t<div onclick='window.android.showFriendInfo("+authorid+");' style='width:40px;height:40px;background:url("+head+")'></div>"+
					"\t\t\t</div>"+
					"\t\t</td>"+
					"\t\t<td width=120 valign='top' align='left'>"+
					"\t\t\t<strong><font color=#0065C6>"+TextUtils.htmlEncode(author)+"</font></strong>"+
					"\t\t</td>"+
					"\t\t<td valign='top' align='right'>"+
					"\t\t\t<strong><a name='f"+pid+"'>"+floor+"</a>&nbsp;&nbsp;</strong>"+ //位置
					"\t\t</td>"+
					"\t</tr>"+
					"\t<tr>"+
					"\t\t<td width=5>"+
					"\t\t</td>"+
					"\t\t<td valign='center' align='left'>"+
					"\t\t\t<font>"+time+"</font>"+ //时间
					"\t\t</td>"+
					"\t\t<td valign='center' align='right'>"+
					"\t\t\t<font><a style='text-decoration:none;background:#0065C6;color:white;' " +
					"href='javascript:;' onclick=\"window.android.reback('"+pid+"','"+TextUtils.htmlEncode(author.replace("\\", "\\\\").replace("'", "\\'"))+"','"+authorid+"');\" >&nbsp;回复&nbsp;</a>&nbsp;&nbsp;</font>"+ //回复
					"\t\t</td>"+
					"\t</tr>"+
					"</table>";
					// In the reply link above, backslashes are escaped before single quotes. This
					// keeps the author name a single JavaScript string argument, e.g. a'b becomes
					// a\'b. htmlEncode then keeps it inside the double-quoted onclick attribute.
					// The anchor name 'f'+pid is what the location.hash jump below targets.
					htmlBuf.append(html);
					
					// Content width is capped at the screen width in pixels. The .content rule in
					// HTML_STYLE hides whatever overflows.
					html = "<div style='max-width:"+width+"px;' class='content'><br/>" + content + "</div>";
					htmlBuf.append(html);
			}
			
			//定位到指定回复
			html = "<script type='text/javascript'>location.hash='f"+url_p_id+"'</script>";
			// Cleared after use, so later loads of this thread neither repeat the pidtopage lookup
			// in BbsPostxTask nor jump back to that reply.
			url_p_id = null;
			htmlBuf.append(html);
			
			html = HTML_FOOT;
			htmlBuf.append(html);
			// Resets the scroll position so a newly loaded page starts at its top.
			wv.scrollTo(0, 0);

			wv.getSettings().setBlockNetworkImage(true); //图片后续加载
			wv.loadDataWithBaseURL(null, htmlBuf.toString(), "text/html",
	                        "utf-8", null);


			//调用相关方法
			buttonOnClick();
		} catch (Exception e) {

			// Any parse failure, e.g. a missing "apages" key, is reported through error_msg, so
			// the calling task shows the network error.
			this.error_msg = 404;
		}
	}

	/**
	 * 
	 * @descrip:回复
	 */
	public void gotoBbsPostReback(String p_id, String author_name,
			String author_id) {
		// Without a logged-in user name, the reply screen isn't opened and the login screen is
		// shown instead.
		if (USER_NAME_STR.equals("")) {
			Intent intent = new Intent();
			intent.setClass(BbsPost.this, UserManager.class);// 设置登陆
			BbsPost.this.startActivityForResult(intent, 0);
		} else {

			Intent mainIntent = new Intent(BbsPost.this, BbsPostReback.class);
			mainIntent.putExtra("f_id", url_f_id);
			mainIntent.putExtra("t_id", url_t_id);
			// author_id falls back to url_author_id. So the bottom reply button answers the first
			// author on the page, while a floor's reply link passes that floor's own author.
			mainIntent
					.putExtra("author_id", (author_id == null) ? url_author_id : author_id);
			mainIntent.putExtra("p_id", p_id);
			mainIntent.putExtra("author_name", author_name);

			startActivity(mainIntent);
		}
	}

	/**
	 * 按键事件添加
	 */
	public void buttonOnClick() {

		// buttonOnClick runs after every render, so these listeners are set again each time, and
		// the paging handlers read the cpages and apages of the page just shown. btnRef and pop
		// are inherited from MenuMapIn.
		btnRef.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				task = new BbsPostxTask(BbsPost.this);
				task.execute();
			}
		});
		
		posts_more_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				enableFullScreen(); //全屏功能开启
			}
		});

		// 切换到全部
		bbspost_all.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbspost_all.setEnabled(false);
				bbspost_self.setEnabled(true);
				bbspost_reback.setEnabled(true);

				bbspost_all.setBackgroundResource(R.drawable.topbar_btnbg_select);
				bbspost_self.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_reback
						.setBackgroundResource(R.drawable.topbar_bg_normal);

				// The all-posts query puts t_id and f_id into url_str, and getDatax appends them
				// again along with the page number.
				url_str = "&t_id=" + url_t_id + "&f_id=" + url_f_id;
				url_page = bbspost_all_his; //恢复历史页码
				
				new BbsPostxTask(BbsPost.this).execute();
			}
		});

		// 切换到只看楼主
		bbspost_self.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbspost_all.setEnabled(true);
				bbspost_self.setEnabled(false);
				bbspost_reback.setEnabled(true);

				bbspost_all.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_self
						.setBackgroundResource(R.drawable.topbar_btnbg_select);
				bbspost_reback
						.setBackgroundResource(R.drawable.topbar_bg_normal);

				// BbsPostSelfxTask sets its own query and resets to page 1.
				new BbsPostSelfxTask(BbsPost.this).execute();
			}
		});

		// 切换到最新回复
		bbspost_reback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbspost_all.setEnabled(true);
				bbspost_self.setEnabled(true);
				bbspost_reback.setEnabled(false);

				bbspost_all.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_self.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_reback
						.setBackgroundResource(R.drawable.topbar_btnbg_select);
				
				// Restores the page number kept for the newest-replies view.
				url_page = bbspost_reback_his;

				new BbsPostRebackxTask(BbsPost.this).execute();
			}
		});

		// 页面跳转：弹出一个页面（jump_page），输入完之后确定，判断是否是否符合条件
		posts_jump_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				//加载自定义页面
				final View dialogView = LayoutInflater.from(BbsPost.this).inflate(R.layout.jump_page, null);
				
				AlertDialog dlg = new AlertDialog.Builder(BbsPost.this)
						.setTitle("请输入页码")
						.setView(dialogView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										//注意这里一定要引用dialogView，引用jump_page是不行的
										jump_page = (EditText) dialogView.findViewById(R.id.jump_page);

										String page_value = jump_page
												.getText().toString()
												.trim();
										// Blank input shows a message and leaves the dialog's
										// action without a request.
										if (page_value.equals("")) {

											CommonUser.showMsg(BbsPost.this,
													"请输入数字页码！");
											return;
										}
										if (isNumeric(page_value)) {
											int c_page = Integer
													.parseInt(page_value);
											// Pages run from 1 to apages. e.g. with apages 5, an
											// input of 0 or 7 shows "请输入1-5的数字页码！" and no request
											// is made.
											if (c_page < 1 || c_page > apages) {
												Toast.makeText(BbsPost.this,
														"请输入1-" + apages + "的数字页码！",
														Toast.LENGTH_LONG).show();
												return;
											} else {
												// BbsPostxTask leaves url_str as it is, so the jump
												// stays within the current filter.
												url_page = c_page;
												task = new BbsPostxTask(
														BbsPost.this);
												task.execute();
											}
										} else {

											CommonUser.showMsg(BbsPost.this,
													"请输入数字页码！");
											return;
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create();// 创建
				dlg.show();// 显示
			}
		});

		// 跳转页面---上页,下页
		// 页码相关跳转页面处理：不能跳转页面时字体显示灰色
		if (cpages == 1) { //第一页，显示第2页
			// On page 1, "previous" stays disabled and grey. "Next" is enabled only when there is
			// more than one page, e.g. apages 3 gives a white "next" button that loads page 2.
			posts_butpgup_btn.setEnabled(false);
			posts_butpgdown_btn.setEnabled(true);
			posts_butpgup_btn.setTextColor(getResources().getColor(
					R.color.text_gray));
			if (apages == 1) {
				posts_butpgdown_btn.setEnabled(false);
				posts_butpgdown_btn.setTextColor(getResources().getColor(
						R.color.text_gray));
			} else {
				posts_butpgdown_btn.setEnabled(true);
				posts_butpgdown_btn.setTextColor(getResources().getColor(
						R.color.white));
			}

			posts_butpgdown_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Clears imgAl before moving on, so old images aren't mixed with the next
					// page's.
					imgAl.clear();  //清空图片集合
					url_page = cpages + 1;
					task = new BbsPostxTask(BbsPost.this);
					task.execute();
				}
			});
		} else if (cpages > 1 && cpages < apages) {
			// On a middle page, e.g. cpages 3 of 5, both buttons are enabled: "previous" loads
			// page 2 and "next" loads page 4.
			posts_butpgup_btn.setEnabled(true);
			posts_butpgdown_btn.setEnabled(true);
			posts_butpgup_btn.setTextColor(getResources()
					.getColor(R.color.white));
			posts_butpgdown_btn.setTextColor(getResources().getColor(
					R.color.white));

			posts_butpgup_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					imgAl.clear();  
					url_page = cpages - 1;
					task = new BbsPostxTask(BbsPost.this);
					task.execute();
				}
			});

			posts_butpgdown_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					url_page = cpages + 1;
					task = new BbsPostxTask(BbsPost.this);
					task.execute();
				}
			});
		} else if (cpages == apages) { //到最后一页，禁止后一页
			// On the last page, "next" is disabled and grey. "Previous" loads apages - 1, which
			// here equals cpages - 1.
			posts_butpgdown_btn.setEnabled(false);
			posts_butpgup_btn.setEnabled(true);
			posts_butpgup_btn
					.setTextColor(getResources().getColor(R.color.white));
			posts_butpgdown_btn.setTextColor(getResources().getColor(
					R.color.page_gray));

			posts_butpgup_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					url_page = apages - 1;
					task = new BbsPostxTask(BbsPost.this);
					task.execute();
				}
			});
		}
	}

	

	/**
	 * 
	 * @param page
	 */
	private void getDatax(int page) {
		// e.g. url_str "&type=new" and page 2 give "&type=new&page=2&t_id=…&f_id=…".
		String urlstr = url_str + "&page=" + page + "&t_id=" + url_t_id
				+ "&f_id=" + url_f_id; //url_str可能变化：如果是只看楼主字符串变化

		// Reset before the request, so a failure from an earlier load doesn't block this render.
		error_msg = 1;
		// When CheckNetwork returns false, no request is made and data keeps its previous text.
		if (CheckNetwork()) {
			try {
				// Only stores the response. updateUI parses it later on the UI thread.
				data = CommonUser
						.sendGetRequest("http://www.forum.example/m.php?m=forum/view&get_string_hash=YOUR_HASH"
								+ urlstr, null, "utf-8");

			} catch (Exception e) {

				error_msg = 404;
				System.out.println(e.toString());
			}
		}
	}
	
	
	/**
	 * 供javascript调用的接口
	 *@descrip:
	 */
	class AndroidJs {   
	    /**
	     * i is the alt index the page script gave the image. Values past the end are clamped to
	     * the last image, e.g. "7" with 5 images opens index 4 and passes the page label "5/5".
	     */
	    public void clickOnAndroid(String i) {   
			bigImgPosition = Integer.parseInt(i);
			if (bigImgPosition > imgAl.size() - 1) {
				bigImgPosition = imgAl.size() - 1;
			}

			Intent intent = new Intent(BbsPost.this, BbsPostBigImg.class);
			intent.putExtra("file", imgAl.get(bigImgPosition));
			intent.putExtra("page",(bigImgPosition + 1) + "/"
							+ imgAl.size());
			startActivity(intent);
	    }   
	      
	    /**
	     * Called by showBigImg once per 'real' image in document order, which keeps each list
	     * index equal to that image's alt value.
	     */
	    public void addImg(String url) {
	    	imgAl.add(url);
	    }   
	    
	    /**
	     * Reached from the avatar's onclick, with the author id of that floor.
	     */
	    public void showFriendInfo(String authorid) {   
	    	new ShowUserInfo(BbsPost.this).show(authorid, AUTH_STR, USER_ID);
	    }   
	    
	    /**
	     * Reached from each floor's reply link, with that floor's post id, escaped author name and
	     * author id.
	     */
	    public void reback(String p_id,String author_name,String authorid) {   
	    	gotoBbsPostReback(p_id, author_name, authorid);
	    }   
	}   
	
	
	
	/**
	 * Index into imgAl of the image being shown. clickOnAndroid sets it and MyDialog's flings move
	 * it. It is static like imgAl.
	 */
	static int bigImgPosition = 0;
	
	
	
	
	/**
	 * 
	 * @descrip:查看图片:不支持缩放
	 */
	class MyDialog extends  Dialog implements OnGestureListener{   
	
	    /**
	     * The GestureDetector uses this dialog as its listener. dispatchTouchEvent feeds it every
	     * event before normal dispatch, so flings are seen even when a child view consumes the
	     * touch.
	     */
	    private GestureDetector detector = new GestureDetector(this);
	    /**
	     * Label that shows the current position as "n/total".
	     */
	    private TextView tv;
	    public MyDialog(Context context, int theme, TextView tv) {   
	        super(context,theme);  
	        this.tv= tv;
	    }   
	    
	    
	    public boolean onTouchEvent(final MotionEvent event) { 
	    	return detector.onTouchEvent(event);
	    }  
	
	    @Override 
	    public boolean dispatchTouchEvent(MotionEvent ev) {    
	      detector.onTouchEvent(ev); 
	      return super.dispatchTouchEvent(ev); 
	    }   
	   
	    @Override 
	    public boolean onDown(MotionEvent e) {    
	    	 return false; 
	    }
	
	    public void onShowPress(MotionEvent e) {    
	
	    }
	
	    @Override 
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,       
	                float velocityY) { 
		    	boolean isHandle = false; 
		        // A horizontal drag of more than 300px to the right (start x minus end x below
		        // -300) moves to the previous image, wrapping from 0 to the last. e.g. start 100
		        // and end 450 give -350.
		        if (e1.getX() - e2.getX() < -300) { 
		        	bigImgPosition = (bigImgPosition == 0) ? imgAl.size() - 1 : bigImgPosition - 1;
					tv.setText((bigImgPosition+1)+ "/"+imgAl.size());  
					String html =
							"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"+
			    			"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"+
			    			"<style type='text/css'>"+
			    			"*{margin:0px;padding:0px;}"+
			    			"</style>"+
			    			"</head>"+
			    			"<body>";
		        	
			        String x = 	html +
			        	 		"<img style='margin:0px;max-width:220px;max-height:220px;' src='"+imgAl.get(bigImgPosition)+"'  />" +
			        			"</body></html>";
				    wvfaceimg.loadData(x, "text/html", "utf-8");	        
		            isHandle = true; 
		        } else if (e1.getX() - e2.getX() > 300) {
		        	// A drag of more than 300px to the left moves to the next image, wrapping from
		        	// the last back to 0. e.g. with 4 images, index 3 goes to 0 and the label
		        	// reads "1/4".
		        	bigImgPosition = (bigImgPosition < imgAl.size() - 1) ? bigImgPosition + 1 : 0; 
		        	tv.setText((bigImgPosition+1)+ "/"+imgAl.size());  
				    
		        	String html =
		        			"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"+
		        			"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"+
		        			"<style type='text/css'>"+
		        			"*{margin:0px;padding:0px;}"+
		        			"</style>"+
		        			"</head>"+
		        			"<body>";
		        	
		        	String x = html+ "<img style='margin:0px;max-width:250px;max-height:250px;' src='"+imgAl.get(bigImgPosition)+"'  />" +
		        			"</body></html>";
				    wvfaceimg.loadData(x, "text/html", "utf-8");
				    isHandle =  true; 
		        } 
		        // Moves of 300px or less leave the position unchanged and report the fling as not
		        // handled.
		        return isHandle; 
	    }
	
	    public void onLongPress(MotionEvent e) {    
	
	    }
	
	    @Override 
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,       
	                float distanceY) {    
	        return false; 
	    }
	
	    @Override 
	    public boolean onSingleTapUp(MotionEvent e) {    
	        return false; 
	    }   
	}   
	
	/**
	 * 
	 * @descrip:查看最新回复
	 */
	private class BbsPostRebackxTask extends MyAsyncTask {

		protected BbsPostRebackxTask(Activity activity) {
			super(activity);
		}

		// 后台运行
		@Override
		protected String doInBackground(String... params) {
			// Sets the newest-replies filter. Later page changes through BbsPostxTask keep it,
			// because that task doesn't touch url_str.
			url_str = "&type=new";
			getDatax(url_page);
			return null;
		}

		// 在doInBackground运行之前运行
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request, so the old page's images are gone before
			// the new page's script registers its own.
			if(imgAl.size()!=0){
				imgAl.clear();
			}
		}

		// 在doInBackground运行之后运行,result是doInBackground运行后返回的值
		@Override
		protected void onPostExecute(String result) {
			// updateUI runs first, so a parse failure there also leads to the error message below.
			super.onPostExecute(result);
			// 更新UI
			updateUI();
			if (error_msg == 404) {
				CommonUser.showMsg(BbsPost.this, ConfigUserXzt.MSG_NET_ERROR);

			}
		}
	}

	/**
	 * 
	 * @descrip:处理点击只看楼主
	 */
	private class BbsPostSelfxTask extends MyAsyncTask {

		protected BbsPostSelfxTask(Activity activity) {
			super(activity);
		}

		// 后台运行
		@Override
		protected String doInBackground(String... params) {
			url_str = "&type=landlord";
			// The owner-only view always starts at page 1.
			url_page = 1; //到首页
			getDatax(url_page);
			return null;
		}

		// 在doInBackground运行之前运行
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(imgAl.size()!=0){
				imgAl.clear();
			}
		}

		// 在doInBackground运行之后运行,result是doInBackground运行后返回的值
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 更新UI
			updateUI();
			if (error_msg == 404) {
				CommonUser.showMsg(BbsPost.this, ConfigUserXzt.MSG_NET_ERROR);

			}
		}
	}

	/**
	 * 
	 * @descrip:帖子内容页面处理：所有主题
	 */
	private class BbsPostxTask extends MyAsyncTask {

		protected BbsPostxTask(Activity activity) {
			super(activity);
		}

		// 在doInBackground运行之前运行
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Same clearing as the other tasks, so the jump, paging, refresh and reply-return
			// loads all start with an empty image list.
			if(imgAl.size()!=0){
				imgAl.clear();
			}
		}

		// 后台运行
		@Override
		protected String doInBackground(String... params) {

			// url_p_id is set only until the first render, so this lookup runs only for a first
			// load opened with a target reply.
			if (url_p_id != null) {

				try {

					// The server maps the reply id to the page that holds it. On any failure
					// url_page keeps its value and the normal load below still runs.
					String result = CommonUser.GetRequest("http://www.forum.example/m.php?"
							+ "m=center/pidtopage&auth=" + AUTH_STR + "&uid="
							+ USER_ID + "&pid=" + url_p_id + "&ptid="
							+ url_t_id + "&ver=1.0.8.1");

					JSONObject jo = new JSONObject(result);

					url_page = Integer.parseInt(jo.getString("page"));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Uses whatever url_str the last filter task left, so paging stays within the current
			// filter.
			getDatax(url_page);
			return null;
		}

		// 在doInBackground运行之后运行,result是doInBackground运行后返回的值
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 更新UI
			updateUI(); //更新页面
			if (error_msg == 404) {
				CommonUser.showMsg(BbsPost.this, ConfigUserXzt.MSG_NET_ERROR);

			}
		}
	}


	public void enableFullScreen() {
		// The views are looked up on first use and kept in fields. disableFullScreen also relies
		// on the fullScreen field found here.
		if (fullScreen == null || topRl == null || postTopLl == null
				|| postBottomLl == null) {

			topRl = (RelativeLayout) findViewById(R.id.top);
			postTopLl = (LinearLayout) findViewById(R.id.linearLayout_post_top);
			postBottomLl = (LinearLayout) findViewById(R.id.linearLayout_post_bottom);
			fullScreen = (ZoomButton) findViewById(R.id.fullScreen);
		}

		// Hides the title bar and both post bars, and shows the fullScreen button in their place.
		fullScreen.setVisibility(View.VISIBLE);
		topRl.setVisibility(View.GONE);
		postTopLl.setVisibility(View.GONE);
		postBottomLl.setVisibility(View.GONE);
	
	}

	/**
	 * Reuses the fullScreen field set by enableFullScreen, so this must run after it. It brings
	 * back the three bars and hides the button.
	 */
	public void disableFullScreen(View view) {

		if (topRl == null || postTopLl == null
				|| postBottomLl == null) {

			topRl = (RelativeLayout) findViewById(R.id.top);
			postTopLl = (LinearLayout) findViewById(R.id.linearLayout_post_top);
			postBottomLl = (LinearLayout) findViewById(R.id.linearLayout_post_bottom);
		}

		fullScreen.setVisibility(View.GONE);
		topRl.setVisibility(View.VISIBLE);
		postTopLl.setVisibility(View.VISIBLE);
		postBottomLl.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 格式化html页面
	 */
	
	 private String HTML_STYLE = 
	 		"<style type='text/css'>" +
	 		"*{margin:0px;padding:0px;}" +
	 		"body{background:#fff;}" +
	 		".content{min-height:100px;overflow:hidden;margin-bottom:10px;}" +
	 		".title{overflow:hidden;height:48px;background:#D6D9E9;padding:5px;clear: both;}" +
	 		".head{float:left;}" +
	 		"</style>";

	 /**
	  * Built from HTML_STYLE, so HTML_STYLE must stay declared above it: instance fields
	  * initialise in source order, and a field declared later would still be null here. showBigImg
	  * gives each 'real' image an onclick that opens it through clickOnAndroid and an alt equal to
	  * its index, and registers its 'file' attribute with addImg. imgError replaces a broken
	  * source with the bundled default image.
	  */
	 private String HTML_HEAD =
	 		"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" " +
	 		"\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">"
	 		+ "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
	 		"<head>" +
	 		"" +
	 		"<script type='text/javascript'>" +
	 		"function imgError(obj){" +
			"obj.src='file:///android_asset/defaultHead.jpg';" +
			"}" +
	 		"function url(obj){" +
	 		"window.android.clickOnAndroid(obj.alt);" +
	 		"}" +
	 		"function showBigImg(){" +
	 		"var b = document.getElementsByClassName('real');" +
	 		"for(i=0;i<b.length;i++){" +
	 		"\tb[i].setAttribute('onclick','url(this)');" +
	 		"\tb[i].setAttribute('alt',i);"+
	 		"\t  window.android.addImg(b[i].getAttribute('file'));"+
	 		"}" +
	 		"}" +
	 		"</script>" +

	 		HTML_STYLE + "</head>" + "<body id='body'>";

	 /**
	  * showBigImg is called after the body closes, so every 'real' image in the content already
	  * exists when it runs.
	  */
	 private String HTML_FOOT = "</body><script type='text/javascript'>showBigImg();</script></html>";
}
