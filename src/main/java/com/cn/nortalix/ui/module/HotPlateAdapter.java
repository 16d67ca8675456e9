/*
 * List adapter over HotPlatetData items. It inflates one row layout per item and shows the item's
 * title. A click starts a target screen with the item's f_id and title as extras. The public
 * constructor targets BbsPostList, and the protected one lets subclasses choose the row layout and
 * the target.
 */
package com.cn.nortalix.ui.module;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.activity.BbsPostList;
import com.cn.nortalix.data.HotPlatetData;

import java.util.List;

/**
 * 每项一行标题，点击打开对应的论坛版块
 */
public class HotPlateAdapter extends BaseAdapter {
	private List<HotPlatetData> plates;
	Context context;
	private int layout;
	private Class<?> target;

	public HotPlateAdapter(Context context, List<HotPlatetData> plates) {
		this(context, plates, R.layout.listview_hotcolumn, BbsPostList.class);
	}

	// 行布局和点击后打开的页面（NewsMoreAdapter 用来打开新闻栏目）
	protected HotPlateAdapter(Context context, List<HotPlatetData> plates, int layout, Class<?> target) {
		this.plates = plates;
		this.context = context;
		this.layout = layout;
		this.target = target;
	}

	public int getCount() {
		// A null list is shown as empty; getItem has no such guard.
		return (plates == null) ? 0 : plates.size();
	}

	public Object getItem(int position) {
		return plates.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final HotPlatetData plate = (HotPlatetData) getItem(position);
		if (convertView == null) {
			// Rows are reused when convertView is given, and the layout must contain a TextView
			// with id title.
			convertView = LayoutInflater.from(context).inflate(layout, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(plate.title);
		// The listener is replaced on every bind, so a reused row opens the item it shows now, not
		// the one it first held.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mainIntent = new Intent();
				mainIntent.setClass(context, target);
				// f_id is sent as a String, matching NewsList, which reads it with getStringExtra.
				mainIntent.putExtra("f_id", String.valueOf(plate.f_id));
				mainIntent.putExtra("title", plate.title);
				context.startActivity(mainIntent);
			}
		});
		return convertView;
	}
}
