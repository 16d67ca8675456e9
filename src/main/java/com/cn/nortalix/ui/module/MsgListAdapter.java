/*
 * Turns a list of string maps into message rows for a list view. getView inflates the row layout
 * only when no recycled view is passed in, keeps the row's child views in a Hold stored as the
 * view's tag, and reuses that Hold when the row is recycled. Each bind copies the map's values
 * into the views and starts a picture download into the head view. A null list counts as empty,
 * and setList swaps in a new list.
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

public class MsgListAdapter extends BaseAdapter {

	//消息列表
	ArrayList<HashMap<String,String>> msgList=null;
	Activity activity=null;
	
	
	public MsgListAdapter(Activity _activity, ArrayList<HashMap<String,String>> _msgList)
	{
		super();
		activity=_activity;
		msgList=_msgList;
	}
	
	/**
	 * Only replaces the reference. It does not notify the list view, so the rows redraw only after
	 * a data-set change is signalled.
	 */
	public void setList(ArrayList<HashMap<String,String>> _list)
	{
		msgList=_list;
	}
	
	
	public int getCount() {
		return (msgList==null)?0:msgList.size();
	}

	/**
	 * Returns null for every position. getView reads msgList directly, so it never calls this.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

 

	
	public View getView(int position,  View msgItemView, ViewGroup parent) {
		
		Hold myHold;
		// A position is always below msgList.size(), because getCount reports 0 when msgList is
		// null and the size otherwise.
		HashMap<String,String> msgMap=msgList.get(position);
		 if(msgItemView==null)
	        {
			 	//如果没有view，这创建view，并附创建查找指定对象
	        	msgItemView = LayoutInflater.from(activity).inflate(R.layout.listview_msg_item, null);
	        	
	        	TextView msgContent = (TextView) msgItemView.findViewById(R.id.msg_content);
	        	TextView msgDate = (TextView) msgItemView.findViewById(R.id.msg_date);
	    		ImageView msgHead = (ImageView) msgItemView.findViewById(R.id.msg_head);
	    		ImageView msgStatus = (ImageView) msgItemView.findViewById(R.id.msg_status);
	    		TextView msgFrom = (TextView) msgItemView.findViewById(R.id.msg_from);
	    		TextView msgFromId = (TextView) msgItemView.findViewById(R.id.msg_from_id);
	    		TextView msgPmid = (TextView) msgItemView.findViewById(R.id.msg_pmid);
	    		
	    		// The Hold lives as long as this row view, so the seven lookups happen once per
	    		// inflated row, not once per bind.
	    		myHold=new Hold(msgContent,msgDate,msgFrom,msgFromId,msgPmid,msgHead,msgStatus);
	    		
	    		msgItemView.setTag(myHold);
	    		
	        }
		    else
		    {
		    	// A non-null view always came from this branch's inflate path, so its tag is a
		    	// Hold.
		    	myHold=(Hold)msgItemView.getTag();
		    }
		 
		    myHold.setHold(msgMap);

		    return msgItemView;
			
	}
	
	/**
	 * Holds one row's child views and the download last started for that row. Because the download
	 * is per row, rebinding a recycled row can cancel work started for the item it showed before.
	 */
	class Hold
	{
		TextView msgContent;
		TextView msgDate;
		TextView msgFrom;
		TextView msgFromId;
		TextView msgPmid;
		ImageView msgHead;
		ImageView msgStatus;
		/**
		 * Null until the row is first bound. After that it refers to the download started by the
		 * latest bind.
		 */
		ImageDownLoad imgDown;
		
		
		Hold(TextView _msgContent,TextView _msgDate,TextView _msgFrom,TextView _msgFromId,TextView _msgPmid,ImageView _msgHead,ImageView _msgStatus)
		{
			this.msgContent=_msgContent;
			this.msgDate=_msgDate;
			this.msgFrom=_msgFrom;
			this.msgFromId=_msgFromId;
			this.msgHead=_msgHead;
			this.msgStatus=_msgStatus;
			this.msgPmid=_msgPmid;
		}
		
		public void setHold(HashMap<String,String> msgData)
		{
        	//设置内容   
        	this.msgContent.setText(msgData.get("content"));
        	this.msgDate.setText(msgData.get("dateline"));
        	
        	//设置头像
        	this.msgHead.setBackgroundResource(R.drawable.defaulthead);
        	this.msgHead.setImageDrawable(null);
            // The default head is set first so a recycled row shows it while the new download
            // runs. Every bind cancels the row's earlier download and starts a new one.
            if (imgDown != null) imgDown.cancel(true);
            imgDown = new ImageDownLoad(activity,this.msgHead);
    		imgDown.setShowDialog(false);
    		// The URL comes from the map's "head" entry. The picture loads in the background, and
    		// the dialog is turned off first so scrolling is not interrupted.
    		imgDown.execute(msgData.get("head"));
    		
    		//是否已读
    		this.msgStatus.setBackgroundResource(msgData.get("new").equals("1")?R.drawable.message_close:R.drawable.message_open);
    		
    		
    		this.msgFrom.setText(msgData.get("daterange"));
    		
    		this.msgFromId.setText(msgData.get("msgfromid"));

		}
		
	}


}
