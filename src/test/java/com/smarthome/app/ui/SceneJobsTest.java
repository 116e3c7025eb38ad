/*
 * Exercises the scene features of the home tab end to end: creating, editing, adding and changing
 * steps, running, copying and deleting scenes. Each test seeds rows through the SceneTestBase
 * helpers and opens Activity_Main. It then drives the scene editor and the control-list selectors
 * by tapping views, dialogs and popups, and finally reads the stored scene row back. The step list
 * is decoded with steps(), which turns the stored '~' back into '"'. Several tests overwrite
 * sencework with text that no longer parses, then check that every edit path leaves that text
 * unchanged. A run is checked through its popup, the codes GatewayStub records and the record
 * table.
 */
package com.smarthome.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.bendi_autotask;
import com.smarthome.app.sqlites.ihf_recordebase;
import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.tools.ChangjingZhixingPopupWindown;
import com.smarthome.stubs.GatewayStub;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 44-50: scenes on the home tab. */
public class SceneJobsTest extends SceneTestBase {

	/** A small real JPEG, as a camera or crop screen leaves it. */
	static File picture(File f) throws Exception {
		// The parent directory is created first because ImageIO.write needs it to exist; a 10 by
		// 15 RGB image gives a nonempty JPEG that BitmapFactory can decode.
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(10, 15, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/**
	 * Tapping the add slot id_sence01 stores a scene row named "新场景" at once, before any save, so
	 * its id is read as the last row. Leaving with back then raises the unsaved-changes dialog,
	 * and its positive button saves the name, the picture and the one step.
	 */
	@Test
	public void job44_createSceneWithNamePictureAndStep() throws Exception {
		devices();
		learned("电视", 0, 1);
		ActivityController<Activity_Main> main = main();
		click(main.get(), R.id.id_sence01);
		Activity editor = follow(main.get());
		assertTrue(editor instanceof Activity_sence_Tj);
		int id = lastScene();
		assertEquals("新场景", sceneColumn(id, "sencename"));

		type(editor, R.id.sence_bianji_name, "回家");
		click(editor, R.id.sence_bianji_tu);
		choose("从相册选择");
		Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The file name is read from EXTRA_OUTPUT before the answer, because sencepic must end up
		// holding exactly that name.
		File pic = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		answerWithPicture(editor, chooser);
		assertTrue(pic.length() > 0);

		// selector returns the control list and the TV key screen; naming the chosen key's step
		// finishes both of them.
		Activity[] screens = selector(editor, "电视");
		click(screens[1], R.id.tv_remote1);
		typeIntoDialogAndConfirm("开电视");
		assertTrue(screens[1].isFinishing() && screens[0].isFinishing());

		click(editor, R.id.actionbar_back);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("场景尚未保存，是否保存？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work queued by the dialog click run before the editor and the row are checked.
		idle(0);
		assertTrue(editor.isFinishing());
		assertEquals("回家", sceneColumn(id, "sencename"));
		assertEquals(pic.getName(), sceneColumn(id, "sencepic"));
		JSONArray work = steps(id);
		assertEquals(1, work.length());
		assertEquals("开电视", work.getJSONObject(0).getString("telconindexname"));
		// The step carries the learned code of key 1, so its OpType is "电视1" as built by
		// code("电视", 1).
		assertEquals("电视1", work.getJSONObject(0).getJSONObject("telconinvalue").getString("OpType"));

		// After a pause and resume the home tab's scene area must show the new name.
		main.pause().resume();
		assertTrue(texts(main.get().findViewById(R.id.sence)).contains("回家"));
	}

	@Test
	public void job45_editSceneNameAndPictureFromCamera() throws Exception {
		int id = scene("起床");
		ActivityController<Activity_Main> main = main();
		menu(main.get(), "起床", "编辑");
		Activity editor = follow(main.get());
		type(editor, R.id.sence_bianji_name, "早安");
		// The camera choice is taken with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(editor, R.id.sence_bianji_tu);
		choose("拍照");
		Intent camera = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A decoded real JPEG gives the returned bitmap actual content, and the same bitmap also
		// answers the crop request.
		Bitmap shot = BitmapFactory.decodeFile(picture(new File("/sdcard/DCIM/shot.jpg")).getPath());
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		Intent crop = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		clickText(editor.getWindow().getDecorView(), "保存");

		assertTrue(editor.isFinishing());
		assertEquals("早安", sceneColumn(id, "sencename"));
		String pic = sceneColumn(id, "sencepic");
		// The saved picture gets a name of digits plus ".jpg", and a nonempty file of that name
		// must exist under /sdcard/intelhome/sencepic.
		assertTrue(pic, pic.matches("\\d+\\.jpg") && new File("/sdcard/intelhome/sencepic/" + pic).length() > 0);
		main.pause().resume();
		assertTrue(texts(main.get().findViewById(R.id.sence)).contains("早安"));
	}

	/**
	 * Adds one step of each kind: TV keys on the main, number and more screens (learned as keys 1,
	 * 101 and 201), a sound key, the air conditioner, the second gang of a light group, a curtain
	 * group and a custom button.
	 */
	@Test
	public void job46_addStepOfEachKind() throws Exception {
		devices();
		int tv = learned("电视", 0, 1, 101, 201), sound = learned("音箱", 1, 0), air = air();
		int light = group("灯光", 9, GatewayStub.LIGHT_MAC), curtain = group("窗帘", 5, GatewayStub.CURTAIN_MAC);
		int custom = custom("自定义", "C1");
		int id = scene("全家");
		ActivityController<Activity_Main> main = main();
		menu(main.get(), "全家", "编辑");
		// The editor's controller is kept so it can be paused and resumed before its list is read.
		ActivityController<Activity> editor = followKeepingController(main.get());

		Activity[] s = selector(editor.get(), "电视");
		click(s[1], R.id.tv_remote1);
		typeIntoDialogAndConfirm("电视开");
		assertTrue(s[1].isFinishing() && s[0].isFinishing());
		s = selector(editor.get(), "电视");
		click(s[1], R.id.number_btn);
		Activity keys = follow(s[1]);
		click(keys, R.id.tv_remote_num1);
		typeIntoDialogAndConfirm("频道一");
		// A key on the number screen finishes that screen and the control list, but the TV screen
		// under it stays open.
		assertTrue(keys.isFinishing() && s[0].isFinishing() && !s[1].isFinishing());
		s = selector(editor.get(), "电视");
		click(s[1], R.id.tv_remote6);
		keys = follow(s[1]);
		click(keys, R.id.tv_remote_num1);
		typeIntoDialogAndConfirm("更多一");
		s = selector(editor.get(), "音箱");
		click(s[1], R.id.sound_remote1);
		typeIntoDialogAndConfirm("音箱开");
		s = selector(editor.get(), "空调");
		click(s[1], R.id.air_remote_dianyuan);
		typeIntoDialogAndConfirm("空调开");
		s = selector(editor.get(), "灯光");
		assertTrue(s[1] instanceof Activity_sence_selectivity_light3);
		click(s[1], R.id.light2_on);
		typeIntoDialogAndConfirm("二号灯开");
		s = selector(editor.get(), "窗帘");
		click(s[1], R.id.curtain_on);
		typeIntoDialogAndConfirm("开窗帘");
		s = selector(editor.get(), "自定义");
		click(s[1], R.id.item1);
		typeIntoDialogAndConfirm("自定义开");
		assertTrue(s[1].isFinishing() && s[0].isFinishing());

		JSONArray work = steps(id);
		String[] names = { "电视开", "频道一", "更多一", "音箱开", "空调开", "二号灯开", "开窗帘", "自定义开" };
		// The light step is on the second gang, light + 1, while the curtain step uses its group's
		// first row. Only the TV steps carry a button id, e.g. the third step keeps 201 from the
		// more screen.
		int[] ids = { tv, tv, tv, sound, air, light + 1, curtain, custom };
		int[] keyIds = { 1, 101, 201, 0, 0, 0, 0, 0 };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], work.getJSONObject(i).getString("telconindexname"));
			assertEquals(ids[i], work.getJSONObject(i).getInt("telconid"));
			assertEquals(keyIds[i], work.getJSONObject(i).getInt("telconbtnid"));
			// Every step added in the editor starts with a 0.5 s delay.
			assertEquals(0.5, work.getJSONObject(i).getDouble("telconindextime"), 0);
		}
		assertEquals("电视201", work.getJSONObject(2).getJSONObject("telconinvalue").getString("OpType"));
		assertEquals("音箱0", work.getJSONObject(3).getJSONObject("telconinvalue").getString("OpType"));
		assertEquals(201, work.getJSONObject(4).getJSONObject("telconinvalue").getInt("tag"));
		assertEquals(light + 1, work.getJSONObject(5).getJSONObject("telconinvalue").getInt("lightid"));
		assertEquals(1, work.getJSONObject(6).getJSONObject("telconinvalue").getInt("state"));
		assertEquals("C1", work.getJSONObject(7).getJSONObject("telconinvalue").getString("telconcellOpType"));
		editor.pause().resume();
		String shown = texts(editor.get().findViewById(R.id.sence_bianji_zlbuju));
		// The editor lists each step as its delay and then its name, in the order stored.
		assertTrue(shown, shown.startsWith("0.5s | 电视开 | 0.5s | 频道一 | ") && shown.endsWith("0.5s | 自定义开 | "));
	}

	/** One-, two- and three-gang lights, a curtain and a custom remote, and the editor of scene name. */
	static Activity panelsAndEditor(String name) throws Exception {
		devices();
		group("单灯", 9, GatewayStub.LIGHT_MAC, 1);
		group("双灯", 9, GatewayStub.LIGHT_MAC, 2);
		group("灯光", 9, GatewayStub.LIGHT_MAC);
		group("窗帘", 5, GatewayStub.CURTAIN_MAC);
		custom("自定义", "C1");
		ActivityController<Activity_Main> main = main();
		// The scene named name must already exist, since menu finds its tile by that text.
		menu(main.get(), name, "编辑");
		return follow(main.get());
	}

	/** Adds a step called name through each light panel, both curtain keys and a custom button. */
	static void stepThroughEachPanel(Activity editor, String name) throws Exception {
		// Six panel and key pairs give six steps; the curtain is listed twice so that both its on
		// and off keys are covered.
		Object[][] panels = { { "单灯", R.id.light1_on }, { "双灯", R.id.light2_on }, { "灯光", R.id.light3_on },
				{ "窗帘", R.id.curtain_on }, { "窗帘", R.id.curtain_off }, { "自定义", R.id.item1 } };
		for (Object[] p : panels) {
			// Element 1 of selector's result is the panel screen, and each pass opens the control
			// list again from the editor's "+" slot.
			click(selector(editor, (String) p[0])[1], (Integer) p[1]);
			typeIntoDialogAndConfirm(name);
		}
	}

	@Test
	public void job46_stepNamesKeepATilde() throws Exception {
		int id = scene("波浪");
		// The name holds '~', the character the stored step list uses in place of '"'; all six
		// steps must still decode and keep the name as typed.
		stepThroughEachPanel(panelsAndEditor("波浪"), "开~关");
		JSONArray work = steps(id);
		assertEquals(6, work.length());
		for (int i = 0; i < 6; i++)
			assertEquals("开~关", work.getJSONObject(i).getString("telconindexname"));
	}

	@Test
	public void job46_unreadableStepListIsLeftAsItIs() throws Exception {
		int id = scene("坏表");
		ContentValues bad = new ContentValues();
		// A cut-off array written straight through ihf_scene, so the step list cannot be parsed;
		// adding steps through every panel must not replace it.
		bad.put("sencework", "[{~telconid~:");
		new ihf_scene().Update(context(), bad, "id=" + id);
		stepThroughEachPanel(panelsAndEditor("坏表"), "开");
		assertEquals("[{~telconid~:", sceneColumn(id, "sencework"));
	}

	@Test
	public void job46_keysOfUnreadableOrEmptyRemotesAddNoStep() throws Exception {
		devices();
		// The TV remote's telconparam is cut short and the sound remote's is empty, so neither has
		// a readable learned key.
		remote("电视", "tv_defaut.png", 0, "{~1~:");
		remote("音箱", "sound_defaut.png", 1, "");
		int id = scene("按键");
		ActivityController<Activity_Main> main = main();
		menu(main.get(), "按键", "编辑");
		Activity editor = follow(main.get());
		click(selector(editor, "音箱")[1], R.id.sound_remote1);
		// A key of the empty remote only shows the "未学习" toast and opens no popup for naming a
		// step.
		assertEquals("未学习", toast());
		assertNull(popupContent());
		Activity keys = selector(editor, "电视")[1];
		click(keys, R.id.tv_remote1);
		click(keys, R.id.tv_remote6);
		// Keys of the unreadable TV remote, including the number key on its more screen, add
		// nothing either, so the list stays "[]".
		click(follow(keys), R.id.tv_remote_num1);
		assertEquals("[]", sceneColumn(id, "sencework"));
	}

	/** The time and name views of step i in the editor's list. */
	static View stepView(Activity editor, int i, int id) {
		// Child i of the step layout; the last child is the "+" slot that selector taps.
		return ((ViewGroup) editor.findViewById(R.id.sence_bianji_zlbuju)).getChildAt(i).findViewById(id);
	}

	@Test
	public void job47_delayRenameInsertReeditAndDeleteSteps() throws Exception {
		devices();
		int light = group("灯光", 9, GatewayStub.LIGHT_MAC), curtain = group("窗帘", 5, GatewayStub.CURTAIN_MAC);
		int id = scene("晚安", step(light, 0, "A", switching(light, 1)), step(light, 0, "B", switching(light, 0)),
				step(curtain, 0, "C", switching(curtain, 0)));
		ActivityController<Activity_Main> main = main();
		menu(main.get(), "晚安", "编辑");
		ActivityController<Activity> editor = followKeepingController(main.get());

		stepView(editor.get(), 2, R.id.time).performClick();
		ListView times = first(popupContent(), ListView.class);
		// The delay picker offers 120 entries; picking position 3 stores 1.5 and the row shows
		// "1.5s".
		assertEquals(120, times.getCount());
		times.performItemClick(null, 3, 0);
		choose("确定");
		assertEquals(1.5, steps(id).getJSONObject(2).getDouble("telconindextime"), 0);
		assertEquals("1.5s", ((TextView) stepView(editor.get(), 2, R.id.time)).getText().toString());

		stepView(editor.get(), 1, R.id.work).performLongClick();
		choose("编辑名称");
		typeIntoDialogAndConfirm("关~灯");
		assertEquals("关~灯", steps(id).getJSONObject(1).getString("telconindexname"));
		assertEquals("关~灯", ((TextView) stepView(editor.get(), 1, R.id.work)).getText().toString());

		stepView(editor.get(), 1, R.id.work).performLongClick();
		// Insert puts the new step before the pressed one, giving A, 关窗帘, 关~灯, C. The control list
		// opens at once, so choose is used on it without a "+" tap.
		choose("插入");
		Activity[] s = choose(follow(editor.get()), "窗帘");
		click(s[1], R.id.curtain_off);
		typeIntoDialogAndConfirm("关窗帘");
		editor.pause().resume();
		stepView(editor.get(), 0, R.id.work).performLongClick();
		// 重新编辑 replaces step 0 in place; light1_off stores state 0 in its value.
		choose("重新编辑");
		s = choose(follow(editor.get()), "灯光");
		click(s[1], R.id.light1_off);
		typeIntoDialogAndConfirm("一号灯关");
		editor.pause().resume();
		stepView(editor.get(), 2, R.id.work).performLongClick();
		choose("删除");

		// After the delete at index 2 removes 关~灯, the list is 一号灯关, 关窗帘, C. C keeps the 1.5 s
		// delay set at the start, which shows it moved along intact.
		JSONArray work = steps(id);
		assertEquals(3, work.length());
		assertEquals("一号灯关", work.getJSONObject(0).getString("telconindexname"));
		assertEquals(0, work.getJSONObject(0).getJSONObject("telconinvalue").getInt("state"));
		assertEquals("关窗帘", work.getJSONObject(1).getString("telconindexname"));
		assertEquals("C", work.getJSONObject(2).getString("telconindexname"));
		assertEquals(1.5, work.getJSONObject(2).getDouble("telconindextime"), 0);
		assertEquals("0.5s | 一号灯关 | 0.5s | 关窗帘 | 1.5s | C | ", texts(editor.get().findViewById(R.id.sence_bianji_zlbuju)));
	}

	/** Job 47 on a step list that no longer parses: retime, rename, delete and add leave it as it is. */
	@Test
	public void job47_unreadableStepListIsLeftAsItIs() throws Exception {
		devices();
		int tv = learned("电视", 0, 1);
		int id = scene("晚安", step(tv, 1, "A", code("电视", 1)));
		ActivityController<Activity_Main> main = main();
		menu(main.get(), "晚安", "编辑");
		Activity editor = follow(main.get());
		ContentValues v = new ContentValues();
		// The row is broken after the editor has opened, so the editor still shows step A while
		// the stored text no longer parses.
		v.put("sencework", "[{~A~");
		new ihf_scene().Update(context(), v, "id=" + id);

		stepView(editor, 0, R.id.time).performClick();
		first(popupContent(), ListView.class).performItemClick(null, 3, 0);
		choose("确定");
		stepView(editor, 0, R.id.work).performLongClick();
		choose("编辑名称");
		typeIntoDialogAndConfirm("关灯");
		stepView(editor, 0, R.id.work).performLongClick();
		choose("删除");
		Activity[] s = selector(editor, "电视");
		click(s[1], R.id.tv_remote1);
		typeIntoDialogAndConfirm("开电视");
		assertEquals("[{~A~", sceneColumn(id, "sencework"));
	}

	@Test
	public void job48_runScene() throws Exception {
		devices();
		int tv = learned("电视", 0, 1), custom = custom("投影", "C9"), light = group("灯光", 9, GatewayStub.LIGHT_MAC);
		int id = scene("观影", step(tv, 1, "开电视", code("电视", 1)), step(custom, 0, "开投影", cell("C9")),
				step(light + 1, 0, "开二号灯", switching(light + 1, 1)));
		ActivityController<Activity_Main> main = main();
		// n counts the codes sent before the run, so only this run's IR sends are counted.
		int n = gateway.sentCodes().size();
		clickText(main.get().findViewById(R.id.sence), "观影");

		// The run goes on in the background. Its popup marks each step "执行完成", so three steps
		// split its text into four pieces.
		waitFor(() -> latestPopupWindow() instanceof ChangjingZhixingPopupWindown && latestPopupWindow().isShowing());
		View shown = popupContent();
		assertEquals("观影", ((TextView) shown.findViewById(R.id.changjing_name)).getText().toString());
		waitFor(() -> texts(shown).split("执行完成", -1).length == 4);
		assertTrue(texts(shown), texts(shown).contains("1 | 开电视 | ") && texts(shown).contains("3 | 开二号灯 | "));
		waitFor(() -> (gateway.switchState(GatewayStub.LIGHT_MAC) & 2) != 0);
		// Logged out, the IR step is sent once, by UDP.
		assertEquals(1, gateway.sentCodes().stream().skip(n).filter(c -> c.contains("\"OpType\":\"电视1\"")).count());
		// The custom step is sent with the TimeScale stored in its cell, 777 as cell() writes it.
		assertTrue(gateway.sentCodes().stream().anyMatch(c -> c.contains("\"OpType\":\"C9\"") && c.contains("\"TimeScale\":777")));
		assertEquals("未登陆", toast());

		// The run leaves exactly one record, named after the scene, with recordoperation 0.
		ihf_recordebase r = new ihf_recordebase();
		Cursor c = r.Query(context(), null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("观影", c.getString(c.getColumnIndex("recordlightname")));
		assertEquals(0, c.getInt(c.getColumnIndex("recordoperation")));
		c.close();
		r.closeDb();
	}

	/** Job 48: an air step whose code set is gone sends nothing, and the scene goes on. */
	@Test
	public void job48_runSceneWithAnAirStepWithoutItsCodeSet() throws Exception {
		devices();
		int air = air(), tv = learned("客厅", 0, 1);
		// aircacuid 999 matches no ihf_airjisuan row. That step sends nothing, and the only new
		// code must be the TV's, so the total is n + 1.
		scene("回家", step(air, 201, "开空调", new JSONObject().put("aircacuid", 999).put("tag", 201)),
				step(tv, 1, "开电视", code("客厅", 1)));
		ActivityController<Activity_Main> main = main();
		int n = gateway.sentCodes().size();
		clickText(main.get().findViewById(R.id.sence), "回家");
		waitFor(() -> gateway.sentCodes().stream().skip(n).anyMatch(c -> c.contains("\"OpType\":\"客厅1\"")));
		assertEquals(n + 1, gateway.sentCodes().size());
	}

	/** Job 48 with more steps than the run list shows: the rows scrolled into view show their own steps. */
	@Test
	public void job48_longSceneListsEachStep() throws Exception {
		// Eight steps with no delay, more than the run list shows at once. Scrolling by one list
		// height brings rows 7 and 8 into view, and each must show its own step name.
		JSONObject[] steps = new JSONObject[8];
		for (int i = 0; i < steps.length; i++)
			steps[i] = step(0, 0, "步" + (i + 1), new JSONObject()).put("telconindextime", 0);
		scene("长场景", steps);
		ActivityController<Activity_Main> main = main();
		clickText(main.get().findViewById(R.id.sence), "长场景");
		waitFor(() -> latestPopupWindow() instanceof ChangjingZhixingPopupWindown && latestPopupWindow().isShowing());
		ListView rows = first(popupContent(), ListView.class);
		rows.scrollListBy(rows.getHeight());
		assertTrue(texts(rows), texts(rows).contains("8 | 步8 | ") && texts(rows).contains("7 | 步7 | "));
	}

	@Test
	public void job49_copyScene() throws Exception {
		devices();
		int light = group("灯光", 9, GatewayStub.LIGHT_MAC);
		int id = scene("阅读", step(light, 0, "开灯", switching(light, 1)));
		ActivityController<Activity_Main> main = main();
		// Copy adds a new row with the same name, picture and step list; the tab then shows "阅读"
		// twice, so splitting on it gives three pieces.
		menu(main.get(), "阅读", "复制");
		int copy = lastScene();
		assertTrue(copy != id);
		for (String column : new String[] { "sencename", "sencepic", "sencework" })
			assertEquals(sceneColumn(id, column), sceneColumn(copy, column));
		assertEquals(3, texts(main.get().findViewById(R.id.sence)).split("阅读", -1).length);
	}

	@Test
	public void job50_deleteSceneWithItsTasksAndAlarms() throws Exception {
		int gone = scene("离家"), kept = scene("回家");
		ActivityController<Activity_Main> main = main();
		// Each "自动" adds one task and schedules one alarm, two for 离家 and one for 回家, which gives
		// three.
		menu(main.get(), "离家", "自动");
		menu(main.get(), "离家", "自动");
		menu(main.get(), "回家", "自动");
		assertEquals(3, shadowOf(alarms()).getScheduledAlarms().size());

		// Deleting 离家 removes its row, both of its tasks and their alarms. The one alarm left has
		// a PendingIntent request code equal to the kept task's id plus 1200.
		menu(main.get(), "离家", "删除");
		assertEquals(null, sceneColumn(gone, "sencename"));
		assertEquals("回家", sceneColumn(kept, "sencename"));
		Cursor c = new bendi_autotask().Query(context(), null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(kept, c.getInt(c.getColumnIndex("autosenceid")));
		int task = c.getInt(c.getColumnIndex("id"));
		c.close();
		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
		assertEquals(task + 1200, shadowOf(shadowOf(alarms()).getScheduledAlarms().get(0).operation).getRequestCode());
		String shown = texts(main.get().findViewById(R.id.sence));
		assertTrue(shown, shown.contains("回家") && !shown.contains("离家"));
	}
}
