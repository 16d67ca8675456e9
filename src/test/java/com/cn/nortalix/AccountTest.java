/*
 * Drives the account screens in Robolectric against the server TestSupport starts: logging in
 * through UserAdd, listing and switching saved accounts in UserManager, editing a password in
 * UserEdit, deleting an account, and registering through Register's web page. Each check reads
 * back three places: the latest toast, the "username" entry of the "userinfo" preferences, and the
 * rows UserManagerDb holds. Server answers arrive off the main thread. Every step after a click
 * that reaches the server therefore waits with TestSupport.waitFor on a visible result, such as
 * the screen finishing or a toast, before asserting.
 */
package com.cn.nortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortalix.activity.Home;
import com.cn.nortalix.activity.UserAdd;
import com.cn.nortalix.activity.UserEdit;
import com.cn.nortalix.activity.UserManager;
import com.cn.nortalix.db.UserManagerDb;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ui.user.xzt.Register;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Starts the server before building the screen, then fills in name and password and clicks
	 * log-in. It returns at once, so callers must wait for whatever outcome they check.
	 */
	private static UserAdd typeIntoUserAdd(String name, String password) {
		TestSupport.startServer();
		UserAdd add = Robolectric.buildActivity(UserAdd.class).setup().get();
		((EditText) add.findViewById(R.id.user_name)).setText(name);
		((EditText) add.findViewById(R.id.user_code)).setText(password);
		add.findViewById(R.id.log_in).performClick();
		return add;
	}

	private static String current() {
		// An empty string means no one is logged in; the wrong-password test relies on that
		// default.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("username", "");
	}

	/** Saved accounts as "name:password:isauto", newest first. */
	private static List<String> saved() {
		UserManagerDb db = new UserManagerDb(RuntimeEnvironment.getApplication());
		db.open();
		List<String> l = new ArrayList<>();
		// Column 0 is skipped, and columns 1 to 3 become name, password and the auto-login flag.
		// For example, after tester and then friend log in, the list is [friend:123456:1,
		// tester:123456:0].
		Cursor c = db.fetchAll();
		while (c.moveToNext()) l.add(c.getString(1) + ":" + c.getString(2) + ":" + c.getString(3));
		c.close();
		db.close();
		return l;
	}

	private static UserManager accounts() {
		UserManager um = Robolectric.buildActivity(UserManager.class).setup().get();
		ListView lv = um.findViewById(R.id.accountmanager_listview);
		// setup() returns before the list has an adapter, so this waits for one. Rows are then
		// read through the adapter rather than through laid-out children.
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		return um;
	}

	private static View row(UserManager um, int i) {
		ListView lv = um.findViewById(R.id.accountmanager_listview);
		// Builds a fresh row view with no recycled view. Clicking it reaches listeners set on the
		// row itself, not the ListView's item-click listener.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Taps an account row and then one entry (change, edit, del) of the dialog it opens. */
	private static void tapAccount(UserManager um, int i, int entry) {
		row(um, i).performClick();
		// The row's click opens its dialog synchronously, so the latest dialog is the one for this
		// row.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(entry).performClick();
	}

	@Test
	public void loginSavesAccountAndOpensHome() {
		UserAdd add = typeIntoUserAdd("tester", "123456");
		// The screen finishing is the sign that the server accepted the login; toast, preference
		// and saved row are only checked after it.
		TestSupport.waitFor(add::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("tester", current());
		// Flag 1 marks the account that logged in last.
		assertEquals("[tester:123456:1]", saved().toString());
		Activity home = TestSupport.next(add);
		assertTrue(home instanceof Home);
		// Home shows the logged-in name on its right title button.
		assertEquals("tester", ((TextView) home.findViewById(R.id.titleright_btn)).getText().toString());
	}

	@Test
	public void loginRejectsEmptyFieldsAndWrongPassword() {
		// Both empty-field refusals come as a toast straight away, without the server, so they
		// need no wait.
		typeIntoUserAdd("", "123456");
		assertEquals("请输入帐号！", ShadowToast.getTextOfLatestToast());
		typeIntoUserAdd("tester", "");
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
		UserAdd wrong = typeIntoUserAdd("tester", "wrong");
		// The refusal comes from the server, so the toast is waited for. Afterwards the screen
		// stays open and nothing is stored.
		TestSupport.waitFor(() -> "登录失败,用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wrong.isFinishing());
		assertEquals("", current());
		assertTrue(saved().isEmpty());
	}

	@Test
	public void accountListShowsAccountsAndAddRow() {
		TestSupport.login("tester", "123456");
		TestSupport.login("friend", "123456");
		UserManager um = accounts();
		// Two saved accounts plus the trailing add-account row.
		assertEquals(3, ((ListView) um.findViewById(R.id.accountmanager_listview)).getAdapter().getCount());
		int[] icons = { R.drawable.islogin, R.drawable.unlogin, R.drawable.addaccount };
		// friend logged in last, so it leads with the logged-in icon; the add row comes last and
		// has no delete button.
		String[] names = { "friend", "tester", "添加新帐号" };
		for (int i = 0; i < 3; i++) {
			View r = row(um, i);
			assertEquals(names[i], ((TextView) r.findViewById(R.id.account_username)).getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) r.findViewById(R.id.account_image)).getDrawable()).getCreatedFromResId());
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, r.findViewById(R.id.account_del).getVisibility());
		}
		// The add row starts UserAdd instead of opening the account dialog.
		row(um, 2).performClick();
		assertEquals(UserAdd.class.getName(), shadowOf(um).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchingAccountLogsInSavedOneAndKeepsAutoLoginForItOnly() {
		TestSupport.login("tester", "123456");
		TestSupport.login("friend", "123456");
		// Logging in clears the flag of the previous account.
		assertEquals("[friend:123456:1, tester:123456:0]", saved().toString());
		UserManager um = accounts();
		row(um, 0).performClick(); // the current account cannot be switched to
		assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.change).getVisibility());
		tapAccount(um, 1, R.id.change);
		assertEquals("friend", current()); // the tap does not wait on the main thread for the server
		// Only when the server answers does the switch finish the screen, make tester current and
		// move the auto-login flag to it.
		TestSupport.waitFor(um::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("tester", current());
		assertEquals("[friend:123456:0, tester:123456:1]", saved().toString());
		assertTrue(um.isFinishing());
		// A successful switch goes on to Home.
		assertEquals(Home.class.getName(), shadowOf(um).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchingToASavedPasswordTheServerRefusesFails() {
		TestSupport.login("friend", "123456");
		UserManagerDb db = new UserManagerDb(RuntimeEnvironment.getApplication());
		db.open();
		// Inserted after friend's login with a password the server refuses, tester becomes row 0.
		// It is not the current account, so its dialog offers the switch.
		db.create("tester", "oldpass", 0);
		db.close();
		UserManager um = accounts();
		tapAccount(um, 0, R.id.change);
		// The failed switch shows its own message, with a full-width comma unlike UserAdd's. It
		// leaves friend logged in and keeps the list open.
		TestSupport.waitFor(() -> "登录失败，请检查帐号和密码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("friend", current());
		assertFalse(um.isFinishing());
	}

	@Test
	public void editKeepsNameAndLogsInAgain() {
		TestSupport.login("tester", "123456");
		UserManager um = accounts();
		tapAccount(um, 0, R.id.edit);
		// The edit entry starts UserEdit with the saved name locked and the saved password filled
		// in.
		UserEdit edit = (UserEdit) TestSupport.next(um);
		EditText name = edit.findViewById(R.id.user_name);
		assertEquals("tester", name.getText().toString());
		assertFalse(name.isEnabled());
		assertEquals("123456", ((EditText) edit.findViewById(R.id.user_code)).getText().toString());
		((EditText) edit.findViewById(R.id.user_code)).setText("wrong");
		edit.findViewById(R.id.log_in).performClick();
		// A refused password keeps UserEdit open, so the retry below happens on the same screen.
		TestSupport.waitFor(() -> "登录失败,用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) edit.findViewById(R.id.user_code)).setText("123456");
		edit.findViewById(R.id.log_in).performClick();
		TestSupport.waitFor(edit::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// Success returns RESULT_OK to the caller and leaves a single saved row with the flag set,
		// not a second row.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("[tester:123456:1]", saved().toString());
	}

	@Test
	public void deletingTheCurrentAccountRemovesIt() {
		TestSupport.login("friend", "123456");
		TestSupport.login("tester", "123456");
		UserManager um = accounts();
		// tester logged in last, so row 0 is the current account.
		tapAccount(um, 0, R.id.del);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Deleting asks first; only the positive button removes the row.
		assertEquals("您确定要删除吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(um::isFinishing);
		// friend remains with flag 0, so removing the current account does not hand auto-login to
		// another one.
		assertEquals("[friend:123456:0]", saved().toString());
		// After deleting, UserManager finishes and starts itself again; the new instance lists
		// friend and the add row.
		UserManager again = (UserManager) TestSupport.next(um);
		ListView lv = again.findViewById(R.id.accountmanager_listview);
		TestSupport.waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("friend", ((TextView) row(again, 0).findViewById(R.id.account_username)).getText().toString());
	}

	@Test
	public void registeredUserLogsInThroughUserAdd() throws Exception {
		TestSupport.startServer();
		UserAdd add = Robolectric.buildActivity(UserAdd.class).setup().get();
		// Register is started for a result, so its intent is kept to feed the answer back later.
		add.findViewById(R.id.register).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(add).getNextStartedActivityForResult();
		Register reg = Robolectric.buildActivity(Register.class, asked.intent).setup().get();
		WebView wv = reg.findViewById(R.id.reg_wv);
		String url = shadowOf(wv).getLastLoadedUrl();
		assertTrue(url, url.endsWith("m=center/register"));

		// what the page does: its form posts the fields, the answer's script calls the bridge
		String name = "reg" + System.nanoTime() % 100000000;
		// The name is cut to at most eight digits by the modulus and varies per run through
		// nanoTime, so repeated runs against the same server are unlikely to reuse it.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("username=" + name + "&password=pw" + name).getBytes("UTF-8"));
		}
		String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
		// The reply's script calls window.android.loginSuccess with two quoted arguments. For
		// example, loginSuccess('reg123','pwreg123') gives groups reg123 and pwreg123.
		Matcher m = Pattern.compile("window\\.android\\.loginSuccess\\('([^']*)','([^']*)'\\)").matcher(page);
		assertTrue(page, m.find());
		// The bridge object registered under "android" is invoked by reflection, as the page's
		// script would invoke it. setAccessible covers a bridge class that is not public.
		Object js = shadowOf(wv).getJavascriptInterface("android");
		Method success = js.getClass().getDeclaredMethod("loginSuccess", String.class, String.class);
		success.setAccessible(true);
		success.invoke(js, m.group(1), m.group(2));

		assertTrue(reg.isFinishing());
		// Register finishes with result code 1, not RESULT_OK.
		assertEquals(1, shadowOf(reg).getResultCode());
		// The result is passed on by hand so UserAdd's result handling runs and logs in with the
		// registered pair.
		shadowOf(add).receiveResult(asked.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		TestSupport.waitFor(add::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(name, current());
		assertEquals("[" + name + ":pw" + name + ":1]", saved().toString());
	}
}
