/*
 * One test that is run for its printed output rather than for assertions. Each screen's texts come
 * from TestSupport.texts on the decor view, and the following screen comes from TestSupport.next.
 */
package com.cn.nortalix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): starts the manifest's launcher activity in Robolectric with the
 * server replacement up, and prints each screen it reaches and what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		TestSupport.startServer();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.cn.nortalix");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// The first activity answering MAIN/LAUNCHER in this package is started; an empty result
		// would throw here.
		Activity screen = TestSupport.start(main.setClassName("com.cn.nortalix", found.get(0).activityInfo.name));
		// At most ten screens are printed, so a cycle of screens cannot run forever.
		for (int i = 0; i < 10 && screen != null; i++) {
			System.out.println("== " + screen.getClass().getName() + ": "
					+ TestSupport.texts(screen.getWindow().getDecorView()));
			Activity from = screen;
			try {
				screen = TestSupport.next(from);
			} catch (AssertionError timedOut) {
				screen = null;
			}
			if (screen == null) System.out.println("(stays on " + from.getClass().getSimpleName() + ")");
		}
	}
}
