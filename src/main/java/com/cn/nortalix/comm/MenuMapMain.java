/*
 * Activity that gathers behaviour shared by the app's screens: a bottom popup navigation menu, an
 * options menu, a title bar with back and login buttons, and stored login and display settings.
 * onCreate lists the instance in a static activity list, loads the settings, then builds the popup
 * and wires its buttons. The exit flow later uses that list to finish every screen. Helpers check
 * the network, test digit-only strings and make plain GET requests.
 */
package com.cn.nortalix.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.nortalix.R;
import com.cn.nortalix.activity.About;
import com.cn.nortalix.activity.Home;
import com.cn.nortalix.activity.Preferences;
import com.cn.nortalix.activity.UserManager;

import common.user.xzt.CommonUser;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ui.user.xzt.UserCenter;

public class MenuMapMain extends Activity {

	/**
	 * Holds every live instance of this class or a subclass, shared across screens. onCreate adds
	 * each one once, onDestroy removes it, and exitApp finishes them all at once.
	 */
	public static ArrayList<Activity> arrActivity = new ArrayList<Activity>();
	public static final String url = "http://203.0.113.70/app/";
	public static final String url_mainbbs = "http://www.forum-host.example/m.php?m=forum/thread&type=hot&get_string_hash=YOUR_STRING_HASH";
	public static final String url_mainbbs_hot = "http://www.forum-host.example/m.php?m=forum/forum&type=hot&get_string_hash=YOUR_STRING_HASH";
	public static final String url_mainbbs_search = "http://www.forum-host.example/m.php?m=forum/search&get_string_hash=YOUR_STRING_HASH";
	public static final String url_bbsplate = "http://www.forum-host.example/m.php?m=forum/forum&type=all&get_string_hash=YOUR_STRING_HASH";
	public static final String url_bbspostlist = "http://www.forum-host.example/m.php?m=forum/thread&get_string_hash=YOUR_STRING_HASH";
	public static final String url_bbspost = "http://www.forum-host.example/m.php?m=forum/view&get_string_hash=YOUR_STRING_HASH";
	public static final String url_postadd_infoget  = "http://www.forum-host.example/m.php?m=forum/init&type=newthread&get_string_hash=YOUR_STRING_HASH";
	public static final String url_postadd_infopost  = "http://www.forum-host.example/m.php?m=forum/newthread&get_string_hash=YOUR_STRING_HASH";
	public static final String url_useradd  = "http://www.forum-host.example/m.php?m=member/login&get_string_hash=YOUR_STRING_HASH";
	/**
	 * Names the same preferences file as APP_INFO, which is the constant onCreate reads display
	 * options through.
	 */
	public static final String APP_SETTING = "appsetting";
	/**
	 * Built by initPopupWindow and toggled by the menu key, so it must exist before setupViews or
	 * onKeyDown run.
	 */
	public PopupWindow pop;
	public Button btnRhome;
	public Button btnRef;
	public Button btnAbout;
	public Button btnAccount;
	public Button btnSystem;

	public Button btnExitapp;
	/**
	 * Root of the popup layout; setupViews finds the menu buttons inside it, not in the activity's
	 * content view.
	 */
	View view;
	public UpdateManager mUpdateManager;
	public SharedPreferences appsetting;
	/**
	 * Preferences file for login data, keyed by USERNAME, AUTH and UID.
	 */
	public static final String USER_INFO = "userinfo";
	public static final String APP_INFO = "appsetting";

	public static String USERNAME = "username";

	public String AUTH = "auth";
	public String UID = "uid";
	/**
	 * Login values loaded once in onCreate, each empty when nothing is stored; nothing here
	 * reloads them afterwards.
	 */
	public String USER_ID = "";
	public String USER_NAME_STR = "";
	public String AUTH_STR = "";
	public SharedPreferences usersetting;
	/**
	 * Display options read from APP_INFO under posts_show_ini and posts_image_show_ini, 0 when
	 * unset.
	 */
	public int ONLY_SEE_FIRST = 0;
	public int NO_PIC = 0;
	public String posts_show_ini = "posts_show";
	public String posts_image_show_ini = "posts_image_show";
	/**
	 * Set to 404 only when getJson's request throws.
	 */
	protected int error_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check keeps the same instance from being listed twice.
		if (!MenuMapMain.arrActivity.contains(this)) {
			MenuMapMain.arrActivity.add(this);
		}
		usersetting = getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		USER_NAME_STR = usersetting.getString(USERNAME, "");
		AUTH_STR = usersetting.getString(AUTH, "");
		USER_ID = usersetting.getString(UID, "");
		appsetting = getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
		ONLY_SEE_FIRST = appsetting.getInt(posts_show_ini, 0);
		NO_PIC = appsetting.getInt(posts_image_show_ini, 0);
		// initPopupWindow must come first because setupViews looks up buttons in the view it
		// inflates; setupViewsx runs last, once the menu is wired.
		initPopupWindow();
		setupViews();
		setupViewsx();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this instance so the list stops holding it and exitApp won't finish it again.
		MenuMapMain.arrActivity.remove(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)

	{

		// The menu key toggles the popup, showing it at the bottom if hidden and dismissing it
		// otherwise; returning true consumes the key, while other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			if (!pop.isShowing()) {

				// 以下拉方式显示popupwindow

				View popupWindow_view = getLayoutInflater().inflate(R.layout.home, null, false);

				pop.showAtLocation(popupWindow_view, Gravity.BOTTOM, 0, 0);

			} else {

				pop.dismiss();

			}

			return true;

		}
		return super.onKeyDown(keyCode, event);

	}

	public void exitApp() {

		final AlertDialog exitDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.titleExit)
				.setView(LayoutInflater.from(this).inflate(R.layout.dialog_exit, null))
				.create();

		// The dialog is shown before the button lookups because its custom view is only installed
		// when show runs, so findViewById would return null before that.
		exitDialog.show();

		Button btnOk = (Button) exitDialog.findViewById(R.id.btnOk);

		Button btnCancel = (Button) exitDialog.findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.cancel();
				// 移除用户名和认证信息
				usersetting = getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = usersetting.edit();
				// Only the name and auth token are blanked; the stored UID is kept.
				editor.putString(USERNAME, "");
				editor.putString(AUTH, "");
				editor.commit();
				// Finishes every tracked screen, then ends the process outright.
				for (Activity act : MenuMapMain.arrActivity) {
					act.finish();
				}
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);

			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.cancel();

			}
		});

	}

	// 导航菜单初始化

	private void initPopupWindow() {

		view = getLayoutInflater().inflate(R.layout.menu, null);
		// Full width and as tall as its content; an outside touch dismisses it.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置点在别的地方时让菜单消失
		pop.setOutsideTouchable(true);

	}

	// 导航菜单初始化 end
	// 左上角返回 和 右上角登陆
	public void setBackLogin(String title, final Activity activity) {
		// 标题中间
			TextView titlecenter_btn = (TextView) findViewById(R.id.titlecenter_btn);
			// Needs a content view that already contains titlecenter_btn, back_btn and
			// titleright_btn, otherwise these lookups return null.
			titlecenter_btn.setText(title);
//		返回
		final TextView bbs_back = (TextView) findViewById(R.id.back_btn);
		bbs_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bbs_back.setBackgroundResource(R.drawable.back_btnbg_press);
				finish();
			}
		});
//		返回 end
//		登陆
		final TextView bbs_login = (TextView) findViewById(R.id.titleright_btn);

		// Chooses by the name read in onCreate. Empty means not logged in, so the button opens
		// UserManager for a result with request code 0; otherwise it shows the name and opens
		// UserCenter.
		if (USER_NAME_STR.equals("")) {
			bbs_login.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					bbs_login.setBackgroundResource(R.drawable.title_btnbg);
					// activity only supplies the Intent's context; the result comes back to this
					// activity, since this one calls startActivityForResult.
					Intent intent = new Intent(activity, UserManager.class);
					startActivityForResult(intent, 0);
				}
			});
		} else {
			bbs_login.setText(USER_NAME_STR);
			bbs_login.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, UserCenter.class);
					startActivity(intent);
				}
			});
			bbs_login.setBackgroundResource(R.drawable.blank);
		}
	}

//		登陆 end
	public void setupViewsx() {

	}

	// set the lisnter
	private void setupViews() {
		// All lookups are in the popup view, and every button except exit dismisses the popup
		// before acting.
		btnRef = (Button) view.findViewById(R.id.btnRef);
		btnRhome = (Button) view.findViewById(R.id.btnRhome);
		btnAbout = (Button) view.findViewById(R.id.btnAbout);
		btnAccount = (Button) view.findViewById(R.id.btnAccount);
		btnSystem = (Button) view.findViewById(R.id.btnSystem);
		btnExitapp = (Button) view.findViewById(R.id.btnExitapp);

		btnRef.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Refresh only closes the menu.
				pop.dismiss();

			}
		});
		btnRhome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				Intent intent = new Intent();
				intent.setClass(MenuMapMain.this, Home.class);
				startActivity(intent);

			}
		});
		// This button opens UserCenter; the About screen is reached from the options menu.
		btnAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				Intent intent = new Intent();
				intent.setClass(MenuMapMain.this, UserCenter.class);
				startActivity(intent);
			}
		});
		btnAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				pop.dismiss();
				Intent intent = new Intent();
				intent.setClass(MenuMapMain.this, UserManager.class);
				// Request code 0, the same as the title-bar login button.
				startActivityForResult(intent, 0);
			}
		});

		btnSystem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				pop.dismiss();
				Intent intent = new Intent();
				intent.setClass(MenuMapMain.this, Preferences.class);
				startActivity(intent);
			}
		});

		btnExitapp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is not dismissed first, so the confirmation dialog appears over it.
				exitApp();
			}
		});

	}

	// menu

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.menu, menu);

		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// About starts the About screen and finishes this one, and exit asks for confirmation;
		// every item, known or not, returns true.
		switch (item.getItemId()) {
			case R.id.about:
				Intent intent = new Intent();

				intent.setClass(this, About.class);

				startActivity(intent);

				finish();
				break;
			case R.id.exit:
				exitApp();
				break;
		}

		return true;

	}

	public boolean CheckNetwork() {
		boolean flag = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		// No active network gives false; otherwise the active network's isAvailable decides.
		flag = (connectivityManager.getActiveNetworkInfo() == null) ? false : connectivityManager
						.getActiveNetworkInfo().isAvailable();
		return flag;
	}

	public boolean isNumeric(String str) {
		// The star allows zero digits, so "" returns true, "123" returns true, and "-1" or "1.5"
		// return false.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	protected String getJson(String bbs_url, int type) {
		// If the request throws, result is still "404", so the catch sets error_msg to 404 and the
		// method returns "404".
		String result = "404";
		try {
			result = CommonUser.sendGetRequest(bbs_url, null, "utf-8");
		} catch (Exception e) {
			error_msg = Integer.parseInt(result);
			e.printStackTrace();
		}

		return result;
	}

}
