/*
 * Runs the IR remote jobs on a home screen set up by RemoteJobsBase. Devices are stored directly,
 * remotes are added through the add screen, and tiles are opened once home() has seen the gateway
 * answer. learn waits for the gateway's learned-code list to grow and the learning popup to close.
 * sentAfter reads the sent-code list from a size taken before the action. Codes are read back from
 * telconparam, where "~" stands for quotes, and broken stored text checks that keys then neither
 * send, learn nor rewrite the row. The last two tests build the dial view and a code set without a
 * running remote.
 */
package com.smarthome.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.model.RemoteDataType;
import com.smarthome.app.sqlites.bendi_airdata;
import com.smarthome.stubs.GatewayStub;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 27-29: learning IR keys and using the TV, sound and air-conditioner remotes. */
public class IrRemoteJobsTest extends RemoteJobsBase {

	/** Job 27: a tap on a key without a code learns it from the gateway and stores it. */
	@Test
	public void tvKeyLearnsItsCodeFromTheGateway() throws Exception {
		addDevices();
		int tv = addRemote(R.id.listitem1);
		Activity remote = open(home(), tv);
		assertTrue(remote instanceof Activity_Remote_bianji_TV);

		// A plain tap learns here because key 1 of a newly added TV remote has no code yet.
		String code = learn(() -> remote.findViewById(R.id.tv_remote1).performClick());

		// The learned code is stored under key "1" of the row's parameters, together with positive
		// IRFRQ and TimeScale values.
		JSONObject key = new JSONObject(param(tv)).getJSONObject("1");
		assertEquals(code, key.getString("OpType"));
		assertTrue(key.getInt("IRFRQ") > 0 && key.getInt("TimeScale") > 0);
	}

	/** Job 27: a key on the extra-keys page of a TV remote whose stored codes are not JSON does nothing. */
	@Test
	public void moreKeyOfAnUnreadableTvRemoteDoesNothing() throws Exception {
		addDevices();
		int tv = addRemote(R.id.listitem1);
		unreadable(tv);
		Activity remote = open(home(), tv);
		click(remote, R.id.tv_remote6);
		Activity more = follow(remote);
		click(more, R.id.tv_remote_num1);
		// No popup means learning never started, and the row still holds exactly the broken text.
		assertNull(popupContent());
		assertEquals("{~1~:", column(tv, "telconparam"));
	}

	/** Job 28: a learned sound key sends its code to the gateway (UDP, not logged in). */
	@Test
	public void learnedSoundKeySendsItsCode() throws Exception {
		addDevices();
		int sound = addRemote(R.id.listitem2);
		Activity remote = open(home(), sound);
		assertTrue(remote instanceof Activity_Remote_bianji_Sound);
		View key = remote.findViewById(R.id.sound_remote3u);
		// On the sound remote a long press starts learning; the plain tap below then sends.
		String code = learn(() -> key.performLongClick());

		// n is taken before the tap, so sentAfter(n) returns exactly the code this tap sent.
		int n = gateway.sentCodes().size();
		key.performClick();
		idle(0);
		JSONObject sent = sentAfter(n);
		assertEquals(code, sent.getString("OpType"));
		assertEquals(GatewayStub.IR_MAC, sent.getString("Mac"));
		assertEquals(1, sent.getInt("Mask"));
		assertEquals("未登陆", toast());
	}

	/** Jobs 27-28 on stored codes that do not parse: a key tap neither sends nor learns, and the row is kept. */
	@Test
	public void keysOfStoredCodesThatDoNotParseDoNothing() throws Exception {
		addDevices();
		int tv = addRemote(R.id.listitem1);
		int sound = addRemote(R.id.listitem2);
		Activity_Main main = home();
		// Read through param, which turns "~" into quotes, this is JSON cut off partway.
		String stored = "{~1~:{~OpType~:~0A1B";
		storeParam(tv, stored);
		storeParam(sound, stored);
		int n = gateway.sentCodes().size();
		open(main, tv).findViewById(R.id.tv_remote1).performClick();
		open(main, sound).findViewById(R.id.sound_remote3u).performClick();
		assertNull(popupContent());
		// The sent count is unchanged and both rows equal the stored text, so the taps neither
		// sent nor rewrote anything.
		assertEquals(n, gateway.sentCodes().size());
		assertEquals(stored, column(tv, "telconparam"));
		assertEquals(stored, column(sound, "telconparam"));
	}

	/** Job 29: the air conditioner shows the room temperature, switches on and off, and the dial's code keeps the power state. */
	@Test
	public void airConditionerPowersOnAndOff() throws Exception {
		addDevices();
		int air = addAirRemote();
		Activity remote = open(home(), air);
		assertTrue(remote instanceof Activity_Remote_bianji_air);
		TextView room = remote.findViewById(R.id.air_remote_wendu);
		// The room reading comes from the gateway's TEMPERATURE, so the wait ends once the
		// gateway's reply reaches the screen.
		waitFor(() -> room.getText().toString().contains(GatewayStub.TEMPERATURE + "°C"));

		int n = gateway.sentCodes().size();
		click(remote, R.id.air_remote_dianyuan);
		assertEquals("打开", toast());
		JSONObject on = sentAfter(n);
		// The power key's code goes out with Mask 0, unlike the learned sound key's 1.
		assertEquals(0, on.getInt("Mask"));
		// airPower reads the airpower column of the linked air row: 1 after switching on and 0
		// after switching off.
		assertEquals(1, airPower(air));
		// turnDial returns the count before its drag, so this is the dial's code sent while the
		// power is on.
		JSONObject dialOn = sentAfter(turnDial(remote));

		click(remote, R.id.air_remote_dianyuan);
		assertEquals("关闭", toast());
		// n was counted before power-on, so index n is the on code, n + 1 the dial's code and n +
		// 2 the off code.
		JSONObject off = sentAfter(n + 2);
		assertEquals(0, airPower(air));
		assertTrue(on.getString("OpType").length() > 0);
		assertNotEquals(on.getString("OpType"), off.getString("OpType"));
		// The same dial position sends another code once the power is off.
		assertNotEquals(dialOn.getString("OpType"), sentAfter(turnDial(remote)).getString("OpType"));

		// A drag just above the needle's pivot points the needle straight up: the middle of 16..29.
		View dial = remote.findViewById(R.id.dashboard);
		dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dial.getWidth() / 2, dial.getHeight() - 1, 0));
		// Lets the needle settle and the set temperature reach its label before the text is read.
		idle(600);
		assertEquals("设定   22.00°C", ((TextView) remote.findViewById(R.id.air_remote_sheding)).getText().toString());
	}

	/** The temperature dial measured without a width limit (as in a horizontally scrolling parent) takes its panel's width. */
	@Test
	public void airDialMeasuresWithoutAWidthLimit() {
		View dial = LayoutInflater.from(context()).inflate(R.layout.remote_air, null).findViewById(R.id.dashboard);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Both specs are UNSPECIFIED, so the parent gives no size and the dial must still come out
		// with a positive width and height.
		dial.measure(unspecified, unspecified);
		assertTrue(dial.getMeasuredWidth() > 0 && dial.getMeasuredHeight() > 0);
	}

	/** Job 29's codes: a code set whose User is past the int range builds the same power-on code. */
	@Test
	public void airCodeSetWithALargeUserBuildsItsCodes() throws Exception {
		// Reads the first code set from the server data file, using a path relative to the
		// directory the tests run in.
		JSONObject set = new JSONArray(Files.readString(Path.of("stubs/server/data/aircodes.json"))).getJSONObject(0);
		String boot = new RemoteDataType(set.toString()).getBootBitFlow();
		// 3000000000 is above Integer.MAX_VALUE (2147483647). set.put changes the set only after
		// the first boot code was built, so the two codes compared come from the same set with and
		// without the large User.
		assertEquals(boot, new RemoteDataType(set.put("User", 3000000000L).toString()).getBootBitFlow());
	}

	/** Drags the temperature dial to one fixed position and lets it settle; returns the sent-code count before. */
	private static int turnDial(Activity remote) {
		// Counting before the drag lets the caller pass the result to sentAfter and get the dial's
		// own code.
		int n = gateway.sentCodes().size();
		// The touch is always at the dial's top-left corner, so every call drives the dial to the
		// same position.
		remote.findViewById(R.id.dashboard).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		// Gives the dial time to settle before the caller waits for its code.
		idle(600);
		return n;
	}

	private static int airPower(int remote) {
		bendi_airdata data = new bendi_airdata();
		Cursor c = data.Query(context(), "airtelconid=" + remote);
		// -1 when no air row links to this remote, which fails any check against 0 or 1.
		int power = c.moveToFirst() ? c.getInt(c.getColumnIndex("airpower")) : -1;
		data.closeDb();
		return power;
	}
}
