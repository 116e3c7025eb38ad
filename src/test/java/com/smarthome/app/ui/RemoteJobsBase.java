/*
 * Gives the job tests a home screen backed by the app's own SQLite tables. addDevices and
 * addDevice insert device rows directly, while addRemote and addAirRemote go through
 * Activity_Remote_Tj and return the last telecontroller row's id. home() starts Activity_Main and
 * waits until the IR gateway has answered. Tests then tap tiles found by row id and watch the
 * gateway's learned and sent code lists. Each list's size is read before an action, so the new
 * entry can be picked by index. Row parameters are read and written as telconparam text with "~"
 * in place of quotes.
 */
package com.smarthome.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.altafen.smarthome.R;
import com.smarthome.app.AppTest;
import com.smarthome.app.model.Account;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_airjisuan;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.CommonViewPager;
import com.smarthome.stubs.GatewayStub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared steps of the remote, light/curtain and status-tab job tests (jobs 27-43): the stand-in's
 * devices stored as the device list stores a found device, remotes added through the app's own
 * add screens, and the clicks a user makes on tiles.
 */
public abstract class RemoteJobsBase extends AppTest {

	/** The gateway stand-in's three devices, inserted as TianjiaNewdevice ("添加设备") inserts them. */
	protected static void addDevices() {
		addDevice("IRGateway1", GatewayStub.IR_MAC, 1, "1");
		addDevice("Light1", GatewayStub.LIGHT_MAC, 0, "7");
		addDevice("Curtain1", GatewayStub.CURTAIN_MAC, 3, "7");
	}

	/**
	 * The mask argument is stored in the devip column, and every device is stored as online.
	 */
	protected static void addDevice(String name, String mac, int type, String mask) {
		ContentValues value = new ContentValues();
		value.put("devname", name);
		value.put("devpic", "device_defaut.png");
		value.put("devmac", mac);
		value.put("devtype", type);
		value.put("devonline", 1);
		value.put("devip", mask);
		new ihf_device().Insert(context(), value);
	}

	/**
	 * Adds a remote with Activity_Remote_Tj's list item; for lights and curtains the first device
	 * listed is picked. Returns the id of the last remote row (a group's last row).
	 */
	protected static int addRemote(int item) {
		return addRemote(item, 0);
	}

	/** Like addRemote(item), picking the light or curtain device listed at position device. */
	protected static int addRemote(int item, int device) {
		Activity tj = start(Activity_Remote_Tj.class);
		click(tj, item);
		// Only the light and curtain items open a device picker; other items add their remote with
		// the click alone.
		if (item == R.id.listitem5 || item == R.id.listitem7) {
			Activity pick = follow(tj);
			((ViewGroup) pick.findViewById(R.id.remotelist)).getChildAt(device).performClick();
		}
		// Light and curtain groups are told apart by their creation time.
		idle(10);
		// The last row in query order is the group's last row, so for a three-row group the first
		// row is the result minus 2.
		return lastRemoteId();
	}

	/** Logs in on the cloud stand-in and adds an air conditioner of the first brand. */
	protected static int addAirRemote() throws Exception {
		login();
		Activity tj = start(Activity_Remote_Tj.class);
		click(tj, R.id.listitem4);
		Activity brands = follow(tj);
		// The brand click works only once the air-code table has rows, so the test waits on its
		// count first.
		waitFor(() -> count(new ihf_airjisuan().Query(context(), null)) > 0);
		click(brands, R.id.airname1);
		Activity models = follow(brands);
		((ViewGroup) models.findViewById(R.id.airkind)).getChildAt(0).performClick();
		return lastRemoteId();
	}

	protected static void login() throws Exception {
		// The register reply is ignored, so an account that already exists simply goes on to
		// login.
		post("api/register", "Tel=13900000042&UserPw=secret1");
		JSONObject r = new JSONObject(post("api/login", "Tel=13900000042&UserPw=secret1"));
		Account.userId = r.getLong("UserID");
		// Sets both ids in Account directly, the same state the app's own login leaves.
		Account.groupId = r.getLong("GroupID");
	}

	protected static int lastRemoteId() {
		ihf_telecontroller telecon = new ihf_telecontroller();
		Cursor c = telecon.Query(context(), null);
		// 0 when the table has no rows.
		int id = c.moveToLast() ? c.getInt(c.getColumnIndex("id")) : 0;
		telecon.closeDb();
		return id;
	}

	private static int count(Cursor c) {
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The home screen, once the default IR gateway has answered (remote tiles then open). */
	protected static Activity_Main home() throws InterruptedException {
		Activity_Main main = start(Activity_Main.class);
		waitFor(() -> UdpModel.hongwaiflag == 1);
		endPollers();
		// Checked again after endPollers, so the flag still holds once the pollers are stopped.
		waitFor(() -> UdpModel.hongwaiflag == 1);
		return main;
	}

	/**
	 * Waits until the stand-in has answered n status queries (Model 5) of mac in all and the app has
	 * had 300 ms to take the last answer, so that an answer carrying the state from before a
	 * command can't come after the command.
	 */
	protected static void waitForStatusAnswers(String mac, int n) throws InterruptedException {
		waitFor(() -> gateway.statusAnswers(mac) >= n);
		// The 300 ms is counted by wall clock from the moment the n-th answer was seen.
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** The home tile of remote (or group) row id. */
	protected static View tile(Activity main, int id) {
		// Searches only page 0 of the remote pager for a view tagged with the row id; a tile on a
		// later page is not found.
		return ((CommonViewPager) main.findViewById(R.id.remote)).getPage(0).findViewWithTag(id);
	}

	/** Taps the home tile of row id and opens the screen it starts. */
	protected static Activity open(Activity main, int id) {
		tile(main, id).performClick();
		// Lets the click's activity start go through before follow reads the started screen.
		idle(0);
		return follow(main);
	}

	protected static void longClick(View v) {
		v.performLongClick();
		idle(0);
	}

	/** Starts learning (a tap or a menu entry) and waits until the learned code is stored. */
	protected static String learn(Runnable start) throws InterruptedException {
		int n = gateway.learnedCodes().size();
		start.run();
		idle(0);
		// The popup is captured right after the start. The wait ends when a new code is recorded
		// and that popup has closed, and index n is the code this start learned.
		PopupWindow dlg = latestPopupWindow();
		waitFor(() -> gateway.learnedCodes().size() > n && !dlg.isShowing());
		return gateway.learnedCodes().get(n);
	}

	/** Waits until the gateway stand-in has received one more IR code, and returns it. */
	protected static JSONObject sentAfter(int n) throws Exception {
		waitFor(() -> gateway.sentCodes().size() > n);
		// Index n is the first code sent after the caller's count, which is not always the latest
		// one.
		return new JSONObject(gateway.sentCodes().get(n));
	}

	/** The remote row's telconparam, with its stored "~" turned back into quotes. */
	protected static String param(int id) {
		String p = column(id, "telconparam");
		// For example, stored {~a~:1} reads back as {"a":1}; a null column stays null.
		return p == null ? null : p.replace("~", "\"");
	}

	/** Stores text that is not JSON as the remote row's telconparam. */
	protected static void unreadable(int id) {
		storeParam(id, "{~1~:");
	}

	/** The drawable resource an image view of the activity shows. */
	protected static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** A value of the light or curtain row's telconparam. */
	protected static int lightValue(int id, String key) throws JSONException {
		// Throws JSONException when the text is not JSON or has no int under key.
		return new JSONObject(param(id)).getInt(key);
	}

	/** Stores text (or null) as the remote row's telconparam, as it is kept: with "~" for quotes. */
	protected static void storeParam(int id, String stored) {
		ContentValues value = new ContentValues();
		value.put("telconparam", stored);
		// Writes the text as given, so it must already use "~" where the row would hold quotes.
		new ihf_telecontroller().Update(context(), value, "id=" + id);
	}

	/** A column of the remote row, null when the row is gone. */
	protected static String column(int id, String name) {
		ihf_telecontroller telecon = new ihf_telecontroller();
		Cursor c = telecon.Query(context(), "id=" + id);
		// null when no row has this id.
		String v = c.moveToFirst() ? c.getString(c.getColumnIndex(name)) : null;
		telecon.closeDb();
		return v;
	}
}
