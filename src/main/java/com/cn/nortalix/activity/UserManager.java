/*
 * Shows the stored accounts as a list. onCreate starts UserManagerTask, whose background step does
 * nothing, so its only effect is to call updateUI on the UI thread. updateUI reads every row from
 * UserManagerDb into UserManagerData items and hands them to UserManagerAdapter. Any child
 * activity that returns RESULT_OK starts the same task again, so the list is rebuilt after an
 * edit.
 */
package com.cn.nortalix.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.data.UserManagerData;
import com.cn.nortalix.db.UserManagerDb;
import com.cn.nortalix.ui.module.UserManagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserManager extends MenuMapIn {

	private TextView bbs_back=null;
	private TextView bbs_login=null;
	
	private String data = "";
	ListView listv;
	/**
	 * Rebuilt from scratch on every updateUI call, so deleted rows disappear.
	 */
	List<UserManagerData> userData;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_accountmanager);
	   
		
		bbs_back=(TextView) super.findViewById(R.id.back_btn);
		bbs_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				bbs_back.setBackgroundResource(R.drawable.back_btnbg_press);
	    		setResult(RESULT_OK);
	    		finish();

			}
		});
		
	    // The list is filled when onPostExecute runs after this task, not directly in onCreate.
	    new UserManagerTask().execute();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back with repeat count 0 closes with RESULT_OK, or only dismisses pop when it is
		// showing. The menu key is consumed, and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (!pop.isShowing()) {
				setResult(RESULT_OK);
				finish();
			} else
				pop.dismiss();
		}else if(keyCode != KeyEvent.KEYCODE_MENU){
			 result = super.onKeyDown(keyCode, event);
			}
		return result;
	}
	 /**
	  * 更新UI
	  * 
	  */
	private void updateUI(){
		// When CheckNetwork returns false, no adapter is set and the list keeps whatever it showed
		// before.
		if(super.CheckNetwork()){
			userData = new ArrayList<UserManagerData>();
			UserManagerDb dbUtil = new UserManagerDb(UserManager.this);
			dbUtil.open();
			Cursor cursor= dbUtil.fetchAll();
				if(cursor!=null){
					
					while(cursor.moveToNext()){
						
						// Columns 1 and 2 are passed as strings, and column 3 is parsed as an int;
						// a non-numeric value there throws.
						userData.add(new UserManagerData(cursor.getString(1), cursor.getString(2), Integer.parseInt(cursor.getString(3))));
					}
					cursor.close();
				}
				// This extra entry is always added last, so the list has one more item than there
				// are rows; with an empty table it is the only item.
				userData.add(new UserManagerData("", "", 100));
				listv = (ListView)findViewById(R.id.accountmanager_listview);  
								
				ListAdapter adapter = new UserManagerAdapter(this,userData);
				listv.setAdapter(adapter);
				
			dbUtil.close();
		}
	
	}
	   @Override
	   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   		super.onActivityResult(requestCode, resultCode, data);
	   		// Any RESULT_OK reloads, whatever the request code was.
	   		switch (resultCode) {
	   		case RESULT_OK: {
	   			new UserManagerTask().execute();
	   		}
	   			break;
	   		default:
	   			break;
	   		}
	   	}
	   class UserManagerTask extends AsyncTask<String, Integer, String>
		{
			// doInBackground方法内部执行后台任务,不可在此方法内修改UI
			@Override
			protected String doInBackground(String... params)
			{
				// Nothing runs off the UI thread; the database read happens later in
				// onPostExecute.
				return null;
			}
			// onPostExecute方法用于在执行完后台任务后更新UI,显示结果
			@Override
			protected void onPostExecute(String result)
			{
				updateUI();
			}

			@Override
			protected void onPreExecute()
			{
				
			}

			@Override
			protected void onProgressUpdate(Integer... progresses)
			{
				
			}

			// onCancelled方法用于在取消执行中的任务时更改UI
			@Override
			protected void onCancelled()
			{
				super.onCancelled();
			}
		}
}
