/*
 * Shows a paged news list: each fetch runs in a NewsListTask, whose doInBackground calls
 * getNewsData to store the raw JSON in data and a status in error_msg, then whose onPostExecute
 * calls updateNewsListUI on the UI thread to parse data into dataList and show it in
 * news_listview_img. The first result after a reset builds a NewsListAdapter with a "next 20"
 * button, and later pages are appended and the adapter notified. The tab buttons go through
 * setBackgroundStatus, which clears the list state with iniList before starting a task for that
 * tab's URL. The fields data, error_msg, cpages, is_jiaoyu, dataList and adapter are shared
 * between these steps, so each fetch must finish before its parse runs.
 */
package com.cn.nortalix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.comm.MyAsyncTask;
import com.cn.nortalix.data.NewsListData;
import com.cn.nortalix.ui.module.NewsListAdapter;
import com.vellazo.sdk.statitistics.GFAgent;

import common.user.xzt.CommonUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻中心主界面
 */
public class NewsMain extends MenuMapIn {
	// 调试使用
	public static final String tag="BbsMain";
	// 加载进度条
	public static ProgressDialog progressDialog=null;
	public TextView titlecenter_btn;
	private TextView bbs_back,bbs_login;
	private View loadingview;
	
	
	// 新闻首页
	Button news_focus;
	// 自己新闻
	Button news_woxinwen;
	// 新闻教育
	Button news_jiaoyu;
	// 新闻社区
	Button news_shequ;
	Button news_more;
	Button[] ButtonArr;
	
	
	public List<List<String>> child;
	public List<String> group;
	public ExpandableListView plistView;
	ExpandableListView expandableListView;
	private String data="";
	private int error_msg=1;
	
	// 请求数据时传给 getJson 的标记
	private int is_jiaoyu=0;
	// 由 Intent 传入的 is_init 标记
	private boolean is_init=false;
	// 刷新的类型
	int is_ref;
	
	// 定义一个无关紧要的变量
    RelativeLayout layout_search;
    
    // 首页新闻
    ListView news_listview;
    ListView news_listview_img;
    
    List<NewsListData> dataList=null;
    NewsListAdapter adapter=null;
    ListView listv=null;
    
	// 重写Oncreat方法
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GFAgent.setReportUncaughtExceptions(true);
		this.setContentView(R.layout.news_main);	
		
		// 判断该页面是不是由初始化进入的
		is_init=getIntent().getBooleanExtra("is_init", false);
		
		news_listview=(ListView)findViewById(R.id.news_listview);
		news_listview_img=(ListView)findViewById(R.id.news_listview_img);
		// Only the image list is shown, and updateNewsListUI binds its adapter to that same view.
		news_listview.setVisibility(View.GONE);
		news_listview_img.setVisibility(View.VISIBLE);
		
		// 屏幕宽度
		DisplayMetrics metric = new DisplayMetrics();
		NewsMain.this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width=metric.widthPixels;
		
		// 新闻首页
		news_focus=(Button)findViewById(R.id.news_focus);
		// 我的新闻
		news_woxinwen=(Button)findViewById(R.id.news_woxinwen);
		// This button is hidden and left out of ButtonArr, so it is neither resized nor reset with
		// the tabs.
		news_woxinwen.setVisibility(View.GONE);
		// 新闻教育
		news_jiaoyu=(Button)findViewById(R.id.news_jiaoyu);
		// 新闻社区
		news_shequ=(Button)findViewById(R.id.news_shequ);
		news_more=(Button)findViewById(R.id.news_more);
		
		ButtonArr=new Button[]{news_focus,news_jiaoyu,news_shequ,news_more};
		
		for(Button button:ButtonArr){
			// Integer division gives each of the four tabs a quarter of the screen, e.g. a 1080 px
			// wide display gives 270 px per button.
			button.setWidth(width/4);
		}
		
		titlecenter_btn=(TextView)this.findViewById(R.id.titlecenter_btn);
		titlecenter_btn.setText("新闻首页");
		
		loadingview=this.getLayoutInflater().inflate(R.layout.loadingview, null);
		
		
		news_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent mainIntent = new Intent(NewsMain.this, NewsMore.class);
				NewsMain.this.startActivity(mainIntent);
				
			}
		});
		
		
		// 点击返回
		bbs_back=(TextView)this.findViewById(R.id.back_btn);
		bbs_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
					bbs_back.setBackgroundResource(R.drawable.back_btnbg_press);
					backAPP();
				}
			});
		
		bbs_login=(TextView)this.findViewById(R.id.titleright_btn);
		// The login handler is attached only when USER_NAME_STR is empty; otherwise the user name
		// is shown and a click does nothing.
		if(USER_NAME_STR.equals("")){
			bbs_login.setOnClickListener(new View.OnClickListener(){
	  			@Override
	  			public void onClick(View arg0) {
	  				bbs_login.setBackgroundResource(R.drawable.title_btnbg);
	  				Intent intent =new Intent();
	  				intent.setClass(NewsMain.this, UserManager.class);
	  				NewsMain.this.startActivityForResult(intent, 0);
	  			}
	  		});
		}else{
			bbs_login.setText(USER_NAME_STR);
			bbs_login.setBackgroundResource(R.drawable.blank);
		}
	
	
			buttonOnClick();
			
			
			// A new screen starts from the first page.
			cpages=0;
			new NewsListTask("http://www.portal.example/m.php?m=news/list&type=head&get_string_hash=YOUR_STRING_HASH",this).execute();
	}
    
    /**
     * The url is kept per task so that the load button, which reuses it, keeps paging the same
     * category.
     */
    class NewsListTask extends MyAsyncTask{

		String url;
		
		NewsListTask(String url,Activity activity){
			super(activity);
			this.url=url;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	
		@Override
		protected String doInBackground(String... arg0) {
			// The page number is appended from the shared cpages, e.g. cpages 0 requests
			// "&page=0"; is_jiaoyu is passed as getJson's type and then set to 1 until iniList or
			// the load button puts it back to 0.
			getNewsData(url+"&page="+cpages, is_jiaoyu);
			is_jiaoyu=1;
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground has filled data and error_msg.
			updateNewsListUI(url);
			is_ref=3;
			// Only getNewsData sets 404, when there is no network, so parse errors do not show
			// this message.
			if(error_msg==404){
				CommonUser.showMsg(NewsMain.this, "数据请求失败，请稍后再试！");
			}
		}
	}
    
    /**
     * Clearing adapter and dataList makes the next updateNewsListUI build a fresh list and a new
     * load button bound to the new URL.
     */
    private void iniList(){
		adapter=null;
		dataList=null;
		listv=null;
		is_jiaoyu=0;
		cpages=0;
	}
    
    /**
     * All tabs are re-enabled here, so the clicking handler must disable and highlight its own
     * button only after this call returns.
     */
    private void setBackgroundStatus(String url){
    	
    	for(Button button:ButtonArr){
    		button.setEnabled(true);
		    button.setBackgroundResource(R.drawable.topbar_bg_normal);
    	}
		
		iniList();
		
		new NewsListTask(url,this).execute();
		

    }
    
    public void buttonOnClick(){
    	
    	news_focus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				setBackgroundStatus("http://www.portal.example/m.php?m=news/list&type=head&get_string_hash=YOUR_STRING_HASH");
				news_focus.setEnabled(false);
				news_focus.setBackgroundResource(R.drawable.topbar_btnbg_select_five);
				}
			});
    	
    	news_jiaoyu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				setBackgroundStatus("http://www.portal.example/m.php?m=news/list&get_string_hash=YOUR_STRING_HASH&f_id=17");
				news_jiaoyu.setEnabled(false);
				news_jiaoyu.setBackgroundResource(R.drawable.topbar_btnbg_select_five);
				}
			});
    	
    	news_shequ.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				setBackgroundStatus("http://www.portal.example/m.php?m=news/list&get_string_hash=YOUR_STRING_HASH&f_id=16");
				news_shequ.setEnabled(false);
				news_shequ.setBackgroundResource(R.drawable.topbar_btnbg_select_five);
				}
			});
    	
    }
    /**
     * Static, so the page counter is shared by every instance of this screen and overwritten from
     * each server response.
     */
    public static int cpages = 0;
	public static int apages=0;// 总页数
	private void updateNewsListUI(final String url){
		
			try {
			
			
			if(error_msg!=404){
				
				JSONObject jsonObject = new JSONObject(data);
				apages=jsonObject.getInt("apages");
				// The load button increments this server-reported page, not a local count.
				cpages=jsonObject.getInt("cpages");
				if(dataList==null)
					dataList=new ArrayList<NewsListData>();
				
				JSONObject topImg=null;
				// Only the head URL's response nests the list under "focus" and carries a "head"
				// object for the top image; other categories read "lists" at the top level.
				if(url.equals("http://www.portal.example/m.php?m=news/list&type=head&get_string_hash=YOUR_STRING_HASH")){
					jsonObject = jsonObject.getJSONObject("focus");
					 topImg=jsonObject.getJSONObject("head");
				}
				JSONArray contentArray = jsonObject.getJSONArray("lists");
				// The index i restarts at 0 for each page, so items of the second page are again
				// numbered 0, 1, 2 and so on.
				for (int i = 0; i < contentArray.length(); i++) {// 将数据及进行打包成对象
						JSONObject item = contentArray.getJSONObject(i);
						int t_id=item.getInt("t_id");
						int f_id=item.getInt("f_id");
						String title=item.getString("title");
						String post=item.getString("post");
						String time=item.getString("time");
						dataList.add(new NewsListData(i,t_id,f_id,title,post,time));
				}
				
				if(listv==null){
					listv=(ListView)findViewById(R.id.news_listview_img);
				}
				
				// The adapter and its load button are built only on the first result after a
				// reset, so the button's url is the one from that call; later pages only notify.
				if(adapter==null){
					Button load_btn=new Button(NewsMain.this);
					load_btn.setText("查看下20条");
					load_btn.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// cpages was last set from the response. If the server returned cpages
							// 2, the next request uses page=3 with the URL this adapter was first
							// built for. Without a network nothing loads, so the page is not counted.
							if(!CheckNetwork()){
								CommonUser.showMsg(NewsMain.this, "数据请求失败，请稍后再试！");
								return;
							}
							cpages++;
							is_jiaoyu=0;
							
							new NewsListTask(url,NewsMain.this).execute();
						}
						
					});
					// The adapter receives dataList itself, which later pages append to before
					// notifyDataSetChanged.
					adapter=new NewsListAdapter(NewsMain.this,dataList,load_btn,listv);
					if(topImg!=null)
						adapter.setTopImg(topImg);
					listv.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				
			}
			
		} catch (Exception e) {
			// A missing key or malformed JSON lands here; items already added from this page stay
			// in dataList.
			error_msg=2;
			Toast.makeText(NewsMain.this, "error_2", Toast.LENGTH_LONG).show();
		}
		
	}
    
	private void getNewsData(String url,int type){
		// Reset on every fetch so a 404 from an earlier attempt does not carry over.
		error_msg=1;
		if (CheckNetwork()) {
			// The response is stored in the field rather than returned, and updateNewsListUI reads
			// it on the UI thread.
			data=getJson(url, type);
		}else{
			// Without a network, the previous data is not parsed again.
			error_msg=404;
		}
		
	}
	
}
