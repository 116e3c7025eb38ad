/*
 * Gives the settings jobs one way to reach a screen: build Activity_Main, open its settings tab,
 * click a row in frag3's view and follow the screen that the click starts.
 */
package com.smarthome.app.ui;

import android.app.Activity;

import com.altafen.smarthome.R;
import com.smarthome.app.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the settings jobs: the screens are reached from Activity_Main's tab "设置". */
public abstract class SettingsTabTest extends AppTest {
	/**
	 * Kept in a field so that later steps of a test can still reach the main screen behind the
	 * settings screen.
	 */
	protected ActivityController<Activity_Main> main;

	/** Opens Activity_Main, switches to the settings tab, clicks the row (or the header) and opens the screen it starts. */
	protected ActivityController<? extends Activity> fromSettings(int row) {
		main = Robolectric.buildActivity(Activity_Main.class).setup();
		click(main.get(), R.id.tabhost_item_setbutton);
		// The row is searched in frag3's view, and idle(0) runs the click's work before the
		// started screen is followed.
		main.get().frag3.getView().findViewById(row).performClick();
		idle(0);
		return followKeepingController(main.get());
	}
}
