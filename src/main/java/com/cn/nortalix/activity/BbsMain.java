/*
 * Shows a forum screen with four top tabs: hot posts, hot boards, all boards and search. Each tab
 * starts a background task that fetches JSON into the shared field data; then, on the UI thread,
 * it parses that text and shows one of three areas: the flat list listv, the expandable board
 * list, or the search layout. The tasks share error_msg, data, is_ref and the per-tab load flags.
 * Each task sets error_msg to 1 before fetching, and a value of 404 afterward shows a network
 * error. onCreate starts the hot-post task once, and the tab listeners are attached only when a
 * task's result runs buttonOnClick.
 */
package com.cn.nortalix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortalix.R;
import com.cn.nortalix.cache.FilesFileCache;
import com.cn.nortalix.cache.FilesGetForHttp;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.comm.MyAsyncTask;
import com.cn.nortalix.data.BbsPostListData;
import com.cn.nortalix.data.HotPlatetData;
import com.cn.nortalix.ui.module.BbsPostSearchAdapter;
import com.cn.nortalix.ui.module.HotPlateAdapter;
import com.cn.nortalix.ui.module.PlateAdapter;

import common.user.xzt.CommonUser;
import common.user.xzt.ConfigUserXzt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BbsMain extends MenuMapIn{
	public static final String tag="BbsMain";
	
	private TextView bbs_back,bbs_login;
	private ListView listView;
	ListView listv;
	RelativeLayout layout_search;//放置搜索的界面，默认是隐藏的
	ExpandableListView expandableListView;
	Button top_hotposts,top_hotplate,top_plate,top_search;
	public  ExpandableListView plistView;
	private AdapterView.OnItemClickListener listener;
	public List<String> group;  
    public List<List<String>> child;  
    private String data="";
    private int error_msg=1;
    /**
     * Each flag is passed to getJson, or tested in getJsonPlate, for its own tab, and set to 1
     * after that tab's first fetch. ishot is set even when the network check fails, while
     * ishot_plate and is_plate are set only after it passes. is_search is never changed in this
     * class, so every search passes 0.
     */
    private int ishot=0,ishot_plate=0,is_plate=0,is_search=0;//0加载新数据，1，读取本地数据
    private String search_string;
    /**
     * Built by the search button (page 1) and by the footer load button (next page), and read by
     * getDataSearch.
     */
    private String url_mainbbs_search_new;
    /**
     * url_page is the page number appended to the search URL. apages and cpages come from each
     * search result, and updateResultUI compares them to decide whether the load button is shown.
     */
    private int url_page=1,apages,cpages;
    /**
     * Inflated once in onCreate and reused as the footer for every search page. It holds load_btn.
     */
    private View loadingview;//底部视图
    private Button load_btn;
    private boolean is_ref=false;//判断当前的否可以点击刷新
    private boolean is_init=false;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbsmain);
		is_init=this.getIntent().getBooleanExtra("is_init", false);
		DisplayMetrics metric = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);  
		int width = metric.widthPixels;
		top_hotposts=(Button)findViewById(R.id.top_hotposts);
		top_hotplate=(Button)findViewById(R.id.top_hotplate);
		top_plate=(Button)findViewById(R.id.top_plate);
		top_search=(Button)findViewById(R.id.top_search);
		// Each tab gets a quarter of the screen width by integer division: 1080 px gives 270 per
		// button, and 1082 px also gives 270, leaving 2 px unused.
		top_hotposts.setWidth(width/4);
		top_hotplate.setWidth(width/4);
		top_plate.setWidth(width/4);
		top_search.setWidth(width/4);
		setBackLogin("论坛",this);//顶部栏
		listv=(ListView)findViewById(R.id.listview_top_hotposts);
		expandableListView= (ExpandableListView)findViewById(R.id.list);
		listv.setVisibility(View.GONE);
		layout_search=(RelativeLayout)findViewById(R.id.layout_search);
		layout_search.setVisibility(View.GONE);
		
		// Inflated with no parent, so it is only attached when updateResultUI adds it to the
		// search list as a footer.
		loadingview = this.getLayoutInflater().inflate(R.layout.loadingview, null);
		load_btn=(Button)loadingview.findViewById(R.id.load_btn);
		
		//当程序第一次进入时，会自动运行一次
		new BbsHotPostTask(this).execute();
	}
	
	/*
	 * 获取当前的热门帖子的数据
	 */
	 private void getData(){
    	// Runs on the task's background thread. If the network check fails, data keeps whatever
    	// text the previous task left there.
    	if(CheckNetwork()){
    		String path="http://www.bbs-site.example/m.php?m=forum/thread&type=hot&get_string_hash=YOUR_HASH_KEY";
    		listView=(ListView)findViewById(R.id.listview_top_hotposts);
    		// The listener expects each row to be a map built by updateUI, holding the keys t_id,
    		// f_id and title as strings.
    		listener=new AdapterView.OnItemClickListener(){  
		        @SuppressWarnings("unchecked")
				@Override  
		        public void onItemClick(AdapterView<?> parent, View view,  
		                int position, long id) {  
		        	//得到该项创建ListView项的hashMap
		            HashMap<String,String > map=(HashMap<String,String>) listView.getItemAtPosition(position);
		            String t_id=map.get("t_id");
		            String f_id=map.get("f_id");
		            String title=map.get("title");
		            // String.valueOf turns a missing key into the text "null" rather than failing.
		            CommonUser.gotoThread(BbsMain.this, String.valueOf(t_id), String.valueOf(f_id), title,null);
		        }  
		    };  
		    listView.setOnItemClickListener(listener);  
		    // ishot is 0 only on the first run; every refresh after that passes 1.
		    data=getJson(path,ishot);
    	}
    }
    /**
     * Each tab listener disables its own button and enables the other three, so the active tab
     * cannot be clicked again. It then swaps the backgrounds and starts that tab's task. Because
     * setOnClickListener replaces any earlier listener, calling this after every result does not
     * stack handlers.
     */
    public void buttonOnClick(){
        top_hotposts.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				top_hotposts.setEnabled(false);
				top_hotplate.setEnabled(true);
				top_plate.setEnabled(true);
				top_search.setEnabled(true);
				top_hotposts.setBackgroundResource(R.drawable.topbar_btnbg_select);
				top_hotplate.setBackgroundResource(R.drawable.topbar_bg_normal);
				top_plate.setBackgroundResource(R.drawable.topbar_bg_normal);
				top_search.setBackgroundResource(R.drawable.topbar_bg_normal);
				new BbsHotPostTask(BbsMain.this).execute();
			}
		});
		top_hotplate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				top_hotposts.setEnabled(true);
				top_hotplate.setEnabled(false);
				top_plate.setEnabled(true);
				top_search.setEnabled(true);
				top_hotposts.setBackgroundResource(R.drawable.topbar_bg_normal);
				top_hotplate.setBackgroundResource(R.drawable.topbar_btnbg_select);
				top_plate.setBackgroundResource(R.drawable.topbar_bg_normal);
				top_search.setBackgroundResource(R.drawable.topbar_bg_normal);
				new BbsPlateHotTask(BbsMain.this).execute();
			}
		});
		top_plate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				top_hotposts.setEnabled(true);
				top_hotplate.setEnabled(true);
				top_plate.setEnabled(false);
				top_search.setEnabled(true);
				top_hotposts.setBackgroundResource(R.drawable.topbar_bg_normal);
				top_hotplate.setBackgroundResource(R.drawable.topbar_bg_normal);
				top_plate.setBackgroundResource(R.drawable.topbar_btnbg_select);
				top_search.setBackgroundResource(R.drawable.topbar_bg_normal);
				new BbsPlateTask(BbsMain.this).execute();
			}
		});
		top_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				top_hotposts.setEnabled(true);
				top_hotplate.setEnabled(true);
				top_plate.setEnabled(true);
				top_search.setEnabled(false);
				top_hotposts.setBackgroundResource(R.drawable.topbar_bg_normal);
				top_hotplate.setBackgroundResource(R.drawable.topbar_bg_normal);
				top_plate.setBackgroundResource(R.drawable.topbar_bg_normal);
				top_search.setBackgroundResource(R.drawable.topbar_btnbg_select);
				
				BbsSearchTask bbsSearchTask=new BbsSearchTask(BbsMain.this);
				// BbsSearchTask fetches nothing; it only switches to the search layout, so it is
				// started with setShowDialog(false).
				bbsSearchTask.setShowDialog(false);
				bbsSearchTask.execute();
			}
		});
		//当点击搜索按钮的时候的响应事件
		Button post_btn=(Button)findViewById(R.id.post_btn);
		post_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
		        if (imm.isActive()) {  
		        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);  
		        }  
		        //关闭软键盘结束
				TextView search_edit=(TextView)findViewById(R.id.search_edit);
				search_string=search_edit.getText().toString();
				// Only a completely empty keyword is rejected; a keyword of spaces is sent as it
				// is.
				if(search_string.equals("")){
					Toast.makeText(BbsMain.this, "请输入要搜索的关键字！", Toast.LENGTH_LONG).show();
				}else
				{
					// A new keyword restarts paging at 1, so its first page replaces the previous
					// results.
					url_page=1;
					// The keyword is encoded with GlobalConst.urlEncodeGB before it is appended,
					// and the page number comes last.
					url_mainbbs_search_new="http://www.bbs-site.example/m.php?m=forum/search&get_string_hash=YOUR_HASH_KEY&title="+GlobalConst.urlEncodeGB(search_string)+"&page="+url_page;
					new BbsSearchResultTask(BbsMain.this).execute();
					 
				}
			}
		});
	}
	
	public void hotplatelayout(){
		setContentView(R.layout.home);
	}
	
    /**
     * Expects an object whose "lists" array holds posts. Every field is converted to a string
     * because SimpleAdapter binds string values. For example, back=3 and browse=120 produce
     * "回复/浏览:3/120".
     */
    private void updateUI()//将字符串转化为json数据，然后取值，显示在界面上面
    {
    	try{
	       	// Draws nothing while error_msg is 404; each task resets it when its request starts, and
	       	// any parse exception below sets it to 404, which onPostExecute reports as a network error.
	       	if(error_msg!=404)
	       	{
		    	List<Map<String,String>> listitem=new ArrayList<Map<String,String>>();
				JSONObject jsonObject=new JSONObject(data);
				JSONArray jsonArray=jsonObject.getJSONArray("lists");
				for (int i=0;i<jsonArray.length();i++){
					JSONObject item=jsonArray.getJSONObject(i);
					int t_id=item.getInt("t_id");
					String title=item.getString("title");
					String author=item.getString("author");
					String time=item.getString("time");
					int back=item.getInt("back");
					int browse=item.getInt("browse");
					int ispic=item.getInt("ispic");
					int f_id=item.getInt("f_id");
					Map<String,String> map=new HashMap<String,String>();
					map.put("t_id", String.valueOf(t_id));
					// Html.fromHtml turns markup and entities into plain text, so "&amp;" is shown
					// as "&".
					map.put("title", Html.fromHtml(title).toString());
		            map.put("author", author);
		            map.put("dateline", time);
		            map.put("views_replies", "回复/浏览:"+back+"/"+browse);
		            if(ispic==1){
		            	// The drawable id is stored as text; SimpleAdapter reads a numeric string
		            	// bound to an ImageView as a resource id.
		            	map.put("pic_icon", String.valueOf(R.drawable.pic));
		            }else{
		            	map.put("pic_icon", String.valueOf(R.drawable.blank));
		            }
		            map.put("f_id", String.valueOf(f_id));
		            listitem.add(map);
				}
				listv.setVisibility(View.VISIBLE);
				expandableListView.setVisibility(View.GONE);
				layout_search.setVisibility(View.GONE);
				SimpleAdapter adapter=new SimpleAdapter(this, listitem, R.layout.listview_top_hotposts, new String[]{"pic_icon","title","author","dateline","views_replies"}, 
						new int[]{R.id.pic_icon,R.id.postlist_title,R.id.postlist_author,R.id.postlist_dateline,R.id.postlist_views_replies});
				listv.setAdapter(adapter);
				// Only a successful hot-post render turns on the header refresh button.
				is_ref=true;
	       	}
		}catch(Exception e){
			System.out.println("Exception="+e.toString());
			error_msg=404;
		}
    }
    /**
     * Expects a top-level JSON array of {f_id,title} objects rather than an object. Unlike
     * updateUI, it parses without checking error_msg first, and any parse failure sets error_msg
     * to 404.
     */
    private void UpdateUIHotPlate(){//将字符串转化为json数据，然后取值，显示在界面上面
    	try{
	    	List<HotPlatetData> hotplatedata=new ArrayList<HotPlatetData>();
	    	JSONArray ContentArray=new JSONArray(data);
			for(int i=0;i<ContentArray.length();i++){
				JSONObject item=ContentArray.getJSONObject(i);
				int f_id=item.getInt("f_id");
				String title=item.getString("title");
				hotplatedata.add(new HotPlatetData(f_id,title));
			}
			listv.setVisibility(View.VISIBLE);
			expandableListView.setVisibility(View.GONE);
			layout_search.setVisibility(View.GONE);
			HotPlateAdapter hotPlateAdapter=new HotPlateAdapter(BbsMain.this, hotplatedata);
			listv.setAdapter(hotPlateAdapter);
			// The refresh button does nothing while hot boards are shown.
			is_ref=false;
    	}catch(Exception e){
			System.out.println("Exception="+ConfigUserXzt.MSG_JSON_DECODE_ERROR);
			error_msg=404;
		}
    }
    
    
    /**
     * Reads the page counters apages and cpages, the total count "all", and the "lists" array of
     * posts. A new adapter is built from this page's items alone, so each page replaces the one
     * shown before it.
     */
    private void updateResultUI()
    {
    	try{
	    	if(error_msg!=404)
	       	{	
	    		JSONObject jsonObject=new JSONObject(data);
	    		apages=jsonObject.getInt("apages");
	    		cpages=jsonObject.getInt("cpages");
	    		int all_result=jsonObject.getInt("all");
	    		List<BbsPostListData> bbspostlist=new ArrayList<BbsPostListData>();
		    	JSONArray ContentArray=jsonObject.getJSONArray("lists");
		    	for(int i=0;i<ContentArray.length();i++){
		    		JSONObject item=ContentArray.getJSONObject(i);
		    		int t_id=item.getInt("t_id");
		    		int f_id=item.getInt("f_id");
		    		String title=item.getString("title");
		    		String author=item.getString("author");
		    		String time=item.getString("time");
		    		int back=item.getInt("back");
		    		int browse=item.getInt("browse");
		    		int ispic=item.getInt("ispic");
		    		bbspostlist.add(new BbsPostListData(t_id, f_id, title, author, time, back, browse, ispic));
		    	}
		    	ListView searchListView=(ListView)findViewById(R.id.listview_searchposts);
		    	// When the two counters are equal, for example apages=3 and cpages=3, the load
		    	// button is hidden. When they differ, for example apages=3 and cpages=1, it stays
		    	// visible for the next page.
		    	if(cpages==apages){
		    		load_btn.setEnabled(false);
		    		load_btn.setVisibility(View.GONE);
		    	}else{
		    		load_btn.setEnabled(true);
		    		load_btn.setVisibility(View.VISIBLE);
		    		load_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The page number is raised before the URL is rebuilt, so a click on
							// page 1 requests page 2 with the same keyword.
							url_page+=1;
							url_mainbbs_search_new="http://www.bbs-site.example/m.php?m=forum/search&get_string_hash=YOUR_HASH_KEY&title="+GlobalConst.urlEncodeGB(search_string)+"&page="+url_page;				
							System.out.println(url_mainbbs_search_new);
							new BbsSearchResultTask(BbsMain.this).execute();
						}
					});
		    	}
		    	// Only the first result adds the footer, so later pages and keywords do not add
		    	// loadingview a second time; it must come before setAdapter, since older Android
		    	// versions reject a footer added after an adapter.
		    	if(searchListView.getFooterViewsCount()==0)
		    	searchListView.addFooterView(loadingview);//只有第一次显示结果时才添加底部视图
		    	BbsPostSearchAdapter bbsPostSearchAdapter=new BbsPostSearchAdapter(BbsMain.this, bbspostlist,search_string);
		    	searchListView.setAdapter(bbsPostSearchAdapter);
		    	// Attaches the tab listeners again, since this path does not go through a task
		    	// that calls buttonOnClick.
		    	buttonOnClick();//设置按钮的响应事件
		    	TextView post_title=(TextView)findViewById(R.id.post_title);
		    	// Shows the server's total; all=42 reads "获得共42条结果".
		    	post_title.setText("获得共"+all_result+"条结果");
	       	}
    	}catch(Exception e){
			System.out.println("Exception");
			error_msg=404;
		}
    }
    
    
 //获取板块json  
    private String getJsonPlate(String url){
    	// This local variable hides the field data; the caller stores the returned text in the
    	// field.
    	String data=null;
    	FilesFileCache fileCache=new FilesFileCache();
		FilesGetForHttp fileGetForHttp = new FilesGetForHttp();
		
		if(is_plate==1)
		{
			data=fileCache.getNoDel(url);//获得本地SD卡板块数据
			if(data.equals("404")){
				data = fileGetForHttp.downloadFile(url);
				if(data.equals("404")){
					// Integer.parseInt("404") sets error_msg to 404.
					error_msg=Integer.parseInt(data);
				}else{
					error_msg=200;
				}
				if (!data.equals("404")) {
					// savedata
					fileCache.saveBmpToSd(data,url);
				}
			}
		}else{
			data =fileCache.getImage(url);
			if(data==null){
				data = fileGetForHttp.downloadFile(url);
				if(data.equals("404")){
					error_msg=Integer.parseInt(data);
				}else{
					error_msg=200;
				}
				if (!data.equals("404")) {
					// savedata
					fileCache.saveBmpToSd(data,url);
				}
			}
		}
		return data;
    }
    
    private String getDataSearch(){
    	String data=null;
    	if(CheckNetwork()){
    		// Returns null when the network check fails, and the caller stores that in data.
    		data=getJson(url_mainbbs_search_new,is_search);
    	}
    	return data;
    }
	
	//公共头部的刷新按钮
	@Override
	public void setupViewsx() {
		 // btnRef and pop come from MenuMapIn. The popup is closed first, then hot posts reload,
		 // but only while is_ref is true, which only updateUI sets.
		 btnRef.setOnClickListener(new View.OnClickListener() {
	        	
	        	public void onClick(View v) {
	        	if(is_ref){
	        		pop.dismiss();
	        		new BbsHotPostTask(BbsMain.this).execute();
	        	}
	      
	        	}
	        });
	}
	
	
	class BbsHotPostTask extends MyAsyncTask{

		BbsHotPostTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Clears a 404 left by an earlier task, so that failure does not stop this result from
			// being drawn.
			error_msg=1;
			getData();//获得最基本的网络数据
			// Set after the fetch, so the first run passes 0 and later runs pass 1.
			ishot=1;
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// updateUI runs before the 404 check because its own parse failure also sets error_msg
			// to 404 and should produce the same message.
			updateUI();
			buttonOnClick();
			if (error_msg == 404) {//如果网络连接不成功，跳蹦出提示框
				CommonUser.showErrorMsg(BbsMain.this, ConfigUserXzt.MSG_NET_ERROR);
			}
		}
		
	}
	
	/**
	 * 论坛热门板块Task
	 */
	class BbsPlateHotTask extends MyAsyncTask{

		protected BbsPlateHotTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			error_msg=1;
			if(CheckNetwork()){//判断网络可用
				String path="http://www.bbs-site.example/m.php?m=forum/forum&type=hot&get_string_hash=YOUR_HASH_KEY";
				data=getJson(path,ishot_plate);
				// Set only when the network check passes, so a failed first attempt still passes 0
				// next time.
				ishot_plate=1;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			UpdateUIHotPlate();
			buttonOnClick();
			if (error_msg == 404) {
				CommonUser.showErrorMsg(BbsMain.this, ConfigUserXzt.MSG_NET_ERROR);
			}
		}
		
	}
	
	
	class BbsPlateTask extends MyAsyncTask{

		protected BbsPlateTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			error_msg=1;
			if(CheckNetwork()){//判断网络可用
				String path="http://www.bbs-site.example/m.php?m=forum/forum&type=all&get_string_hash=YOUR_HASH_KEY";
				data=getJsonPlate(path);
				// From now on getJsonPlate reads the cache with getNoDel instead of getImage.
				is_plate=1;
			} 
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			listv.setVisibility(View.GONE);
			expandableListView.setVisibility(View.VISIBLE);
	    	layout_search.setVisibility(View.GONE);
			String path_plate="http://www.bbs-site.example/m.php?m=forum/forum&type=all&get_string_hash=YOUR_HASH_KEY";
			// PlateAdapter gets the same URL and the raw board text. This task does not call
			// buttonOnClick, so the tabs keep the listeners attached by an earlier result.
			expandableListView.setAdapter(new PlateAdapter(BbsMain.this,path_plate,R.layout.listview_plate,data));//构造适配器，设置板块视图
			is_ref=false;
			if (error_msg == 404) {
				CommonUser.showErrorMsg(BbsMain.this, ConfigUserXzt.MSG_NET_ERROR);
			}
		}
		
	}
	
	class BbsSearchResultTask extends MyAsyncTask{

		protected BbsSearchResultTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			error_msg=1;
			if(CheckNetwork()){
		    	data=getDataSearch();//获得网络数据
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Shows the search layout before updateResultUI fills it. No error message is shown
			// here, even when error_msg ends as 404.
			is_ref=false;
    		listv.setVisibility(View.GONE);
			expandableListView.setVisibility(View.GONE);
			layout_search.setVisibility(View.VISIBLE);
			updateResultUI();
		}
		
	}
	
	
	class BbsSearchTask extends MyAsyncTask{

		protected BbsSearchTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Does no work in the background; its only effect is the layout switch in
			// onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only reveals the search input and turns off the refresh button; results appear once
			// the search button is pressed.
			is_ref=false;
    		listv.setVisibility(View.GONE);
			expandableListView.setVisibility(View.GONE);
			layout_search.setVisibility(View.VISIBLE);
		}
		
	}

}
