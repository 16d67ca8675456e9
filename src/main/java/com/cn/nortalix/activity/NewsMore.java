/*
 * Shows the list of news categories: onCreate starts a TypeTask, which opens a progress dialog,
 * fetches the section JSON through getNewsData into data, then calls updateUI to parse it and bind
 * a NewsMoreAdapter to listview_top_hotposts. The dialog is dismissed after updateUI, and the
 * failure toast depends on the error_msg that updateUI sets. The back button and the back key both
 * finish the activity, and the login control behaves as on the news main screen.
 */
package com.cn.nortalix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.data.HotPlatetData;
import com.cn.nortalix.ui.module.NewsMoreAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帖子分类
 */
public class NewsMore extends MenuMapIn {
	// 调试使用
	public static final String tag="BbsMain";
	// 加载进度条
	public static ProgressDialog progressDialog=null;
	public TextView titlecenter_btn;
	private TextView bbs_back,bbs_login;

	// 新闻首页
	Button news_focus;
	// 自己新闻
	Button news_woxinwen;
	// 新闻教育
	Button news_jiaoyu;
	// 新闻社区
	Button news_shequ;
	Button news_more;
	
	// 首页新闻
	ListView news_listview;
	ListView news_listview_img;
	
	public List<List<String>> child;
	public List<String> group;
	public ExpandableListView plistView;
	private final String DEBUG_TAG="BbsMain";
	private String data="";
	private int error_msg=1;
    
    private View loadingview;
    private ListView listView;
    private Button load_btn;
    private AdapterView.OnItemClickListener listener;
    
    // 列表所加载的帖子
    ListView listv;
    // 置顶热帖
    ListView listview_top_hotposts;
    private Handler handler=null;
    private Message msg=null;
    
    private int apages;// 总页数
    private int cpages; //当前页
    private int url_page=1;
    
    
	// 重写Oncreat方法
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news_more);	
		
		// 帖子头条
		listview_top_hotposts=(ListView)findViewById(R.id.listview_top_hotposts);
		
		titlecenter_btn=(TextView)this.findViewById(R.id.titlecenter_btn);
		titlecenter_btn.setText("新闻分类");
		
		loadingview=NewsMore.this.getLayoutInflater().inflate(R.layout.loadingview, null);
		
		// 列表底部的控件
		load_btn=(Button)loadingview.findViewById(R.id.load_btn);
		
		
		// The fetch starts before the click handlers are set; its result is handled later in
		// onPostExecute.
		new TypeTask().execute();
		
		
		// 点击返回
		bbs_back=(TextView)this.findViewById(R.id.back_btn);
		bbs_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
					bbs_back.setBackgroundResource(R.drawable.back_btnbg_press);
				   finish();
				}
			});
		
		bbs_login=(TextView)this.findViewById(R.id.titleright_btn);
		// The login handler exists only when USER_NAME_STR is empty; otherwise the name is
		// displayed.
		if(USER_NAME_STR.equals("")){
			bbs_login.setOnClickListener(new View.OnClickListener(){
	  			@Override
	  			public void onClick(View arg0) {
	  				bbs_login.setBackgroundResource(R.drawable.title_btnbg);
	  				Intent intent =new Intent();
	  				intent.setClass(NewsMore.this, UserManager.class);
	  				NewsMore.this.startActivityForResult(intent, 0);
	  			}
	  		});
		}else{
			bbs_login.setText(USER_NAME_STR);
			bbs_login.setBackgroundResource(R.drawable.blank);
		}

	}
    
	
	public void buttonOnClick(){
		
	}
	/**
	 * 显示出界面
	 */

	private void updateUI(){
			try {
				List<HotPlatetData> hotplatedata=new ArrayList<HotPlatetData>();
				// The section response must be a top-level JSON array of objects with f_id and
				// title; anything else throws and sets error_msg to 404.
				JSONArray contentArray = new JSONArray(data);
				for (int i = 0; i < contentArray.length(); i++) {// 将数据及进行打包成对象
						JSONObject item = contentArray.getJSONObject(i);
						int f_id=item.getInt("f_id");
						String title=item.getString("title");
						hotplatedata.add(new HotPlatetData(f_id,title));
				}
				
				// The list becomes visible only after every item parsed, since an exception skips
				// these lines.
				listview_top_hotposts.setVisibility(View.VISIBLE);
				ListAdapter adapter=new NewsMoreAdapter(this, hotplatedata);
				listview_top_hotposts.setAdapter(adapter);
			} catch (Exception e) {
				System.out.println("Exception");
				error_msg=404;
				
			}
		
	}
	
	
	/**
	 * 判断网络链接情况
	 * @return
	 */
	@Override
	public boolean CheckNetwork(){
		// 判断网络情况
		boolean flag = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so flag stays false.
		if (connectivityManager.getActiveNetworkInfo() != null)
			flag = connectivityManager.getActiveNetworkInfo().isAvailable();
		return flag;
	}
	
   
	
	/**
	 * 读取数据
	 * @param url
	 * @param type
	 */
	private void getNewsData(String url,int type){
		// No error status is set here; without a network data keeps its earlier value and any
		// failure shows up only when updateUI parses it.
		if (CheckNetwork()) {
			data=getJson(url, type);
			}
		
	}
	
	/**
	 * 获取新闻分类的任务
	 */

	class TypeTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... arg0) {
			getNewsData("http://www.portal.example/m.php?m=news/section&get_string_hash=YOUR_STRING_HASH",0);
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The indeterminate dialog is stored in the static field so onPostExecute can dismiss
			// it.
			progressDialog = ProgressDialog.show(NewsMore.this, "", "获取数据中...", true);
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// updateUI runs before the error check because it is what sets error_msg to 404.
			updateUI();
			progressDialog.dismiss();
			if(error_msg==404){
				Toast.makeText(NewsMore.this, "数据请求失败，请稍后再试！", Toast.LENGTH_LONG).show();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}
	
	
	/**
	 * 监听返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first event of a held back key finishes the screen and returns true to consume
		// it; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			 finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	

	
}
