/*
 * Paged news list for one column, chosen by the f_id and title extras. NewsTask fetches one page
 * in the background into the data field. updateUI then parses that page and appends its items to
 * dataList. On the first load it builds the adapter with a load-more button; on later loads it
 * only refreshes the adapter. The static page counters link each button press to the next request.
 */
package com.cn.nortalix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.comm.MyAsyncTask;
import com.cn.nortalix.data.NewsListData;
import com.cn.nortalix.ui.module.NewsListAdapter;

import common.user.xzt.CommonUser;
import common.user.xzt.ConfigUserXzt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻栏目列表
 */
public class NewsList extends MenuMapIn {
	/**
	 * Static, so onCreate resets both counters to 0; otherwise a new list would carry on from the
	 * page of the previous list.
	 */
	public static int cpages = 0;// 当前页
	public static int apages = 0;// 总页数
	private String url = "http://www.portal.example/m.php?m=news/list&get_string_hash=YOUR_STRING_HASH&f_id=";
	/**
	 * Raw JSON of the last fetched page, written by NewsTask and read by updateUI.
	 */
	private String data = "";
	String url_f_id;
	String url_title;

	ListView listv;
	List<NewsListData> dataList = null;
	NewsListAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_list);

		Intent intent = getIntent();
		url_f_id = intent.getStringExtra("f_id");
		url_title = intent.getStringExtra("title");
		setBackLogin(url_title, this);

		listv = (ListView) findViewById(R.id.news_listview);
		cpages = 0;
		apages = 0;
		new NewsTask(this).execute();
	}

	class NewsTask extends MyAsyncTask {

		NewsTask(Activity activity) {
			super(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			if (CheckNetwork()) {
				// The result travels through the data field rather than the return value; when
				// CheckNetwork is false, data keeps what it held before.
				data = getJson(url + url_f_id + "&page=" + cpages, 0);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			updateUI();
		}
	}

	private void updateUI() {
		try {
			JSONObject jsonObject = new JSONObject(data);
			apages = jsonObject.getInt("apages");
			// cpages is overwritten with the page number the server returns, so the button's
			// increment starts from it: if the server returns 2, a tap requests page=3.
			cpages = jsonObject.getInt("cpages");
			if (dataList == null)
				dataList = new ArrayList<NewsListData>();
			JSONArray contentArray = jsonObject.getJSONArray("lists");
			for (int i = 0; i < contentArray.length(); i++) {
				JSONObject item = contentArray.getJSONObject(i);
				// index is the position inside this page, so it starts again at 0 for each
				// appended page.
				dataList.add(new NewsListData(i, item.getInt("t_id"), item.getInt("f_id"),
						item.getString("title"), item.getString("post"), item.getString("time")));
			}
			// 第一次建立列表和底部的“查看下20条”，之后只刷新
			if (adapter == null) {
				Button load_btn = new Button(this);
				load_btn.setText("查看下20条");
				load_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cpages++;
						new NewsTask(NewsList.this).execute();
					}
				});
				adapter = new NewsListAdapter(this, dataList, load_btn, listv);
				listv.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// Any parse failure, including a missing key, shows the network-error message; items
			// already appended stay in the list.
			CommonUser.showMsg(this, ConfigUserXzt.MSG_NET_ERROR);
		}
	}
}
