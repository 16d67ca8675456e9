/*
 * Robolectric tests of the user centre and its message, notice and friend screens, run against the
 * local server. Users are either the existing tester and friend accounts or new ones with unique
 * names. New users are registered by direct HTTP calls and then logged in through UserAdd, so the
 * app's saved login holds their uid and auth. Screens are built directly or followed from the
 * Intent an earlier screen started. List rows come from the adapter, WebView content from the last
 * loadDataWithBaseURL, and dialogs, toasts and drawable resources are checked through Robolectric
 * shadows.
 */
package com.cn.nortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortalix.activity.BbsPost;
import com.cn.nortalix.activity.BbsPostList;
import com.cn.nortalix.activity.BbsPostReback;
import com.cn.nortalix.comm.MenuMapMain;

import common.user.xzt.ConfigUserXzt;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ui.user.xzt.MyFirendList;
import ui.user.xzt.MyMsgContent;
import ui.user.xzt.MyMsgList;
import ui.user.xzt.MyTxList;
import ui.user.xzt.UserCenter;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/** The server's answer to m=query, POSTing body when there is one. */
	private static String http(String query, String body) throws Exception {
		// With a body the request becomes a POST through setDoOutput. Without one it is a GET with
		// every parameter in the query.
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.forum.example/m.php?m=" + query).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		// The whole response is read and decoded as UTF-8. An error status makes getInputStream
		// throw an IOException.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** A user of its own (registered as the register page does) logged in through UserAdd. */
	private static String newUser() throws Exception {
		TestSupport.startServer();
		// Taking nanoTime modulo 100000000 keeps at most eight digits. For example, 123456789012
		// gives uc56789012.
		String name = "uc" + System.nanoTime() % 100000000;
		// A successful registration is recognised by loginSuccess in the reply.
		assertTrue(http("center/register", "username=" + name + "&password=pw1").contains("loginSuccess"));
		TestSupport.login(name, "pw1");
		return name;
	}

	/** Registers another user and sends a message from it to uid, as the conversation screen does. */
	private static void messageFrom(String name, String uid) throws Exception {
		// The registration result is ignored. Login gives auth and uid, auth fetches a formhash,
		// and sendmsg needs all three plus the target uid.
		http("center/register", "username=" + name + "&password=pw1");
		JSONObject me = new JSONObject(http("member/login", "username=" + name + "&password=pw1"));
		String auth = me.getString("auth"), fh = new JSONObject(http("center/formhash&auth=" + auth, null)).getString("formhash");
		http("center/sendmsg&formhash=" + fh + "&touid=" + uid + "&message=hi&auth=" + auth + "&uid=" + me.getString("uid"), null);
	}

	private static String savedUid() {
		// This is the uid the app saved at login, or empty when none is saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences(MenuMapMain.USER_INFO, 0).getString("uid", "");
	}

	private static UserCenter center(String name) {
		UserCenter uc = Robolectric.buildActivity(UserCenter.class).setup().get();
		// The centre is ready once its user-info block shows the name, which arrives from a
		// background load.
		TestSupport.waitFor(() -> TestSupport.texts(uc.findViewById(R.id.userInfo)).contains(name));
		return uc;
	}

	private static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/** The rows of a list or grid once its data has come. */
	private static View[] rows(AbsListView lv) {
		// This waits for a non-empty adapter, so a list that stays empty times out after 10
		// seconds. Each row is a fresh view built outside the list.
		TestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		View[] r = new View[lv.getAdapter().getCount()];
		for (int i = 0; i < r.length; i++) r[i] = lv.getAdapter().getView(i, null, lv);
		return r;
	}

	private static int rowWith(View[] rows, String text) {
		// Returns the first matching index. When the result is ignored, the call only asserts that
		// the text is present.
		for (int i = 0; i < rows.length; i++) if (TestSupport.texts(rows[i]).contains(text)) return i;
		throw new AssertionError(text + " not in the list");
	}

	private static String html(WebView wv, Supplier<Boolean> until) {
		// until is checked only once a page exists, so it may read the load data. Passing () ->
		// true accepts the first load.
		TestSupport.waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null && until.get());
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	/** The link list dialog (listview_msg_url rows) a screen opened: taps its first link. */
	private static void tapFirstLink() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The first child of the dialog's content view is taken to be the link list.
		// performItemClick runs that list's item-click listener for row 0.
		AbsListView links = (AbsListView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		View link = links.getAdapter().getView(0, null, links);
		links.performItemClick(link, 0, 0);
	}

	private static int resId(Drawable d) {
		// Returns the resource id the drawable was created from, so an image is checked without
		// comparing bitmaps.
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void withoutLoginSaysPleaseLogin() {
		UserCenter uc = open(UserCenter.class);
		// Without a saved login the centre finishes at once and shows a toast.
		assertTrue(uc.isFinishing());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileAndSignInOnceADay() throws Exception {
		String name = newUser();
		UserCenter uc = center(name);
		assertTrue(TestSupport.texts(uc.findViewById(R.id.userInfo)).contains("通宝:0"));
		assertEquals(name, ((TextView) uc.findViewById(R.id.titleright_btn)).getText().toString());
		TextView sign = uc.findViewById(R.id.my_sign);
		assertEquals("签到", sign.getText().toString());
		// The first click changes the label only after the server answers, and it adds one coin. A
		// fresh centre then shows the new count and the signed-in label, and a second click only
		// gives a toast.
		sign.performClick();
		TestSupport.waitFor(() -> "已签到".equals(sign.getText().toString()));
		assertEquals("签到成功，通宝+1", ShadowToast.getTextOfLatestToast());

		UserCenter again = center(name);
		assertTrue(TestSupport.texts(again.findViewById(R.id.userInfo)).contains("通宝:1"));
		TextView sign2 = again.findViewById(R.id.my_sign);
		assertEquals("已签到", sign2.getText().toString());
		sign2.performClick();
		assertEquals("您今天已经签过到", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileThatFailsToLoadSaysSo() {
		TestSupport.login("tester", "123456");
		RuntimeEnvironment.getApplication().getSharedPreferences(MenuMapMain.USER_INFO, 0).edit()
				.putString("auth", "expired").commit(); // a saved login that the server no longer knows
		// The profile load fails with that auth and ends in the network-error toast.
		open(UserCenter.class);
		TestSupport.waitFor(() -> ConfigUserXzt.MSG_NET_ERROR.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void avatarUploadShowsOnNextVisit() throws Exception {
		String name = newUser();
		UserCenter uc = center(name);
		ImageView head = uc.findViewById(R.id.imageView1);
		assertEquals(R.drawable.defaulthead, resId(head.getDrawable()));
		// The latest dialog is noted before the click so the check below can show that no dialog
		// opened synchronously.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		head.performClick();
		assertEquals(loading, ShadowAlertDialog.getLatestAlertDialog()); // the upload ticket is fetched off the main thread
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != loading);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
		// Item 1 starts a GET_CONTENT pick for result, and the test answers that same Intent.
		ShadowActivity.IntentForResult pick = shadowOf(uc).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Bitmap picked = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xFFCC3333);
		// A 64-pixel bitmap is sent, yet the next visit expects a head 200 pixels wide.
		shadowOf(uc).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked)); // the crop's return-data
		// Any toast starting with the upload prefix ends the wait, so a failure toast is caught by
		// the next assert instead of timing out.
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("上传"));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		ImageView head2 = center(name).findViewById(R.id.imageView1);
		TestSupport.waitFor(() -> head2.getDrawable() instanceof BitmapDrawable);
		assertEquals(200, ((BitmapDrawable) head2.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void entriesOpenTheirLists() {
		TestSupport.login("tester", "123456");
		UserCenter uc = center("tester");
		// ids and lists are parallel arrays: entry i must open BbsPostList with a url holding list
		// query i. When i == 2 the favourites Intent is kept for the check below.
		int[] ids = { R.id.myt_userCenter, R.id.myr_userCenter, R.id.mym_userCenter, R.id.mybl_userCenter };
		String[] lists = { "center/mythread", "center/myreply", "center/myfavorites", "center/mybaoliao" };
		Intent fav = null;
		for (int i = 0; i < ids.length; i++) {
			uc.findViewById(ids[i]).performClick();
			Intent in = shadowOf(uc).getNextStartedActivity();
			assertEquals(BbsPostList.class.getName(), in.getComponent().getClassName());
			assertTrue(in.getStringExtra("url").contains(lists[i]));
			if (i == 2) fav = in;
		}
		// Starting the saved Intent builds the list with its url extra, and both favourite threads
		// must be among its rows.
		AbsListView favList = TestSupport.<Activity>start(fav).findViewById(R.id.listview_postlist);
		View[] favRows = rows(favList);
		rowWith(favRows, "周末去哪里玩？大家推荐一下");
		rowWith(favRows, "这家小面馆味道不错");

		// screens and classes are parallel as well; each entry must start the class at the same
		// index.
		int[] screens = { R.id.my_msg, R.id.my_tx, R.id.my_firend };
		Class<?>[] classes = { MyMsgList.class, MyTxList.class, MyFirendList.class };
		for (int i = 0; i < screens.length; i++) {
			uc.findViewById(screens[i]).performClick();
			assertEquals(classes[i].getName(), shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void emptyListsSaySoAndClose() throws Exception {
		// A brand-new user has no messages, notices or friends, so each list screen shows a toast
		// and finishes itself.
		newUser();
		MyMsgList msgs = open(MyMsgList.class);
		TestSupport.waitFor(msgs::isFinishing);
		assertEquals("没有提醒信息", ShadowToast.getTextOfLatestToast());
		MyTxList tx = open(MyTxList.class);
		TestSupport.waitFor(tx::isFinishing);
		assertEquals("没有提醒信息", ShadowToast.getTextOfLatestToast());
		MyFirendList friends = open(MyFirendList.class);
		TestSupport.waitFor(friends::isFinishing);
		assertEquals("没有好友", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageSentInConversationShowsInOtherUsersList() {
		TestSupport.login("tester", "123456");
		MyMsgList list = open(MyMsgList.class);
		AbsListView lv = list.findViewById(R.id.list_msg);
		View[] r = rows(lv);
		int i = 0;
		while (!"2".equals(((TextView) r[i].findViewById(R.id.msg_from_id)).getText().toString())) i++;
		lv.performItemClick(r[i], i, 0);
		MyMsgContent talk = (MyMsgContent) TestSupport.next(list);
		WebView wv = talk.findViewById(R.id.msg_content);
		String html = html(wv, () -> true);
		// The earlier message must come before the later one in the conversation HTML.
		assertTrue(html, html.indexOf("明天一起去爬山吗？") >= 0 && html.indexOf("明天一起去爬山吗？") < html.indexOf("早上七点，公园南门见。"));

		// An empty reply only gets a toast and is not sent.
		talk.findViewById(R.id.sendmsg_btn).performClick();
		assertEquals("说点什么吧!", ShadowToast.getTextOfLatestToast());
		String text = "周六见" + System.nanoTime();
		EditText reply = talk.findViewById(R.id.msg_reply);
		reply.setText(text);
		talk.findViewById(R.id.sendmsg_btn).performClick();
		TestSupport.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful send the input is cleared. The WebView then reloads with the new text
		// placed after the existing messages.
		assertEquals("", reply.getText().toString());
		html = html(wv, () -> shadowOf(wv).getLastLoadDataWithBaseURL().data.contains(text));
		assertTrue(html.indexOf("早上七点，公园南门见。") < html.indexOf(text));

		// As the other user, the new message heads the list with status message_close. After the
		// message is opened, a fresh list shows message_open.
		TestSupport.login("friend", "123456");
		MyMsgList other = open(MyMsgList.class);
		View row = rows(other.findViewById(R.id.list_msg))[0];
		assertTrue(TestSupport.texts(row).contains(text));
		assertEquals(R.drawable.message_close, resId(row.findViewById(R.id.msg_status).getBackground()));
		((AbsListView) other.findViewById(R.id.list_msg)).performItemClick(row, 0, 0);
		html(((MyMsgContent) TestSupport.next(other)).findViewById(R.id.msg_content), () -> true);
		row = rows(open(MyMsgList.class).findViewById(R.id.list_msg))[0];
		assertEquals(R.drawable.message_open, resId(row.findViewById(R.id.msg_status).getBackground()));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageOfMessages() throws Exception {
		String name = newUser(), uid = savedUid();
		// Twenty-one senders give one more conversation than the 20 rows the first page holds.
		for (int i = 0; i < 21; i++) messageFrom(name + "s" + i, uid);
		AbsListView lv = open(MyMsgList.class).findViewById(R.id.list_msg);
		assertEquals(20, rows(lv).length);
		// The scroll listener is read from AbsListView's private mOnScrollListener field so the
		// end-of-list scroll can be driven without layout.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(lv);
		// First visible 0, 20 visible and 20 in total puts the last row in view. Going idle then
		// asks for the next page.
		scroll.onScroll(lv, 0, 20, 20);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> lv.getAdapter().getCount() > 20);
		Set<String> from = new HashSet<>();
		for (View r : rows(lv)) from.add(((TextView) r.findViewById(R.id.msg_from_id)).getText().toString());
		// Twenty-one distinct senders across 21 rows means the second page added the missing
		// conversation without repeating any.
		assertEquals(21, from.size());
		assertEquals(21, lv.getAdapter().getCount());
	}

	@Test
	public void recycledMessageRowDropsTheEarlierHead() {
		TestSupport.login("tester", "123456");
		AbsListView lv = open(MyMsgList.class).findViewById(R.id.list_msg);
		View row = rows(lv)[0];
		ImageView head = row.findViewById(R.id.msg_head);
		TestSupport.waitFor(() -> head.getDrawable() != null);
		// Rebinding the row to another position must clear the old head at once and then load the
		// new one.
		lv.getAdapter().getView(1, row, lv); // scrolled: the row now shows the next conversation
		assertNull(head.getDrawable());
		TestSupport.waitFor(() -> head.getDrawable() != null);
	}

	@Test
	public void messageLinkListOpensTheThread() throws Exception {
		TestSupport.login("tester", "123456");
		MyMsgContent talk = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), MyMsgContent.class)
				.putExtra("msgfromid", "3").putExtra("msgfrom", "2"));
		WebView wv = talk.findViewById(R.id.msg_content);
		html(wv, () -> true);
		((EditText) talk.findViewById(R.id.msg_reply)).setText("看看这帖 m.php?m=forum/view&t_id=4 " + System.nanoTime());
		talk.findViewById(R.id.sendmsg_btn).performClick();
		String html = html(wv, () -> shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("看看这帖"));
		// The message HTML calls showRedirctList with a key of the form item<digits>, which names
		// that message's link list.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("showRedirctList\\(\"(item\\d+)\"\\)").matcher(html);
		assertTrue(html, m.find());
		Object js = shadowOf(wv).getJavascriptInterface("android");
		Method show = js.getClass().getDeclaredMethod("showRedirctList", String.class);
		// A WebView exposes a bridge method to script only when it carries @JavascriptInterface.
		assertTrue(show.isAnnotationPresent(JavascriptInterface.class));
		show.setAccessible(true);
		String key = m.group(1);
		Dialog before = ShadowDialog.getLatestDialog();
		// The method is invoked off the main thread, so the dialog is awaited only after the
		// thread joins and the looper is idled.
		Thread bridge = new Thread(() -> { // as the message's onclick does, on the bridge's own thread
			try {
				show.invoke(js, key);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		bridge.start();
		bridge.join();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
		// Tapping the first link must start BbsPost for thread 4, carrying that thread's title.
		tapFirstLink();
		Intent thread = shadowOf(talk).getNextStartedActivity();
		assertEquals(BbsPost.class.getName(), thread.getComponent().getClassName());
		assertEquals("4", thread.getStringExtra("t_id"));
		assertEquals("这家小面馆味道不错", thread.getStringExtra("title"));
	}

	@Test
	public void noticeOfAReplyOpensTheThreadAtThePost() {
		TestSupport.login("friend", "123456");
		String text = "我也想看样张" + System.nanoTime();
		// friend replies in tester's thread 5, which gives tester a notice. p_id 0 and author_name
		// are the reply screen's extras.
		BbsPostReback reback = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), BbsPostReback.class)
				.putExtra("f_id", "4").putExtra("t_id", "5").putExtra("p_id", "0").putExtra("author_name", "tester"));
		((EditText) reback.findViewById(R.id.sendpost_editText_content)).setText(text);
		reback.findViewById(R.id.bbspost_rebacktj).performClick();
		TestSupport.waitFor(reback::isFinishing);

		TestSupport.login("tester", "123456");
		MyTxList tx = open(MyTxList.class);
		AbsListView lv = tx.findViewById(R.id.list_msg);
		View row = rows(lv)[0];
		assertTrue(TestSupport.texts(row).contains("friend 回复了您的帖子 新手机拍照效果对比"));
		assertEquals(R.drawable.message_close, resId(row.findViewById(R.id.tx_status).getBackground()));
		ImageView head = row.findViewById(R.id.tx_head);
		TestSupport.waitFor(() -> head.getDrawable() != null);
		lv.getAdapter().getView(0, row, lv); // a reused row drops the head it showed until its own arrives
		assertNull(head.getDrawable());
		// Clicking the notice opens a link list. Its first link starts BbsPost for thread 5 with a
		// p_id, and the resulting page must hold both the reply and the anchor f<p_id>.
		lv.performItemClick(row, 0, 0);
		tapFirstLink();
		Intent in = shadowOf(tx).getNextStartedActivity();
		assertEquals(BbsPost.class.getName(), in.getComponent().getClassName());
		assertEquals("5", in.getStringExtra("t_id"));
		BbsPost post = TestSupport.start(in);
		WebView wv = post.findViewById(R.id.webview_post);
		String html = html(wv, () -> true);
		assertTrue(html.contains(text));
		assertTrue(html.contains("name='f" + in.getStringExtra("p_id") + "'")); // the page that holds the reply
	}

	@Test
	public void friendCardSendsMessage() {
		TestSupport.login("tester", "123456");
		MyFirendList list = open(MyFirendList.class);
		AbsListView grid = list.findViewById(R.id.my_friend);
		View[] cells = rows(grid);
		int i = rowWith(cells, "friend");
		rowWith(cells, "小王");
		cells[i].findViewById(R.id.firend_send_msg).performClick(); // the cell's own 发消息
		// The cell's button and the card's send button must both start a conversation with
		// msgfromid 2.
		assertEquals("2", shadowOf(list).getNextStartedActivity().getStringExtra("msgfromid"));
		grid.performItemClick(cells[i], i, 0);
		// The card is recognised by its send_msg view, so no other dialog is mistaken for it.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.send_msg) != null);
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(TestSupport.texts(card.findViewById(R.id.friend_info_1)).contains("李华"));
		card.findViewById(R.id.send_msg).performClick();
		Intent talk = shadowOf(list).getNextStartedActivity();
		assertEquals("2", talk.getStringExtra("msgfromid"));
		MyMsgContent c = TestSupport.start(talk);
		// The conversation started from the card must load and show the earlier message.
		assertTrue(html(c.findViewById(R.id.msg_content), () -> true).contains("明天一起去爬山吗？"));
	}
}
