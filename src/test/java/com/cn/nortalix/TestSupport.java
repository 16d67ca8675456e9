/*
 * Helpers shared by the Robolectric tests. They start the local server, pump the main looper until
 * a condition holds, and start the screen an activity asked for. They also log in through the real
 * login screen, drive the page-jump dialog, cut the network and flatten a view tree's visible
 * text. waitFor is the base the others rely on: Robolectric runs posted main-looper work only when
 * the looper is idled, so every wait idles it on each round.
 */
package com.cn.nortalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.nortalix.activity.UserAdd;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.PortalServer;

/** Shared test helpers: the server replacement, waiting for background work, following started screens. */
public class TestSupport {

	public static void startServer() {
		PortalServer.start();
	}

	/** Idles the main looper until the condition holds (background work posts its results there). */
	public static void waitFor(BooleanSupplier condition) {
		// The 10-second limit is wall-clock time. Each round idles the looper, checks, then sleeps
		// 20 ms, so a condition already true after the first idle returns with no sleep at all.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the activity starts another screen, then starts that screen the way Android would. */
	public static Activity next(Activity from) {
		// peek leaves the Intent queued, so the get below removes exactly the one that was waited
		// for.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return start(shadowOf(from).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// Only the component's class name is used to pick the class. The Intent itself goes to
			// buildActivity so its extras reach the new activity. A class that can't be loaded
			// becomes a test failure.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in through the app's own login screen (UserAdd), which also saves the account for auto-login. */
	public static void login(String name, String password) {
		startServer();
		UserAdd add = Robolectric.buildActivity(UserAdd.class).setup().get();
		((EditText) add.findViewById(R.id.user_name)).setText(name);
		((EditText) add.findViewById(R.id.user_code)).setText(password);
		add.findViewById(R.id.log_in).performClick();
		// Login counts as done once UserAdd finishes itself. A login that never finishes ends in
		// the 10-second timeout.
		waitFor(add::isFinishing);
	}

	/** Enters a page number in the screen's jump dialog and confirms it. */
	public static void jump(Activity a, String page) {
		a.findViewById(R.id.posts_jump_btn).performClick();
		// The dialog is found as the latest AlertDialog, so the click above must show it
		// synchronously.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.jump_page)).setText(page);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One idle runs whatever the confirm posted. A page load needing background work must
		// still be awaited by the caller.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Takes the network away, as the app's network checks see it; running the result gives it back. */
	public static Runnable offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so the returned Runnable restores exactly it. With
		// null, the app sees no active network.
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		return () -> shadowOf(cm).setActiveNetworkInfo(net);
	}

	/** The texts a screen shows, in view order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// An invisible or gone view adds nothing for its whole subtree. Each non-empty TextView
		// adds its text plus " | ". For example, rows with texts A and B give "A | B | ".
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
