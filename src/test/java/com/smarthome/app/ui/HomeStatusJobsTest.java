/*
 * Adds the IR gateway through the device list and checks two home-screen jobs. First, the header's
 * temperature and humidity fill in from the gateway's reply. Second, a remote tile opens its
 * remote while the gateway answers and only shows a toast once it is set offline.
 */
package com.smarthome.app.ui;

import static com.smarthome.stubs.GatewayStub.IR_MAC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.model.UdpModel;

import org.junit.Test;

/** Jobs 20 and 26: the home header's temperature/humidity, and opening a remote from its tile. */
public class HomeStatusJobsTest extends HomeScreenTest {
	/**
	 * Reads a text view of the scene tab's header by id.
	 */
	private String header(int id) {
		return ((TextView) homeView().findViewById(id)).getText().toString();
	}

	/** Job 20: with a stored IR gateway the home header shows its temperature and humidity. */
	@Test
	public void homeShowsTemperatureAndHumidity() throws Exception {
		openHome();
		// Before any device is added, the header shows only its empty template.
		assertEquals(": °C", header(R.id.wendu));
		addDevices(IR_MAC);

		waitFor(() -> header(R.id.wendu).equals(": 26°C"));
		assertEquals(" : 60%", header(R.id.shidu));
		// hongwaiflag being 1 shows that the app has taken the gateway's answer.
		assertEquals(1, UdpModel.hongwaiflag);
	}

	/** Job 26: a remote tile opens its remote; "默认设备离线" when the gateway does not answer. */
	@Test
	public void remoteTileOpensTheRemoteOnlyWithTheGatewayOnline() throws Exception {
		openHome();
		addDevices(IR_MAC);
		click(openAddRemote(), R.id.listitem1);
		backHome();

		tile("电视").performClick();
		waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
		Intent open = shadowOf(home.get()).peekNextStartedActivity();
		// A missing extra would read as the default 0, so each of these checks shows that the tile
		// passed its value.
		assertEquals(1, open.getIntExtra("index", 0));
		assertEquals(1, open.getIntExtra("devid", 0));
		assertEquals(3, open.getIntExtra("controllkind", 0));
		assertTrue(leaveHome() instanceof Activity_Remote_bianji_TV);

		// From here the gateway no longer answers, so the same tap must end in a toast and start
		// nothing.
		gateway.setOnline(false);
		backHome();
		tile("电视").performClick();
		// Gives the tap's wait for a reply time to run out before the toast is read.
		idle(600);
		assertEquals("默认设备离线", toast());
		// getNextStartedActivity returns null, so nothing was started after the offline tap.
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}
}
