/*
 * Screen for replying to a thread or a post. It reads the forum, thread and post ids and an
 * optional author name from the starting intent, and when a name is given the title becomes the
 * reply prefix plus that name. Submit posts the trimmed content with the inherited auth and uid
 * values. A successful reply sets the static isRefresh flag and closes the screen; a failure shows
 * a message and keeps the text.
 */
package com.cn.nortalix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.comm.MyAsyncTask;

import common.user.xzt.CommonUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 回复帖子
 */
public class BbsPostReback extends MenuMapIn {
	// 回复成功后 BbsPost 重新加载
	public static boolean isRefresh = false;

	EditText sendpost_editText_content;
	ImageButton sendpost_keyboard_btn;// 键盘
	TextView bbspost_rebacktj;// 提交按钮

	/**
	 * Ids from the f_id, t_id and p_id extras, forwarded unchanged as form fields of the same
	 * names.
	 */
	String url_f_id;
	String url_t_id;
	String url_p_id;
	String content;

	public static ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbspost_reback);

		Intent intent = getIntent();
		url_f_id = intent.getStringExtra("f_id");
		url_t_id = intent.getStringExtra("t_id");
		url_p_id = intent.getStringExtra("p_id");
		String author_name = intent.getStringExtra("author_name");
		// getStringExtra returns null when the extra is absent, and that case selects the generic
		// title.
		this.setBackLogin(author_name == null ? "回复帖子" : "回复" + author_name, this);

		sendpost_editText_content = (EditText) findViewById(R.id.sendpost_editText_content);
		sendpost_keyboard_btn = (ImageButton) findViewById(R.id.sendpost_keyboard_btn);
		bbspost_rebacktj = (TextView) findViewById(R.id.bbspost_rebacktj);

		sendpost_keyboard_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		bbspost_rebacktj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				content = sendpost_editText_content.getText().toString().trim();
				// The content is trimmed, so text made only of whitespace is rejected and no
				// request is made.
				if ("".equals(content)) {
					CommonUser.showMsg(BbsPostReback.this, "请输入点什么内容吧");
				} else {
					new PostTask(BbsPostReback.this).execute();
				}
			}
		});
	}

	class PostTask extends MyAsyncTask {

		PostTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(BbsPostReback.this, "", "正在提交，请稍后...", true);
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("f_id", url_f_id));
			pairs.add(new BasicNameValuePair("t_id", url_t_id));
			pairs.add(new BasicNameValuePair("p_id", url_p_id));
			// Content is GBK percent-encoded here and then form-encoded again as UTF-8 by
			// PostRequest.
			pairs.add(new BasicNameValuePair("content", GlobalConst.urlEncodeGB(content)));
			pairs.add(new BasicNameValuePair("auth", AUTH_STR));
			pairs.add(new BasicNameValuePair("uid", USER_ID));
			try {
				String result = EntityUtils.toString(CommonUser.PostRequest(
						"http://www.forum-host.example/m.php?m=forum/reply&get_string_hash=YOUR_STRING_HASH", pairs).getEntity());
				// Any exception, including a reply without an error key, returns "1", which counts
				// as failure.
				return new JSONObject(result).getString("error");
			} catch (Exception e) {
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String error) {
			super.onPostExecute(error);
			progressDialog.dismiss();
			if ("0".equals(error)) {
				// This class only ever sets the flag to true; nothing here clears it.
				isRefresh = true;
				CommonUser.showMsg(BbsPostReback.this, "回复成功！");
				finish();
			} else {
				CommonUser.showMsg(BbsPostReback.this, "回复失败，请稍后请求");
			}
		}
	}
}
