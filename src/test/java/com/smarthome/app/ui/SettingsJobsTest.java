/*
 * Drives the settings screen through its four rows: key vibration, notifications, gesture lock and
 * update check. Each test flips a row's Switch with performClick, then reads the change back
 * through PreferencesUtils, a TV remote screen, a fresh app launch or the update popup.
 * keyVibrationOnAndOff first inserts a remote row so that keyTapVibrates has an id to open. The
 * gesture-lock test keeps one settings controller across the setup screen and two launches, so its
 * later clicks act on the same settings screen.
 */
package com.smarthome.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.Switch;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.gusturelock.LockActivity;
import com.gusturelock.LockPatternView;
import com.gusturelock.LockSetupActivity;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 6-9: the 属性设置 screen (key vibration, notifications, gesture lock, update check). */
public class SettingsJobsTest extends SettingsTabTest {

	/**
	 * The lookup is scoped to the row, because every row carries a switch with the same switch1 id
	 * and the row id is what tells them apart.
	 */
	private static Switch switchOf(Activity a, int row) {
		return (Switch) a.findViewById(row).findViewById(R.id.switch1);
	}

	/** Opens a TV remote (as the home tab does, no gateway) and taps its first key; true when the phone vibrated. */
	private static boolean keyTapVibrates(int remoteId) {
		// The extras give devid 0, so the tap finds no online infrared device and ends in that
		// toast instead of sending a code.
		Intent in = new Intent(context(), Activity_Remote_bianji_TV.class);
		in.putExtra("index", remoteId);
		in.putExtra("devid", 0);
		in.putExtra("controllkind", 3);
		Activity remote = Robolectric.buildActivity(Activity_Remote_bianji_TV.class, in).setup().get();
		click(remote, R.id.tv_remote1);
		// The toast is checked first, which proves the tap reached the key handler before any
		// vibration is read from the remote's own vibrator shadow.
		assertEquals("没有在线的红外设备", toast());
		return shadowOf((Vibrator) remote.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	@Test
	public void keyVibrationOnAndOff() throws Exception {
		// A remote must exist for keyTapVibrates to open; the newest row's id is read by moving to
		// the last row of the query.
		ihf_telecontroller t = new ihf_telecontroller();
		ContentValues v = new ContentValues();
		v.put("telconname", "TV");
		v.put("telconpic", "tv_defaut.png");
		v.put("telconkind", 0);
		v.put("telconparam", "{}");
		t.Insert(context(), v);
		Cursor c = t.Query(context(), null);
		c.moveToLast();
		int id = c.getInt(c.getColumnIndex("id"));
		t.closeDb();

		Activity settings = fromSettings(R.id.listitem1).get();
		Switch sw = switchOf(settings, R.id.listitem1);
		// Vibration counts as on when the preference was never written, so the switch starts
		// checked.
		assertTrue(sw.isChecked());
		sw.performClick();
		// The default true is passed so that a missing key fails this check; only a stored false
		// passes.
		assertFalse(PreferencesUtils.getBoolean(context(), "shuxing_key_shock", true));
		assertFalse(keyTapVibrates(id));
		// The second click restores vibration, and the same remote is opened again, because each
		// keyTapVibrates call builds a new activity.
		sw.performClick();
		assertTrue(keyTapVibrates(id));
	}

	@Test
	public void notificationsOnAndOff() throws Exception {
		Activity settings = fromSettings(R.id.listitem1).get();
		Switch sw = switchOf(settings, R.id.listitem2);
		assertFalse(sw.isChecked());
		sw.performClick();
		assertTrue(PreferencesUtils.getBoolean(context(), "shuxing_key_notice"));
		// Turning notifications on must also change the parameter string from getSetParamString so
		// that it carries setpushnoti set to 1.
		assertTrue(Activity_Shuxingshezhi.getSetParamString(context()).contains("~setpushnoti~:1"));
		sw.performClick();
		assertFalse(PreferencesUtils.getBoolean(context(), "shuxing_key_notice", true));
	}

	/** Draws the cells (0..8, row by row) on the screen's pattern view with one finger, as a user does. */
	private static void draw(Activity a, int... cells) {
		LockPatternView v = (LockPatternView) a.findViewById(R.id.lock_pattern);
		// s is the side of one cell, taking the grid as a square three cells wide centred in the
		// view; a 300 by 400 view gives s = 100 and a grid that starts 50 pixels down.
		float s = Math.min(v.getWidth(), v.getHeight()) / 3f;
		float x = 0, y = 0;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// cell % 3 is the column and cell / 3 the row, so in that view cell 5 lands at x = 0 +
			// 100 * 2.5 = 250 and y = 50 + 100 * 1.5 = 200.
			x = (v.getWidth() - 3 * s) / 2 + s * (cells[i] % 3 + 0.5f);
			y = (v.getHeight() - 3 * s) / 2 + s * (cells[i] / 3 + 0.5f);
			// Every event shares one timestamp; the first point is a press and the rest are moves,
			// so all the cells form one stroke.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The lift is sent at the last point, and idle(0) lets the work it posts run before the
		// caller asserts.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		idle(0);
	}

	/** Launches the app as job 1 does and returns the screen that the splash opens after 2 s. */
	private static Activity launch() {
		Activity splash = start(Activity_Splash.class);
		// idle(2000) moves past the splash's two-second delay, so follow finds the screen it
		// started.
		idle(2000);
		return follow(splash);
	}

	@Test
	public void gestureLockSetThenAskedAtLaunch() throws Exception {
		// The controller is kept, not just the activity, so the settings screen can be paused and
		// resumed later to show the stored lock state.
		ActivityController<? extends Activity> settings = fromSettings(R.id.listitem1);
		Switch sw = switchOf(settings.get(), R.id.listitem3);
		assertFalse(sw.isChecked());
		sw.performClick();
		Activity setup = follow(settings.get());
		assertTrue(setup instanceof LockSetupActivity);
		// The pattern of cells 0, 1, 2 and 5 is drawn twice, the second time as confirmation,
		// before right_btn finishes the setup.
		draw(setup, 0, 1, 2, 5);
		idle(500);
		draw(setup, 0, 1, 2, 5);
		click(setup, R.id.right_btn);
		assertTrue(setup.isFinishing());
		// Pausing and resuming makes the settings screen show the switch state again now that
		// setup has finished.
		settings.pause().resume();
		assertTrue(switchOf(settings.get(), R.id.listitem3).isChecked());

		Activity lock = launch();
		assertTrue(lock instanceof LockActivity);
		// A different pattern must only show the retry prompt and start no screen.
		draw(lock, 0, 3, 6, 7);
		assertEquals("密码错误，请重试", ((TextView) lock.findViewById(R.id.lock_prompt)).getText().toString());
		assertNull(shadowOf(lock).peekNextStartedActivity());
		idle(1000);
		// The pattern set above unlocks, finishing the lock screen and starting Activity_Main.
		draw(lock, 0, 1, 2, 5);
		assertTrue(lock.isFinishing());
		assertTrue(follow(lock) instanceof Activity_Main);

		// Turning the lock off on the same settings screen makes the next launch go straight to
		// Activity_Main.
		switchOf(settings.get(), R.id.listitem3).performClick();
		assertTrue(launch() instanceof Activity_Main);
	}

	@Test
	public void checkForAnUpdateNewerThenCurrent() throws Exception {
		Activity settings = fromSettings(R.id.listitem1).get();
		click(settings, R.id.listitem4);
		// The popup appears only after the server has answered, so the test polls for it.
		waitFor(() -> popupContent() != null);
		assertTrue(texts(popupContent()).contains("发现新的版本"));
		assertTrue(texts(popupContent()).contains("最新版本: 1.1\n"));
		// The check also stores its time, so any value above zero shows the check was recorded.
		assertTrue(PreferencesUtils.getLong(context(), "app_version_checkdate") > 0);
		// Confirming starts a VIEW intent whose data is the download address of the offered
		// version.
		choose("确定");
		Intent view = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18080/download/smarthome-1.1.apk", view.getDataString());

		// The user has installed 1.1: the stand-in answers 15.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "1.1";
		// Now that the installed version name equals the offered one, the same row reports that
		// the app is up to date.
		click(settings, R.id.listitem4);
		waitFor(() -> popupContent() != null);
		assertTrue(texts(popupContent()).contains("已是最新版本"));
	}
}
