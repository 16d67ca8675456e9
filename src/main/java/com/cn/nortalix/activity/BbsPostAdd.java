/*
 * Screen for writing a new forum thread in the board named by the f_id extra. On creation it
 * starts InfoTask, which fetches the form hash and the emoticon list and fills the grid; tapping
 * an emoticon appends its code to the content. The submit button checks that the title and the
 * content are not empty. PostTask then sends them with the inherited auth and uid values and the
 * fetched formhash, and closes the screen when the server reports success.
 */
package com.cn.nortalix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.comm.MyAsyncTask;
import com.cn.nortalix.data.FaceData;
import com.cn.nortalix.ui.module.FaceAdapter;

import common.user.xzt.CommonUser;
import common.user.xzt.ConfigUserXzt;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发表新帖
 */
public class BbsPostAdd extends MenuMapIn {
	EditText sendpost_editText_title;
	EditText sendpost_editText_content;
	ImageButton sendpost_keyboard_btn;// 键盘
	TextView sendpost_submit;// 发布按钮
	GridView sendpost_gridView1;// 表情

	/**
	 * Board id from the starting intent's f_id extra, sent unchanged as the f_id form field.
	 */
	String url_f_id;
	/**
	 * Filled in by InfoTask, so a submit made before InfoTask returns sends this initial value.
	 */
	String formhash = "";
	String title;
	String content;
	/**
	 * Emoticons in server order; the grid adapter is built on this same list, so a grid position
	 * indexes it directly.
	 */
	List<FaceData> faceList = new ArrayList<FaceData>();

	/**
	 * Static, so it is shared by every instance; PostTask shows it before the request and
	 * dismisses it after.
	 */
	public static ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbspost_add);
		url_f_id = getIntent().getStringExtra("f_id");
		this.setBackLogin("发表新帖", this);

		sendpost_editText_title = (EditText) findViewById(R.id.sendpost_editText_title);
		sendpost_editText_content = (EditText) findViewById(R.id.sendpost_editText_content);
		sendpost_keyboard_btn = (ImageButton) findViewById(R.id.sendpost_keyboard_btn);
		sendpost_submit = (TextView) findViewById(R.id.sendpost_submit);
		sendpost_gridView1 = (GridView) findViewById(R.id.sendpost_gridView1);

		sendpost_keyboard_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard: it shows the keyboard when hidden and hides it when
				// shown.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		// 点击表情，把表情代码加到内容里
		sendpost_gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sendpost_editText_content.append(faceList.get(position).code);
			}
		});

		sendpost_submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				title = sendpost_editText_title.getText().toString().trim();
				content = sendpost_editText_content.getText().toString().trim();
				// Both values are trimmed first, so a title made only of spaces counts as empty
				// and no request is sent.
				if ("".equals(title) || "".equals(content)) {
					CommonUser.showMsg(BbsPostAdd.this, "标题和内容都不能为空");
				} else {
					new PostTask(BbsPostAdd.this).execute();
				}
			}
		});

		// Runs once per screen creation; the grid stays empty until it returns.
		new InfoTask(this).execute();
	}

	// 取 formhash 和表情
	class InfoTask extends MyAsyncTask {

		InfoTask(Activity activity) {
			super(activity);
		}

		@Override
		protected String doInBackground(String... params) {
			return getJson(url_postadd_infoget + "&auth=" + AUTH_STR + "&uid=" + USER_ID, 0);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Expects an object with a formhash string and a faces array of path/code objects;
				// a missing key or unparsable text goes to the catch, which shows the
				// network-error message.
				JSONObject jsonObject = new JSONObject(result);
				formhash = jsonObject.getString("formhash");
				JSONArray faces = jsonObject.getJSONArray("faces");
				for (int i = 0; i < faces.length(); i++) {
					JSONObject item = faces.getJSONObject(i);
					faceList.add(new FaceData(item.getString("path"), item.getString("code")));
				}
				// The adapter is set only after every face is added, so grid positions match
				// faceList.
				sendpost_gridView1.setAdapter(new FaceAdapter(BbsPostAdd.this, faceList));
			} catch (Exception e) {
				CommonUser.showMsg(BbsPostAdd.this, ConfigUserXzt.MSG_NET_ERROR);
			}
		}
	}

	// 提交新帖
	class PostTask extends MyAsyncTask {

		PostTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(BbsPostAdd.this, "", "正在提交，请稍后...", true);
		}

		@Override
		protected String doInBackground(String... params) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("f_id", url_f_id));
			// Title and content are GBK percent-encoded here, and the form entity encodes them
			// again as UTF-8: a space becomes %20, which the form layer sends as %2520, so the
			// server's form decoding yields %20.
			pairs.add(new BasicNameValuePair("title", GlobalConst.urlEncodeGB(title)));
			pairs.add(new BasicNameValuePair("content", GlobalConst.urlEncodeGB(content)));
			pairs.add(new BasicNameValuePair("auth", AUTH_STR));
			pairs.add(new BasicNameValuePair("uid", USER_ID));
			pairs.add(new BasicNameValuePair("formhash", formhash));
			try {
				// Any failure, whether network, an unreadable body or JSON without an error key,
				// ends in the catch and returns "1", which onPostExecute treats as a failure.
				String result = EntityUtils.toString(CommonUser.PostRequest(url_postadd_infopost, pairs).getEntity());
				return new JSONObject(result).getString("error");
			} catch (Exception e) {
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String error) {
			super.onPostExecute(error);
			progressDialog.dismiss();
			// Only the exact string "0" counts as success; the screen then closes, and on failure
			// it stays open with the text kept.
			if ("0".equals(error)) {
				CommonUser.showMsg(BbsPostAdd.this, "发布成功！");
				finish();
			} else {
				CommonUser.showMsg(BbsPostAdd.this, "发布失败，请稍后请求");
			}
		}
	}
}
