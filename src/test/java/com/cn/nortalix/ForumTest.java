/*
 * Exercises the forum screens against the server TestSupport starts before each test. It covers
 * BbsMain's hot threads, hot forums, forum groups and search, and BbsPostList's tabs, pager, page
 * jump and in-forum search. It also covers posting through BbsPostAdd and the layout of the Test
 * screen. Lists fill asynchronously, so each step clicks and then waits on a visible sign, mostly
 * the page label ("c/N页") or the result title ("获得共N条结果"), before asserting. Rows are built
 * directly from adapters, and opened screens are checked through the started intent. The
 * all-forums answer is kept on disk by FilesFileCache, which two tests read or seed to steer what
 * BbsMain shows.
 */
package com.cn.nortalix;

import static com.cn.nortalix.TestSupport.jump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.nortalix.activity.BbsMain;
import com.cn.nortalix.activity.BbsPost;
import com.cn.nortalix.activity.BbsPostAdd;
import com.cn.nortalix.activity.BbsPostList;
import com.cn.nortalix.activity.UserManager;
import com.cn.nortalix.cache.FilesFileCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	/**
	 * Key under which FilesFileCache keeps the all-forums answer. Writing under it changes what
	 * the next BbsMain shows without touching the server.
	 */
	private static final String PLATES = "http://www.bbs-site.example/m.php?m=forum/forum&type=all&get_string_hash=YOUR_HASH_KEY";

	@Before
	public void server() {
		TestSupport.startServer();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static String rowTitle(ListView list, int i) {
		return ((TextView) row(list, i).findViewById(R.id.postlist_title)).getText().toString();
	}

	/**
	 * Resource id the row's icon drawable was created from, for comparison with R.drawable ids.
	 */
	private static int iconOf(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.pic_icon)).getDrawable()).getCreatedFromResId();
	}

	private static BbsMain forum() {
		BbsMain bbs = Robolectric.buildActivity(BbsMain.class).setup().get();
		ListView hot = bbs.findViewById(R.id.listview_top_hotposts);
		// BbsMain opens on hot threads; the list counts as loaded once it is visible and has an
		// adapter.
		TestSupport.waitFor(() -> hot.getVisibility() == View.VISIBLE && hot.getAdapter() != null);
		return bbs;
	}

	private static BbsPostList list(String fid, String title) {
		Intent intent = new Intent().putExtra("f_id", fid).putExtra("title", title);
		BbsPostList list = Robolectric.buildActivity(BbsPostList.class, intent).setup().get();
		// A label ending in 页 means the first page of threads has arrived.
		TestSupport.waitFor(() -> text(list, R.id.posts_page_btn).endsWith("页"));
		return list;
	}

	private static void click(Activity a, int id, String label) {
		a.findViewById(id).performClick();
		// Waits for the exact label, for example "2/3页", so the next step sees the new page's
		// rows.
		TestSupport.waitFor(() -> text(a, R.id.posts_page_btn).equals(label));
	}

	/** Searches for key and waits until the screen reports `found` results. */
	private static void search(Activity a, String key, int found) {
		((EditText) a.findViewById(R.id.search_edit)).setText(key);
		a.findViewById(R.id.post_btn).performClick();
		// Matching the exact count, not just a non-empty title, stops a previous search's title
		// from passing early.
		TestSupport.waitFor(() -> text(a, R.id.post_title).equals("获得共" + found + "条结果"));
	}

	/** Number of pages the list's label shows ("c/N页"). */
	private static int pages(Activity a) {
		String label = text(a, R.id.posts_page_btn);
		// For "2/5页", the slash is at index 1 and the label is 4 long, so substring(2, 3) is "5".
		return Integer.parseInt(label.substring(label.indexOf('/') + 1, label.length() - 1));
	}

	@Test
	public void hotThreadsShowPictureMarkAndOpenTheThread() {
		BbsMain bbs = forum();
		ListView hot = bbs.findViewById(R.id.listview_top_hotposts);
		int withPic = -1, plain = -1;
		// Rows are found by title because the test does not rely on the order of the hot list.
		for (int i = 0; i < hot.getAdapter().getCount(); i++) {
			String title = rowTitle(hot, i);
			if (title.equals("周末去哪里玩？大家推荐一下")) withPic = i;
			if (title.equals("【公告】城市杂谈版规")) plain = i;
		}
		// The thread with pictures shows the pic icon, and the plain one shows a blank icon.
		assertEquals(R.drawable.pic, iconOf(row(hot, withPic)));
		assertEquals(R.drawable.blank, iconOf(row(hot, plain)));
		assertTrue(((TextView) row(hot, withPic).findViewById(R.id.postlist_views_replies)).getText().toString().matches("回复/浏览:\\d+/\\d+"));

		// This item click, unlike the row clicks elsewhere, goes through the ListView's listener.
		// It opens BbsPost with the thread id as a string.
		hot.performItemClick(row(hot, withPic), withPic, withPic);
		Intent opened = shadowOf(bbs).getNextStartedActivity();
		assertEquals(BbsPost.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("t_id"));
	}

	@Test
	public void hotForumsListBusiestFirstAndOpenTheForum() {
		BbsMain bbs = forum();
		bbs.findViewById(R.id.top_hotplate).performClick();
		ListView listv = bbs.findViewById(R.id.listview_top_hotposts);
		// The same ListView is refilled with the five hot forums, and the pressed tab button turns
		// disabled once they are shown.
		TestSupport.waitFor(() -> listv.getAdapter().getCount() == 5 && !bbs.findViewById(R.id.top_hotplate).isEnabled());
		View first = listv.getAdapter().getView(0, null, listv);
		assertEquals("城市杂谈", ((TextView) first.findViewById(R.id.title)).getText().toString());
		// The busiest forum comes first; clicking its row opens the thread list with the id and
		// title as extras.
		first.performClick();
		Intent opened = shadowOf(bbs).getNextStartedActivity();
		assertEquals(BbsPostList.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("f_id"));
		assertEquals("城市杂谈", opened.getStringExtra("title"));
	}

	@Test
	public void allForumsAreKeptAndTheNextVisitReadsTheKeptCopy() {
		BbsMain bbs = forum();
		bbs.findViewById(R.id.top_plate).performClick();
		ExpandableListView plates = bbs.findViewById(R.id.list);
		TestSupport.waitFor(() -> plates.getVisibility() == View.VISIBLE && plates.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = plates.getExpandableListAdapter();
		// There are two groups; child 2 of group 0 is 手机记者, with forum id 3.
		assertEquals(2, adapter.getGroupCount());
		View group = adapter.getGroupView(0, false, null, plates);
		assertEquals("本地生活", ((TextView) group.findViewById(R.id.father_topic)).getText().toString());
		View child = adapter.getChildView(0, 2, true, null, plates);
		assertEquals("手机记者", ((TextView) child.findViewById(R.id.title)).getText().toString());
		child.performClick();
		Intent opened = shadowOf(bbs).getNextStartedActivity();
		assertEquals(BbsPostList.class.getName(), opened.getComponent().getClassName());
		assertEquals("3", opened.getStringExtra("f_id"));

		// the answer was kept; a changed kept copy is what the next visit shows
		String kept = new FilesFileCache().getImage(PLATES);
		// The kept copy is the raw answer text, so a plain replace changes a group title. The
		// second BbsMain then shows the changed title, which proves it read the kept copy.
		assertTrue(kept.contains("本地生活"));
		new FilesFileCache().saveBmpToSd(kept.replace("本地生活", "缓存里的分组"), PLATES);
		BbsMain again = forum();
		again.findViewById(R.id.top_plate).performClick();
		ExpandableListView plates2 = again.findViewById(R.id.list);
		TestSupport.waitFor(() -> plates2.getExpandableListAdapter() != null);
		View group2 = plates2.getExpandableListAdapter().getGroupView(0, false, null, plates2);
		assertEquals("缓存里的分组", ((TextView) group2.findViewById(R.id.father_topic)).getText().toString());
	}

	@Test
	public void aGroupWithoutForumsLeavesTheOtherGroupsWhole() {
		// Seeds the kept copy with a second group that has no child array.
		new FilesFileCache().saveBmpToSd("[{\"title\":\"本地生活\",\"child\":[{\"f_id\":1,\"title\":\"城市杂谈\"}]},{\"title\":\"空分组\"}]", PLATES);
		BbsMain bbs = forum();
		bbs.findViewById(R.id.top_plate).performClick();
		ExpandableListView plates = bbs.findViewById(R.id.list);
		TestSupport.waitFor(() -> plates.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = plates.getExpandableListAdapter();
		// Asking every group for its child count must not throw for the childless group, and the
		// first group keeps its title.
		for (int g = 0; g < adapter.getGroupCount(); g++) adapter.getChildrenCount(g);
		assertEquals("本地生活", adapter.getGroup(0));
	}

	@Test
	public void hotThreadsAndSearchWorkAfterAnOfflineStart() {
		// offline() returns the step that restores the connection; starting while offline only has
		// to raise an alert dialog.
		Runnable online = TestSupport.offline();
		BbsMain bbs = Robolectric.buildActivity(BbsMain.class).setup().get();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Once back online, search and hot threads must both load on the same screen that started
		// offline.
		online.run();
		bbs.findViewById(R.id.top_search).performClick();
		TestSupport.waitFor(() -> bbs.findViewById(R.id.layout_search).getVisibility() == View.VISIBLE);
		search(bbs, "闲聊", 22);
		bbs.findViewById(R.id.top_hotposts).performClick();
		ListView hot = bbs.findViewById(R.id.listview_top_hotposts);
		TestSupport.waitFor(() -> hot.getVisibility() == View.VISIBLE && hot.getAdapter() != null);
	}

	@Test
	public void forumSearchHighlightsAndPagesOnWithTheFooter() {
		BbsMain bbs = forum();
		bbs.findViewById(R.id.top_search).performClick();
		TestSupport.waitFor(() -> bbs.findViewById(R.id.layout_search).getVisibility() == View.VISIBLE);
		bbs.findViewById(R.id.post_btn).performClick();
		// An empty keyword is refused with a toast before any request is made.
		assertEquals("请输入要搜索的关键字！", ShadowToast.getTextOfLatestToast());

		((EditText) bbs.findViewById(R.id.search_edit)).setText("闲聊");
		bbs.findViewById(R.id.post_btn).performClick();
		TestSupport.waitFor(() -> text(bbs, R.id.post_title).length() > 0);
		Matcher m = Pattern.compile("获得共(\\d+)条结果").matcher(text(bbs, R.id.post_title));
		assertTrue(m.matches());
		// The total is read from the result title.
		int all = Integer.parseInt(m.group(1));
		assertTrue(all > 20);
		ListView results = bbs.findViewById(R.id.listview_searchposts);
		Button more = bbs.findViewById(R.id.load_btn);
		assertEquals(View.VISIBLE, more.getVisibility());
		// Each load brings twenty results, and the adapter's count includes the load-more footer,
		// hence the minus one. With 22 results, the second load adds the last 2 and hides the
		// button.
		assertEquals(20, results.getAdapter().getCount() - 1);
		Spanned title = (Spanned) ((TextView) row(results, 0).findViewById(R.id.postlist_title)).getText();
		ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
		// The first colour span in the first title covers exactly the keyword.
		assertEquals("闲聊", title.subSequence(title.getSpanStart(spans[0]), title.getSpanEnd(spans[0])).toString());

		more.performClick();
		TestSupport.waitFor(() -> more.getVisibility() == View.GONE);
		assertEquals(all - 20, results.getAdapter().getCount() - 1);
	}

	@Test
	public void eachNewKeywordKeepsOneFooter() {
		BbsMain bbs = forum();
		bbs.findViewById(R.id.top_search).performClick();
		TestSupport.waitFor(() -> bbs.findViewById(R.id.layout_search).getVisibility() == View.VISIBLE);
		ListView results = bbs.findViewById(R.id.listview_searchposts);
		search(bbs, "闲聊", 22);
		search(bbs, "城市杂谈", 23);
		// Repeated searches must not add another footer to the result list.
		assertEquals(1, results.getFooterViewsCount());
	}

	@Test
	public void threadListTabsPagingAndRefresh() {
		BbsPostList list = list("1", "城市杂谈");
		assertEquals("城市杂谈", text(list, R.id.titlecenter_btn));
		int n = pages(list);
		assertTrue(n >= 2);
		// The list opens on page 1 with the previous-page button disabled and twenty rows.
		assertEquals("1/" + n + "页", text(list, R.id.posts_page_btn));
		assertFalse(list.findViewById(R.id.posts_butpgup_btn).isEnabled());
		ListView rows = list.findViewById(R.id.listview_postlist);
		assertEquals(20, rows.getAdapter().getCount());

		click(list, R.id.posts_butpgdown_btn, "2/" + n + "页");
		// The top tab holds two pinned threads on a single page, one of them the forum rules.
		click(list, R.id.bbspost_top, "1/1页");
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue((rowTitle(rows, 0) + rowTitle(rows, 1)).contains("【公告】城市杂谈版规"));
		// each tab reopens at its own last page
		click(list, R.id.bbspost_all, "2/" + n + "页");
		// The all tab comes back on page 2, where it was left, while dig opens on page 1 and top
		// on its only page.
		click(list, R.id.bbspost_dig, "1/" + n + "页");
		click(list, R.id.bbspost_top, "1/1页");
		click(list, R.id.bbspost_all, "2/" + n + "页");
		assertTrue(list.findViewById(R.id.posts_butpgup_btn).isEnabled());
		click(list, R.id.posts_butpgup_btn, "1/" + n + "页");
		// Refresh reloads the current page; twenty rows again means the reload arrived.
		list.findViewById(R.id.posts_ref_btn).performClick();
		TestSupport.waitFor(() -> rows.getAdapter().getCount() == 20);
		row(rows, 0).performClick();
		assertEquals(BbsPost.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void jumpChecksThePageNumber() {
		BbsPostList list = list("1", "城市杂谈");
		int n = pages(list);
		// jump is TestSupport's helper, imported statically. Empty and non-digit input get the
		// same toast.
		jump(list, "");
		assertEquals("请输入数字页码！", ShadowToast.getTextOfLatestToast());
		jump(list, "二");
		assertEquals("请输入数字页码！", ShadowToast.getTextOfLatestToast());
		// Out-of-range input on either side, n+1 or 0, names the valid range and leaves the page
		// where it was. For three pages the message is 请输入1-3的数字页码！.
		jump(list, "" + (n + 1));
		assertEquals("请输入1-" + n + "的数字页码！", ShadowToast.getTextOfLatestToast());
		jump(list, "0");
		assertEquals("请输入1-" + n + "的数字页码！", ShadowToast.getTextOfLatestToast());
		assertEquals("1/" + n + "页", text(list, R.id.posts_page_btn));
		jump(list, "" + n);
		TestSupport.waitFor(() -> text(list, R.id.posts_page_btn).equals(n + "/" + n + "页"));
		// On the last page the next-page button is disabled.
		assertFalse(list.findViewById(R.id.posts_butpgdown_btn).isEnabled());
	}

	@Test
	public void searchInsideTheForumHasItsOwnPager() {
		BbsPostList list = list("1", "城市杂谈");
		list.findViewById(R.id.bbspost_search).performClick();
		TestSupport.waitFor(() -> list.findViewById(R.id.layout_search).getVisibility() == View.VISIBLE);
		// Search replaces the thread list in the layout, and the in-forum search pages with the
		// same label and buttons as the list.
		assertEquals(View.GONE, list.findViewById(R.id.layout_bbspostlist).getVisibility());
		list.findViewById(R.id.post_btn).performClick();
		assertEquals("请输入要搜索的关键字！", ShadowToast.getTextOfLatestToast());
		((EditText) list.findViewById(R.id.search_edit)).setText("闲聊");
		list.findViewById(R.id.post_btn).performClick();
		TestSupport.waitFor(() -> text(list, R.id.post_title).length() > 0);
		assertTrue(text(list, R.id.post_title).matches("获得共\\d+条结果"));
		int n = pages(list);
		assertEquals("1/" + n + "页", text(list, R.id.posts_page_btn));
		click(list, R.id.posts_butpgdown_btn, "2/" + n + "页");
		ListView results = list.findViewById(R.id.listview_searchposts);
		assertTrue(rowTitle(results, 0).contains("闲聊"));
		jump(list, "1");
		TestSupport.waitFor(() -> text(list, R.id.posts_page_btn).equals("1/" + n + "页"));
	}

	@Test
	public void aNewKeywordInsideTheForumStartsOnPageOne() {
		BbsPostList list = list("1", "城市杂谈");
		list.findViewById(R.id.bbspost_search).performClick();
		TestSupport.waitFor(() -> list.findViewById(R.id.layout_search).getVisibility() == View.VISIBLE);
		search(list, "闲聊", 22);
		click(list, R.id.posts_butpgdown_btn, "2/2页");
		search(list, "城市杂谈", 23);
		// A new keyword resets to page 1. Its 23 results at twenty per page make 2 pages, shown as
		// 1/2页.
		assertEquals("1/2页", text(list, R.id.posts_page_btn));
	}

	@Test
	public void aSearchThatFailedOfflineDoesNotStopTheNext() {
		BbsPostList list = list("1", "城市杂谈");
		list.findViewById(R.id.bbspost_search).performClick();
		TestSupport.waitFor(() -> list.findViewById(R.id.layout_search).getVisibility() == View.VISIBLE);
		Runnable online = TestSupport.offline();
		((EditText) list.findViewById(R.id.search_edit)).setText("闲聊");
		list.findViewById(R.id.post_btn).performClick();
		// The failed search must close its loading dialog so that the next search runs normally.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		online.run();
		search(list, "闲聊", 22);
	}

	@Test
	public void postButtonAsksForLoginFirst() {
		BbsPostList list = list("2", "美食天地");
		list.findViewById(R.id.bbspost_add).performClick();
		// Without a login, the post button sends the user to UserManager.
		assertEquals(UserManager.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myThreadsListHidesTheTabs() {
		TestSupport.login("tester", "123456");
		// f_id is the string "null" and the url extra points to the logged-in user's threads; this
		// mode hides the tab row.
		Intent intent = new Intent().putExtra("f_id", "null").putExtra("title", "我的帖子")
				.putExtra("url", "http://www.site.example/m.php?m=center/mythread&auth=");
		BbsPostList list = Robolectric.buildActivity(BbsPostList.class, intent).setup().get();
		TestSupport.waitFor(() -> text(list, R.id.posts_page_btn).endsWith("页"));
		assertEquals(View.GONE, list.findViewById(R.id.linearLayout_post_top).getVisibility());
		ListView rows = list.findViewById(R.id.listview_postlist);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) titles.append(rowTitle(rows, i)).append('|');
		assertTrue(titles.toString().contains("老城区路灯坏了好几天"));
		// One known thread is listed and another is not, so the list comes from the url extra
		// rather than from a forum.
		assertFalse(titles.toString().contains("这家小面馆味道不错"));
	}

	@Test
	public void newThreadLeadsItsForumAndIsFound() {
		TestSupport.login("tester", "123456");
		BbsPostList list = list("5", "摄影旅游");
		list.findViewById(R.id.bbspost_add).performClick();
		Activity add = TestSupport.next(list);
		assertTrue(add instanceof BbsPostAdd);
		GridView faces = add.findViewById(R.id.sendpost_gridView1);
		// The faces grid loads asynchronously and has two entries.
		TestSupport.waitFor(() -> faces.getAdapter() != null && faces.getAdapter().getCount() == 2);

		EditText title = add.findViewById(R.id.sendpost_editText_title);
		EditText content = add.findViewById(R.id.sendpost_editText_content);
		content.setText("湖边的晚霞");
		add.findViewById(R.id.sendpost_submit).performClick();
		// A title is required as well as content.
		assertEquals("标题和内容都不能为空", ShadowToast.getTextOfLatestToast());
		// nanoTime keeps the title unique, so the search below finds exactly one match.
		String unique = "晚霞" + System.nanoTime();
		title.setText(unique);
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
		// Picking face 0 appends its code {:1:} to the content.
		assertEquals("湖边的晚霞{:1:}", content.getText().toString());
		add.findViewById(R.id.sendpost_submit).performClick();
		TestSupport.waitFor(add::isFinishing);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());

		ListView rows = list.findViewById(R.id.listview_postlist);
		list.findViewById(R.id.posts_ref_btn).performClick();
		// After a refresh, the new thread leads its forum's first page.
		TestSupport.waitFor(() -> rowTitle(rows, 0).equals(unique));

		BbsMain bbs = forum();
		bbs.findViewById(R.id.top_search).performClick();
		TestSupport.waitFor(() -> bbs.findViewById(R.id.layout_search).getVisibility() == View.VISIBLE);
		search(bbs, unique, 1);
		assertEquals(unique, rowTitle((ListView) bbs.findViewById(R.id.listview_searchposts), 0));
	}

	@Test
	public void testScreenSizesItsButtons() {
		Activity test = Robolectric.buildActivity(com.cn.nortalix.activity.Test.class).setup().get();
		// Each of the four top buttons must be exactly one fifth of the screen width; for example,
		// 480 px gives 96.
		int fifth = test.getResources().getDisplayMetrics().widthPixels / 5;
		for (int id : new int[] { R.id.top_hotposts, R.id.top_hotplate, R.id.top_plate, R.id.top_search }) {
			assertEquals(fifth, test.findViewById(id).getWidth());
		}
		assertNotNull(test.findViewById(R.id.list));
	}
}
