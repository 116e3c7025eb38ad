/*
 * Checks the lights and curtains that their panels put on the status tab: switching them from the
 * tab, refreshing their states, passing over a broken row and removing one. Each test adds the
 * gateway's devices and remotes through RemoteJobsBase, lists a light with listOnStatusTab, which
 * waits for the panel's status queries to be answered, then reads the gateway's switch state or
 * stored lightstate values. addRemote returns the id of the third row of a group, so light3 - 2
 * and light3 - 1 address the first two.
 */
package com.smarthome.app.ui;

import static com.smarthome.stubs.GatewayStub.CURTAIN_MAC;
import static com.smarthome.stubs.GatewayStub.LIGHT_MAC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;

import org.junit.Test;

/** Jobs 42-43: the lights listed on the status tab (tab 1). */
public class StatusTabJobsTest extends RemoteJobsBase {

	/** Job 42: a listed gang is switched from the tab, and the refresh shows the switch's state. */
	@Test
	public void statusTabSwitchesAListedLightAndShowsItsState() throws Exception {
		login();
		addDevices();
		int light3 = addRemote(R.id.listitem5);
		Activity_Main main = home();
		// light3 - 2 is the first of the three light rows, and two answers are awaited because the
		// test is logged in.
		Activity light = listOnStatusTab(main, light3 - 2, 2);
		click(light, R.id.all_off);
		// all_off sets the gateway's switch to 0, so the later tap from the tab can be seen to
		// change it.
		waitFor(() -> gateway.switchState(LIGHT_MAC) == 0);

		click(main, R.id.tabhost_item_tclight);
		row(main, R.id.light_remote2).findViewById(R.id.light_remotepic).performClick();
		idle(0);
		// Tapping the second row's picture must change the gateway's switch state to 2.
		waitFor(() -> gateway.switchState(LIGHT_MAC) == 2);

		// The old row view is kept because the refresh rebuilds the rows; waiting for a new view
		// keeps the test from reading the stale one.
		View before = row(main, R.id.light_remote2);
		main.findViewById(R.id.lightstate_shuaxin_btn).performClick();
		waitFor(() -> row(main, R.id.light_remote2) != before && on(main, R.id.light_remote2));
		assertFalse(on(main, R.id.light_remote1));
		assertFalse(on(main, R.id.light_remote3));
		// The stored states follow the refresh: the second row on and the third off.
		assertEquals(1, lightValue(light3 - 1, "lightstate"));
		assertEquals(0, lightValue(light3, "lightstate"));
	}

	/** Job 42, logged out: a listed light and curtain switched from the tab still change on the devices. */
	@Test
	public void statusTabSwitchesLightAndCurtainWhenLoggedOut() throws Exception {
		addDevices();
		int light3 = addRemote(R.id.listitem5);
		int curtain3 = addRemote(R.id.listitem7);
		Activity_Main main = home();
		// Logged out, the panel sends only one query, so one answer is awaited.
		Activity light = listOnStatusTab(main, light3 - 2, 1);
		click(light, R.id.all_off);
		waitFor(() -> gateway.switchState(LIGHT_MAC) == 0);
		// The curtain panel is opened, and its add-to-status button puts it on the tab.
		click(open(main, curtain3 - 2), R.id.curtain_tianjia_zt);

		click(main, R.id.tabhost_item_tclight);
		row(main, R.id.light_remote2).findViewById(R.id.light_remotepic).performClick();
		idle(0);
		waitFor(() -> gateway.switchState(LIGHT_MAC) == 2);
		// The fourth row is the curtain, listed after the three lights.
		row(main, R.id.light_remote4).findViewById(R.id.light_remotepic).performClick();
		idle(0);
		waitFor(() -> gateway.switchState(CURTAIN_MAC) == 1);
	}

	/** Job 42: a curtain row without stored parameters is passed over when the tab takes a switch's state. */
	@Test
	public void statusTabPassesOverARowWithoutParameters() throws Exception {
		addDevices();
		int light3 = addRemote(R.id.listitem5);
		int curtain3 = addRemote(R.id.listitem7);
		Activity_Main main = home();
		listOnStatusTab(main, light3 - 2, 1);
		// Clearing the curtain row's parameters leaves a row the tab must pass over.
		storeParam(curtain3 - 2, null);
		int answered = gateway.statusAnswers(LIGHT_MAC);
		click(main, R.id.tabhost_item_tclight);
		// The tab's own queries are awaited, two answers more than before, before its rows are
		// read.
		waitForStatusAnswers(LIGHT_MAC, answered + 2);
		assertTrue(texts(main.findViewById(R.id.frameLayout1)).contains("灯光1 | 灯光2 | 灯光3 |"));
	}

	/** Job 43: "删除" on a listed light's icon takes it off the tab. */
	@Test
	public void removedLightLeavesTheStatusTab() throws Exception {
		addDevices();
		int light3 = addRemote(R.id.listitem5);
		Activity_Main main = home();
		listOnStatusTab(main, light3 - 2, 1);
		click(main, R.id.tabhost_item_tclight);
		assertTrue(texts(main.findViewById(R.id.frameLayout1)).contains("灯光1 | 灯光2 | 灯光3 |"));

		longClick(row(main, R.id.light_remote2).findViewById(R.id.light_remotepic));
		choose("删除");
		// Removing only sets lightstatelist to 0 for that row; the remote itself stays in the
		// table.
		assertEquals(0, lightValue(light3 - 1, "lightstatelist"));
		String shown = texts(main.findViewById(R.id.frameLayout1));
		assertTrue(shown, shown.contains("灯光1 | 灯光3 |"));
		assertFalse(shown, shown.contains("灯光2"));

		// The light's row is gone by the time "删除" is chosen (removed meanwhile).
		longClick(row(main, R.id.light_remote2).findViewById(R.id.light_remotepic));
		// The third light is deleted between the long press and the choice, so the menu acts on a
		// list that has changed underneath it.
		new ihf_telecontroller().Delete(context(), "id=" + light3);
		choose("删除");
		assertFalse(texts(main.findViewById(R.id.frameLayout1)).contains("灯光3"));
	}

	/**
	 * Opens the light panel from its tile, puts it on the status tab ("add to state") and waits for
	 * the answers to the panel's queries, two when logged in (over UDP, and again when the cloud has
	 * no device), so that none comes after the test's next command.
	 */
	private static Activity listOnStatusTab(Activity_Main main, int light1, int queries) throws InterruptedException {
		// The count is taken before the panel opens, so only answers to this panel's queries are
		// awaited.
		int answered = gateway.statusAnswers(LIGHT_MAC);
		Activity light = open(main, light1);
		click(light, R.id.light_tianjia_zt);
		waitForStatusAnswers(LIGHT_MAC, answered + queries);
		return light;
	}

	private static View row(Activity main, int slot) {
		// Each slot holds its row view as its first child.
		return ((ViewGroup) main.findViewById(slot)).getChildAt(0);
	}

	private static boolean on(Activity main, int slot) {
		return ((Switch) row(main, slot).findViewById(R.id.light_remoteswitchkind)).isChecked();
	}
}
