/*
 * Lists activities held as string maps. Each row shows title, overdate, status, tid and fid text,
 * and loads a head image through ImageDownLoad. Views are collected into a list kept in a Hold
 * tagged on the row. setHold fills them by index, and setImg keeps a download meant for an earlier
 * item from reaching a recycled row.
 */
package com.cn.nortalix.ui.module;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortalix.R;

import common.user.xzt.ImageDownLoad;

import java.util.ArrayList;
import java.util.HashMap;

public class HuoDongListAdapter extends BaseAdapter {

	ArrayList<HashMap<String, String>> hdList = null;
	Activity activity = null;

	public HuoDongListAdapter(Activity context, ArrayList<HashMap<String, String>> list) {
		this.activity = context;
		this.hdList = list;
	}

	/**
	 * Only the list reference changes; the adapter does not refresh by itself.
	 */
	public void setList(ArrayList<HashMap<String, String>> list) {
		this.hdList = list;
	}

	@Override
	public int getCount() {
		return hdList == null ? 0 : hdList.size();
	}

	/**
	 * getItem returns null and getItemId returns 0; rows are read from hdList by position.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View hdItemView, ViewGroup parent) {
		HashMap<String, String> hdMap = hdList.get(position);
		Hold myHold = null;
		if (hdItemView == null) {
			hdItemView = LayoutInflater.from(activity).inflate(R.layout.listview_huodong, null);

			// The order of adds fixes the indexes setHold reads: 0 title, 1 overdate, 2 status, 3
			// tid, 4 fid, 5 head image.
			ArrayList<Object> views = new ArrayList<Object>();
			views.add((TextView) hdItemView.findViewById(R.id.huodong_title));
			views.add((TextView) hdItemView.findViewById(R.id.huodong_overdate));
			views.add((TextView) hdItemView.findViewById(R.id.huodong_status));
			views.add((TextView) hdItemView.findViewById(R.id.huodong_tid));
			views.add((TextView) hdItemView.findViewById(R.id.huodong_fid));
			views.add((ImageView) hdItemView.findViewById(R.id.huodong_head));
			myHold = new Hold(views);
			hdItemView.setTag(myHold);
		} else {
			myHold = (Hold) hdItemView.getTag();
		}
		myHold.setHold(hdMap);
		return hdItemView;
	}

	class Hold {
		ArrayList<Object> views;
		Hold(ArrayList<Object> views) {
			this.views = views;
		}

		/**
		 * A key missing from hdMap gives null, which setText shows as empty.
		 */
		public void setHold(HashMap<String, String> hdMap) {
			((TextView) views.get(0)).setText(hdMap.get("title"));
			((TextView) views.get(1)).setText(hdMap.get("overdate"));
			((TextView) views.get(2)).setText(hdMap.get("status"));
			((TextView) views.get(3)).setText(hdMap.get("tid"));
			((TextView) views.get(4)).setText(hdMap.get("fid"));
			setImg(((ImageView) views.get(5)), hdMap.get("head"));
		}

		/**
		 * The face background shows first. A new ImageDownLoad task, with its dialog turned off,
		 * starts when the row's url changes; a recycled row shows only its own item's image.
		 */
		private void setImg(final ImageView head, final String url) {
			// If the row already shows this url, nothing is reset and no new download starts.
			if (url != null && url.equals(head.getTag())) {
				return;
			}
			head.setTag(url);
			head.setImageDrawable(null);
			head.setBackgroundResource(R.drawable.face);
			ImageDownLoad imgDown = new ImageDownLoad(activity, head) {
				@Override
				protected void onPostExecute(String result) {
					// The tag holds the same String object set above unless setImg ran again for
					// another url, so a late result for an earlier item is dropped.
					if (head.getTag() == url) {
						super.onPostExecute(result);
					}
				}
			};
			// The dialog is turned off, so downloads for list rows show no dialog.
			imgDown.setShowDialog(false);
			imgDown.execute(new String[]{url});
		}

	}

}
