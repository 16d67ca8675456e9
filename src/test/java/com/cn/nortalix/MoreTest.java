/*
 * Covers the remaining screens against the server TestSupport starts, with external storage
 * mounted for every test. Helpers open a screen with string extras and read a tab host's current
 * tab from its intent. When the tab's screen itself is needed, they start that intent, and they
 * wait for dialogs by title. Settings are checked through their effect: BbsPost and NewsShow are
 * opened after each change and their content inspected. The exit path ends the JVM, so one test
 * runs the nested Exiting class in a child process and reads what its shutdown hook printed.
 * PortalServer is used directly to set the advertised release and to read received feedback and
 * crash reports.
 */
package com.cn.nortalix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cn.nortalix.activity.About;
import com.cn.nortalix.activity.BbsHuoDongList;
import com.cn.nortalix.activity.BbsHuoDongPost;
import com.cn.nortalix.activity.BbsMain;
import com.cn.nortalix.activity.BbsPost;
import com.cn.nortalix.activity.BmTelList;
import com.cn.nortalix.activity.FeedBack;
import com.cn.nortalix.activity.Home;
import com.cn.nortalix.activity.Main;
import com.cn.nortalix.activity.MainNews;
import com.cn.nortalix.activity.More;
import com.cn.nortalix.activity.NewsMain;
import com.cn.nortalix.activity.NewsShow;
import com.cn.nortalix.activity.Preferences;
import com.cn.nortalix.activity.UserManager;
import com.cn.nortalix.comm.MyAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.PortalServer;
import ui.user.xzt.UserCenter;

/** Tab hosts, More, settings, about and update, feedback, menus and exit, events, phone book, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
		// The forum cache directory and the downloaded update live on external storage, which must
		// be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		// extras are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at the
		// last key.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The current tab's screen (Robolectric's TabHost keeps the tabs' intents but starts no screen). */
	private static Intent tab(TabActivity tabs) {
		return shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	private static Activity shown(TabActivity tabs) {
		// Starts the current tab's intent so the tab's screen can be inspected.
		return TestSupport.start(tab(tabs));
	}

	private static void assertTab(String tag, Class<?> screen, TabActivity tabs) {
		assertEquals(tag, tabs.getTabHost().getCurrentTabTag());
		assertEquals(screen.getName(), tab(tabs).getComponent().getClassName());
	}

	private static int tabCount(TabActivity tabs) {
		// The shadow keeps its specs in a private field, tabSpecs, which is read by reflection.
		return ReflectionHelpers.<List<?>>getField(shadowOf(tabs.getTabHost()), "tabSpecs").size();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String startedClass(Activity a) {
		// getNextStartedActivity consumes the intent, so each call reports the next screen started
		// after the last one read.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), UTF_8);
		}
	}

	private static boolean key(Activity a, int code) {
		// Calls onKeyDown directly and returns whether the screen handled the key.
		return a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	private static AlertDialog latestDialog(String title) {
		// String.valueOf turns a missing title into "null", so the wait simply goes on instead of
		// failing on null.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void tabHostsShowTheNamedTabAndTheBarSwitchesTabs() {
		// activity_name picks the tab Main opens on: bbs, huodong or bmtel here.
		Main main = open(Main.class, "activity_name", "bbs");
		assertTab("bbs_tab", BbsMain.class, main);
		main.findViewById(R.id.main_radiobtn_news).performClick();
		assertTab("news_tab", NewsMain.class, main);
		main.findViewById(R.id.main_radiobtn_more).performClick();
		assertTab("more_tab", More.class, main);
		main.findViewById(R.id.main_radiobtn_home).performClick();
		// The home button leaves the tab host: it starts Home and finishes.
		assertEquals(Home.class.getName(), startedClass(main));
		assertTrue(main.isFinishing());
		assertTab("huodong_tab", BbsHuoDongList.class, open(Main.class, "activity_name", "huodong"));
		assertTab("bmtel_tab", BmTelList.class, open(Main.class, "activity_name", "bmtel"));

		MainNews news = open(MainNews.class, "activity_name", "news");
		assertTab("news_tab", NewsMain.class, news);
		// The news tab's intent carries is_init set to true.
		assertTrue(tab(news).getBooleanExtra("is_init", false));
		news.findViewById(R.id.main_radiobtn_bbs).performClick();
		assertTab("bbs_tab", BbsMain.class, news);
		news.findViewById(R.id.main_radiobtn_more).performClick();
		assertTab("more_tab", More.class, news);
		news.findViewById(R.id.main_radiobtn_news).performClick();
		assertTab("news_tab", NewsMain.class, news);
		// MainNews holds only three tabs.
		assertEquals(3, tabCount(news));
		news.findViewById(R.id.main_radiobtn_home).performClick();
		assertEquals(Home.class.getName(), startedClass(news));
		assertTrue(news.isFinishing());
	}

	@Test
	public void moreOpensItsScreensAndBackGoesHome() {
		More more = open(More.class);
		assertEquals("更多", text(more, R.id.titlecenter_btn));
		int[] items = { R.id.more_systemsettings, R.id.more_accountmanager, R.id.more_feedback, R.id.more_aboutas };
		Class<?>[] screens = { Preferences.class, UserManager.class, FeedBack.class, About.class };
		for (int i = 0; i < items.length; i++) {
			more.findViewById(items[i]).performClick();
			// Each item starts its screen, and TestSupport.next returns the one started.
			assertEquals(screens[i], TestSupport.next(more).getClass());
		}
		more.findViewById(R.id.back_btn).performClick();
		assertEquals(Home.class.getName(), startedClass(more));
		assertTrue(more.isFinishing());
	}

	/** Only-starter as BbsPost reads it (its tab and the posts it asks for). */
	private static boolean onlyStarterShown() {
		BbsPost post = open(BbsPost.class, "t_id", "1", "f_id", "1", "title", "【公告】城市杂谈版规");
		WebView wv = post.findViewById(R.id.webview_post);
		TestSupport.waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("欢迎来到城市杂谈"));
		// The self tab is enabled exactly when replies appear, so a disabled tab means
		// only-starter is on.
		assertEquals(post.findViewById(R.id.bbspost_self).isEnabled(), page.contains("第1条回复"));
		return !post.findViewById(R.id.bbspost_self).isEnabled();
	}

	/** No-pictures as NewsShow reads it (the article's picture in its text). */
	private static boolean newsPictureShown() {
		NewsShow show = open(NewsShow.class, "t_id", "1", "f_id", "17", "title", "我市中小学今年新增学位五千个");
		TextView content = show.findViewById(R.id.content);
		TestSupport.waitFor(() -> content.getText().toString().contains("记者从市教育局获悉"));
		Spanned s = (Spanned) content.getText();
		// Pictures appear as ImageSpans in the article text.
		return s.getSpans(0, s.length(), ImageSpan.class).length > 0;
	}

	@Test
	public void settingsSwitchesAreReadByThreadAndNewsScreens() {
		Preferences p = open(Preferences.class);
		SharedPreferences set = p.getSharedPreferences("appsetting", 0);
		assertEquals("查看所有内容", text(p, R.id.posts_show));
		// The defaults are all posts, the picture switch showing check_2, and pictures shown.
		assertEquals(R.drawable.check_2, bg(p.findViewById(R.id.posts_image_show_mode)));
		assertFalse(onlyStarterShown());
		assertTrue(newsPictureShown());

		p.findViewById(R.id.more_set1).performClick();
		p.findViewById(R.id.more_set2).performClick();
		assertEquals("只看楼主", text(p, R.id.posts_show));
		assertEquals(R.drawable.check_1, bg(p.findViewById(R.id.posts_show_mode)));
		assertEquals(R.drawable.check_1, bg(p.findViewById(R.id.posts_image_show_mode)));
		// Both switches store 1 in appsetting once they are on.
		assertEquals(1, set.getInt("posts_show", 0));
		assertEquals(1, set.getInt("posts_image_show", 0));
		assertTrue(onlyStarterShown());
		assertFalse(newsPictureShown());

		// Pressing each switch again returns every value to its default.
		p.findViewById(R.id.more_set1).performClick();
		p.findViewById(R.id.more_set2).performClick();
		assertEquals("查看所有内容", text(p, R.id.posts_show));
		assertEquals(R.drawable.check_2, bg(p.findViewById(R.id.posts_image_show_mode)));
		assertFalse(onlyStarterShown());
		assertTrue(newsPictureShown());
	}

	@Test
	public void restoringDefaultsShowsAllPostsWithoutPictures() {
		Preferences p = open(Preferences.class);
		p.findViewById(R.id.more_set1).performClick();
		p.findViewById(R.id.more_set4).performClick();
		AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel closes the confirmation and changes nothing.
		cancelled.findViewById(R.id.btnCancel).performClick();
		assertFalse(cancelled.isShowing());
		assertEquals("只看楼主", text(p, R.id.posts_show));

		p.findViewById(R.id.more_set4).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
		assertEquals("查看所有内容", text(p, R.id.posts_show));
		assertEquals(R.drawable.check_2, bg(p.findViewById(R.id.posts_show_mode)));
		// Restoring defaults shows all posts but turns pictures off, unlike the first-run state in
		// which pictures show.
		assertEquals(R.drawable.check_1, bg(p.findViewById(R.id.posts_image_show_mode)));
		assertFalse(onlyStarterShown());
		assertFalse(newsPictureShown());
	}

	@Test
	public void cacheSizeOfTheForumCacheAndClearing() {
		BbsMain bbs = open(BbsMain.class);
		TestSupport.waitFor(() -> bbs.findViewById(R.id.listview_top_hotposts).getVisibility() == View.VISIBLE);
		File dir = new File(Environment.getExternalStorageDirectory(), "data/nortalix");
		bbs.findViewById(R.id.top_plate).performClick();
		// Opening all forums writes the kept copy into data/nortalix; the wait makes sure the
		// cache is not empty when its size is read.
		TestSupport.waitFor(() -> dir.list() != null && dir.list().length > 0);

		Preferences p = open(Preferences.class);
		String prefix = "清除缓存中的临时文件，当前缓存大小为：";
		assertTrue(text(p, R.id.cache_size).startsWith(prefix));
		// The size text has no leading zero, so an empty cache reads ".00B".
		assertFalse(text(p, R.id.cache_size).equals(prefix + ".00B"));
		p.findViewById(R.id.more_set3).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btnOk).performClick();
		assertFalse(dialog.isShowing());
		// Confirming clears the directory and updates the label at once.
		assertEquals(prefix + ".00B", text(p, R.id.cache_size));
		assertEquals(0, dir.list().length);
	}

	@Test
	public void aboutChecksForUpdatesAndDownloadsTheRelease() throws Exception {
		About about = open(About.class);
		assertEquals("版本：1.0", text(about, R.id.about_version));
		about.findViewById(R.id.feedback_btn).performClick();
		assertTrue(TestSupport.next(about) instanceof FeedBack);

		PortalServer.setReleaseCode(1); // same as the manifest's versionCode: nothing to do
		about.findViewById(R.id.checkupdate_btn).performClick();
		// The check answers off the main thread, so the toast is waited for.
		TestSupport.waitFor(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		PortalServer.setReleaseCode(2);
		try {
			about.findViewById(R.id.checkupdate_btn).performClick();
			// With release code 2, the server offers version 1.1.
			AlertDialog dialog = latestDialog("软件版本更新");
			assertTrue(shadowOf(dialog).getMessage().toString().startsWith("检测到新版本:1.1"));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} finally {
			PortalServer.setReleaseCode(1);
		}
		// The download runs in the background, so the install intent is waited for.
		TestSupport.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The saved package must match the server's file byte for byte.
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get("stubs/files/nortalix.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath()))));
	}

	@Test
	public void feedbackIsSentWithItsCheckForEmptyText() {
		FeedBack fb = open(FeedBack.class);
		fb.findViewById(R.id.sendpost_submit).performClick();
		assertEquals("请输入点什么内容吧", ShadowToast.getTextOfLatestToast());
		assertFalse(fb.isFinishing());

		String text = "希望增加夜间模式" + System.nanoTime();
		((EditText) fb.findViewById(R.id.sendpost_editText_content)).setText(text);
		fb.findViewById(R.id.sendpost_submit).performClick();
		TestSupport.waitFor(fb::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		// Each stored feedback is read through Html.fromHtml before the unique text is searched
		// for.
		assertTrue(PortalServer.feedbacks().stream().anyMatch(f -> android.text.Html.fromHtml(f).toString().contains(text)));

		FeedBack offline = open(FeedBack.class);
		// Going offline after the screen is open makes the send fail, yet the screen still closes,
		// showing a failure toast.
		TestSupport.offline();
		((EditText) offline.findViewById(R.id.sendpost_editText_content)).setText(text);
		offline.findViewById(R.id.sendpost_submit).performClick();
		TestSupport.waitFor(offline::isFinishing);
		assertEquals("发布失败，请稍后请求", ShadowToast.getTextOfLatestToast());
	}

	/** A task's loading dialog shows while it works; past the timeout a still open one warns and leaves the screen. */
	@Test
	public void loadingDialogShowsAndItsTimeoutLeavesOnlyASlowScreen() throws Exception {
		boolean[][] cases = { { true, true }, { false, true }, { true, false } }; // dialog on, slow work
		// There are three cases: a slow task with its dialog, a slow task without one, and a fast
		// task with its dialog.
		for (boolean[] c : cases) {
			// Reset so that a warning toast from the previous case cannot satisfy this one.
			ShadowToast.reset();
			About a = open(About.class);
			MyAsyncTask task = new MyAsyncTask(a) {
				@Override
				protected String doInBackground(String... p) {
					try {
						// The 2000 ms of work outlasts the timeout set below, while 0 ms finishes
						// well within it.
						Thread.sleep(c[1] ? 2000 : 0);
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
					return null;
				}
			};
			task.setShowDialog(c[0]);
			// A timeout of 1 is set. The 1200 ms sleep after the task finishes, plus idling the
			// main looper, lets any pending timeout run before the checks.
			task.setTimeOut(1);
			task.execute();
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals(c[0], d != null && d.isShowing());
			TestSupport.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
			Thread.sleep(1200);
			shadowOf(Looper.getMainLooper()).idle();
			// Only the slow case with a dialog leaves the screen and shows the warning; the other
			// two cases stay.
			assertEquals(c[0] && c[1], a.isFinishing());
			assertEquals(c[0] && c[1], "网络信号不好，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void optionsMenuOpensAboutAndTheExitDialog() {
		Home home = open(Home.class);
		RoboMenu menu = new RoboMenu(home);
		// The menu is inflated into a RoboMenu by hand, and items are chosen through
		// onOptionsItemSelected.
		home.onCreateOptionsMenu(menu);
		assertEquals("关于", menu.findItem(R.id.about).getTitle().toString());
		assertEquals("退出", menu.findItem(R.id.exit).getTitle().toString());
		home.onOptionsItemSelected(menu.findItem(R.id.about));
		assertTrue(TestSupport.next(home) instanceof About);
		// Choosing About from the menu also finishes Home.
		assertTrue(home.isFinishing());

		More more = open(More.class);
		// The same exit item works on More.
		more.onOptionsItemSelected(menu.findItem(R.id.exit));
		assertTrue(latestDialog("退出").isShowing());
	}

	@Test
	public void menuKeyPopupButtons() {
		More more = open(More.class);
		int[] buttons = { R.id.btnRhome, R.id.btnAbout, R.id.btnAccount, R.id.btnSystem };
		Class<?>[] screens = { Home.class, UserCenter.class, UserManager.class, Preferences.class };
		for (int i = 0; i < buttons.length; i++) {
			assertTrue(key(more, KeyEvent.KEYCODE_MENU));
			// pop is More's popup field; each button closes it before starting its screen.
			assertTrue(more.pop.isShowing());
			more.pop.getContentView().findViewById(buttons[i]).performClick();
			assertFalse(more.pop.isShowing());
			assertEquals(screens[i].getName(), startedClass(more));
		}
		key(more, KeyEvent.KEYCODE_MENU);
		// Refresh only closes the popup.
		more.pop.getContentView().findViewById(R.id.btnRef).performClick();
		assertFalse(more.pop.isShowing());
		key(more, KeyEvent.KEYCODE_MENU);
		more.pop.getContentView().findViewById(R.id.btnExitapp).performClick();
		assertTrue(latestDialog("退出").isShowing());
	}

	@Test
	public void exitDialogCancelStaysAndOkEndsTheProcess() throws Exception {
		TestSupport.login("tester", "123456");
		Home home = open(Home.class);
		// Back on Home is handled and opens the exit dialog.
		assertTrue(key(home, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = latestDialog("退出");
		dialog.findViewById(R.id.btnCancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(home.isFinishing());
		// Cancelling keeps the login.
		assertEquals("tester", home.getSharedPreferences("userinfo", 0).getString("username", ""));

		// OK ends the process with System.exit(0), so it runs in a JVM of its own (Exiting below).
		List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dnortalix.exiting=true"));
		for (String k : System.getProperties().stringPropertyNames()) {
			// Robolectric and jdk.net system properties are passed on so the child JVM runs the
			// test in the same setup.
			if (k.startsWith("robolectric.") || k.startsWith("jdk.net.")) cmd.add("-D" + k + "=" + System.getProperty(k));
		}
		cmd.add("org.junit.runner.JUnitCore");
		cmd.add(Exiting.class.getName());
		File log = File.createTempFile("exiting", ".log");
		// The child's output goes to a temporary log that is read after it exits.
		Process child = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		// The child gets three minutes at most; one that does not end is killed and the test
		// fails.
		if (!child.waitFor(180, TimeUnit.SECONDS)) {
			child.destroyForcibly();
			fail("the exiting app did not end");
		}
		String out = new String(Files.readAllBytes(log.toPath()), UTF_8);
		assertEquals(out, 0, child.exitValue());
		// The line comes from the child's shutdown hook. It expects empty username and auth, both
		// screens finishing, and the process marked killed.
		assertTrue(out, out.contains("EXITED username= auth= screensClosed=true killed=true"));
	}

	/** Run only by exitDialogCancelStaysAndOkEndsTheProcess in a JVM of its own: OK on the exit dialog. */
	@RunWith(RobolectricTestRunner.class)
	public static class Exiting {
		@Test
		public void okClearsTheLoginClosesEveryScreenAndEndsTheProcess() {
			// Skipped unless the parent set nortalix.exiting, so ordinary runs pass over it.
			org.junit.Assume.assumeTrue(Boolean.getBoolean("nortalix.exiting"));
			TestSupport.login("tester", "123456");
			Home home = open(Home.class);
			More more = open(More.class);
			SharedPreferences user = home.getSharedPreferences("userinfo", 0);
			assertEquals("tester", user.getString("username", ""));
			// The hook runs during System.exit, after OK has acted. A removed key would print ?,
			// so the expected empty values mean the entries were set to empty strings.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("EXITED username="
					+ user.getString("username", "?") + " auth=" + user.getString("auth", "?")
					+ " screensClosed=" + (home.isFinishing() && more.isFinishing())
					+ " killed=" + ShadowProcess.wasKilled(android.os.Process.myPid()))));
			key(home, KeyEvent.KEYCODE_BACK);
			latestDialog("退出").findViewById(R.id.btnOk).performClick();
			// Reached only if OK returns without ending the JVM.
			fail("System.exit was not reached");
		}
	}

	@Test
	public void eventsChoiceSaysItsTypeAndOpensTheEventAndTheBarArrowFollowsScrolling() throws Exception {
		BbsHuoDongList list = (BbsHuoDongList) shown(open(Main.class, "activity_name", "huodong"));
		assertEquals("同城活动", text(list, R.id.titlecenter_btn));
		RadioButton sct = list.findViewById(R.id.raido_sct);
		sct.performClick();
		// The checked choice turns white and the others stay black.
		assertTrue(sct.isChecked());
		assertEquals(0xffffffff, sct.getCurrentTextColor());
		assertEquals(0xff000000, ((RadioButton) list.findViewById(R.id.raido_fzfz)).getCurrentTextColor());
		Activity post = TestSupport.next(list);
		// The choice also shows a toast with its type code and opens the event post.
		assertEquals("sct", ShadowToast.getTextOfLatestToast());
		assertTrue(post instanceof BbsHuoDongPost);
		String url = shadowOf((WebView) post.findViewById(R.id.wv_huodong_content)).getLastLoadedUrl();
		// The post's URL is fetched directly and must contain the event.
		assertTrue(get(url).contains("春季城市徒步活动"));

		View bar = list.findViewById(R.id.huodong_hsv);
		View arrow = list.findViewById(R.id.huodong_jiantou);
		// The scroll positions are start, middle and end; 100000 goes past the end, and
		// HorizontalScrollView clamps it, so the end arrow shows.
		int[] scrolls = { 0, 40, 100000 };
		int[] arrows = { R.drawable.huodong_jiantou, R.drawable.huodong_jiantou_2, R.drawable.huodong_jiantou_3 };
		for (int i = 0; i < scrolls.length; i++) {
			bar.scrollTo(scrolls[i], 0);
			long now = SystemClock.uptimeMillis();
			// A move event lets the bar recompute the arrow after each scroll.
			bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
			assertEquals(arrows[i], bg(arrow));
		}
	}

	@Test
	public void phoneBookShowsTheServersNumbers() throws Exception {
		BmTelList tel = (BmTelList) shown(open(Main.class, "activity_name", "bmtel"));
		assertEquals("便民电话", text(tel, R.id.titlecenter_btn));
		// The phone book is a web page; its URL is fetched and must contain the police number.
		String page = get(shadowOf((WebView) tel.findViewById(R.id.wv_bmtel_list)).getLastLoadedUrl());
		assertTrue(page.contains("报警") && page.contains("110"));
	}

	@Test
	public void uncaughtExceptionIsReportedAfterNewsMainStarts() throws Exception {
		assertTrue(shown(open(MainNews.class, "activity_name", "news")) instanceof NewsMain);
		String marker = "crash" + System.nanoTime();
		// A thread that dies with an uncaught exception after NewsMain started must send the
		// server a report containing the marker.
		Thread t = new Thread(() -> {
			throw new IllegalStateException(marker);
		});
		t.start();
		// join waits until the thread, including its uncaught-exception handling, has ended before
		// the reports are read.
		t.join();
		assertTrue(PortalServer.statPackages().stream().anyMatch(b -> new String(b, UTF_8).contains(marker)));
	}
}
