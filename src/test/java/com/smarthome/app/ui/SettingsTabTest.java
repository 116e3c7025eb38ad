package com.smarthome.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.AppTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the settings jobs: the screens are reached from Activity_Main's tab "设置". */
public abstract class SettingsTabTest extends AppTest {
	protected ActivityController<Activity_Main> main;

	/** Opens Activity_Main, switches to the settings tab, clicks the row (or the header) and opens the screen it starts. */
	protected ActivityController<? extends Activity> fromSettings(int row) {
		main = Robolectric.buildActivity(Activity_Main.class).setup();
		click(main.get(), R.id.tabhost_item_setbutton);
		main.get().frag3.getView().findViewById(row).performClick();
		idle(0);
		return open(main.get());
	}

	/** Like follow, but keeps the controller so that the test can pause and resume the screen. */
	protected static ActivityController<? extends Activity> open(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("no activity started from " + from);
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(cls, next).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the first view under root that shows this text (action-bar menus, dialog buttons). */
	protected static void clickText(View root, String text) {
		View v = find(root, text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" in " + texts(root));
		v.performClick();
		idle(0);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The content of the app's own dialog (a PopupWindow) shown last, or null when none is showing. */
	protected static View dialog() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w != null && w.isShowing() ? w.getContentView() : null;
	}
}
