/*
 * Exercises the share screen's backup, restore, Wi-Fi offer and import, and cloud share and
 * download, through its rows and the HTTP API the app calls. Tests seed the database directly with
 * insert, addRemote and exec, and log in through login, which sets the static Account fields. They
 * then click rows and wait for toasts or list rows. Results are checked on both sides: the server
 * through post, with payloads read back by decode, and the local tables through column and dump.
 * Offer tests withdraw the offer in finally blocks, so the beacons and the file server do not
 * outlive a failing test.
 */
package com.smarthome.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.altafen.smarthome.R;
import com.smarthome.app.AppTest;
import com.smarthome.app.model.Account;
import com.smarthome.app.sqlites.DatabaseHelper;
import com.smarthome.app.tools.PreferencesUtils;
import com.smarthome.app.tools.UdpDataSource;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 57-62 (backup, restore and sharing), reached from the settings tab's row "分享". */
public class ShareJobsTest extends AppTest {

	@Test
	public void job57_backupUploadsTheSetupOnceLoggedIn() throws Exception {
		// A remote is added before the screen opens, so the backup has a known name to look for.
		addRemote("客厅电视", 0);
		Activity_Fenxiang f = openFenxiang();
		// The first click comes before login and must stop at the not-logged-in toast.
		click(f, R.id.listitem1);
		assertEquals("未登陆", toast());
		long[] user = login("13800000057");
		click(f, R.id.listitem1);
		waitFor(() -> "备份成功".equals(toast()));
		// api/sync lists the user's backups; finding exactly one shows that the logged-out click
		// uploaded nothing.
		JSONArray list = new JSONObject(post("api/sync", "UserID=" + user[0] + "&GroupID=" + user[1])).getJSONArray("Data");
		assertEquals(1, list.length());
		// getdata fetches the backup by the Id taken from that list, encoded in the form that
		// decode reads.
		String data = new JSONObject(post("api/getdata", "UserID=" + user[0] + "&GroupID=" + user[1]
				+ "&Id=" + list.getJSONObject(0).getInt("Id"))).getString("FileData");
		String json = decode(data);
		// Vibration was never touched, so it is backed up as on.
		assertTrue(json, json.contains("客厅电视") && json.matches("(?s).*setkeymove\\W+1\\b.*"));
	}

	@Test
	public void job58_restoreBringsBackRemotesDevicesScenesAndSettings() throws Exception {
		login("13800000058");
		addRemote("客厅电视", 0);
		// Every restored table and both preference stores get values, so each one can be seen to
		// come back.
		insert("ihf_devicebase", "devname", "网关", "devpic", "device_defaut.png", "devmac", "AA0000000058", "devtype", 1, "devonline", 0, "devip", "1");
		insert("ihf_sence", "sencename", "回家", "sencepic", "sence_defaut.png", "sencework", "[]");
		PreferencesUtils.putBoolean(context(), Activity_Shuxingshezhi.PREFERENCE_KEY_NOTICE, true);
		context().getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("lock_key", "048").commit();
		Activity_Fenxiang f = openFenxiang();
		click(f, R.id.listitem1);
		waitFor(() -> "备份成功".equals(toast()));
		// The snapshot is taken right after the backup, and the final dump must equal it exactly,
		// ids included.
		String before = dump();

		// Every kind of change follows: a cleared table, an edited row, an added row, a flipped
		// preference and an emptied lock store.
		exec("DELETE FROM ihf_telecontroller");
		exec("UPDATE ihf_sence SET sencename='离家'");
		insert("ihf_devicebase", "devname", "新设备", "devpic", "device_defaut.png", "devmac", "BB0000000058", "devtype", 0);
		PreferencesUtils.putBoolean(context(), Activity_Shuxingshezhi.PREFERENCE_KEY_NOTICE, false);
		context().getSharedPreferences("lock", Context.MODE_PRIVATE).edit().clear().commit();

		// listitem2 opens the backup list, which fills only after the server answers; its single
		// row is the backup just made.
		click(f, R.id.listitem2);
		Activity list = follow(f);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.remotelist);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("获取列表成功", toast());
		rows.getChildAt(0).performClick();
		View confirm = popupContent();
		assertTrue(texts(confirm).contains("你确定要恢复这个数据吗"));
		// Confirming downloads and applies the backup, and the toast marks the end of the restore.
		click(confirm, R.id.widget_dialog_btn_positive);
		waitFor(() -> "获取成功".equals(toast()));
		assertEquals(before, dump());
		assertTrue(PreferencesUtils.getBoolean(context(), Activity_Shuxingshezhi.PREFERENCE_KEY_NOTICE));
		assertEquals("048", context().getSharedPreferences("lock", Context.MODE_PRIVATE).getString("lock_key", null));
	}

	@Test
	public void job59_offerServesTheRemotesAndSendsBeaconsUntilCancelled() throws Exception {
		addRemote("客厅电视", 0);
		addRemote("空调", 4);
		WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
		// The SSID is given in the quoted form WifiManager reports, and the popup only has to
		// contain the bare name.
		shadowOf(wifi.getConnectionInfo()).setSSID("\"HomeWifi\"");
		List<JSONObject> beacons = new ArrayList<JSONObject>();
		Activity_Fenxiang f = openFenxiang();
		// A main-looper handler collects every message the app reports from UDP as JSON, and the
		// empty catch drops anything that is not JSON.
		UdpDataSource.registerHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					beacons.add(new JSONObject((String) msg.obj));
				} catch (Exception e) {
				}
			}
		});
		click(f, R.id.listitem3);
		View offer = popupContent();
		try {
			assertTrue(texts(offer).contains("HomeWifi"));
			// The offer sends beacons of two models, 127 and 128, and the test waits until one of
			// each has arrived.
			waitFor(() -> beacons.stream().anyMatch(b -> b.optInt("Model") == 127)
					&& beacons.stream().anyMatch(b -> b.optInt("Model") == 128));
			JSONObject beacon = beacons.stream().filter(b -> b.optInt("Model") == 128).findFirst().get();
			// The model-128 beacon carries the phone's manufacturer and IP, the name under which
			// the import later lists this phone.
			assertEquals(Build.MANUFACTURER + " 127.0.0.1", beacon.getString("ProductName") + " " + beacon.getString("IP"));
			// The file server holds the export as encoded text with only the TV row; the air
			// conditioner, kind 4, is left out of the offer.
			JSONArray export = new JSONArray(decode(get("http://127.0.0.1:12345/tmp/1.txt")));
			assertEquals(1, export.length());
			assertEquals("客厅电视", export.getJSONObject(0).getString("telconname"));
		} finally {
			// The handler is removed first, so no later message reaches this test's list; then the
			// popup's negative button withdraws the offer.
			UdpDataSource.registerHandler(null);
			click(offer, R.id.widget_dialog_btn_negative);
		}
		assertOfferStopped();
	}

	/** Job 59, left with the offer on screen instead of "取消": the file server stops with the screen. */
	@Test
	public void job59_leavingTheOfferStopsItsServer() throws Exception {
		addRemote("客厅电视", 0);
		// The controller is kept so that the screen can be torn down while the offer is still up.
		ActivityController<Activity> share = fenxiang();
		click(share.get(), R.id.listitem3);
		get("http://127.0.0.1:12345/tmp/1.txt");
		// The get just before this line proves the server was running, so a refused connection
		// afterwards comes from destroying the screen.
		share.pause().stop().destroy();
		assertOfferStopped();
	}

	@Test
	public void job60_importTakesTheRemotesOfferedOnTheSameWifi() throws Exception {
		addRemote("客厅电视", 0);
		addRemote("空调", 4);
		Activity_Fenxiang f = openFenxiang();
		// The same phone offers and imports, and the offer popup stays up while the search runs.
		click(f, R.id.listitem3);
		View offer = popupContent();
		try {
			click(f, R.id.listitem4);
			View search = popupContent();
			assertTrue(texts(search).contains("正在搜索同一wifi下的共享设备"));
			// Once an offer is found, the search popup is replaced by the list of senders;
			// choosing the manufacturer picks this phone.
			waitFor(() -> popupContent() != search);
			choose(Build.MANUFACTURER);
			waitFor(() -> "分享成功".equals(toast()));
		} finally {
			click(offer, R.id.widget_dialog_btn_negative);
		}
		// The offer must be fully withdrawn before the table is read.
		waitFor(() -> UdpDataSource.getPortSend() == 10086);
		// The two original rows are followed by one imported copy of the TV, the only remote in
		// the offered file.
		assertEquals("客厅电视 0 tv_defaut.png,空调 4 air_defaut.png,客厅电视 0 tv_defaut.png,",
				column("SELECT telconname||' '||telconkind||' '||telconpic FROM ihf_telecontroller ORDER BY id"));
	}

	/** Job 60 with the offer withdrawn before the pick: the failed download imports nothing and is no share. */
	@Test
	public void job60_importFromAWithdrawnOfferTakesNothing() throws Exception {
		addRemote("客厅电视", 0);
		Activity_Fenxiang f = openFenxiang();
		click(f, R.id.listitem3);
		View offer = popupContent();
		click(f, R.id.listitem4);
		View search = popupContent();
		waitFor(() -> popupContent() != search);
		// The offer is withdrawn after the search has found it, so the pick downloads from a
		// server that is gone.
		click(offer, R.id.widget_dialog_btn_negative);
		// Toasts are reset here, so any toast the pick raises is caught by the null check.
		ShadowToast.reset();
		choose(Build.MANUFACTURER);
		// Nothing signals the end of the failed download, so the test waits a full second by wall
		// clock before asserting.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(toast());
		assertEquals("客厅电视,", column("SELECT telconname FROM ihf_telecontroller"));
	}

	@Test
	public void job61_shareOneRemoteToTheCloud() throws Exception {
		long[] user = login("13800000061");
		addRemote("空调", 4);
		addRemote("卧室电视", 0);
		Activity_Fenxiang f = openFenxiang();
		click(f, R.id.listitem5);
		Activity list = follow(f);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.remotelist);
		// Only one of the two remotes is listed, because the air conditioner, kind 4, is left out.
		assertEquals(1, rows.getChildCount());
		assertEquals("卧室电视 | ", texts(rows));
		rows.getChildAt(0).performClick();
		Activity form = follow(list);
		type(form, R.id.editText1, "海尔");
		type(form, R.id.editText2, "LE32");
		type(form, R.id.editText3, "电视");
		type(form, R.id.editText4, "卧室的电视");
		click(form, R.id.button1);
		waitFor(() -> "分享成功".equals(toast()));
		// Searching the cloud by the typed model finds the share, together with the factory, type
		// and description from the form.
		JSONObject found = new JSONObject(post("api/search_remote", "UserID=" + user[0] + "&SearchText=LE32"))
				.getJSONArray("Data").getJSONObject(0);
		assertEquals("海尔 电视 卧室的电视", found.getString("Factory") + " " + found.getString("DeviceType") + " " + found.getString("Descript"));
		String code = new JSONObject(post("api/download_share_remote", "UserID=" + user[0] + "&ObjectId=" + found.getString("ObjectId")))
				.getJSONObject("Data").getString("StorageCode");
		JSONObject remote = new JSONObject(decode(code));
		// The stored code decodes back to the remote's own row, parameters included.
		assertEquals("卧室电视 0 {~k~:1}", remote.getString("telconname") + " " + remote.getInt("telconkind") + " " + remote.getString("telconparam"));
	}

	@Test
	public void job62_searchTheCloudAndDownloadASharedRemote() throws Exception {
		long[] user = login("13800000062");
		// The remote is shared straight to the API, encoded the way the app encodes it: Base64
		// with every + turned into ~.
		String code = Base64.encodeToString(("{\"telconpic\":\"tv9.png\",\"telconname\":\"书房电视\",\"telconkind\":0,"
				+ "\"telconparam\":\"{~k~:2}\"}").getBytes("UTF-8"), Base64.DEFAULT).replace('+', '~');
		post("api/share_remote", "Id=" + user[0] + "&StorageCode=" + URLEncoder.encode(code, "UTF-8")
				+ "&Factory=TCL&DeviceModel=L40&DeviceType=" + URLEncoder.encode("电视", "UTF-8") + "&Descript=" + URLEncoder.encode("书房", "UTF-8"));
		Activity_Fenxiang f = openFenxiang();
		click(f, R.id.listitem6);
		assertTrue(texts(popupContent()).contains("搜索遥控数据"));
		typeIntoDialogAndConfirm("书房");
		Activity list = follow(f);
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.remotelist);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("L40 | 书房 | ", texts(rows));
		rows.getChildAt(0).performClick();
		// Clicking a result downloads it, and the test waits until the row lands in the table.
		waitFor(() -> column("SELECT telconname FROM ihf_telecontroller").length() > 0);
		// The shared picture is tv9.png, but the stored row has tv_defaut.png, the picture
		// addRemote also gives kind 0.
		assertEquals("书房电视 0 tv_defaut.png {~k~:2},",
				column("SELECT telconname||' '||telconkind||' '||telconpic||' '||telconparam FROM ihf_telecontroller"));
		assertEquals("获取成功", toast());
	}

	/** Jobs 57, 58 and 62: a reply without a RespCode is no backup, no list and no download. */
	@Test
	public void repliesWithoutARespCodeAreNoResult() throws Exception {
		long[] user = login("13800000064");
		// This code is plain Base64, without the ~ replacement.
		String code = Base64.encodeToString("{\"telconname\":\"书房电视\"}".getBytes("UTF-8"), Base64.DEFAULT);
		post("api/share_remote", "Id=" + user[0] + "&StorageCode=" + URLEncoder.encode(code, "UTF-8") + "&DeviceType=TV");
		Activity_Fenxiang f = openFenxiang();
		click(f, R.id.listitem6);
		typeIntoDialogAndConfirm("");
		ViewGroup rows = (ViewGroup) follow(f).findViewById(R.id.remotelist);
		// A normal reply fills the list first; the toasts are then reset, so the count at the end
		// covers only the empty replies.
		waitFor(() -> rows.getChildCount() > 0);
		ShadowToast.reset();

		// The download, backup, search and backup-list actions each run against a reply of {}, and
		// none may show a toast or write a row.
		whileCloudAnswers("{}", () -> rows.getChildAt(0).performClick());
		whileCloudAnswers("{}", () -> click(f, R.id.listitem1));
		whileCloudAnswers("{}", () -> {
			click(f, R.id.listitem6);
			typeIntoDialogAndConfirm("");
			follow(f);
		});
		whileCloudAnswers("{}", () -> {
			click(f, R.id.listitem2);
			follow(f);
		});
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("", column("SELECT telconname FROM ihf_telecontroller"));
	}

	/** (c)10: logged out, the share form stops at "未登陆"; a request sent anyway would be answered 14, "请登录". */
	@Test
	public void shareFormSendsNothingWhenLoggedOut() throws Exception {
		addRemote("卧室电视", 0);
		Activity form = Robolectric.buildActivity(Activity_fenxiang_xinxi.class,
				new Intent(context(), Activity_fenxiang_xinxi.class).putExtra("index", 1)).setup().get();
		click(form, R.id.button1);
		assertEquals("未登陆", toast());
		login("13800000063");
		click(form, R.id.button1);
		waitFor(() -> "分享成功".equals(toast()));
		// Exactly two toasts, the refusal and the success, so the logged-out click raised nothing
		// more.
		assertEquals(2, ShadowToast.shownToastCount());
	}

	/** Registers (or logs in) on the cloud stand-in and sets Account as Activity_Login does. */
	static long[] login(String tel) throws Exception {
		// Registering a number that already exists gets a nonzero RespCode, and the number then
		// logs in instead, so tests can reuse a number across runs.
		JSONObject r = new JSONObject(post("api/register", "Tel=" + tel + "&UserPw=pw"));
		if (r.getInt("RespCode") != 0)
			r = new JSONObject(post("api/login", "Tel=" + tel + "&UserPw=pw"));
		// Account is set only after a reply with UserID and GroupID, and that pair is returned for
		// building API requests.
		Account.tel = tel;
		Account.pwd = "pw";
		Account.userId = r.getLong("UserID");
		Account.groupId = r.getLong("GroupID");
		return new long[] { Account.userId, Account.groupId };
	}

	/** Activity_Main → tab 设置 → row 分享. */
	/** Waits until the offer's beacons have stopped, then checks that its file server is gone. */
	private static void assertOfferStopped() throws Exception {
		waitFor(() -> UdpDataSource.getPortSend() == 10086);
		// Only ConnectException passes; a read that succeeds means the server still answers, and
		// it fails the test.
		try {
			get("http://127.0.0.1:12345/tmp/1.txt");
			throw new AssertionError("server still running");
		} catch (ConnectException expected) {
		}
	}

	static Activity_Fenxiang openFenxiang() {
		return (Activity_Fenxiang) fenxiang().get();
	}

	/** Like openFenxiang, but returns the controller, so that a test can leave the screen. */
	static ActivityController<Activity> fenxiang() {
		Activity_Main main = start(Activity_Main.class);
		click(main, R.id.tabhost_item_setbutton);
		// listitem2 on the settings tab is the share row, and the started screen's controller is
		// returned so the test can drive its lifecycle.
		main.frag3.getView().findViewById(R.id.listitem2).performClick();
		return followKeepingController(main);
	}

	static void addRemote(String name, int kind) {
		// Kind 4 gets the air conditioner picture and every other kind the TV picture; all share
		// the same parameters.
		insert("ihf_telecontroller", "telconname", name, "telconpic", kind == 4 ? "air_defaut.png" : "tv_defaut.png",
				"telconkind", kind, "telconparam", "{~k~:1}");
	}

	/**
	 * Arguments alternate between column and value, and every value is stored as String.valueOf,
	 * so numbers go in as text.
	 */
	static void insert(String table, Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			v.put((String) kv[i], String.valueOf(kv[i + 1]));
		// Each call opens and closes its own handle, so the app's next read sees the row.
		SQLiteDatabase db = db();
		db.insert(table, null, v);
		db.close();
	}

	static void exec(String sql) {
		SQLiteDatabase db = db();
		db.execSQL(sql);
		db.close();
	}

	static SQLiteDatabase db() {
		// Opens a new helper on the smarthome database on each call; callers close the handle they
		// get.
		return new DatabaseHelper(context(), "smarthome").getWritableDatabase();
	}

	/** The first column of every row of the query, each followed by ",". */
	static String column(String sql) {
		StringBuilder sb = new StringBuilder();
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
			sb.append(c.getString(0)).append(',');
		c.close();
		db.close();
		return sb.toString();
	}

	/** Every row of the tables a backup restores, in id order. */
	static String dump() {
		StringBuilder sb = new StringBuilder();
		SQLiteDatabase db = db();
		for (String t : new String[] { "ihf_devicebase", "ihf_telecontroller", "ihf_sence", "ihf_settingbase" }) {
			// Rows come in id order, with columns joined by | and a newline after each row; a NULL
			// column appears as the text null.
			Cursor c = db.query(t, null, null, null, null, null, "id");
			while (c.moveToNext())
				for (int i = 0; i < c.getColumnCount(); i++)
					sb.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : "\n");
			c.close();
		}
		db.close();
		return sb.toString();
	}

	/** The share form: '~' back to '+', then Base64 of UTF-8 text. */
	static String decode(String data) throws Exception {
		return new String(Base64.decode(data.replace('~', '+'), Base64.DEFAULT), "UTF-8");
	}

	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The whole body is read; when nothing listens on the port, getInputStream throws
		// ConnectException, which assertOfferStopped relies on.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}
}
