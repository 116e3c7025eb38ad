/*
 * Exercises the light panel and curtain remotes on the home screen. addRemote returns a group's
 * last row, so light3 - 2, light3 - 1 and light3 are the three gang rows and curtain3 - 2 is the
 * curtain's first row. A tile is opened by a group's first row. Commands are checked on the
 * gateway's switchState value, where each gang is one bit, and on the rows' telconparam values.
 * Stored text that does not parse must stay untouched while the buttons still switch.
 */
package com.smarthome.app.ui;

import static com.smarthome.stubs.GatewayStub.CURTAIN_MAC;
import static com.smarthome.stubs.GatewayStub.LIGHT1_MAC;
import static com.smarthome.stubs.GatewayStub.LIGHT2_MAC;
import static com.smarthome.stubs.GatewayStub.LIGHT_MAC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.altafen.smarthome.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Jobs 30-32: the light panel and curtain remotes, and listing them on the status tab. */
public class LightCurtainJobsTest extends RemoteJobsBase {

	/**
	 * Job 30: the panels show the switch's state and switch single gangs; 全部渐变 fades all gangs
	 * off when the screen shows them all on, else on.
	 */
	@Test
	public void lightPanelSwitchesTheGangsOfTheSwitch() throws Exception {
		addDevices();
		// Stores a second switch for the two-gang panel added below.
		addDevice("Light2", LIGHT2_MAC, 0, "3");
		int light3 = addRemote(R.id.listitem5);
		// Index 1 picks the second device listed; this group has two rows, so its tile is light2 -
		// 1.
		int light2 = addRemote(R.id.listitem5, 1);
		Activity_Main main = home();
		Activity remote = open(main, light3 - 2);
		assertTrue(remote instanceof Activity_LightRemote3);
		// The state query's reply marks each gang on or off.
		showsState(remote);

		click(remote, R.id.all_off);
		waitFor(() -> gateway.switchState(LIGHT_MAC) == 0);
		click(remote, R.id.light2_on);
		// switchState has one bit per gang: after all_off (0), turning gang 2 on gives 2, and
		// all_on gives 7 for three gangs.
		waitFor(() -> gateway.switchState(LIGHT_MAC) == 2);
		assertEquals(R.drawable.light_on_button_pressed, image(remote, R.id.light2_on));
		// Only the middle row, gang 2's, stores lightstate 1.
		assertEquals(0, lightValue(light3 - 2, "lightstate"));
		assertEquals(1, lightValue(light3 - 1, "lightstate"));
		assertEquals(0, lightValue(light3, "lightstate"));

		Activity again = open(main, light3 - 2);
		// A newly opened panel must show gang 2 on once its own state query is answered.
		waitFor(() -> image(again, R.id.light2_on) == R.drawable.light_on_button_pressed);
		click(again, R.id.all_on);
		waitFor(() -> gateway.switchState(LIGHT_MAC) == 7);
		click(again, R.id.all_grad);
		// All three gangs were shown on, so 全部渐变 turns them off (0) and the gateway records one
		// fade.
		waitFor(() -> gateway.switchState(LIGHT_MAC) == 0);
		assertEquals(1, gateway.fade(LIGHT_MAC));

		Activity two = open(main, light2 - 1);
		assertTrue(two instanceof Activity_LightRemote2);
		// The two-gang panel shows gang 2 off; with only gang 1 then on, not all gangs are shown
		// on, so 全部渐变 turns both on: 1 + 2 = 3.
		waitFor(() -> image(two, R.id.light2_off) == R.drawable.light_off_button_pressed);
		click(two, R.id.light1_on);
		waitFor(() -> gateway.switchState(LIGHT2_MAC) == 1);
		click(two, R.id.all_grad);
		waitFor(() -> gateway.switchState(LIGHT2_MAC) == 3);
		assertEquals(1, gateway.fade(LIGHT2_MAC));
	}

	/** Job 30 logged in: after an empty cloud reply to its state query, the panel shows the LAN's answer. */
	@Test
	public void lightPanelOutlivesAnEmptyCloudReply() throws Exception {
		addDevices();
		int light3 = addRemote(R.id.listitem5);
		Activity_Main main = home();
		// Logs in before the panel opens, so its state query takes the logged-in path.
		login();
		whileCloudAnswers("", () -> {
			Activity remote = open(main, light3 - 2);
			waitFor(() -> image(remote, R.id.light1_off) == R.drawable.light_off_button_pressed
					|| image(remote, R.id.light1_on) == R.drawable.light_on_button_pressed);
		});
	}

	/**
	 * Job 30: a panel that the user left for another screen and came back to shows the switch's
	 * state again on "刷新".
	 */
	@Test
	public void panelsShowTheSwitchAfterComingBack() throws Exception {
		addDevices();
		addDevice("Light2", LIGHT2_MAC, 0, "3");
		addDevice("Light3", LIGHT1_MAC, 0, "1");
		int light3 = addRemote(R.id.listitem5);
		int light2 = addRemote(R.id.listitem5, 1);
		int light1 = addRemote(R.id.listitem5, 2);
		Activity_Main main = home();
		// Tile rows are the first rows of the three-gang and two-gang groups and the single row of
		// the one-gang group.
		comeBackAndRefresh(main, light3 - 2, LIGHT_MAC);
		comeBackAndRefresh(main, light2 - 1, LIGHT2_MAC);
		comeBackAndRefresh(main, light1, LIGHT1_MAC);
	}

	/** Turns all gangs off on the panel of row id, leaves it for a second panel that turns gang 1 on, comes back and refreshes. */
	private static void comeBackAndRefresh(Activity_Main main, int id, String mac) throws Exception {
		tile(main, id).performClick();
		idle(0);
		// Keeps the panel's controller so the test can pause and resume it the way the system does
		// when another screen covers it.
		ActivityController<Activity> c = followKeepingController(main);
		Activity panel = c.get();
		showsState(panel);
		click(panel, R.id.all_off);
		waitFor(() -> gateway.switchState(mac) == 0);
		c.pause();
		// A second panel of the same switch turns gang 1 on while the first is paused, so the
		// first still shows all off until it refreshes.
		Activity other = open(main, id);
		showsState(other);
		click(other, R.id.light1_on);
		waitFor(() -> gateway.switchState(mac) == 1);
		c.resume();
		// 刷新 is looked up by its text anywhere in the panel's window.
		clickText(panel.getWindow().getDecorView(), "刷新");
		waitFor(() -> image(panel, R.id.light1_on) == R.drawable.light_on_button_pressed);
	}

	/** Waits until the state query's reply has marked gang 1 on or off. */
	private static void showsState(Activity panel) throws InterruptedException {
		waitFor(() -> image(panel, R.id.light1_off) == R.drawable.light_off_button_pressed
				|| image(panel, R.id.light1_on) == R.drawable.light_on_button_pressed);
	}

	/** Job 31, opened by the tile's "遥控器编辑": the curtain opens and closes; stop is not offered. */
	@Test
	public void curtainRemoteOpensAndClosesTheCurtain() throws Exception {
		addDevices();
		int curtain3 = addRemote(R.id.listitem7);
		Activity_Main main = home();
		// The count is taken before opening, so the wait below is for the answer to this panel's
		// own status query.
		int answered = gateway.statusAnswers(CURTAIN_MAC);
		longClick(tile(main, curtain3 - 2));
		choose("遥控器编辑");
		Activity remote = follow(main);
		assertTrue(remote instanceof Activity_CurtainRemote);
		// Also lets 300 ms pass, so the state reply cannot arrive after the curtain commands and
		// undo their display.
		waitForStatusAnswers(CURTAIN_MAC, answered + 1);

		click(remote, R.id.curtain_on);
		waitFor(() -> gateway.switchState(CURTAIN_MAC) == 1);
		assertEquals(1, lightValue(curtain3 - 2, "lightstate"));
		click(remote, R.id.curtain_off);
		// switchState is 1 after opening and 4 after closing, and the row's lightstate follows as
		// 1 and 0.
		waitFor(() -> gateway.switchState(CURTAIN_MAC) == 4);
		assertEquals(0, lightValue(curtain3 - 2, "lightstate"));
		assertEquals(R.drawable.curtain_both_off, image(remote, R.id.curtain));
		click(remote, R.id.curtain_stop);
		assertEquals("暂停功能尚未开放", toast());
	}

	/** Job 30: a gang's row whose parameters do not parse is left as it is; the panel still switches the gangs. */
	@Test
	public void lightPanelLeavesARowThatDoesNotParse() throws Exception {
		addDevices();
		int light3 = addRemote(R.id.listitem5);
		Activity_Main main = home();
		Activity remote = open(main, light3 - 2);
		showsState(remote);
		// The middle gang's row is broken only after the panel has shown its state.
		storeParam(light3 - 1, "{~lightstate~:");
		click(remote, R.id.light2_on);
		click(remote, R.id.light1_on);
		// & 3 tests the bits of gangs 1 and 2 only, so gang 3's state does not matter.
		waitFor(() -> (gateway.switchState(LIGHT_MAC) & 3) == 3);
		assertEquals("{~lightstate~:", column(light3 - 1, "telconparam"));
	}

	/** Job 31: a curtain row with no stored parameters, or parameters that do not parse, is left as it is; the buttons still work. */
	@Test
	public void curtainButtonsLeaveARowThatDoesNotParse() throws Exception {
		addDevices();
		int curtain3 = addRemote(R.id.listitem7);
		Activity_Main main = home();
		// With telconparam null, the first press must not create any parameters.
		storeParam(curtain3 - 2, null);
		Activity remote = open(main, curtain3 - 2);
		click(remote, R.id.curtain_on);
		waitFor(() -> gateway.switchState(CURTAIN_MAC) == 1);
		assertNull(column(curtain3 - 2, "telconparam"));
		storeParam(curtain3 - 2, "{~lightstate~:");
		// The add-to-state button and the close button both meet the broken row, and both must
		// leave it as stored.
		click(remote, R.id.curtain_tianjia_zt);
		click(remote, R.id.curtain_off);
		waitFor(() -> gateway.switchState(CURTAIN_MAC) == 4);
		assertEquals("{~lightstate~:", column(curtain3 - 2, "telconparam"));
	}

	/** Job 32: "add to state" lists all gangs of a panel and a curtain's first row on tab 1. */
	@Test
	public void addToStateListsLightsAndCurtainOnTheStatusTab() throws Exception {
		addDevices();
		int light3 = addRemote(R.id.listitem5);
		int curtain3 = addRemote(R.id.listitem7);
		Activity_Main main = home();
		Activity light = open(main, light3 - 2);
		click(light, R.id.light_tianjia_zt);
		// The button shows its pressed drawable once the panel is added to the state list.
		assertEquals(R.drawable.curtain_add_to_state_pressed, image(light, R.id.light_tianjia_zt));
		Activity curtain = open(main, curtain3 - 2);
		assertTrue(curtain instanceof Activity_CurtainRemote);
		click(curtain, R.id.curtain_tianjia_zt);

		// Rows from light3 - 2 to curtain3 - 2 must have lightstatelist 1 and the curtain's later
		// rows 0. For example, with light3 = 3 and curtain3 = 6, rows 1 to 4 give 1 and rows 5 and
		// 6 give 0.
		for (int id = light3 - 2; id <= curtain3; id++)
			assertEquals("row " + id, id <= curtain3 - 2 ? 1 : 0, lightValue(id, "lightstatelist"));
		click(main, R.id.tabhost_item_tclight);
		String shown = texts(main.findViewById(R.id.frameLayout1));
		// texts joins the shown labels with " | ", so the three gangs and the curtain's first row
		// must appear in this order, and 窗帘2 must not appear.
		assertTrue(shown, shown.contains("灯光1 | 灯光2 | 灯光3 | 窗帘1 |"));
		assertFalse(shown, shown.contains("窗帘2"));
	}
}
