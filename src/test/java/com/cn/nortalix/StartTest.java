/*
 * Robolectric tests of app start-up. Each test builds the splash screen against the local
 * PortalServer and follows the screen it starts with TestSupport.next. The checks cover the home
 * grid for a guest, auto-login from an account already saved in UserManagerDb, and the update
 * prompt. The update test changes the server's release code, which all tests share, and sets it
 * back in a finally block.
 */
package com.cn.nortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.cn.nortalix.activity.Home;
import com.cn.nortalix.activity.Main;
import com.cn.nortalix.activity.ScreenSplash;
import com.cn.nortalix.db.UserManagerDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The server must be running before setup() creates and resumes the splash activity.
	 */
	private Activity startSplash() {
		TestSupport.startServer();
		return Robolectric.buildActivity(ScreenSplash.class).setup().get();
	}

	@Test
	public void splashReachesHomeAndATileOpensMain() {
		Activity home = TestSupport.next(startSplash());
		assertTrue(home instanceof Home);
		GridView grid = home.findViewById(R.id.gridview);
		// A guest sees three tiles and the login label on the title-right button.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("登录", ((TextView) home.findViewById(R.id.titleright_btn)).getText().toString());

		// The tile is built straight from the adapter, so no layout pass is needed. Its click
		// still has to start Main, and the started Intent is read from the home activity's shadow.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(Main.class.getName(), opened.getComponent().getClassName());
		assertEquals("bbs", opened.getStringExtra("activity_name"));
	}

	@Test
	public void savedAccountIsLoggedInBySplash() {
		// The account is written and the database closed before the splash starts. The title
		// button must then show the saved name instead of the login label.
		UserManagerDb db = new UserManagerDb(RuntimeEnvironment.getApplication());
		db.open();
		db.create("tester", "123456", 1);
		db.close();
		Activity home = TestSupport.next(startSplash());
		assertEquals("tester", ((TextView) home.findViewById(R.id.titleright_btn)).getText().toString());
	}

	@Test
	public void newerReleaseShowsUpdateDialogAndDecliningGoesHome() {
		// Release code 2 makes the server report a newer release. The finally block restores 1 so
		// later tests don't get the prompt.
		PortalServer.setReleaseCode(2);
		try {
			Activity splash = startSplash();
			// The dialog appears only after background work posts to the main looper, so it is
			// awaited rather than asserted at once.
			TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(dialog).getMessage().toString().contains("检测到新版本"));
			// Declining the update must still carry the splash on to Home and finish the splash.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertTrue(TestSupport.next(splash) instanceof Home);
			assertTrue(splash.isFinishing());
		} finally {
			PortalServer.setReleaseCode(1);
		}
	}
}
