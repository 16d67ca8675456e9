/*
 * HotPlateAdapter variant with the listview_column row layout; a click opens NewsList with the
 * chosen item's f_id and title.
 */
package com.cn.nortalix.ui.module;

import android.content.Context;

import com.cn.nortalix.R;
import com.cn.nortalix.activity.NewsList;
import com.cn.nortalix.data.HotPlatetData;

import java.util.List;

/**
 * 每项一行标题，点击打开对应的新闻栏目
 */
public class NewsMoreAdapter extends HotPlateAdapter {

	public NewsMoreAdapter(Context context, List<HotPlatetData> plates) {
		super(context, plates, R.layout.listview_column, NewsList.class);
	}
}
