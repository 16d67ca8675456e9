/*
 * Sets up the bbsmain layout and sizes its four top navigation buttons to the screen width.
 */
package com.cn.nortalix.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;

import java.util.List;

public class Test extends MenuMapIn {

	private final String DEBUG_TAG = "BbsMain";
	private ListView listView;
	public static final String tag = "BbsMain";
	/**
	 * Static, so one dialog reference is shared by every instance of this screen.
	 */
	public static ProgressDialog progressDialog = null;
	private TextView bbs_back, bbs_login;
    public List<List<String>> child;
	private String data = "";
	private int error_msg = 1;
	Button top_hotposts, top_hotplate, top_plate, top_search;
	private AdapterView.OnItemClickListener listener;
	private Handler handler = null;
	private Message msg = null;

	public ExpandableListView plistView;
	public  List<String>  group;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbsmain);

		// 获取屏幕宽度 适配
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Width in pixels of the default display, so the buttons scale with the device.
		int width = metric.widthPixels;// 屏幕宽度（像素）
		// 实例化顶部按钮
		top_hotposts = (Button) findViewById(R.id.top_hotposts);
		top_hotplate = (Button) findViewById(R.id.top_hotplate);
		top_plate = (Button) findViewById(R.id.top_plate);
		top_search = (Button) findViewById(R.id.top_search);
		// 设定按钮宽度
		top_hotposts.setWidth(width / 5);
		top_hotplate.setWidth(width / 5);
		top_plate.setWidth(width / 5);
		top_search.setWidth(width / 5);

        ExpandableListView expandableListView = (ExpandableListView)findViewById(R.id.list);
	}
}
