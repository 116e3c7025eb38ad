/*
 * Drives the home screen through the controller kept in home. openHome builds it, and leaveHome,
 * backHome and the open helpers pause and resume that same controller around the screens it
 * starts, so openHome must run first. addDevices goes from home to the device list and
 * long-presses each row once its icon shows dev_cloud. It then finishes the list and resumes home
 * so the tiles reload. deviceRow, icon, tile and rows only read views or a cursor and change
 * nothing in the app.
 */
package com.smarthome.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests that start on the home screen (Activity_Main, scene tab): helpers that reach
 * screens the way a user does and seed devices through the app's own device list.
 */
public abstract class HomeScreenTest extends AppTest {
	/**
	 * Set by openHome and kept on the last home screen built; every helper that touches home needs
	 * it.
	 */
	protected ActivityController<Activity_Main> home;

	protected Activity_Main openHome() {
		home = Robolectric.buildActivity(Activity_Main.class).setup();
		return home.get();
	}

	/** The scene tab's view (header, scene and remote pagers). */
	protected View homeView() {
		// Reads the fragment's root view directly, so it is valid only after setup has created the
		// fragment.
		return home.get().frag1.rootView;
	}

	/** Opens the screen the home screen started last, pausing the home screen as the system does. */
	protected Activity leaveHome() {
		// Paused before the started screen is followed, the same order the system uses when a new
		// screen covers this one.
		home.pause();
		return follow(home.get());
	}

	/** Back on the home screen: onResume reloads the tiles and asks the gateway again. */
	protected void backHome() {
		home.resume();
		idle(0);
	}

	/** Home → action-bar "add" → Activity_Devicelist. */
	protected Activity_Devicelist openDeviceList() {
		click(home.get(), R.id.menu_tianjia);
		return (Activity_Devicelist) leaveHome();
	}

	/** Adds the devices the gateway stand-in reports through the device list (long-press → 添加设备). */
	protected void addDevices(String... macs) throws InterruptedException {
		Activity_Devicelist list = openDeviceList();
		for (String mac : macs) {
			// A row is long-pressed only once its icon is dev_cloud. A row that is not listed yet
			// reads as icon 0, so the wait goes on instead of failing.
			waitFor(() -> icon(deviceRow(list, mac)) == R.drawable.dev_cloud);
			deviceRow(list, mac).performLongClick();
			choose("添加设备");
		}
		// The list is finished before backHome, so the resumed home screen reloads with the
		// devices just stored.
		list.finish();
		backHome();
	}

	/** Home → "添加遥控" tile → Activity_Remote_Tj. */
	protected Activity_Remote_Tj openAddRemote() {
		clickText(homeView(), "添加遥控");
		return (Activity_Remote_Tj) leaveHome();
	}

	/** The row of the device list that shows this MAC, or null. */
	protected static View deviceRow(Activity list, String mac) {
		// Searches the three lists in this order and returns the first row whose textView2 text
		// equals mac exactly; a MAC in none of them gives null.
		for (int id : new int[] { R.id.remotelist, R.id.remotelist2, R.id.remotelist3 }) {
			ViewGroup g = (ViewGroup) list.findViewById(id);
			for (int i = 0; i < g.getChildCount(); i++)
				if (mac.equals(((TextView) g.getChildAt(i).findViewById(R.id.textView2)).getText().toString()))
					return g.getChildAt(i);
		}
		return null;
	}

	/** The online/offline/new icon of a device row, as a drawable id (0 without a row). */
	protected static int icon(View row) {
		// A null row gives 0, so a waitFor on the icon keeps looping instead of throwing while the
		// row is still missing.
		return row == null ? 0 : shadowOf(((ImageView) row.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId();
	}

	/** The home screen's remote tile labelled name (its picture, which takes the taps). */
	protected View tile(String name) {
		// Relies on the picture being the first child of the label's parent.
		return ((ViewGroup) findViewWithText(homeView(), name).getParent()).getChildAt(0);
	}

	/** The rows of a query through the app's own table classes, columns joined with "|". */
	protected static List<String> rows(Cursor c, String... cols) {
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) {
			String[] row = new String[cols.length];
			for (int i = 0; i < cols.length; i++)
				row[i] = c.getString(c.getColumnIndex(cols[i]));
			// Columns are joined in the order given. For example, cols "a","b" with values 1 and x
			// give "1|x", and a null value appears as "null".
			out.add(String.join("|", row));
		}
		// Closes the cursor, so the caller must not use it afterwards.
		c.close();
		return out;
	}
}
