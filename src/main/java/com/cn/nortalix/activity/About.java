/*
 * Shows the installed version name and offers a back button, a link to the feedback screen and an
 * update check. The update check first calls CheckNetwork(), then runs UpdateTask, which shows a
 * progress dialog, downloads JSON text off the UI thread into the shared data field, and then
 * calls update() on the UI thread. update() parses that text, compares the server's code with the
 * installed versionCode, and either hands the download URL and notes to UpdateManager or shows a
 * toast. Because the JSON travels through the data field rather than the task result, update()
 * must run only after doInBackground has finished.
 */
package com.cn.nortalix.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortalix.R;
import com.cn.nortalix.cache.FilesGetForHttp;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.comm.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

public class About extends MenuMapIn {

	UpdateManager mUpdateManager;
	TextView about_version;
	private Button feedback_btn, checkupdate_btn;
	private TextView bbs_back;
	private ProgressDialog progressDialog = null;
	String appVersion;
	int appCode;
	String content,apkurl,code;
	/**
	 * Set to 404 when the response cannot be parsed; onPreExecute resets it to 1 before each
	 * check.
	 */
	private int error_msg = 1;
	/**
	 * Set to 1 only when the server code is higher than the installed versionCode; nothing in this
	 * class sets it back to 0.
	 */
	private int is_update = 0;
	private String data = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		PackageManager manager = getPackageManager(); 
        try { 
        	PackageInfo info = manager.getPackageInfo(getPackageName(), 0); 
        	appVersion = info.versionName; 
        	// Integer version compared against the server "code" field in update().
        	appCode = info.versionCode;
        } catch (NameNotFoundException e) { 
           e.printStackTrace();
        } 
		about_version = (TextView) this.findViewById(R.id.about_version);
		about_version.setText("版本：" + appVersion);

		bbs_back = (TextView) findViewById(R.id.back_btn);
		bbs_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbs_back.setBackgroundResource(R.drawable.back_btnbg_press);
				About.this.finish();
			}
		});

		feedback_btn = (Button) About.this.findViewById(R.id.feedback_btn);
		feedback_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(About.this, FeedBack.class);
				About.this.startActivity(intent);
			}
		});

		checkupdate_btn = (Button) About.this.findViewById(R.id.checkupdate_btn);
		checkupdate_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (CheckNetwork()) {
					new UpdateTask().execute();
				} else {
					Toast.makeText(About.this, "网络连接错误，请连接网络后刷新！",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	class UpdateTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... params) {
			// The response goes into the shared field, and onPostExecute reads it on the UI thread
			// once this method has returned.
			data = doGet();
			return null;
		}

		protected void onPostExecute(String result) {
			update();
			progressDialog.dismiss();
		}

		protected void onPreExecute() {
			error_msg = 1;
			// The indeterminate dialog is stored in a field so onPostExecute can dismiss it after
			// update() runs.
			progressDialog = ProgressDialog.show(About.this, "", "更新信息获取中...", true);
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onProgressUpdate(Integer... values) {

		}
	}
	
	private String doGet() {
		final String url = "http://www.updates.example/m.php?m=upgrade/upgrade&get_string_hash=YOUR_HASH";
		FilesGetForHttp fg = new FilesGetForHttp();
		return fg.downloadFile(url);

	}

	private void update() {
		try {
			// If the text is not valid JSON, or any of the four keys is missing, a JSONException
			// is thrown and the failure toast is chosen.
			JSONObject jsonObject = new JSONObject(data);
				content = jsonObject.getString("content");
				content = "检测到新版本:" + jsonObject.getString("version") + "\n\n更新内容\n\n" + content;
				apkurl = jsonObject.getString("apkurl");
				code = jsonObject.getString("code");
				// With server code "12" and installed versionCode 11, is_update becomes 1 and
				// UpdateManager is shown; with "11", the up-to-date toast is shown.
				if(Integer.parseInt(code)>appCode){
					is_update = 1;
				}
		} catch (JSONException e) {
			error_msg = 404;
		}

		if (error_msg != 404&&is_update==1) {
			mUpdateManager = new UpdateManager(About.this);
			mUpdateManager.checkUpdateInfo(apkurl,content,false);
		} else if (error_msg == 404) {
			Toast.makeText(About.this, "数据请求失败，请稍后再试！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(About.this, "已经是最新版本！", Toast.LENGTH_LONG).show();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// A first back press finishes the activity, the menu key is consumed by returning true,
		// and all other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}
}
