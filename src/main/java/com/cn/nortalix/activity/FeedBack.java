/*
 * Takes feedback text, sends it with the device IMEI, IMSI and model in a background HTTP post,
 * then reports success or failure and closes the screen. The submit listener turns the edit text
 * into trimmed HTML in the shared content field and starts PostTask only when that field is
 * non-empty. PostTask shows a progress dialog, checks the network and calls postData on the worker
 * thread, then dismisses the dialog and shows a toast. postData and doInBackground report failure
 * by setting error_msg to 404, which onPostExecute reads afterwards.
 */
package com.cn.nortalix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.post.HttpPostInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedBack extends MenuMapIn {
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it blocks the screen for the
	 * length of one PostTask run.
	 */
	public static ProgressDialog progressDialog = null;
	EditText sendpost_editText_content;
	ImageButton sendpost_keyboard_btn;
	TextView post_title;
	TextView sendpost_submit;
	private TextView bbs_back;
	String source;
	String url_t_id;
	String url_f_id;
	String url_title;
	String time_str;
	String t_id;
	String formhash;
	String return_url_str;
	String title_str;
	String t_id_str;
	String from_str;
	String author_str;
	/**
	 * Written on the UI thread by the submit listener and read later by postData on the worker
	 * thread, after the paragraph tags are stripped.
	 */
	String content;
	Button imgbutton; 
	/**
	 * Set to 404 when there is no network or the post fails. onPostExecute reads this value to
	 * pick the failure or success toast.
	 */
	private int error_msg = 1;// 1成功 404接口调用失败

	String imei;
	String imsi;
	String model;
	Drawable drawable = null;

	Context context;
	boolean IS_WIFI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.feedback);
		////////获取设备信息////////////////////////////////////////////////////
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Read once at creation; postData adds all three values to every request it builds.
		imei = tm.getDeviceId();// 设备的imei
		imsi = tm.getSubscriberId();// SIM卡的imsi
		model = Build.MODEL;// 设备型号

		//发布操作
		sendpost_submit = (TextView) this.findViewById(R.id.sendpost_submit);
		sendpost_keyboard_btn = (ImageButton) this
				.findViewById(R.id.sendpost_keyboard_btn);
		sendpost_keyboard_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		sendpost_editText_content = (EditText) this
				.findViewById(R.id.sendpost_editText_content);
		sendpost_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 提交反馈
				content = Html.toHtml(sendpost_editText_content.getText())
						.trim();
				// The check runs on the trimmed HTML, so text that is only whitespace is also
				// rejected.
				if ("".equals(content)) {
					Toast.makeText(FeedBack.this, "请输入点什么内容吧", Toast.LENGTH_LONG)
							.show();
				} else {
					new PostTask().execute();
				}
			}
		});
		// Toggles the soft keyboard as soon as the screen opens, the same toggle that
		// sendpost_keyboard_btn performs.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		//固定标题
		bbs_back = (TextView) this.findViewById(R.id.back_btn);
		bbs_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				bbs_back.setBackgroundResource(R.drawable.back_btnbg_press); // 点击时的背景色
				finish();
			}

		});
	}
   
	/**
	 * 提交反馈内容及设备信息
	 */
	private void postData() {

		// Removes the paragraph wrapper added by Html.toHtml, for example "<p>hi</p>\n" becomes
		// "hi"; the next line drops any "</p>" that had no newline after it.
		content = content.replaceAll("<p>|</p>\\n", "");
		content = content.replaceAll("</p>", "");
		
		// 创建一个集合对象来存放key/value的值
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("content",
				GlobalConst.urlEncodeGB(content)));
		params.add(new BasicNameValuePair("imei", imei));
		params.add(new BasicNameValuePair("imsi", imsi));
		params.add(new BasicNameValuePair("model", model));
		
		 try {		
			// Only a reply equal to "404" marks failure; any other reply leaves error_msg at its
			// starting value of 1, so it counts as success.
			if ("404".equals(HttpPostInfo.post("http://www.portal.example/m.php?m=feedback/feedback&get_string_hash=YOUR_HASH",
					params))) {
				error_msg = 404;
			}
				} catch (Exception e) {
					 error_msg = 404;
				}
	}
	
	class PostTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// postData runs only when CheckNetwork returns true.
			// 设备是否联网的判断
			if (CheckNetwork()) {
				postData();
			} else {
				error_msg = 404;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread; the screen closes whether the post failed or succeeded.
			progressDialog.dismiss();
			if(error_msg == 404){
				Toast.makeText(FeedBack.this, "发布失败，请稍后请求", Toast.LENGTH_LONG)
				.show();	
			}else{
				Toast.makeText(FeedBack.this, "发布成功！", Toast.LENGTH_LONG)
							.show();	
			}
			
			finish();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(FeedBack.this, "",
					"正在提交，请稍后...", true);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back with no repeat closes the screen. The menu key and repeated Back events are consumed
       // without reaching super. Any other key is passed to super.
       boolean ret = true;
       if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
		} else if (keyCode != KeyEvent.KEYCODE_MENU) {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
