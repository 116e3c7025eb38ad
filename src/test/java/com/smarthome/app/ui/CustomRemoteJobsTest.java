/*
 * Exercises custom remotes (telconkind 3), whose buttons live as a JSON array of cells in the
 * remote's telconparam column. Each test adds a remote through Activity_Remote_Tj with
 * customRemote, which taps the grid's trailing add tile once per wanted button. It then drives
 * long-press menus with choose and reads the cells back with cells. Macro tests go from combine to
 * the step list, through plus to the control list, and on to a remote's key screen with pick or
 * lightStep; there a key tap and the naming dialog append a step to the cell's telconcellsencework
 * array. The last two tests store unparseable telconparam text directly and check that it is left
 * as it is.
 */
package com.smarthome.app.ui;

import static com.smarthome.stubs.GatewayStub.LIGHT_MAC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.altafen.smarthome.R;
import com.smarthome.app.model.RemotecustomdataModel;
import com.smarthome.app.sqlites.ihf_telecontroller;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 33-39: custom remotes, their buttons, codes, macros and icons. */
public class CustomRemoteJobsTest extends RemoteJobsBase {
	/**
	 * The four view ids of one grid row, indexed by column; slot picks one with n % 4.
	 */
	private static final int[] ITEMS = { R.id.item1, R.id.item2, R.id.item3, R.id.item4 };

	/** Job 33: "自定义" adds a custom remote, and the add tile appends default buttons. */
	@Test
	public void customRemoteIsAddedAndGetsButtons() throws Exception {
		Activity tj = start(Activity_Remote_Tj.class);
		click(tj, R.id.listitem6);
		Activity custom = follow(tj);
		// The remote's row is created by the tap on listitem6, so lastRemoteId read now is this
		// remote.
		int remote = lastRemoteId();
		assertEquals("3", column(remote, "telconkind"));
		// With no buttons, slot 0 is the add tile; each tap appends a default cell and moves the
		// add tile one slot on.
		slot(custom, 0).performClick();
		slot(custom, 1).performClick();

		JSONArray cells = cells(remote);
		assertEquals(2, cells.length());
		JSONObject cell = cells.getJSONObject(1);
		assertEquals("自定义", cell.getString("telconcellname"));
		assertEquals("userbtncandindex53.png", cell.getString("telconcellpic"));
		// A fresh cell has an empty telconcellremain and telconcellmodel 0; learning or building a
		// macro later sets telconcellremain to "1".
		assertEquals("", cell.getString("telconcellremain"));
		assertEquals(0, cell.getInt("telconcellmodel"));
		// Only real buttons carry a tag; slot 2 now holds the add tile and has none.
		assertNotNull(slot(custom, 1).getTag());
		assertNull(slot(custom, 2).getTag());
		clickText(custom.getWindow().getDecorView(), "保存");
		assertTrue(custom.isFinishing() && tj.isFinishing());
	}

	/** Job 34: "学习" > "学习" stores the gateway's code in the button's cell. */
	@Test
	public void customButtonLearnsItsCode() throws Exception {
		addDevices();
		home();
		Activity custom = customRemote(1);
		int remote = lastRemoteId();
		longClick(slot(custom, 0));
		choose("学习");
		// learn runs the given tap while the gateway hands over a code, and returns that code; the
		// cell stores it as telconcellOpType with a positive frequency and time scale.
		String code = learn(() -> choose("学习"));

		JSONObject cell = cells(remote).getJSONObject(0);
		assertEquals(code, cell.getString("telconcellOpType"));
		assertEquals("1", cell.getString("telconcellremain"));
		assertTrue(cell.getInt("telconcellIRFRQ") > 0 && cell.getInt("telconcellTimeScale") > 0);
	}

	/** Job 35: a learned button sends its code; a macro button runs its steps. */
	@Test
	public void customButtonsSendTheirCodeOrRunTheirMacro() throws Exception {
		addDevices();
		int light3 = addRemote(R.id.listitem5);
		home();
		Activity custom = customRemote(2);
		String code = learn(() -> slot(custom, 0).performClick());
		// n counts the codes sent so far, so that sentAfter(n) reads only the code this tap sends.
		int n = gateway.sentCodes().size();
		slot(custom, 0).performClick();
		assertEquals(code, sentAfter(n).getString("OpType"));

		// addRemote returns the panel's last row, and light3 - 2 is its first, which lightStep
		// expects. Button 1 becomes a macro with a 全开 step, and running it turns all three
		// channels on: switch state 7.
		lightStep(plus(combine(custom, 1).get()), light3 - 2, R.id.all_on, "全开");
		slot(custom, 1).performClick();
		waitFor(() -> gateway.switchState(LIGHT_MAC) == 7);
	}

	/** Job 36: "组合学习" on the second button collects a number-key, an air-conditioner and a light step. */
	@Test
	public void macroIsBuiltFromNumberKeyAirAndLightSteps() throws Exception {
		addDevices();
		int tv = addRemote(R.id.listitem1);
		int light3 = addRemote(R.id.listitem5);
		int air = addAirRemote();
		Activity tvRemote = open(home(), tv);
		click(tvRemote, R.id.number_btn);
		Activity numbers = follow(tvRemote);
		// Learning key 1 on the TV's number pad gives that key a code, so it can later serve as a
		// macro step.
		learn(() -> numbers.findViewById(R.id.tv_remote_num1).performClick());
		Activity custom = customRemote(2);
		int remote = lastRemoteId();

		ActivityController<? extends Activity> steps = combine(custom, 1);
		// Opening 组合学习 already marks the cell as a macro: telconcellmodel becomes 1.
		assertEquals(1, cells(remote).getJSONObject(1).getInt("telconcellmodel"));
		Activity tvKeys = pick(plus(steps.get()), tv);
		click(tvKeys, R.id.number_btn);
		click(follow(tvKeys), R.id.tv_remote_num1);
		typeIntoDialogAndConfirm("一台");
		click(pick(plus(steps.get()), air), R.id.air_remote_dianyuan);
		typeIntoDialogAndConfirm("开空调");
		lightStep(plus(steps.get()), light3 - 2, R.id.light2_on, "灯2");

		// Pause and resume reload the step list; each step shows its 0.5s default delay before its
		// name.
		steps.pause().resume();
		assertEquals("0.5s | 一台 | 0.5s | 开空调 | 0.5s | 灯2 | ", texts(steps.get().findViewById(R.id.sence_bianji_zlbuju)));
		JSONArray work = cells(remote).getJSONObject(1).getJSONArray("telconcellsencework");
		// Each step keeps where it came from: the TV number key as telconbtnid 101, the air key as
		// telconinvalue.tag 201, and the light step as telconinvalue.lightid.
		assertEquals(101, work.getJSONObject(0).getInt("telconbtnid"));
		assertEquals(201, work.getJSONObject(1).getJSONObject("telconinvalue").getInt("tag"));
		assertEquals(light3 - 1, work.getJSONObject(2).getJSONObject("telconinvalue").getInt("lightid"));
		assertEquals("1", cells(remote).getJSONObject(1).getString("telconcellremain"));
	}

	/** Job 36: the keys of TV and sound remotes whose stored codes are not JSON add no step. */
	@Test
	public void macroGetsNoStepFromUnreadableRemotes() throws Exception {
		int tv = addRemote(R.id.listitem1), sound = addRemote(R.id.listitem2);
		// With both remotes' stored codes made unreadable, the plain keys, the number pad and the
		// sound key all add no step.
		unreadable(tv);
		unreadable(sound);
		Activity custom = customRemote(1);
		int remote = lastRemoteId();
		ActivityController<? extends Activity> steps = combine(custom, 0);
		Activity tvKeys = pick(plus(steps.get()), tv);
		click(tvKeys, R.id.tv_remote1);
		click(tvKeys, R.id.tv_remote6);
		click(follow(tvKeys), R.id.tv_remote_num1);
		click(pick(plus(steps.get()), sound), R.id.sound_remote1);
		assertEquals(0, cells(remote).getJSONObject(0).getJSONArray("telconcellsencework").length());
	}

	/** Job 37: a macro's steps are retimed, renamed, inserted, replaced and deleted. */
	@Test
	public void macroStepsAreEdited() throws Exception {
		addDevices();
		int light3 = addRemote(R.id.listitem5);
		home();
		Activity custom = customRemote(1);
		int remote = lastRemoteId();
		ActivityController<? extends Activity> c = combine(custom, 0);
		Activity steps = c.get();
		lightStep(plus(steps), light3 - 2, R.id.all_on, "全开");
		lightStep(plus(steps), light3 - 2, R.id.all_off, "全关");
		c.pause().resume();

		// Option n means n × 0.5 s, so option 4 turns step 1 from 0.5s into 2.0s.
		retime(steps, 1, 4);
		longClick(step(steps, 0, R.id.work));
		choose("编辑名称");
		typeIntoDialogAndConfirm("开~灯");
		assertEquals("0.5s | 开~灯 | 2.0s | 全关 | ", texts(list(steps)));

		longClick(step(steps, 1, R.id.work));
		choose("插入");
		// 插入 puts the new step before the pressed one, giving 开~灯, 灯1, 全关. 重新编辑 then replaces step
		// 0 with 灯3, and 删除 on step 2 drops 全关.
		lightStep(follow(steps), light3 - 2, R.id.light1_on, "灯1");
		longClick(step(steps, 0, R.id.work));
		choose("重新编辑");
		lightStep(follow(steps), light3 - 2, R.id.light3_on, "灯3");
		c.pause().resume();
		longClick(step(steps, 2, R.id.work));
		choose("删除");
		assertEquals("0.5s | 灯3 | 0.5s | 灯1 | ", texts(list(steps)));

		// The remote's row is gone by the time a step is retimed (removed meanwhile).
		new ihf_telecontroller().Delete(context(), "id=" + remote);
		// With the row gone, retiming step 0 leaves the list as it was and raises nothing.
		retime(steps, 0, 1);
		assertEquals("0.5s | 灯3 | 0.5s | 灯1 | ", texts(list(steps)));
	}

	/** Taps step i's time and picks option n (n × 0.5 s). */
	private static void retime(Activity steps, int i, int n) {
		step(steps, i, R.id.time).performClick();
		idle(0);
		// The delay options sit in a ListView two levels inside the popup's widget_dialog_content;
		// position n is selected and then applied with 确定.
		ViewGroup options = (ViewGroup) popupContent().findViewById(R.id.widget_dialog_content);
		((ListView) ((ViewGroup) options.getChildAt(0)).getChildAt(0)).performItemClick(null, n, 0);
		choose("确定");
	}

	/** Job 38: "编辑" picks one of the unpacked icons for the button. */
	@Test
	public void customButtonGetsAPickedIcon() throws Exception {
		// The splash screen is started first so that the icon files the picker shows are unpacked.
		start(Activity_Splash.class);
		Activity custom = customRemote(1);
		int remote = lastRemoteId();
		longClick(slot(custom, 0));
		choose("编辑");
		Activity icons = follow(custom);
		// Icons are found by their file name used as tag; picking one closes the picker and stores
		// that name as telconcellpic.
		icons.findViewById(R.id.gridLayout1).findViewWithTag("userbtncandindex50.png").performClick();
		assertTrue(icons.isFinishing());
		assertEquals("userbtncandindex50.png", cells(remote).getJSONObject(0).getString("telconcellpic"));
	}

	/** Job 39: "删除" removes that button and redraws the grid. */
	@Test
	public void customButtonIsDeleted() throws Exception {
		addDevices();
		home();
		Activity custom = customRemote(3);
		int remote = lastRemoteId();
		// Only button 2 is learned, so after button 1 is deleted the learned cell moves to index
		// 1, and slot 2 becomes the add tile.
		learn(() -> slot(custom, 2).performClick());
		longClick(slot(custom, 1));
		choose("删除");

		JSONArray cells = cells(remote);
		assertEquals(2, cells.length());
		assertEquals("", cells.getJSONObject(0).getString("telconcellremain"));
		assertEquals("1", cells.getJSONObject(1).getString("telconcellremain"));
		assertNotNull(slot(custom, 1).getTag());
		assertNull(slot(custom, 2).getTag());
	}

	/**
	 * Job 36's saving of a macro step: a step named with "~" reads back; a row it cannot read (none,
	 * or text broken by a "~" that a name put in it) is left as it is.
	 */
	@Test
	public void macroStepIsSavedOnlyOverButtonsItReads() throws Exception {
		Activity custom = customRemote(1);
		int remote = lastRemoteId();
		// A step whose name holds "~" is stored in the first cell and reads back unchanged.
		RemotecustomdataModel.updatedata(custom, new JSONObject().put("telconindexname", "开~灯"), 0, remote, 0, 0);
		JSONArray work = cells(remote).getJSONObject(0).getJSONArray("telconcellsencework");
		assertEquals("开~灯", work.getJSONObject(0).getString("telconindexname"));

		// Text that uses "~" as quotes, with a stray "~" inside a name, cannot be read, so
		// updatedata leaves telconparam exactly as stored.
		String broken = "[{~telconcellname~:~开~灯~,~telconcellmodel~:0}]";
		storeParam(remote, broken);
		RemotecustomdataModel.updatedata(custom, new JSONObject().put("telconindexname", "关灯"), 0, remote, 0, 0);
		assertEquals(broken, column(remote, "telconparam"));
		// remote + 1 has no row, so the call writes nothing and column still returns null.
		RemotecustomdataModel.updatedata(custom, new JSONObject().put("telconindexname", "关灯"), 0, remote + 1, 0, 0);
		assertNull(column(remote + 1, "telconparam"));
	}

	/**
	 * Jobs 33, 37 and 38 on stored buttons that do not parse (a name typed with "~" before names
	 * were escaped): the add tile and an icon pick leave them as they are; a remote without
	 * buttons opens an empty macro list.
	 */
	@Test
	public void storedButtonsThatDoNotParseAreKept() throws Exception {
		start(Activity_Splash.class);
		Activity custom = customRemote(1);
		int remote = lastRemoteId();
		// Putting "~" into the default cell's name makes the stored text unparseable; neither the
		// add tile nor the icon pick may rewrite it.
		String stored = column(remote, "telconparam").replace("自定义", "自~定义");
		storeParam(remote, stored);
		slot(custom, 1).performClick();
		assertEquals(stored, column(remote, "telconparam"));
		longClick(slot(custom, 0));
		choose("编辑");
		follow(custom).findViewById(R.id.gridLayout1).findViewWithTag("userbtncandindex50.png").performClick();
		assertEquals(stored, column(remote, "telconparam"));

		// A remote with no buttons still opens the macro editor for button 0, whose list holds
		// only its last child, the "+" entry.
		customRemote(0);
		Intent macro = new Intent(context(), Activity_custombianji.class).putExtra("index", lastRemoteId()).putExtra("Bntid", 0);
		assertEquals(1, list(Robolectric.buildActivity(Activity_custombianji.class, macro).setup().get()).getChildCount());
	}

	/** Adds a custom remote through Activity_Remote_Tj with n default buttons; returns its screen. */
	private static Activity customRemote(int buttons) {
		Activity tj = start(Activity_Remote_Tj.class);
		click(tj, R.id.listitem6);
		Activity custom = follow(tj);
		// After i buttons the add tile sits at slot i, so each tap adds the next button.
		for (int i = 0; i < buttons; i++)
			slot(custom, i).performClick();
		return custom;
	}

	/** Button n of the grid (four to a row); the slot after the last button is the add tile. */
	private static View slot(Activity custom, int n) {
		// Row n / 4, column n % 4: n = 5 is the second view of the second row.
		return ((ViewGroup) custom.findViewById(R.id.custombtn)).getChildAt(n / 4).findViewById(ITEMS[n % 4]);
	}

	private static JSONArray cells(int remote) throws JSONException {
		// Parses the remote's telconparam as the cell array; this throws if the text is not JSON.
		return new JSONArray(param(remote));
	}

	/** Long-press > "学习" > "组合学习": the macro's step list of button n. */
	private static ActivityController<? extends Activity> combine(Activity custom, int n) throws Exception {
		longClick(slot(custom, n));
		choose("学习");
		choose("组合学习");
		// The controller is kept so that callers can pause and resume the step list to reload it.
		return followKeepingController(custom);
	}

	private static ViewGroup list(Activity steps) {
		return (ViewGroup) steps.findViewById(R.id.sence_bianji_zlbuju);
	}

	private static View step(Activity steps, int i, int part) {
		return list(steps).getChildAt(i).findViewById(part);
	}

	/** Taps the step list's "+" and returns the control list. */
	private static Activity plus(Activity steps) {
		// The list's last child is the "+" entry; idle(0) runs pending main-looper work before the
		// started screen is followed.
		list(steps).getChildAt(list(steps).getChildCount() - 1).performClick();
		idle(0);
		return follow(steps);
	}

	/** Taps a remote in the control list and returns its key screen. */
	private static Activity pick(Activity controls, int remote) {
		// Remotes in the control list are found by their id used as view tag.
		controls.findViewById(R.id.remotelist).findViewWithTag(remote).performClick();
		idle(0);
		return follow(controls);
	}

	/** Picks the light panel in the control list, taps one of its keys and names the step. */
	private static void lightStep(Activity controls, int light1, int key, String name) {
		click(pick(controls, light1), key);
		typeIntoDialogAndConfirm(name);
	}
}
