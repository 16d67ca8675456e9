/*
 * Shows one private-message conversation in a WebView and lets the user reply. init reads the
 * partner id and daterange from the intent. ReqMsgDetailAT then fetches the conversation, and
 * setMsgdetail turns it into an HTML table of message bubbles, keeping pmid and any link lists for
 * later. Tapping a bubble that has links calls back into AndroidJs through the "android" bridge,
 * which lists the links in a dialog. sendMsgAT posts a reply using that pmid, then reloads the
 * whole conversation.
 */
package ui.user.xzt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.comm.MenuMapMain;
import com.cn.nortalix.comm.MyAsyncTask;

import common.user.xzt.CommonUser;
import common.user.xzt.ConfigUserXzt;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMsgContent extends MenuMapMain implements View.OnClickListener {
	WebView msgContent;
	EditText msgReply;
	private String touid;
	private String daterange;
	private TextView bbs_login;
	private TextView bbs_back;
	/**
	 * Styles the bubbles: a tdRight row gets a right-aligned green span and a tdLeft row a
	 * left-aligned grey one. Spans are capped at 240px wide and wrap long words.
	 */
	private String htmlHeadCode = "<!DOCTYPE html><html><head><meta charset='utf-8'/><style type='text/css'>table{width:100%;}td{width:100%;}span{padding:10px;display:inline-block;max-width:240px;word-wrap: break-word; word-break: normal;text-align:left;}.tdRight{text-align:right;}.tdRight span{background:#BACE52;}.tdLeft{text-align:left;}.tdLeft span{background:#D4D4D4;}</style></head>";
	/**
	 * Appended after the table. The script sets onclick to return false on every anchor, so links
	 * inside messages do not navigate the WebView.
	 */
	private String htmlFootCode = "<script type='text/javascript'>"
			+ "var aArr = document.getElementsByTagName('a');"
			+ "for(var i=0;i<aArr.length;i++)"
			+ "{aArr[i].setAttribute('onclick','return false;');}"
			+ "</script></html>";
	private String pmid;
	/**
	 * Maps keys of the form "item"+index to that message's redirct array. Entries are overwritten
	 * by index on each reload but never removed.
	 */
	private HashMap<String, JSONArray> redirctMap = new HashMap<String, JSONArray>();

	class URLOnClickListener implements AdapterView.OnItemClickListener {

		Dialog dialog;

		URLOnClickListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads title, pid and tid back from the row views that SimpleAdapter filled in
			// showRedirctList, so those ids must stay in listview_msg_url.
			TextView msgTitle = (TextView) view.findViewById(R.id.msg_title);
			TextView msgPid = (TextView) view.findViewById(R.id.msg_pid);
			TextView msgTid = (TextView) view.findViewById(R.id.msg_tid);
			CommonUser.gotoThread(MyMsgContent.this, msgTid.getText()
					.toString(), "0", msgTitle.getText().toString(), msgPid
					.getText().toString());
			dialog.cancel();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_content);
		init();
		msgContent = (WebView) findViewById(R.id.msg_content);
		// JavaScript must be on for both the footer script and the bubble onclick handlers that
		// call window.android.
		msgContent.getSettings().setJavaScriptEnabled(true);
		msgContent.setHorizontalScrollBarEnabled(false);
		msgContent.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		msgContent.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// The bridge is registered before any page is loaded; the HTML only arrives later in
		// ReqMsgDetailAT.onPostExecute.
		msgContent.addJavascriptInterface(new AndroidJs(), "android");
		// init() must run first, because the request URL is built from the touid and daterange it
		// sets.
		new ReqMsgDetailAT(MyMsgContent.this).execute();
		Button sendMsgBtn = (Button) findViewById(R.id.sendmsg_btn);
		sendMsgBtn.setOnClickListener(this);

	}

	private void init() {
		setBackLogin("我的消息", this);
		Intent i = getIntent();
		touid = i.getStringExtra("msgfromid");
		daterange = i.getStringExtra("msgfrom");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendmsg_btn:
			sendMsg();
			break;
		}
	}

	private String setMsgdetail(String result) {
		String html = "is error!";
		try {
			// html is replaced before parsing, so a later JSON failure returns the head plus
			// whatever rows were already built, without the footer. It never returns "is error!".
			html = htmlHeadCode + "<body>" + "<table>";
			JSONObject jo = new JSONObject(result);
			// pmid must be stored here before any reply, because sendMsgAT puts it into the send
			// URL.
			pmid = jo.getString("pmid");
			JSONArray contentArray = jo.getJSONArray("lists");
			JSONObject item = null;
			String onclick = "";
			// The loop runs from the last array element down to index 0, so the last element is
			// rendered first. For example, with three items the row order is 2, 1, 0.
			for (int i = contentArray.length() - 1; i >= 0; i--) {
				item = contentArray.getJSONObject(i);
				if (!item.isNull("redirct")) {
					// If index 1 has a redirct array, it is stored under "item1" and that bubble
					// gets onclick showRedirctList("item1").
					this.redirctMap.put("item" + i,
							item.getJSONArray("redirct"));
					onclick = "onclick='window.android.showRedirctList(\"item"
							+ i + "\")'";
				} else {
					onclick = "";
				}
				// A message whose msgfromid equals USER_ID gets tdLeft and any other gets tdRight.
				// fromHtml strips the message markup to plain text and htmlEncode escapes it, so
				// tags show as text.
				html += "<tr><td class='"
						+ (item.getString("msgfromid").equals(USER_ID) ? "tdLeft"
								: "tdRight")
						+ "'><span "
						+ onclick
						+ ">"
						+ TextUtils.htmlEncode(Html.fromHtml(item.getString("message")).toString())
						+ "</span></td><tr>";
			}
			html += "</table></body>" + this.htmlFootCode;
		} catch (Exception e) {
			CommonUser.showMsg(this, ConfigUserXzt.MSG_NET_ERROR);
		}

		return html;
	}

	class AndroidJs {
		@JavascriptInterface
		public void showRedirctList(final String itemKey) throws JSONException {
			// After re-posting itself to the UI thread, the method also reads redirctMap only on
			// the UI thread, the same thread where setMsgdetail fills it.
			if (Thread.currentThread() != getMainLooper().getThread()) {
				// 页面脚本在后台线程调用，对话框要在界面线程建立
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							showRedirctList(itemKey);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				return;
			}
			Dialog dialog = new Dialog(MyMsgContent.this, R.style.Dialog);
			ListView lv = new ListView(MyMsgContent.this);
			// itemKey must be one that setMsgdetail stored; an unknown key gives null and a
			// NullPointerException at redirct.length().
			JSONArray redirct = redirctMap.get(itemKey);
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> item;
			JSONObject jo;
			for (int j = 0; j < redirct.length(); j++) {
				item = new HashMap<String, Object>();
				jo = (JSONObject) redirct.get(j);
				item.put("title", jo.get("title"));
				item.put("type", jo.get("type"));
				// A missing or null pid becomes the string "null", which is passed on to
				// gotoThread. title, type and tid are required, and jo.get throws JSONException
				// without them.
				item.put("pid", jo.isNull("pid") ? "null" : jo.get("pid"));
				item.put("tid", jo.get("tid"));
				data.add(item);
			}
			SimpleAdapter adapter = new SimpleAdapter(MyMsgContent.this, data,
					R.layout.listview_msg_url, new String[] { "title", "type",
							"pid", "tid" }, new int[] { R.id.msg_title,
							R.id.msg_type, R.id.msg_pid, R.id.msg_tid });
			lv.setOnItemClickListener(new URLOnClickListener(dialog));
			lv.setAdapter(adapter);
			dialog.setContentView(lv);
			dialog.show();
		}
	}

	private void sendMsg() {
		msgReply = (EditText) findViewById(R.id.msg_reply);
		String msgText = msgReply.getText().toString();
		// Only a completely empty box is rejected; whitespace-only text is sent.
		if (msgText.equals("")) {
			CommonUser.showMsg(MyMsgContent.this, ConfigUserXzt.MSG_NoText);
		} else {
			// msgReply is assigned just above, and sendMsgAT.onPostExecute relies on this to clear
			// the box.
			new sendMsgAT(MyMsgContent.this).execute(msgText);
		}
	}

	// 读取我的消息数据
	private class ReqMsgDetailAT extends MyAsyncTask {

		protected ReqMsgDetailAT(Activity c) {
			super(c);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			// On failure the empty string reaches setMsgdetail, where the JSON parse throws and
			// MSG_NET_ERROR is shown.
			String result = "";
			try {
				result = CommonUser.sendGetRequest("http://www.forum.example/"
						+ "m.php?m=center/msgdetail&touid=" + touid
						+ "&daterange=" + daterange + "&auth=" + AUTH_STR
						+ "&uid=" + USER_ID, null, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			msgContent.loadDataWithBaseURL(null, setMsgdetail(result),
					"text/html", "utf-8", null);
		}
	}

	private class sendMsgAT extends MyAsyncTask {

		protected sendMsgAT(Activity c) {
			super(c);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {
			// The raw text is encoded by GlobalConst.urlEncodeGB before going into the query
			// string. The form hash is fetched here, on the worker thread, with AUTH_STR.
			String msg = GlobalConst.urlEncodeGB(params[0]);
			String formhash = CommonUser.getFormHash(AUTH_STR);
			// If the request throws, this placeholder is returned. It cannot parse as JSON, so
			// onPostExecute treats it as error code "1".
			String result = "is error";
			try {
				result = CommonUser.sendGetRequest("http://www.forum.example/"
						+ "m.php?m=center/sendmsg&formhash=" + formhash
						+ "&pmid=" + pmid + "&touid=" + touid + "&daterange="
						+ daterange + "&message=" + msg + "&auth=" + AUTH_STR
						+ "&uid=" + USER_ID, null, "utf-8");
				// The one-second sleep runs after the request and before the task finishes, so the
				// reload in onPostExecute starts at least a second later. An interrupt is caught
				// with the other exceptions.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			String errorCode;
			try {
				errorCode = new JSONObject(result).getString("error");
			} catch (JSONException e) {
				errorCode = "1";
				e.printStackTrace();
			}
			CommonUser.showMsg(MyMsgContent.this,
					errorCode.equals("0") ? "回复成功"
							: ConfigUserXzt.MSG_NET_ERROR);
			if (errorCode.equals("0")) {
				msgReply.setText("");
			}
			msgContent.scrollTo(0, 0);
			// The conversation is reloaded whether or not the send succeeded, rebuilding the page
			// and redirctMap from the server's current list.
			new ReqMsgDetailAT(MyMsgContent.this).execute();
		}
	}
}
