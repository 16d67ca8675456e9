/*
 * Robolectric tests drive the news screens by opening activities with intent extras, waiting for
 * their lists and labels to fill, and checking rows, toasts and the intents that clicks start.
 * Loads finish off the test thread, so each step acts and then polls with TestSupport.waitFor
 * until an adapter, label or toast count changes. Comment flows open CommentAdd from a screen,
 * submit, and hand the result back with receiveResult so the opener reloads. Offline cases take
 * the network away through TestSupport.offline and restore it with the Runnable it returns before
 * asserting.
 */
package com.cn.nortalix;

import static com.cn.nortalix.TestSupport.jump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortalix.activity.CommentAdd;
import com.cn.nortalix.activity.CommentList;
import com.cn.nortalix.activity.Main;
import com.cn.nortalix.activity.NewsList;
import com.cn.nortalix.activity.NewsMain;
import com.cn.nortalix.activity.NewsMore;
import com.cn.nortalix.activity.NewsShow;
import com.cn.nortalix.activity.UserManager;
import com.cn.nortalix.data.CommentListData;
import com.cn.nortalix.ui.module.CommentListAdapter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** News: headlines, sections, section lists, articles, comments and adding a comment. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Runs before every test, so each test opens its screens only after TestSupport.startServer
	 * has run.
	 */
	@Before
	public void server() {
		TestSupport.startServer();
	}

	/**
	 * Extras are read as key/value pairs, so ("t_id", "2", "f_id", "16") puts t_id=2 and f_id=16;
	 * an odd count reads past the array and throws. setup() drives create, start and resume, so
	 * the activity has begun its loading when it is returned.
	 */
	private static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Builds row i fresh from the adapter with no recycled view, so it reflects the adapter's
	 * current data even though the list is never laid out.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * The view under id must be a TextView, or the cast throws.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * The adapter stays null until the first page arrives, so counts and rows are read only after
	 * this wait.
	 */
	private static ListAdapter loaded(ListView list) {
		TestSupport.waitFor(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	/**
	 * Reduces the next started intent to "SimpleName:extra": a component ".activity.NewsShow" with
	 * t_id 2 gives "NewsShow:2", as the regex drops everything up to the last dot. The intent is
	 * taken off the queue, and with none started this throws.
	 */
	private static String started(Activity a, String extra) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + i.getStringExtra(extra);
	}

	/** Writes a comment through CommentAdd as opened by `from`, and hands its result back. */
	private static void comment(Activity from, View write, String text) {
		// The click starts CommentAdd, which TestSupport.next hands back so it can be filled in
		// and submitted.
		write.performClick();
		CommentAdd add = (CommentAdd) TestSupport.next(from);
		((EditText) add.findViewById(R.id.sendpost_editText_content)).setText(text);
		add.findViewById(R.id.sendpost_submit).performClick();
		// Submitting finishes asynchronously; the toast and result code are only checked once the
		// activity is finishing.
		TestSupport.waitFor(add::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Robolectric does not route a finished activity's result back by itself; receiveResult
		// calls the opener's onActivityResult for the intent it started, which is what makes the
		// opener reload.
		shadowOf(from).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
	}

	/** Runs an action while the device is off the network and checks the toast it ends with. */
	private static void offline(Runnable action, String toast) {
		// The count is taken first so the wait catches a new toast even when its text matches an
		// earlier one.
		int shown = ShadowToast.shownToastCount();
		Runnable online = TestSupport.offline();
		action.run();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
		// The network comes back before the assertion so the rest of the test runs online.
		online.run();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** The width of the one picture a text shows, 0 without one. */
	private static int picture(TextView t) {
		// Only exactly one ImageSpan counts; none or several give 0, so a width of 80 proves a
		// single loaded picture.
		ImageSpan[] img = ((Spanned) t.getText()).getSpans(0, t.length(), ImageSpan.class);
		return img.length == 1 ? img[0].getDrawable().getIntrinsicWidth() : 0;
	}

	/** Runs a pager action and waits for the page it loads. */
	private static void loads(CommentList c, Runnable action, String label) {
		ListView list = c.findViewById(R.id.listview);
		// Each page swaps in a new adapter, so the wait compares identity with the old one and
		// also needs the page label; a refresh of the same page still passes because its adapter
		// is new.
		ListAdapter before = list.getAdapter();
		action.run();
		TestSupport.waitFor(() -> list.getAdapter() != before && text(c.getWindow().getDecorView(), R.id.posts_page_btn).equals(label));
	}

	@Test
	public void headlinesShowTheFocusAndRowsPageOnAndSwitchTabs() {
		Main main = open(Main.class, "activity_name", "news");
		// Main shows NewsMain as a tab; the test starts the current tab's content intent itself to
		// reach it.
		NewsMain news = TestSupport.start(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		ListView list = news.findViewById(R.id.news_listview_img);
		ListAdapter head = loaded(list);
		// 21 rows are 20 articles plus the "next 20" button that row 20 turns out to be.
		assertEquals(21, head.getCount());
		View focus = row(list, 0);
		assertEquals("社区志愿者清理河道垃圾", text(focus, R.id.news_img_big_text));
		ImageView pic = focus.findViewById(R.id.news_img_big);
		// The focus picture loads asynchronously; the wait ends when its drawable is 80 wide.
		TestSupport.waitFor(() -> pic.getDrawable().getIntrinsicWidth() == 80);
		assertEquals("地铁二号线将于年底通车", text(row(list, 1), R.id.news_title));
		assertEquals("全线设站十八座", text(row(list, 1), R.id.news_post));
		assertEquals("2024-05-11 07:45", text(row(list, 1), R.id.news_time));
		focus.performClick();
		assertEquals("NewsShow:2", started(news, "t_id"));
		row(list, 1).performClick();
		assertEquals("NewsShow:3", started(news, "t_id"));

		Button next = (Button) row(list, 20);
		assertEquals("查看下20条", next.getText().toString());
		next.performClick();
		// The second page grows the same adapter, and its last row is no longer a Button, so it is
		// the final page.
		TestSupport.waitFor(() -> head.getCount() > 21);
		assertFalse(row(list, head.getCount() - 1) instanceof Button);

		news.findViewById(R.id.news_jiaoyu).performClick();
		// A section tab replaces the adapter and disables its own button while shown.
		TestSupport.waitFor(() -> list.getAdapter() != head);
		assertFalse(news.findViewById(R.id.news_jiaoyu).isEnabled());
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("我市中小学今年新增学位五千个", text(row(list, 0), R.id.news_title));
		assertEquals("教育简讯第20期", text(row(list, 2), R.id.news_title));
		news.findViewById(R.id.news_shequ).performClick();
		// The community section fills 11 rows with no button after them, so it has a single page.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("社区志愿者清理河道垃圾", text(row(list, 0), R.id.news_title));
		assertFalse(row(list, 10) instanceof Button);

		news.findViewById(R.id.news_more).performClick();
		// The more button starts NewsMore rather than switching tabs.
		assertEquals(NewsMore.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSectionListLeavesTheHeadlinesRowsAlone() {
		ListView list = open(NewsMain.class).findViewById(R.id.news_listview_img);
		ListAdapter head = loaded(list);
		// Opening a section list must leave the headline adapter's count and rows untouched.
		loaded((ListView) open(NewsList.class, "f_id", "15", "title", "本地要闻").findViewById(R.id.news_listview));
		assertEquals(21, head.getCount());
		assertEquals("地铁二号线将于年底通车", text(row(list, 1), R.id.news_title));
	}

	@Test
	public void reopenedHeadlinesStartOnTheFirstPage() {
		ListView list = open(NewsMain.class).findViewById(R.id.news_listview_img);
		ListAdapter head = loaded(list);
		row(list, 20).performClick();
		TestSupport.waitFor(() -> head.getCount() > 21);
		// A second NewsMain starts again from 21 rows even though the first had paged on.
		ListView again = open(NewsMain.class).findViewById(R.id.news_listview_img);
		assertEquals(21, loaded(again).getCount());
		assertEquals("地铁二号线将于年底通车", text(row(again, 1), R.id.news_title));
	}

	@Test
	public void listsLoadedOfflineSaySoAndTheNextPageLoadsOnceOnline() {
		ListView list = open(NewsMain.class).findViewById(R.id.news_listview_img);
		ListAdapter head = loaded(list);
		// The page request fails offline and the row count stays at 21; the same click succeeds
		// once online.
		offline(row(list, 20)::performClick, "数据请求失败，请稍后再试！");
		assertEquals(21, head.getCount());
		row(list, 20).performClick();
		TestSupport.waitFor(() -> head.getCount() > 21);
		assertFalse(row(list, head.getCount() - 1) instanceof Button);

		CommentList c = open(CommentList.class, "t_id", "1", "count", "23", "title", "我市中小学今年新增学位五千个");
		TextView label = c.findViewById(R.id.posts_page_btn);
		TestSupport.waitFor(() -> label.getText().toString().startsWith("1/"));
		// The label reads "1/N页"; stripping the prefix and suffix leaves N.
		String pages = label.getText().toString().replaceAll("^1/|页$", "");
		offline(c.findViewById(R.id.posts_butpgdown_btn)::performClick, "数据请求失败，请稍后再试！");
		// A failed page-down leaves the label on page 1.
		assertEquals("1/" + pages + "页", label.getText().toString());
		loads(c, c.findViewById(R.id.posts_butpgdown_btn)::performClick, "2/" + pages + "页");
	}

	@Test
	public void sectionsListTheServersSectionsAndOpenOne() {
		NewsMore more = open(NewsMore.class);
		ListView list = more.findViewById(R.id.listview_top_hotposts);
		loaded(list);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Rows 0 to 2 come in the server's order, each giving its text followed by " | ".
		assertEquals("本地要闻 | 社区 | 教育 | ", TestSupport.texts(row(list, 0)) + TestSupport.texts(row(list, 1)) + TestSupport.texts(row(list, 2)));
		row(list, 2).performClick();
		NewsList section = (NewsList) TestSupport.next(more);
		// Clicking the third section passes its id, 17, and its name becomes the title.
		assertEquals("17", section.getIntent().getStringExtra("f_id"));
		assertEquals("教育", text(section.getWindow().getDecorView(), R.id.titlecenter_btn));
	}

	@Test
	public void sectionListPagesToItsLastPageWhateverTheHeadlinesShow() {
		loaded((ListView) open(NewsMain.class).findViewById(R.id.news_listview_img));
		NewsList edu = open(NewsList.class, "f_id", "17", "title", "教育");
		ListView list = edu.findViewById(R.id.news_listview);
		ListAdapter a = loaded(list);
		assertEquals(21, a.getCount());
		row(list, 20).performClick();
		// Paging adds just one article, 21 + 1 = 22, with no button after it, newest issue first.
		TestSupport.waitFor(() -> a.getCount() == 22);
		assertEquals("教育简讯第2期", text(row(list, 20), R.id.news_title));
		assertEquals("教育简讯第1期", text(row(list, 21), R.id.news_title));
		row(list, 0).performClick();
		assertEquals("NewsShow:1", started(edu, "t_id"));

		// a one-page section offers no next page, though the headlines beneath have one
		NewsList local = open(NewsList.class, "f_id", "15", "title", "本地要闻");
		ListView one = local.findViewById(R.id.news_listview);
		// The one-page section shows one row and no button, whatever page the headlines reached.
		assertEquals(1, loaded(one).getCount());
		assertEquals("地铁二号线将于年底通车", text(row(one, 0), R.id.news_title));
	}

	@Test
	public void articleShowsItsTextAndPictureAndTakesACommentFromALoggedInUser() {
		TestSupport.login("tester", "123456");
		NewsShow show = open(NewsShow.class, "t_id", "2", "f_id", "16", "title", "社区志愿者清理河道垃圾");
		Button comments = show.findViewById(R.id.imgbutton);
		TestSupport.waitFor(() -> comments.getVisibility() == View.VISIBLE);
		View page = show.getWindow().getDecorView();
		assertEquals("2024-05-12 09:30", text(page, R.id.time));
		assertEquals("来源：社区报", text(page, R.id.from));
		TextView content = show.findViewById(R.id.content);
		assertTrue(content.getText().toString().contains("两百多名社区志愿者"));
		// The article's picture also loads asynchronously into the text as a single span.
		TestSupport.waitFor(() -> picture(content) == 80);
		assertTrue(content.getText().toString().contains("供稿：通讯员 陈静"));
		// Non-digits are stripped from the button label, leaving the comment count n.
		int n = Integer.parseInt(comments.getText().toString().replaceAll("\\D", ""));
		assertTrue(comments.isEnabled());

		TextView write = show.findViewById(R.id.titleright_btn);
		assertEquals("写跟帖", write.getText().toString());
		comment(show, write, "点赞" + System.nanoTime());
		// Handing the result back makes the article reload, and the count rises to n + 1.
		TestSupport.waitFor(() -> comments.getText().toString().equals("查看" + (n + 1) + "跟帖"));
		comments.performClick();
		assertEquals("CommentList:" + (n + 1), started(show, "count"));
	}

	@Test
	public void anOfflineCommentFailsAndTheArticleReloadsOnceOnline() {
		TestSupport.login("tester", "123456");
		NewsShow show = open(NewsShow.class, "t_id", "2", "f_id", "16", "title", "社区志愿者清理河道垃圾");
		Button comments = show.findViewById(R.id.imgbutton);
		TestSupport.waitFor(() -> comments.getVisibility() == View.VISIBLE);
		int n = Integer.parseInt(comments.getText().toString().replaceAll("\\D", ""));
		TextView write = show.findViewById(R.id.titleright_btn);
		write.performClick();
		CommentAdd add = (CommentAdd) TestSupport.next(show);
		((EditText) add.findViewById(R.id.sendpost_editText_content)).setText("离线跟帖");
		// Submitting offline shows the failure toast and keeps CommentAdd open.
		offline(add.findViewById(R.id.sendpost_submit)::performClick, "发布失败，请稍后请求");
		// Handing the result back while offline makes the article's reload fail with the request
		// toast.
		offline(() -> shadowOf(show).receiveResult(add.getIntent(), Activity.RESULT_OK, null), "数据请求失败，请稍后再试！");
		comment(show, write, "在线跟帖" + System.nanoTime());
		// The count rises by only one, so the offline comment was not stored.
		TestSupport.waitFor(() -> comments.getText().toString().equals("查看" + (n + 1) + "跟帖"));
	}

	@Test
	public void eachCommentRowShowsItsOwnPicture() {
		String pic = "<img src='http://www.forum.example/files/news2.png'>";
		// Both rows hold the same picture; each row's text must end up with its own loaded span.
		CommentListAdapter a = new CommentListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
				new CommentListData(0, 0, "沙发" + pic, "tester", "", 480), new CommentListData(0, 0, "板凳" + pic, "friend", "", 480)));
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		TextView first = a.getView(0, null, parent).findViewById(R.id.title), second = a.getView(1, null, parent).findViewById(R.id.title);
		TestSupport.waitFor(() -> picture(first) == 80 && picture(second) == 80);
	}

	@Test
	public void articleButtonsFollowLoginAndWhetherTheArticleTakesComments() {
		// Logged out, the right title button offers login and opens UserManager.
		NewsShow show = open(NewsShow.class, "t_id", "1", "f_id", "17", "title", "我市中小学今年新增学位五千个");
		TestSupport.waitFor(() -> show.findViewById(R.id.imgbutton).getVisibility() == View.VISIBLE);
		TextView login = show.findViewById(R.id.titleright_btn);
		assertEquals("登录", login.getText().toString());
		login.performClick();
		assertEquals(UserManager.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());

		NewsShow closed = open(NewsShow.class, "t_id", "4", "f_id", "17", "title", "高考期间考点周边交通管制");
		// Waiting for the time field shows the article has loaded before its buttons are checked.
		TestSupport.waitFor(() -> text(closed.getWindow().getDecorView(), R.id.time).length() > 0);
		// Article 4 takes no comments, so both the view and write buttons are gone.
		assertEquals(View.GONE, closed.findViewById(R.id.imgbutton).getVisibility());
		assertEquals(View.GONE, closed.findViewById(R.id.titleright_btn).getVisibility());
	}

	@Test
	public void commentsPageJumpRefreshAndShowANewComment() {
		TestSupport.login("tester", "123456");
		NewsShow show = open(NewsShow.class, "t_id", "1", "f_id", "17", "title", "我市中小学今年新增学位五千个");
		Button comments = show.findViewById(R.id.imgbutton);
		TestSupport.waitFor(() -> comments.getVisibility() == View.VISIBLE);
		comments.performClick();
		CommentList c = (CommentList) TestSupport.next(show);
		TextView label = c.findViewById(R.id.posts_page_btn);
		TestSupport.waitFor(() -> label.getText().toString().startsWith("1/"));
		int pages = Integer.parseInt(label.getText().toString().replaceAll("^1/|页$", ""));
		// At least two pages are needed for the paging steps below.
		assertTrue(pages >= 2);
		ListView list = c.findViewById(R.id.listview);
		// A page holds 20 comments.
		assertEquals(20, list.getAdapter().getCount());
		View up = c.findViewById(R.id.posts_butpgup_btn), down = c.findViewById(R.id.posts_butpgdown_btn);
		// Up is disabled on the first page, and down is disabled on the last.
		assertFalse(up.isEnabled());
		loads(c, down::performClick, "2/" + pages + "页");
		loads(c, () -> jump(c, "" + pages), pages + "/" + pages + "页");
		assertFalse(down.isEnabled());
		assertTrue(up.isEnabled());
		// The last row of the last page holds the oldest comment, numbered (1).
		assertTrue(text(row(list, list.getAdapter().getCount() - 1), R.id.title).contains("好消息，希望早日建成！（1）"));
		loads(c, up::performClick, (pages - 1) + "/" + pages + "页");
		loads(c, () -> jump(c, "1"), "1/" + pages + "页");
		// Refresh reloads the same page, so the label stays at page 1.
		loads(c, c.findViewById(R.id.posts_ref_btn)::performClick, "1/" + pages + "页");

		// The nanoTime suffix makes the text unique so its row can be recognised.
		String mine = "说得好" + System.nanoTime();
		comment(c, c.findViewById(R.id.titleright_btn), mine);
		// The returned result reloads the list, and the new comment sits first on page 1.
		TestSupport.waitFor(() -> text(row(list, 0), R.id.title).contains(mine));
		assertEquals("tester", text(row(list, 0), R.id.author));
	}

	@Test
	public void jumpRefusesAnEmptyANonNumericOrAnOutOfRangePage() {
		CommentList c = open(CommentList.class, "t_id", "1", "count", "23", "title", "我市中小学今年新增学位五千个");
		TextView label = c.findViewById(R.id.posts_page_btn);
		TestSupport.waitFor(() -> label.getText().toString().startsWith("1/"));
		String pages = label.getText().toString().replaceAll("^1/|页$", "");
		// Empty or non-numeric input gives the number prompt; 0 or pages + 1 gives the range
		// prompt.
		jump(c, "");
		assertEquals("请输入数字页码！", ShadowToast.getTextOfLatestToast());
		jump(c, "0");
		assertEquals("请输入1-" + pages + "的数字页码！", ShadowToast.getTextOfLatestToast());
		jump(c, "2a");
		assertEquals("请输入数字页码！", ShadowToast.getTextOfLatestToast());
		jump(c, "" + (Integer.parseInt(pages) + 1));
		assertEquals("请输入1-" + pages + "的数字页码！", ShadowToast.getTextOfLatestToast());
		// No refused jump moves the list off page 1.
		assertEquals("1/" + pages + "页", label.getText().toString());
	}

	@Test
	public void anEmptyCommentIsRefusedAndTheFirstCommentOpensTheComments() {
		TestSupport.login("tester", "123456");
		CommentAdd add = open(CommentAdd.class, "t_id", "3", "return_url", "no_url");
		// An empty submit is refused with a toast, and CommentAdd stays open.
		add.findViewById(R.id.sendpost_submit).performClick();
		assertEquals("请输入点什么内容吧", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		NewsShow show = open(NewsShow.class, "t_id", "3", "f_id", "15", "title", "地铁二号线将于年底通车");
		Button comments = show.findViewById(R.id.imgbutton);
		TestSupport.waitFor(() -> comments.getVisibility() == View.VISIBLE);
		assertEquals("查看0跟帖", comments.getText().toString());
		// With zero comments the view button is disabled.
		assertFalse(comments.isEnabled());

		comment(show, show.findViewById(R.id.titleright_btn), "第一条" + System.nanoTime());
		TestSupport.waitFor(() -> comments.getText().toString().equals("查看1跟帖"));
		// The first comment enables the view button.
		assertTrue(comments.isEnabled());
	}
}
