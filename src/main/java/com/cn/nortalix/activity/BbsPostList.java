/*
 * Shows one board's thread list, page by page, plus a keyword search over that board. Data comes
 * as JSON fetched on AsyncTasks and is drawn on the UI thread. Background work leaves the raw
 * response in the shared field data; updateUI or updateResultUI then parses it, stores cpages and
 * apages, and rewires the tab, refresh, jump and pager buttons through buttonOnClick or
 * resultOnclick. Tasks take no parameters: url_str and url_page, or url_bbs_search_new and
 * surl_page, must be set before a task is executed. error_msg is the shared failure flag that each
 * task checks after parsing.
 */
package com.cn.nortalix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.nortalix.R;
import com.cn.nortalix.comm.GlobalConst;
import com.cn.nortalix.comm.MenuMapIn;
import com.cn.nortalix.comm.MyAsyncTask;
import com.cn.nortalix.data.BbsPostListData;
import com.cn.nortalix.ui.module.BbsPostListAdapter;
import com.cn.nortalix.ui.module.BbsPostSearchAdapter;

import common.user.xzt.CommonUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on inherited members it does not declare: USER_NAME_STR, USER_ID, AUTH_STR, btnRef, pop,
 * CheckNetwork, getJson and isNumeric.
 */
public class BbsPostList extends MenuMapIn {

	/**
	 * Shared by the top, newest and search-result tasks: created in their onPreExecute and
	 * dismissed in their onPostExecute.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Raw response text. The background fetches write it and the UI-thread parsers read it, so
	 * only the most recent fetch is ever parsed.
	 */
	private String data = "";
	/**
	 * Set to 1 when a request starts and to 404 when a parse fails; the list tasks show a failure
	 * toast when it is 404 after updating.
	 */
	private int error_msg = 1;

	/**
	 * Page the next list task will request; pager, jump and tab listeners set it before they
	 * execute a task.
	 */
	int url_page;
	/**
	 * Page for search requests; it is folded into url_bbs_search_new before each search task runs.
	 */
	int surl_page;
	/**
	 * Current page and total page count from the last response that parsed; they decide the pager
	 * button states and the range the jump dialog accepts.
	 */
	private int cpages;
	private int apages;
	String url_title;
	private TextView bbs_back;
	private TextView bbs_login;
	TextView titlecenter_btn;
	RelativeLayout layout_bbspostlist;
	RelativeLayout layout_search;
	TextView posts_ref_btn;
	TextView posts_more_btn;
	TextView posts_page_btn;
	TextView posts_jump_btn;
	EditText jump_page;
	InputMethodManager manager;
	TextView posts_butpgup_btn;
	TextView posts_butpgdown_btn;
	Button bbspost_all;
	Button bbspost_top;
	Button bbspost_dig;
	Button bbspost_search;
	String url_f_id;
	String url_t_id;
	/**
	 * Last page fetched in each tab. getData records it by matching url_str, and the tab listeners
	 * copy it back into url_page. For example, fetching page 3 with type=top sets bbspost_top_his
	 * to 3, and tapping the top tab later asks for page 3 again.
	 */
	int bbspost_all_his = 1;
	int bbspost_top_his = 1;
	int bbspost_dig_his = 1;
	/**
	 * Becomes 1 once a search result has parsed; from then on, tapping the search tab also re-runs
	 * the last search.
	 */
	int bbs_is_search = 0;
	BbsPostTask task;
	String url_str;
	private String search_string;
	/**
	 * Each flag is 0 until its tab's first fetch and 1 afterwards. It is passed as the second
	 * argument of getJson. For the top and newest tabs it also decides whether a progress dialog
	 * is shown.
	 */
	private int is_all = 0;
	private int is_top = 0;
	private int is_dig = 0;
	private int is_search = 0;
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateUI();
		}

	};
	/**
	 * Full search URL: the board id, the GB-encoded keyword and a page, rebuilt before each
	 * BbsSearchResultTask.
	 */
	String url_bbs_search_new;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The board id and title come from the launching intent; url_str starts as the all-posts
		// query with no type parameter.
		Intent intent = getIntent();
		url_f_id = intent.getStringExtra("f_id");
		url_title = intent.getStringExtra("title");
		url_page = 1;
		surl_page = 1;
		url_str = "&f_id=" + url_f_id;
		setContentView(R.layout.bbspostlist);

		LinearLayout ll = (LinearLayout) findViewById(R.id.linearLayout_post_top);
		// A board id of the literal text "null" hides the tab bar; getData then loads from the
		// intent's "url" extra instead of the board query.
		if (url_f_id.equals("null")) {
			ll.setVisibility(View.GONE);
		}

		posts_butpgup_btn = (TextView) findViewById(R.id.posts_butpgup_btn);
		posts_butpgdown_btn = (TextView) findViewById(R.id.posts_butpgdown_btn);

		titlecenter_btn = (TextView) findViewById(R.id.titlecenter_btn);
		titlecenter_btn.setText(url_title);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;

		bbspost_all = (Button) findViewById(R.id.bbspost_all);
		bbspost_top = (Button) findViewById(R.id.bbspost_top);
		bbspost_dig = (Button) findViewById(R.id.bbspost_dig);
		bbspost_search = (Button) findViewById(R.id.bbspost_search);
		Button bbspost_add = (Button) findViewById(R.id.bbspost_add);

		// Each of the five tab buttons gets a fifth of the screen width, e.g. 1080 px wide gives
		// 216 px each (integer division drops any remainder).
		bbspost_all.setWidth(width / 5);
		bbspost_top.setWidth(width / 5);
		bbspost_dig.setWidth(width / 5);
		bbspost_search.setWidth(width / 5);
		bbspost_add.setWidth(width / 5);

		layout_bbspostlist = (RelativeLayout) findViewById(R.id.layout_bbspostlist);
		layout_bbspostlist.setVisibility(RelativeLayout.VISIBLE);
		layout_search = (RelativeLayout) findViewById(R.id.layout_search);
		layout_search.setVisibility(RelativeLayout.GONE);

		// First load uses page 1 and the all-posts query. No tab or pager listener exists until
		// this response parses, because updateUI is what calls buttonOnClick.
		new BbsPostNewTask(this).execute();

		bbs_back = (TextView) findViewById(R.id.back_btn);
		bbs_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				bbs_back.setBackgroundResource(R.drawable.back_btnbg_press);
				finish();
			}
		});
		bbs_login = (TextView) findViewById(R.id.titleright_btn);
		// The login state is checked once here. With no user name the title button opens
		// UserManager for a result; otherwise it shows the name and gets a blank background.
		if (USER_NAME_STR.equals("")) {
			bbs_login.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					bbs_login.setBackgroundResource(R.drawable.title_btnbg);
					Intent intent = new Intent();
					intent.setClass(BbsPostList.this, UserManager.class);
					startActivityForResult(intent, 0);
				}
			});
		} else {
			bbs_login.setText(USER_NAME_STR);
			bbs_login.setBackgroundResource(R.drawable.blank);
		}
		bbspost_add.setEnabled(true);
		// Unlike the title button, this listener reads USER_NAME_STR at click time. It sends a
		// logged-out user to UserManager and a logged-in one to BbsPostAdd with the board id.
		bbspost_add.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (USER_NAME_STR.equals("")) {
					Intent intent = new Intent();
					intent.setClass(BbsPostList.this, UserManager.class);
					startActivityForResult(intent, 0);
				} else {
					Intent mainIntent = new Intent(BbsPostList.this,
							BbsPostAdd.class);
					mainIntent.putExtra("f_id", url_f_id);
					startActivity(mainIntent);
				}

			}
		});
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	/**
	 * Runs on a background thread and fetches synchronously into data. For example, url_str
	 * "&f_id=7&type=top" with cpage 2 gives the query "&f_id=7&type=top&page=2". istrue is passed
	 * to getJson unchanged.
	 */
	private void getData(final int cpage, int istrue) {
		String urlstr = url_str + "&page=" + cpage;
		error_msg = 1;
		// Without a network, data is left holding the previous response and error_msg stays 1, so
		// the following updateUI parses the old text again.
		if (CheckNetwork()) {
			// The boardless case ignores url_str: it appends the auth string, user id and page to
			// the intent's "url" extra.
			if (url_f_id == null || url_f_id.equals("null")) {
				String url = getIntent().getStringExtra("url");
				data = CommonUser.GetRequest(url + AUTH_STR + "&uid="
						+ USER_ID + "&page=" + cpage);
			} else {
				data = getJson("http://www.forum-site.example/m.php?m=forum/thread&get_string_hash=HASH_PLACEHOLDER"
						+ urlstr, istrue);
			}
			// The tab is found by substring. "type=newest" maps to the dig history, "type=top" to
			// the top history, and anything else to the all history.
			if (urlstr.contains("type=newest")) {
				bbspost_dig_his = cpage;
			} else if (urlstr.contains("type=top")) {
				bbspost_top_his = cpage;
			} else {
				bbspost_all_his = cpage;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) finishes the activity; any other key goes to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateUI() {
		try {
			// Everything is skipped while error_msg is 404; each request resets it when it starts. A
			// missing key or bad JSON lands in the catch, which sets it, and leaves the old list and
			// pager as they were.
			if (error_msg != 404) {
				layout_bbspostlist.setVisibility(RelativeLayout.VISIBLE);
				layout_search.setVisibility(RelativeLayout.GONE);

				// The response needs integer keys apages and cpages and an array lists. Any of
				// them missing throws, which skips the rest of the update.
				JSONObject jsonObject = new JSONObject(data);
				apages = jsonObject.getInt("apages");
				cpages = jsonObject.getInt("cpages");

				// The page label reads current/total, e.g. 2 and 5 give "2/5" plus a trailing unit
				// character.
				String pages = cpages + "/" + apages + "页";
				// A one-page result greys out and disables the next button here; buttonOnClick
				// applies the same states again right after.
				if (apages == 1) {
					posts_butpgdown_btn.setTextColor(getResources().getColor(
							R.color.page_gray));
					posts_butpgdown_btn.setEnabled(false);
				} else {
					posts_butpgdown_btn.setEnabled(true);
				}
				posts_page_btn = (TextView) findViewById(R.id.posts_page_btn);
				posts_page_btn.setText(pages);
				// Every item must carry all eight keys with the right types. One bad item throws
				// before setAdapter, so a partial list is never shown and the old one stays.
				List<BbsPostListData> bbspostlist = new ArrayList<BbsPostListData>();
				JSONArray contentArray = jsonObject.getJSONArray("lists");
				for (int i = 0; i < contentArray.length(); i++) {
					JSONObject item = contentArray.getJSONObject(i);
					int t_id = item.getInt("t_id");
					int f_id = item.getInt("f_id");
					String title = item.getString("title");
					String author = item.getString("author");
					String time = item.getString("time");
					int back = item.getInt("back");
					int browse = item.getInt("browse");
					int ispic = item.getInt("ispic");
					bbspostlist.add(new BbsPostListData(t_id, f_id, title,
							author, time, back, browse, ispic));
				}
				// A new adapter replaces the whole list on each successful parse.
				ListView listv = (ListView) findViewById(R.id.listview_postlist);
				ListAdapter adapter = new BbsPostListAdapter(this, bbspostlist);
				listv.setAdapter(adapter);
				// Listeners are reattached after each parse, so the enabled state of the pager
				// buttons matches the page just shown; the click handlers read cpages when
				// clicked.
				buttonOnClick();
			}
		} catch (Exception e) {
			System.out.println("Exception");
			error_msg = 404;
		}
	}

	/**
	 * Wires list-mode behaviour for the popup refresh item, the four tabs, refresh, jump and the
	 * pager. It is called only from updateUI after a list response parses.
	 */
	public void buttonOnClick() {
		// The popup item closes the popup and reloads url_page with the current url_str.
		btnRef.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
				task = new BbsPostTask(BbsPostList.this);
				task.execute();
			}
		});
		// Disabling the chosen tab marks it as selected and stops it being re-tapped; the other
		// tabs are re-enabled. The all tab restores its remembered page and uses BbsPostNewTask.
		bbspost_all.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbspost_all.setEnabled(false);
				bbspost_top.setEnabled(true);
				bbspost_dig.setEnabled(true);
				bbspost_search.setEnabled(true);
				bbspost_all.setBackgroundResource(R.drawable.topbar_btnbg_select_five);
				bbspost_top.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_dig.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_search
						.setBackgroundResource(R.drawable.topbar_bg_normal);
				url_str = "&f_id=" + url_f_id;
				url_page = bbspost_all_his;
				new BbsPostNewTask(BbsPostList.this).execute();
			}
		});
		// The top and newest tabs use their own tasks. Those tasks show a progress dialog only on
		// their first fetch.
		bbspost_top.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbspost_all.setEnabled(true);
				bbspost_top.setEnabled(false);
				bbspost_dig.setEnabled(true);
				bbspost_search.setEnabled(true);
				bbspost_all.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_top
						.setBackgroundResource(R.drawable.topbar_btnbg_select_five);
				bbspost_dig.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_search
						.setBackgroundResource(R.drawable.topbar_bg_normal);
				url_str = "&f_id=" + url_f_id + "&type=top";
				url_page = bbspost_top_his;
				new BbsPostTopTask().execute();
			}
		});
		bbspost_dig.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbspost_all.setEnabled(true);
				bbspost_top.setEnabled(true);
				bbspost_dig.setEnabled(false);
				bbspost_search.setEnabled(true);
				bbspost_all.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_top.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_dig
						.setBackgroundResource(R.drawable.topbar_btnbg_select_five);
				bbspost_search
						.setBackgroundResource(R.drawable.topbar_bg_normal);
				url_str = "&f_id=" + url_f_id + "&type=newest";
				url_page = bbspost_dig_his;
				new BbsPostRebackTask().execute();
			}
		});
		// BbsPostSearchTask only swaps to the search layout and wires its button. If a search
		// already produced results, the last url_bbs_search_new is also fetched again, with
		// is_search set to 1 from then on.
		bbspost_search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbspost_all.setEnabled(true);
				bbspost_top.setEnabled(true);
				bbspost_dig.setEnabled(true);
				bbspost_search.setEnabled(false);
				bbspost_all.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_top.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_dig.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_search
						.setBackgroundResource(R.drawable.topbar_btnbg_select_five);
				new BbsPostSearchTask().execute();

				if (bbs_is_search == 1) {
					is_search = 1;
					new BbsSearchResultClickTask().execute();
				}
			}
		});

		posts_ref_btn = (TextView) findViewById(R.id.posts_ref_btn);
		posts_ref_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				task = new BbsPostTask(BbsPostList.this);
				task.execute();
			}
		});
		// The jump dialog accepts whole numbers from 1 to apages. With apages 5, "3" loads page 3,
		// "9" shows a range toast, and an empty or non-numeric entry shows a toast.
		posts_jump_btn = (TextView) findViewById(R.id.posts_jump_btn);
		posts_jump_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final View dialogView = LayoutInflater.from(BbsPostList.this)
						.inflate(R.layout.jump_page, null);// 获取布局文件

				AlertDialog dlg = new AlertDialog.Builder(BbsPostList.this)
						.setTitle("请输入页码").setView(dialogView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								jump_page = (EditText) dialogView
										.findViewById(R.id.jump_page);
								String page_value = jump_page.getText()
										.toString().trim();
								if (page_value.equals("")) {
									Toast.makeText(BbsPostList.this, "请输入数字页码！",
											Toast.LENGTH_LONG).show();
								} else if (isNumeric(page_value)) {
									int c_page = Integer.parseInt(page_value);
									if (c_page >= 1 && c_page <= apages) {
										url_page = c_page;
										task = new BbsPostTask(BbsPostList.this);
										task.execute();
									} else {
										Toast.makeText(BbsPostList.this,
												"请输入1-" + apages + "的数字页码！",
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(BbsPostList.this,
											"请输入数字页码！", Toast.LENGTH_LONG).show();
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
				dlg.show();
			}
		});
		// The pager state comes from cpages and apages. Page 1 disables previous, middle pages
		// enable both, and the last page disables next. When cpages and apages are both 1, this
		// first branch handles it and turns next off too.
		if (cpages == 1) {
			posts_butpgup_btn.setEnabled(false);
			posts_butpgdown_btn.setEnabled(true);
			posts_butpgup_btn.setTextColor(getResources().getColor(
					R.color.text_gray));
			if (apages == 1) {
				posts_butpgdown_btn.setEnabled(false);
				posts_butpgdown_btn.setTextColor(getResources().getColor(
						R.color.text_gray));
			} else {
				posts_butpgdown_btn.setEnabled(true);
				posts_butpgdown_btn.setTextColor(getResources().getColor(
						R.color.white));
			}
			// Next requests cpages + 1, reading the field at click time.
			posts_butpgdown_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					url_page = cpages + 1;
					task = new BbsPostTask(BbsPostList.this);
					task.execute();
				}
			});
		} else if (cpages > 1 && cpages < apages) {
			// Strictly between the first and last page, both directions are live and simply step
			// cpages by one.
			posts_butpgup_btn.setEnabled(true);
			posts_butpgdown_btn.setEnabled(true);
			posts_butpgup_btn.setTextColor(getResources().getColor(
					R.color.white));
			posts_butpgdown_btn.setTextColor(getResources().getColor(
					R.color.white));
			posts_butpgup_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					url_page = cpages - 1;
					task = new BbsPostTask(BbsPostList.this);
					task.execute();
				}
			});
			posts_butpgdown_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					url_page = cpages + 1;
					task = new BbsPostTask(BbsPostList.this);
					task.execute();
				}
			});
		} else if (cpages == apages) {
			posts_butpgdown_btn.setEnabled(false);
			posts_butpgup_btn.setEnabled(true);
			posts_butpgup_btn.setTextColor(getResources().getColor(
					R.color.white));
			posts_butpgdown_btn.setTextColor(getResources().getColor(
					R.color.page_gray));
			posts_butpgup_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// On the last page, apages - 1 equals cpages - 1; e.g. 4 of 4 goes back to
					// page 3.
					url_page = apages - 1;
					task = new BbsPostTask(BbsPostList.this);
					task.execute();
				}
			});
		}
	}

	/**
	 * Resets the failure flag and returns null without fetching when there is no network; the
	 * callers assign the result to data.
	 */
	private String getDataSearch() {
		String result = null;
		error_msg = 1;
		if (CheckNetwork()) {
			// is_search is 0 for searches started by the search button, jump or pager until the
			// search tab first re-runs a search, and it stays 1 after that.
			result = getJson(url_bbs_search_new, is_search);
		}
		return result;
	}

	/**
	 * Parses a search response into the search list. Besides the list keys it needs an integer
	 * "all", the total number of hits.
	 */
	private void updateResultUI() {
		try {
			if (error_msg != 404) {
				JSONObject jsonObject = new JSONObject(data);
				apages = jsonObject.getInt("apages");
				cpages = jsonObject.getInt("cpages");
				int all_result = jsonObject.getInt("all");
				String pages = cpages + "/" + apages + "页";
				// surl_page follows the page the server reports.
				surl_page = cpages;
				// The header shows the total hit count from "all".
				TextView post_title = (TextView) findViewById(R.id.post_title);
				post_title.setText("获得共" + all_result + "条结果");
				posts_page_btn = (TextView) findViewById(R.id.posts_page_btn);
				posts_page_btn.setText(pages);

				// Search-mode listeners replace the list-mode ones before the items are read, so a
				// failure inside the item loop still leaves the search listeners attached.
				resultOnclick();
				List<BbsPostListData> bbspostlist = new ArrayList<BbsPostListData>();
				JSONArray contentArray = jsonObject.getJSONArray("lists");
				for (int i = 0; i < contentArray.length(); i++) {
					JSONObject item = contentArray.getJSONObject(i);
					int t_id = item.getInt("t_id");
					int f_id = item.getInt("f_id");
					String title = item.getString("title");
					String author = item.getString("author");
					String time = item.getString("time");
					int back = item.getInt("back");
					int browse = item.getInt("browse");
					int ispic = item.getInt("ispic");
					bbspostlist.add(new BbsPostListData(t_id, f_id, title,
							author, time, back, browse, ispic));
				}
				ListView listv = (ListView) findViewById(R.id.listview_searchposts);
				ListAdapter adapter = new BbsPostSearchAdapter(this,
						bbspostlist, search_string);
				listv.setAdapter(adapter);
				// Lets the search tab re-run this search later; the flag is never cleared in this
				// class.
				bbs_is_search = 1;
			}
		} catch (Exception e) {
			System.out.println("Exception");
			// error_msg stays 404 until the next request starts.
			error_msg = 404;
		}
	}

	/**
	 * Same layout as buttonOnClick, but refresh, jump and the pager re-query the search URL. The
	 * search tab here only reopens the search box without re-running the search.
	 */
	private void resultOnclick() {
		// In search mode the popup refresh item only closes the popup.
		btnRef.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// The tabs leave search mode by running a list task, whose updateUI switches the layouts
		// back to the thread list.
		bbspost_all.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbspost_all.setEnabled(false);
				bbspost_top.setEnabled(true);
				bbspost_dig.setEnabled(true);
				bbspost_search.setEnabled(true);
				bbspost_all.setBackgroundResource(R.drawable.topbar_btnbg_select_five);
				bbspost_top.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_dig.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_search
						.setBackgroundResource(R.drawable.topbar_bg_normal);
				url_str = "&f_id=" + url_f_id;
				url_page = bbspost_all_his;
				new BbsPostNewTask(BbsPostList.this).execute();
			}
		});
		bbspost_top.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbspost_all.setEnabled(true);
				bbspost_top.setEnabled(false);
				bbspost_dig.setEnabled(true);
				bbspost_search.setEnabled(true);
				bbspost_all.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_top
						.setBackgroundResource(R.drawable.topbar_btnbg_select_five);
				bbspost_dig.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_search
						.setBackgroundResource(R.drawable.topbar_bg_normal);
				url_str = "&f_id=" + url_f_id + "&type=top";
				url_page = bbspost_top_his;
				new BbsPostTopTask().execute();
			}
		});
		bbspost_dig.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbspost_all.setEnabled(true);
				bbspost_top.setEnabled(true);
				bbspost_dig.setEnabled(false);
				bbspost_search.setEnabled(true);
				bbspost_all.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_top.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_dig
						.setBackgroundResource(R.drawable.topbar_btnbg_select_five);
				bbspost_search
						.setBackgroundResource(R.drawable.topbar_bg_normal);
				url_str = "&f_id=" + url_f_id + "&type=newest";
				url_page = bbspost_dig_his;
				new BbsPostRebackTask().execute();
			}
		});
		bbspost_search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bbspost_all.setEnabled(true);
				bbspost_top.setEnabled(true);
				bbspost_dig.setEnabled(true);
				bbspost_search.setEnabled(false);
				bbspost_all.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_top.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_dig.setBackgroundResource(R.drawable.topbar_bg_normal);
				bbspost_search
						.setBackgroundResource(R.drawable.topbar_btnbg_select_five);
				new BbsPostSearchTask().execute();
			}
		});

		posts_ref_btn = (TextView) findViewById(R.id.posts_ref_btn);
		// Refresh re-runs url_bbs_search_new unchanged, i.e. the page last built into it.
		posts_ref_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new BbsSearchResultTask().execute();
			}
		});
		posts_jump_btn = (TextView) findViewById(R.id.posts_jump_btn);
		posts_jump_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final View dialogView = LayoutInflater.from(BbsPostList.this)
						.inflate(R.layout.jump_page, null);// 获取布局文件

				AlertDialog dlg = new AlertDialog.Builder(BbsPostList.this)
						.setTitle("请输入页码").setView(dialogView)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								jump_page = (EditText) dialogView
										.findViewById(R.id.jump_page);
								String page_value = jump_page.getText()
										.toString().trim();
								if (page_value.equals("")) {
									Toast.makeText(BbsPostList.this, "请输入数字页码！",
											Toast.LENGTH_LONG).show();
								} else if (isNumeric(page_value)) {
									int c_page = Integer.parseInt(page_value);
									// Valid pages rebuild the search URL with the current keyword
									// and the chosen page; e.g. page 4 ends the URL with
									// "&page=4".
									if (c_page >= 1 && c_page <= apages) {
										surl_page = c_page;
										url_bbs_search_new = "http://www.forum-site.example/m.php?m=forum/search&get_string_hash=HASH_PLACEHOLDER"
												+ "&f_id="
												+ url_f_id
												+ "&title="
												+ GlobalConst
														.urlEncodeGB(search_string)
												+ "&page=" + surl_page;
										new BbsSearchResultTask().execute();
									} else {
										Toast.makeText(BbsPostList.this,
												"请输入1-" + apages + "的数字页码！",
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(BbsPostList.this,
											"请输入数字页码！", Toast.LENGTH_LONG).show();
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
				dlg.show();
			}
		});
		// Pager rules match list mode, but each click rebuilds the search URL. With cpages 2 of 4,
		// next builds "&page=3".
		if (cpages == 1) {
			posts_butpgup_btn.setEnabled(false);
			posts_butpgdown_btn.setEnabled(true);
			posts_butpgup_btn.setTextColor(getResources().getColor(
					R.color.text_gray));
			if (apages == 1) {
				posts_butpgdown_btn.setEnabled(false);
				posts_butpgdown_btn.setTextColor(getResources().getColor(
						R.color.text_gray));
			} else {
				posts_butpgdown_btn.setEnabled(true);
				posts_butpgdown_btn.setTextColor(getResources().getColor(
						R.color.white));
			}
			posts_butpgdown_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					surl_page = cpages + 1;
					url_bbs_search_new = "http://www.forum-site.example/m.php?m=forum/search&get_string_hash=HASH_PLACEHOLDER"
							+ "&f_id=" + url_f_id + "&title="
							+ GlobalConst.urlEncodeGB(search_string) + "&page="
							+ surl_page;
					new BbsSearchResultTask().execute();
				}
			});
		} else if (cpages > 1 && cpages < apages) {
			posts_butpgup_btn.setEnabled(true);
			posts_butpgdown_btn.setEnabled(true);
			posts_butpgup_btn.setTextColor(getResources().getColor(
					R.color.white));
			posts_butpgdown_btn.setTextColor(getResources().getColor(
					R.color.white));
			posts_butpgup_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					surl_page = cpages - 1;
					url_bbs_search_new = "http://www.forum-site.example/m.php?m=forum/search&get_string_hash=HASH_PLACEHOLDER"
							+ "&f_id=" + url_f_id + "&title="
							+ GlobalConst.urlEncodeGB(search_string) + "&page="
							+ surl_page;
					new BbsSearchResultTask().execute();
				}
			});
			posts_butpgdown_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					surl_page = cpages + 1;
					url_bbs_search_new = "http://www.forum-site.example/m.php?m=forum/search&get_string_hash=HASH_PLACEHOLDER"
							+ "&f_id=" + url_f_id + "&title="
							+ GlobalConst.urlEncodeGB(search_string) + "&page="
							+ surl_page;
					new BbsSearchResultTask().execute();
				}
			});
		} else if (cpages == apages) {
			posts_butpgdown_btn.setEnabled(false);
			posts_butpgup_btn.setEnabled(true);
			posts_butpgup_btn.setTextColor(getResources().getColor(
					R.color.white));
			posts_butpgdown_btn.setTextColor(getResources().getColor(
					R.color.page_gray));
			posts_butpgup_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					surl_page = apages - 1;
					url_bbs_search_new = "http://www.forum-site.example/m.php?m=forum/search&get_string_hash=HASH_PLACEHOLDER"
							+ "&f_id=" + url_f_id + "&title="
							+ GlobalConst.urlEncodeGB(search_string) + "&page="
							+ surl_page;
					new BbsSearchResultTask().execute();
				}
			});
		}
	}

	/**
	 * Loads the all-posts tab; the MyAsyncTask base is given the activity and its pre/post hooks
	 * are called first.
	 */
	class BbsPostNewTask extends MyAsyncTask {

		protected BbsPostNewTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// is_all is read as 0 for the very first fetch and is 1 for every later one.
			getData(url_page, is_all);
			is_all = 1;
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The parse runs first so that a failure it detects sets error_msg before the check
			// below.
			updateUI();
			if (error_msg == 404) {
				Toast.makeText(BbsPostList.this, "数据请求失败，请稍后再试！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * 获取置顶帖子列表异步任务类
	 */
	class BbsPostTopTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			updateUI();
			progressDialog.dismiss();
			if (error_msg == 404) {
				Toast.makeText(BbsPostList.this, "数据请求失败，请稍后再试！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// The top tab shows a progress dialog only on its first run; later runs skip it and
			// rely on the progressDialog field when dismissing.
			if (is_top == 0) {
				progressDialog = ProgressDialog.show(BbsPostList.this, "",
						"获取数据中...", true);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println("BbsPostTopTask");
			getData(url_page, is_top);
			is_top = 1;
			return null;
		}
	}

	/**
	 * Loads the newest-posts tab with the same pattern as BbsPostTopTask, keyed on is_dig.
	 */
	class BbsPostRebackTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			updateUI();
			progressDialog.dismiss();
			if (error_msg == 404) {
				Toast.makeText(BbsPostList.this, "数据请求失败，请稍后再试！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			if (is_dig == 0) {
				progressDialog = ProgressDialog.show(BbsPostList.this, "",
						"获取数据中...", true);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println("BbsPostRebackTask");
			getData(url_page, is_dig);
			is_dig = 1;
			return null;
		}
	}

	/**
	 * 获取帖子列表异步任务类
	 */
	class BbsPostTask extends MyAsyncTask {
		/**
		 * Reloads the current tab at url_page for refresh, jump and paging, always passing 0 as
		 * the getJson flag.
		 */
		protected BbsPostTask(Activity activity) {
			super(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			getData(url_page, 0);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			updateUI();
			if (error_msg == 404) {
				Toast.makeText(BbsPostList.this, "数据请求失败，请稍后再试！",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Does no background work; onPostExecute runs on the UI thread to show the search box and wire
	 * its button.
	 */
	class BbsPostSearchTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Hides the thread list and shows the search layout.
			layout_bbspostlist.setVisibility(RelativeLayout.GONE);
			layout_search.setVisibility(RelativeLayout.VISIBLE);
			Button post_btn = (Button) findViewById(R.id.post_btn);
			post_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					TextView search_edit = (TextView) findViewById(R.id.search_edit);
					// The keyword is kept in search_string so that the paging listeners and the
					// result adapter can reuse it; an empty keyword shows a toast instead.
					search_string = search_edit.getText().toString();
					if (search_string.equals("")) {
						Toast.makeText(BbsPostList.this,
								"请输入要搜索的关键字！", Toast.LENGTH_LONG).show();
					} else {
						// A new keyword starts from page 1.
						url_bbs_search_new = "http://www.forum-site.example/m.php?m=forum/search&get_string_hash=HASH_PLACEHOLDER"
								+ "&f_id=" + url_f_id + "&title="
								+ GlobalConst.urlEncodeGB(search_string)
								+ "&page=1";
						new BbsSearchResultTask().execute();
					}
				}
			});
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println("BbsPostRebackTask");
			return null;
		}
	}

	class BbsSearchResultTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(data);
			updateResultUI();
			progressDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// Unlike the top and newest tasks, every search shows a progress dialog.
			progressDialog = ProgressDialog
					.show(BbsPostList.this, "", "获取数据中...", true);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			System.out.println("BbsSearchResultTask");
			// Network is checked both here and inside getDataSearch; when offline, data is left
			// unchanged.
			if (CheckNetwork()) {
				data = getDataSearch();
			}
			return null;
		}
	}

	class BbsSearchResultClickTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Re-runs the last search for the search tab without a progress dialog, then parses it
			// as a normal search result.
			updateResultUI();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			// Fetches url_bbs_search_new, with is_search already set to 1 by the search tab.
			System.out.println("BbsSearchResultCilckTask");
			if (CheckNetwork()) {
				data = getDataSearch();
			}
			return null;
		}
	}
}
