/*
 * Builds a two-level forum board list for an ExpandableListView from a JSON string passed to the
 * constructor. initData fills two parallel lists: group titles go into groupList, and each group's
 * Plate children go into itemList at the same index, so group position i addresses both.
 * getGroupView and getChildView build rows from those lists. The expand and collapse callbacks
 * keep expandedGroupPos so that the open group is drawn highlighted. Tapping a child starts
 * BbsPostList with that board's f_id and title.
 */
package com.cn.nortalix.ui.module;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.activity.BbsPostList;
import com.cn.nortalix.data.Plate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlateAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	private String[] groups = { "家人", "朋友", "同事" };
	private String[] families = { "老爸", "老妈", "妹妹" };
	private String[] friends = { "小李", "张三", "李四" };
	private String[] colleagues = { "陈总", "李工", "李客户" };

	private List<String> groupList = null;

	// 子项集合
	private List<List<Plate>> itemList = null;
	private int iscache = 0;

	private String get_url;
	private String json;

	/**
	 * Parsing happens here, once, so the rows are fixed by data at construction. url and the
	 * layout id are only stored.
	 */
	public PlateAdapter(Context c, String url, int ExpandedGroupLayout,
			String data) {
		mExpandedGroupLayout = ExpandedGroupLayout;
		mContext = c;
		this.context=c;
		expandedGroupPos = -1;
		groupList = new ArrayList<String>();

		itemList = new ArrayList<List<Plate>>();
		this.get_url = url;
		this.json = data;
		initData();
	}

	/**
	 * Expects an array of objects, each with a title and a child string that holds an array of
	 * objects with f_id and title. Any exception ends parsing silently: groups added before the
	 * bad entry stay, and a data string that is not a JSON array leaves both lists empty. A group
	 * with an empty child array is still added, with an empty list. f_id is read as a string and
	 * parsed to int, so "12" gives 12 while "a" aborts all remaining entries.
	 */
	private void initData() {

		try {

			JSONArray jsonArray = new JSONArray(json);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);

				JSONArray jsonChildArray = new JSONArray(item
						.getString("child"));
				if (jsonChildArray.length() >= 0) {
					List<Plate> itemchild = new ArrayList<Plate>();
					for (int j = 0; j < jsonChildArray.length(); j++) {
						JSONObject itemc = jsonChildArray.getJSONObject(j);
						Plate plate = new Plate(Integer.parseInt(itemc
								.getString("f_id")), itemc.getString("title"));
						itemchild.add(plate);
					}

					// Title and children are added together, only after every child has parsed,
					// which keeps groupList and itemList the same length.
					groupList.add(item.getString("title"));
					itemList.add(itemchild);
				}

			}

		} catch (Exception e) {

		}

	}

	/**
	 * Returns a new group view each time it's called.
	 * 
	 * @param isExpanded
	 *            Indicates whether the group is expanded or collapsed.
	 * @param parent
	 *            The parent view associated with this group view.
	 * 
	 * @return Returns a new view to display a group.
	 */

	private int mExpandedGroupLayout;
	private int mCollapsedGroupLayout;
	private int mLastChildLayout;
	private int mChildLayout;
	private LayoutInflater mInflater;
	private int[] mGroupTo;
	private String[] mGroupFrom;
	private List<? extends Map<String, ?>> mGroupData;
	private LayoutInflater mGroupInflater;
	private List<? extends List<? extends Map<String, ?>>> mChildData;
	private String[] mChildFrom;
	private int[] mChildTo;
	private LayoutInflater mChildInflater;
	/**
	 * Index of the currently expanded group, or -1 for none. onGroupExpanded and onGroupCollapsed
	 * write it, and getGroupView reads it.
	 */
	private int expandedGroupPos;

	public View newGroupView(boolean isExpanded, ViewGroup parent) {
		
		
		return mInflater.inflate(isExpanded ? mExpandedGroupLayout
				: mCollapsedGroupLayout, parent, false);
	}

	/**
	 * Returns a new child view each time it's called. The last child within
	 * a group uses the last child layout.
	 * 
	 * @param isLastChild
	 *            Whether the child is the last child within its group.
	 * @param parent
	 *            The parent view associated with this child view.
	 * 
	 * @return Returns a new view to display a child.
	 */

	public View newChildView(boolean isLastChild, ViewGroup parent) {
		return mInflater.inflate(isLastChild ? mLastChildLayout : mChildLayout,
				parent, false);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return itemList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids repeat across groups, since child 0 of every group is 0; hasStableIds reports false
		// accordingly.
		return childPosition;
	}
    /**
     * Shared by getGroupView and getChildView and overwritten by every call, so it holds only the
     * row built last.
     */
    View v;
	// 得到子View
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.listview_subplate, null);
		} else
			v = convertView;
		// name and cid are final so that the click listener below captures this row's values. A
		// recycled view gets its listener replaced on each bind.
		final String name = itemList.get(groupPosition).get(childPosition).title;
        final int cid=itemList.get(groupPosition).get(childPosition).f_id;
		TextView title = (TextView) v.findViewById(R.id.title);
		if (title != null) {
			title.setText(name);
			title.setPadding(0, 5, 0, 5);
		}

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent();
				mainIntent.setClass(context, BbsPostList.class);
				// The board id travels as a String, so 12 becomes "12".
				mainIntent.putExtra("f_id", String.valueOf(cid));
				mainIntent.putExtra("title", name);
				context.startActivity(mainIntent);
			}
		});

		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return itemList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
private Context context;
	// 得到父View
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.listview_plate,
					null);
		} else
			v = convertView;

		final String name = groupList.get(groupPosition);

		TextView father_topic = (TextView) v.findViewById(R.id.father_topic);
		TextView columnslist_selector=(TextView) v.findViewById(R.id.columnslist_selector);
		// Example: after group 2 expands, expandedGroupPos is 2, so row 2 gets l_blue and
		// selector_2 while every other row gets white and selector_1. Both branches set both
		// backgrounds, so a recycled row never keeps its old look.
		if(expandedGroupPos!=groupPosition){
			v.setBackgroundResource(R.color.white);
			columnslist_selector.setBackgroundResource(R.drawable.selector_1);
		}else{
			v.setBackgroundResource(R.color.l_blue);
			columnslist_selector.setBackgroundResource(R.drawable.selector_2);
		}
		
		if (father_topic != null) {
			father_topic.setText(name);
			father_topic.setPadding(5, 3, 0, 3);
		}
	
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Reports non-empty even when initData added no groups.
		return false;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		// Any collapse resets this to -1, so no row stays highlighted even if another group is
		// still open.
		expandedGroupPos = -1;
	}
	@Override
	public void onGroupExpanded(int groupPosition) {		
		expandedGroupPos = groupPosition;//将当前展开项索引保存
	}

	/**
	 * Indicates whether the child and group IDs are stable across changes to
	 * the underlying data.
	 * 
	 * @return Whether or not the same ID always refers to the same object.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}
}
