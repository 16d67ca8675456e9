/*
 * Robolectric tests of the thread screen BbsPost and the screens and adapters it uses. They cover
 * paging and the jump checks, the starter-only and newest-first views, jumping to a post,
 * replying, the picture viewer, the author card and the full-screen list. Each test starts the
 * local server and opens BbsPost with thread extras, waiting until its WebView has been handed
 * HTML. Results are read back from the last loadDataWithBaseURL, the page label, button states and
 * toasts. Page script is imitated by calling the "android" JavaScript bridge through reflection.
 */
package com.cn.nortalix;

import static com.cn.nortalix.TestSupport.jump;
import static com.cn.nortalix.TestSupport.next;
import static com.cn.nortalix.TestSupport.texts;
import static com.cn.nortalix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortalix.activity.BbsPost;
import com.cn.nortalix.activity.BbsPostBigImg;
import com.cn.nortalix.activity.BbsPostFullScreen;
import com.cn.nortalix.activity.BbsPostReback;
import com.cn.nortalix.activity.UserManager;
import com.cn.nortalix.data.BbsPostData;
import com.cn.nortalix.ui.module.BbsPostAdapter;
import com.cn.nortalix.ui.module.UserMsgAdapter;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import common.user.xzt.CommonUser;
import ui.user.xzt.MyMsgContent;

@RunWith(RobolectricTestRunner.class)
public class ThreadTest {

	/**
	 * Tests append t_id, f_id and page to this query and fetch it directly to learn post ids.
	 */
	static final String VIEW = "http://www.forum.example/m.php?m=forum/view&get_string_hash=YOUR_STRING_HASH";

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/**
	 * The controller is returned, not the activity, so a test can pause and resume it later. It
	 * returns only after the first HTML load, so every test starts from a rendered page.
	 */
	private static ActivityController<BbsPost> open(String tid, String fid, String title, String pid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BbsPost.class);
		i.putExtra("t_id", tid).putExtra("f_id", fid).putExtra("title", title).putExtra("p_id", pid);
		ActivityController<BbsPost> c = Robolectric.buildActivity(BbsPost.class, i).setup();
		waitFor(() -> html(c.get()) != null);
		return c;
	}

	private static WebView web(BbsPost a) {
		return (WebView) a.findViewById(R.id.webview_post);
	}

	private static String html(BbsPost a) {
		ShadowWebView.LoadDataWithBaseURL d = shadowOf(web(a)).getLastLoadDataWithBaseURL();
		// This is null until the WebView has received HTML, which is the condition open() waits
		// on.
		return d == null ? null : d.data;
	}

	/** Clicks v and waits until the thread page has been loaded again. */
	private static void reload(BbsPost a, View v) {
		// The load record is compared by identity. A new load gives a new object even when the
		// HTML is unchanged, so reloading the same page is still noticed.
		Object before = shadowOf(web(a)).getLastLoadDataWithBaseURL();
		v.performClick();
		waitFor(() -> shadowOf(web(a)).getLastLoadDataWithBaseURL() != before);
	}

	private static String label(Activity a) {
		return ((TextView) a.findViewById(R.id.posts_page_btn)).getText().toString();
	}

	private static int apages(Activity a) {
		String l = label(a);
		// The label is "current/total" plus one trailing character. For example, "2/5页" is cut
		// from after '/' to before its last character, giving 5.
		return Integer.parseInt(l.substring(l.indexOf('/') + 1, l.length() - 1));
	}

	private static boolean enabled(Activity a, int id) {
		return a.findViewById(id).isEnabled();
	}

	/** Calls a method of the page's JavaScript bridge as the page's script would. */
	private static void js(BbsPost a, String method, String... args) throws Exception {
		// This is the object that page script reaches as window.android.
		Object bridge = shadowOf(web(a)).getJavascriptInterface("android");
		// Every bridge method called here takes only Strings, so the signature is that many String
		// parameters.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		// setAccessible lets the call succeed even when the bridge class is not public.
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}

	/**
	 * A down, move and up at y=300 spread over 40 ms. A fromX larger than toX makes a leftward
	 * swipe.
	 */
	private static void swipe(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next() return the whole response as one token. An empty
			// response throws NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void threadViewPagesFullScreenAndRefresh() throws Exception {
		BbsPost a = open("1", "1", "【公告】城市杂谈版规", null).get();
		String h = html(a);
		assertTrue(h, h.contains("<h2>【公告】城市杂谈版规</h2>") && h.contains("楼主") && h.contains("欢迎来到城市杂谈"));
		assertTrue(h.contains("file:///android_asset/defaultHead.JPG") && h.contains("window.android.showFriendInfo(1)"));
		// Opening the asset proves that the head image the HTML points to is bundled; a missing
		// asset throws.
		a.getAssets().open("defaultHead.JPG").close();
		// Page 1 of a thread with at least two pages has "up" disabled, so "down" must load page
		// 2.
		assertTrue(label(a).startsWith("1/") && apages(a) >= 2);
		assertFalse(enabled(a, R.id.posts_butpgup_btn));
		reload(a, a.findViewById(R.id.posts_butpgdown_btn));
		assertTrue(label(a).startsWith("2/"));
		assertTrue(html(a).contains("11楼") && html(a).contains("第10条回复"));

		// The more button hides the title bar and both toolbars. The fullScreen button then
		// restores the top and bottom bars and hides itself.
		a.findViewById(R.id.posts_more_btn).performClick();
		for (int id : new int[] { R.id.top, R.id.linearLayout_post_top, R.id.linearLayout_post_bottom })
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		a.findViewById(R.id.fullScreen).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.fullScreen).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.top).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayout_post_bottom).getVisibility());

		// Refresh reloads the current page rather than the first, so the label stays on page 2.
		reload(a, a.btnRef);
		assertTrue(label(a).startsWith("2/"));
	}

	@Test
	public void jumpChecksAndPagerEnds() {
		BbsPost a = open("1", "1", "【公告】城市杂谈版规", null).get();
		int n = apages(a);
		// Empty and non-numeric input get one message. Numbers outside 1..n get a message naming
		// the range. Neither starts a load, so the label still reads page 1 afterwards.
		for (String bad : new String[] { "", "abc" }) {
			jump(a, bad);
			assertEquals("请输入数字页码！", ShadowToast.getTextOfLatestToast());
		}
		// 0 and n + 1 lie just outside the valid range 1..n on each side.
		for (String bad : new String[] { "0", "" + (n + 1) }) {
			jump(a, bad);
			assertEquals("请输入1-" + n + "的数字页码！", ShadowToast.getTextOfLatestToast());
		}
		assertEquals("1/" + n + "页", label(a));
		Object before = shadowOf(web(a)).getLastLoadDataWithBaseURL();
		// jump() idles the looper only once, so the load it starts is awaited here through the
		// load record.
		jump(a, "" + n);
		waitFor(() -> shadowOf(web(a)).getLastLoadDataWithBaseURL() != before);
		assertEquals(n + "/" + n + "页", label(a));
		// On the last page "down" is disabled and "up" is enabled. "Up" then loads page n - 1.
		assertFalse(enabled(a, R.id.posts_butpgdown_btn));
		assertTrue(enabled(a, R.id.posts_butpgup_btn));
		reload(a, a.findViewById(R.id.posts_butpgup_btn));
		assertEquals((n - 1) + "/" + n + "页", label(a));
	}

	@Test
	public void onlyStarterSettingThenAllAndNewest() {
		// posts_show = 1 in the appsetting preferences makes the thread open in starter-only mode.
		// commit() writes it before the activity is built and reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("appsetting", 0).edit().putInt("posts_show", 1).commit();
		BbsPost a = open("1", "1", "【公告】城市杂谈版规", null).get();
		// In that mode the starter-only button is disabled and no replies are shown, so the thread
		// has a single page.
		assertFalse(enabled(a, R.id.bbspost_self));
		assertTrue(html(a).contains("欢迎来到城市杂谈"));
		assertFalse(html(a).contains("条回复"));
		assertEquals("1/1页", label(a));

		reload(a, a.findViewById(R.id.bbspost_all));
		assertTrue(html(a).contains("第1条回复") && apages(a) >= 2);

		// The newest-first view disables its own button, orders floors downwards and leaves out
		// the starter's post.
		reload(a, a.findViewById(R.id.bbspost_reback));
		assertFalse(enabled(a, R.id.bbspost_reback));
		assertNewestFirst(html(a));
		assertFalse(html(a).contains("楼主"));
	}

	/**
	 * Each floor number found must be smaller than the one before. last starts at
	 * Integer.MAX_VALUE so the first always passes, and the closing check fails when no floor was
	 * found. For example, 15, 14, 12 passes while 14, 15 fails.
	 */
	private static void assertNewestFirst(String html) {
		Matcher m = Pattern.compile(">(\\d+)楼<").matcher(html);
		int last = Integer.MAX_VALUE;
		while (m.find()) {
			assertTrue(Integer.parseInt(m.group(1)) < last);
			last = Integer.parseInt(m.group(1));
		}
		assertTrue(last < Integer.MAX_VALUE);
	}

	@Test
	public void upFromTheLastPageKeepsTheView() {
		BbsPost a = open("1", "1", "【公告】城市杂谈版规", null).get();
		// Going up from the last page of the newest-first view must land on page n - 1 and keep
		// the descending order.
		reload(a, a.findViewById(R.id.bbspost_reback));
		int n = apages(a);
		Object before = shadowOf(web(a)).getLastLoadDataWithBaseURL();
		jump(a, "" + n);
		waitFor(() -> shadowOf(web(a)).getLastLoadDataWithBaseURL() != before);
		reload(a, a.findViewById(R.id.posts_butpgup_btn));
		assertEquals((n - 1) + "/" + n + "页", label(a));
		assertNewestFirst(html(a));
	}

	@Test
	public void jumpToPostOpensItsPage() throws Exception {
		TestSupport.login("tester", "123456");
		// The second post of page 2 of thread 1 is read straight from the server, so the chosen
		// post id is known to be on page 2.
		String pid = new JSONObject(get(VIEW + "&t_id=1&f_id=1&page=2")).getJSONArray("lists").getJSONObject(1).getString("id");
		// Opening with that p_id must land on page 2. The HTML must carry an anchor f<pid> and
		// script setting location.hash to it.
		BbsPost a = open("1", "0", "【公告】城市杂谈版规", pid).get();
		assertTrue(label(a).startsWith("2/"));
		assertTrue(html(a).contains("<a name='f" + pid + "'>") && html(a).contains("location.hash='f" + pid + "'"));
	}

	@Test
	public void replyPostsAndShowsInReloadedThread() throws Exception {
		BbsPost guest = open("5", "4", "新手机拍照效果对比", null).get();
		guest.findViewById(R.id.bbspost_rebackbt).performClick();
		// As a guest, the reply button starts UserManager instead of a reply form.
		assertEquals(UserManager.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		TestSupport.login("tester", "123456");
		ActivityController<BbsPost> c = open("5", "4", "新手机拍照效果对比", null);
		BbsPost a = c.get();
		reload(a, a.findViewById(R.id.bbspost_reback));
		// The groups are the post id digits, the author name up to the next quote, and a third run
		// of digits; all three are passed back to the bridge.
		Matcher m = Pattern.compile("window.android.reback\\('(\\d+)','([^']*)','(\\d+)'\\)").matcher(html(a));
		assertTrue(m.find());
		js(a, "reback", m.group(1), m.group(2), m.group(3));
		Activity r = next(a);
		assertTrue(r instanceof BbsPostReback);
		// The reply form must show the reply label followed by the author name taken from the
		// link.
		assertTrue(texts(r.getWindow().getDecorView()).contains("回复" + m.group(2)));
		// nanoTime makes the reply text unique, so finding it later can only come from this run.
		String text = "回帖测试" + System.nanoTime();
		((EditText) r.findViewById(R.id.sendpost_editText_content)).setText(text);
		r.findViewById(R.id.bbspost_rebacktj).performClick();
		waitFor(r::isFinishing);
		assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());

		Object before = shadowOf(web(a)).getLastLoadDataWithBaseURL();
		// Pausing and resuming the same activity must trigger a fresh load, and the new reply must
		// be in it.
		c.pause().resume();
		waitFor(() -> shadowOf(web(a)).getLastLoadDataWithBaseURL() != before);
		assertTrue(html(a).contains(text));
	}

	private static HashMap<String, String> form(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		// Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void replyLinkKeepsAnAuthorNameWithAQuote() throws Exception {
		// The author name contains a single quote, which would end the quoted JavaScript argument
		// unless escaped.
		String name = "O'Neil", m = "http://www.forum.example/m.php?m=";
		// The user registers, logs in and replies directly through CommonUser.post, so this name
		// is the reply's author.
		CommonUser.post(m + "center/register", form("username", name, "password", "123456"), "UTF-8");
		JSONObject me = new JSONObject(CommonUser.post(m + "member/login", form("username", name, "password", "123456"), "UTF-8"));
		CommonUser.post(m + "forum/reply", form("t_id", "6", "f_id", "5", "content", "樱花真好看", "auth", me.getString("auth"), "uid", me.getString("uid")), "UTF-8");
		BbsPost a = open("6", "5", "春天的公园", null).get();
		// Newest-first puts this reply on top, so the first onclick attribute in the page is its
		// reply link.
		reload(a, a.findViewById(R.id.bbspost_reback));
		Matcher attr = Pattern.compile("onclick=\"([^\"]*)\"").matcher(html(a));
		assertTrue(attr.find());
		// Html.fromHtml turns the attribute's entities back into the raw script the WebView would
		// run.
		String call = Html.fromHtml(attr.group(1)).toString();
		// The second argument must be a single-quoted string that allows backslash escapes.
		// matches() needs the whole call to have this shape, so an unescaped quote fails here.
		Matcher js = Pattern.compile("window\\.android\\.reback\\('\\d+','((?:[^'\\\\]|\\\\.)*)','\\d+'\\);").matcher(call);
		assertTrue(call, js.matches());
		// Dropping each backslash before a character restores the name; for example, a\'b becomes
		// a'b.
		assertEquals(name, js.group(1).replaceAll("\\\\(.)", "$1"));
	}

	@Test
	public void aFailedFirstLoadDoesNotStopTheReloadAfterAReply() {
		TestSupport.login("tester", "123456");
		// The network is cut before the screen is built, so its first load fails with a toast.
		// online brings it back before the reply.
		Runnable online = TestSupport.offline();
		ActivityController<BbsPost> c = Robolectric.buildActivity(BbsPost.class,
				new Intent().putExtra("t_id", "5").putExtra("f_id", "4").putExtra("title", "新手机拍照效果对比")).setup();
		BbsPost a = c.get();
		waitFor(() -> "数据请求失败，请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		online.run();
		a.findViewById(R.id.bbspost_rebackbt).performClick();
		Activity r = next(a);
		((EditText) r.findViewById(R.id.sendpost_editText_content)).setText("离线后再回复");
		r.findViewById(R.id.bbspost_rebacktj).performClick();
		waitFor(r::isFinishing);
		// Resuming must still reload even though the first load never succeeded, and the title
		// heading shows that it did.
		c.pause().resume();
		waitFor(() -> html(a) != null);
		assertTrue(html(a).contains("<h2>新手机拍照效果对比</h2>"));
	}

	/** Several pictures on one line stay separate, and a first picture that loads late lands in row 0. */
	@Test
	public void postAdaptersKeepEachPictureAndTheFirstRow() {
		// A plain Activity is enough as the Context for both adapters.
		Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
		String pics = "<img src='http://www.forum.example/files/pic1.png'><img src='http://www.forum.example/files/pic2.png'>";
		// The first row holds two images on one line; the second row has no picture.
		List<BbsPostData> rows = Arrays.asList(new BbsPostData("楼主", "friend", "", "2024-05-02 10:00", "两张图" + pics, "", 480),
				new BbsPostData("2楼", "tester", "", "2024-05-02 11:00", "好看", "", 480));
		for (BaseAdapter ad : new BaseAdapter[] { new BbsPostAdapter(ctx, rows), new UserMsgAdapter(ctx, rows) }) {
			View first = ad.getView(0, null, null), second = ad.getView(1, null, null);
			TextView img = (TextView) first.findViewById(R.id.firstImg);
			CharSequence before = img.getText();
			// firstImg on the first row changes once its picture arrives in the background. The
			// second row's firstImg staying empty shows the late picture went to row 0 only.
			waitFor(() -> img.getText() != before);
			assertEquals(0, ((TextView) second.findViewById(R.id.firstImg)).getText().length());
			first.findViewById(R.id.imgbutton).performClick();
			// The viewer dialog counting "1/2" shows the two image tags were kept apart.
			assertEquals("1/2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pageSize)).getText().toString());
		}
	}

	@Test
	public void bigImageSwipesWrapAround() throws Exception {
		BbsPost a = open("2", "1", "周末去哪里玩？大家推荐一下", null).get();
		String pic = "http://www.forum.example/files/pic1.png";
		// Real pictures carry class real and a file attribute. The test then registers three
		// pictures through addImg and clicks index 2, as the page script would.
		assertTrue(html(a).contains("<img class='real' file='" + pic + "'"));
		js(a, "addImg", pic);
		js(a, "addImg", "http://www.forum.example/files/pic2.png");
		js(a, "addImg", "http://www.forum.example/files/face1.png");
		// Index 2 is the third picture, so the viewer opens at 3/3 showing face1.
		js(a, "clickOnAndroid", "2");
		Activity b = next(a);
		assertTrue(b instanceof BbsPostBigImg);
		TextView size = (TextView) b.findViewById(R.id.pageSize);
		WebView img = (WebView) b.findViewById(R.id.faceimg);
		assertEquals("3/3", size.getText().toString());
		assertTrue(shadowOf(img).getLastLoadDataWithBaseURL().data.contains("face1.png"));

		// A leftward swipe from the last picture wraps round to the first. Two rightward swipes
		// then go from 1 back to 3, and on to 2.
		swipe(b, 400, 100);
		assertEquals("1/3", size.getText().toString());
		assertTrue(shadowOf(img).getLastLoadDataWithBaseURL().data.contains("pic1.png"));
		swipe(b, 100, 400);
		assertEquals("3/3", size.getText().toString());
		swipe(b, 100, 400);
		assertEquals("2/3", size.getText().toString());
		assertTrue(shadowOf(img).getLastLoadDataWithBaseURL().data.contains("pic2.png"));
	}

	@Test
	public void authorCardShowsAndSendsMessage() throws Exception {
		TestSupport.login("tester", "123456");
		BbsPost a = open("1", "1", "【公告】城市杂谈版规", null).get();
		// The card for uid 2 appears after background loading. Its send button closes the card and
		// starts MyMsgContent with msgfromid 2.
		js(a, "showFriendInfo", "2");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("friend", ((TextView) d.findViewById(R.id.friend_name)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.friend_info_1)).getText().toString().contains("李华"));
		assertTrue(((TextView) d.findViewById(R.id.friend_info_2)).getText().toString().contains("发帖"));
		d.findViewById(R.id.send_msg).performClick();
		assertFalse(d.isShowing());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(MyMsgContent.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("msgfromid"));

		js(a, "showFriendInfo", "3");
		// The second card must be a new dialog, hence the comparison with d. Its close button
		// dismisses it.
		waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
		Dialog d3 = ShadowDialog.getLatestDialog();
		assertEquals("小王", ((TextView) d3.findViewById(R.id.friend_name)).getText().toString());
		d3.findViewById(R.id.ab_close).performClick();
		assertFalse(d3.isShowing());
	}

	@Test
	public void fullScreenListShowsPostsAndCloses() {
		// The full-screen list loads from the url extra. Page 1 of thread 2 gives at least the
		// starter and one reply, and the starter's row shows a picture button.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BbsPostFullScreen.class).putExtra("url", VIEW + "&t_id=2&f_id=1&page=1");
		BbsPostFullScreen f = Robolectric.buildActivity(BbsPostFullScreen.class, i).setup().get();
		ListView lv = (ListView) f.findViewById(R.id.posts_fullscreen);
		waitFor(() -> lv.getAdapter() != null);
		assertTrue(lv.getAdapter().getCount() >= 2);
		View row = lv.getAdapter().getView(0, null, lv);
		String t = texts(row);
		assertTrue(t, t.contains("楼主") && t.contains("friend") && t.contains("周末想带孩子"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgbutton).getVisibility());
		assertTrue(texts(lv.getAdapter().getView(1, null, lv)).contains("人民公园"));
		// Both the zoom button and the back key finish the screen. A second instance is built
		// because the first is already finishing.
		f.findViewById(R.id.zoomButtonRight).performClick();
		assertTrue(f.isFinishing());

		BbsPostFullScreen g = Robolectric.buildActivity(BbsPostFullScreen.class, i).setup().get();
		g.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(g.isFinishing());
	}
}
