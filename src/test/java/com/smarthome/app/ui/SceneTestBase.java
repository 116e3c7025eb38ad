/*
 * Seeds the database for the scene and automation tests by inserting rows through the app's ihf_*
 * table classes. JSON values are stored with every '"' replaced by '~', and each new id is read as
 * the last row of an unfiltered query. lastId also closes the cursor and the table's database, so
 * every insert helper leaves nothing open. The navigation helpers tap the scene tile menu, the
 * editor's "+" slot and rows of the control list, and return the activities each tap starts so
 * that tests can keep going.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.altafen.smarthome.R;
import com.smarthome.app.AppTest;
import com.smarthome.app.model.RemoteLight;
import com.smarthome.app.sqlites.ihf_airjisuan;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.stubs.GatewayStub;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared setup of the scene and automation job tests: rows inserted through the app's own ihf_*
 * classes in the form the adding screens write them, and the taps on the app's own popups.
 */
public abstract class SceneTestBase extends AppTest {

	/** A device row as Activity_Device_Tjnew stores it; returns its id. */
	protected static int device(String mac, int type, String mask) {
		ContentValues v = new ContentValues();
		v.put("devname", "智能设备");
		v.put("devpic", "device_defaut.png");
		v.put("devmac", mac);
		v.put("devtype", type);
		v.put("devonline", 1);
		v.put("devip", mask);
		ihf_device d = new ihf_device();
		d.Insert(context(), v);
		// The id is that of the last row an unfiltered query returns; lastId closes both the
		// cursor and the database.
		return lastId(d.Query(context(), null), d::closeDb);
	}

	/** The IR gateway, the three-gang light switch and the curtain controller of the stand-in. */
	protected static void devices() {
		// Three online device rows, one for each MAC that GatewayStub defines.
		device(GatewayStub.IR_MAC, 1, "1");
		device(GatewayStub.LIGHT_MAC, 0, "7");
		device(GatewayStub.CURTAIN_MAC, 3, "7");
	}

	/** The learned code RemoteStudyWindow stores for a key: OpType "<prefix><key>". */
	protected static JSONObject code(String prefix, int key) throws Exception {
		// TimeScale is 500 plus the key, so codes differ per key: code("电视", 1) gives TimeScale
		// 501 and OpType "电视1".
		return new JSONObject().put("IRFRQ", 38000).put("TimeScale", 500 + key).put("OpType", prefix + key);
	}

	protected static int remote(String name, String pic, int kind, Object param) {
		ContentValues v = new ContentValues();
		v.put("telconname", name);
		v.put("telconpic", pic);
		v.put("telconkind", kind);
		// A null param leaves telconparam unset; any other value is stored through toString with
		// quotes turned into '~'.
		if (param != null)
			v.put("telconparam", param.toString().replace("\"", "~"));
		ihf_telecontroller t = new ihf_telecontroller();
		t.Insert(context(), v);
		return lastId(t.Query(context(), null), t::closeDb);
	}

	/** A TV (kind 0) or sound (kind 1) remote whose keys are learned; codes "<name><key>". */
	protected static int learned(String name, int kind, int... keys) throws Exception {
		JSONObject param = new JSONObject();
		// Each key is stored under its number as a string property; kind 0 takes the TV picture
		// and any other kind the sound picture.
		for (int k : keys)
			param.put("" + k, code(name, k));
		return remote(name, kind == 0 ? "tv_defaut.png" : "sound_defaut.png", kind, param);
	}

	/** An air conditioner as Activity_airkind adds it, on the stand-in's first code set. */
	protected static int air() throws Exception {
		// The path is relative, so it resolves against the working directory the tests run in.
		JSONObject set = new JSONArray(new String(Files.readAllBytes(Path.of("stubs/server/data/aircodes.json")), "UTF-8")).getJSONObject(0);
		ContentValues v = new ContentValues();
		v.put("aircacu", set.toString().replace("\"", "~"));
		ihf_airjisuan a = new ihf_airjisuan();
		a.Insert(context(), v);
		int id = lastId(a.Query(context(), null), a::closeDb);
		// aircacuid holds the new ihf_airjisuan id as a string.
		return remote("空调", "air_defaut.png", 4, new JSONObject().put("aircacuid", "" + id));
	}

	/** A three-gang group as Activity_lightdevice (kind 9) or Activity_CurtainDevice (kind 5) adds it; returns the first id. */
	protected static int group(String name, int kind, String mac) {
		return group(name, kind, mac, 3);
	}

	/** A group of gangs rows; groups made one after another get distinct times. */
	protected static int group(String name, int kind, String mac, int gangs) {
		// All gangs of one group share this time value. The names get suffixes 1 to gangs, e.g.
		// "灯光1" to "灯光3", and the first row's id is returned.
		long time = System.nanoTime();
		int first = remote(name + 1, kind == 9 ? "light_defaut.png" : "curtain_defaut.png", kind, RemoteLight.Lightremotebutton(time, 0, 0, 0, mac));
		for (int i = 2; i <= gangs; i++)
			remote(name + i, kind == 9 ? "light_defaut.png" : "curtain_defaut.png", kind, RemoteLight.Lightremotebutton(time, 0, 0, 0, mac));
		return first;
	}

	/** A learned single-code button of a custom remote, as RemoteStudyWindow leaves it. */
	protected static JSONObject cell(String opType) throws Exception {
		return new JSONObject().put("telconcellpic", "custom_de.png").put("telconcellname", "开关")
				.put("telconcellTimeScale", 777).put("telconcellIRFRQ", 38000).put("telconcellOpType", opType)
				.put("telconcellremain", "1").put("telconcellmodel", 0);
	}

	protected static int custom(String name, String opType) throws Exception {
		// Kind 3 with a one-button array holding the learned cell.
		return remote(name, "custom_defaut.png", 3, new JSONArray().put(cell(opType)));
	}

	/** A step as the selectors write it. */
	protected static JSONObject step(int telconid, int btnid, String name, JSONObject value) throws Exception {
		// telconindextime 0.5 matches the delay that steps added in the editor get.
		return new JSONObject().put("telconctrkind", 0).put("telconid", telconid).put("telconbtnid", btnid)
				.put("telconindexname", name).put("telconindextime", 0.5).put("telconinvalue", value);
	}

	/** A light or curtain step value ("lightid", "state", "IRFRQ", "aboutall"). */
	protected static JSONObject switching(int id, int state) throws Exception {
		return new JSONObject().put("lightid", id).put("state", state).put("IRFRQ", 0).put("aboutall", 0);
	}

	/** A scene row as the "add" slot and the step screens leave it; returns its id. */
	protected static int scene(String name, JSONObject... steps) {
		ContentValues v = new ContentValues();
		v.put("sencename", name);
		v.put("sencepic", "sence_defaut.png");
		JSONArray work = new JSONArray();
		for (JSONObject s : steps)
			work.put(s);
		// With no steps the column holds "[]".
		v.put("sencework", work.toString().replace("\"", "~"));
		ihf_scene s = new ihf_scene();
		s.Insert(context(), v);
		return lastId(s.Query(context(), null), s::closeDb);
	}

	/** One column of a scene row, or null when there is no such row. */
	protected static String sceneColumn(int id, String column) {
		ihf_scene s = new ihf_scene();
		Cursor c = s.Query(context(), "id=" + id);
		// No matching row gives null, which the deletion tests use to tell that a row is gone.
		String v = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		c.close();
		s.closeDb();
		return v;
	}

	protected static int lastScene() {
		ihf_scene s = new ihf_scene();
		return lastId(s.Query(context(), null), s::closeDb);
	}

	protected static JSONArray steps(int id) throws Exception {
		// Undoes the '~' substitution before parsing; text that is not a JSON array makes it
		// throw.
		return new JSONArray(sceneColumn(id, "sencework").replace("~", "\""));
	}

	protected static int lastId(Cursor c, Runnable close) {
		// An empty cursor gives 0.
		int id = c.moveToLast() ? c.getInt(c.getColumnIndex("id")) : 0;
		c.close();
		close.run();
		return id;
	}

	protected static ActivityController<Activity_Main> main() {
		// setup() takes the activity through create, start and resume, so its views are ready for
		// taps.
		return Robolectric.buildActivity(Activity_Main.class).setup();
	}

	/** Long-presses the scene tile shown as scene and taps action in its menu. */
	protected static void menu(Activity main, String scene, String action) {
		findViewWithText(main.findViewById(R.id.sence), scene).performLongClick();
		// Lets the long press show its menu before choose taps the item.
		idle(0);
		choose(action);
	}

	protected static AlarmManager alarms() {
		return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
	}

	/** The first view of class cls under root, depth first. */
	protected static <T extends View> T first(View root, Class<T> cls) {
		// Checks root itself first, then each child subtree in order, and returns the first match.
		if (cls.isInstance(root))
			return cls.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = first(((ViewGroup) root).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	/** Taps the scene editor's "+" and, in the control list, the remote shown as remote. */
	protected static Activity[] selector(Activity editor, String remote) throws Exception {
		LinearLayout work = (LinearLayout) editor.findViewById(R.id.sence_bianji_zlbuju);
		// The last child of the step layout is the "+" slot that opens the control list.
		work.getChildAt(work.getChildCount() - 1).performClick();
		return choose(follow(editor), remote);
	}

	/** In the control list list, taps the remote shown as remote; returns the list and the selector. */
	protected static Activity[] choose(Activity list, String remote) throws Exception {
		// Taps the first row holding a view with that text and follows the screen it starts; with
		// no match, the error lists the texts the rows show.
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.remotelist);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (findViewWithText(rows.getChildAt(i), remote) != null) {
				rows.getChildAt(i).performClick();
				return new Activity[] { list, follow(list) };
			}
		throw new AssertionError("no " + remote + " in " + texts(rows));
	}
}
