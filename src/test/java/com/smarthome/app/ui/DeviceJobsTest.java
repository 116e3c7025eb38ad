/*
 * Covers the device list screen against the GatewayStub: how stored and newly answering devices
 * are sorted and marked, Wi-Fi setup of a found device, adding one, choosing the default IR
 * gateway, renaming and deleting. Tests reach Activity_Devicelist from the home screen and wait
 * for UDP replies to update the row icons. They compare ihf_device, flattened by devices into
 * name|mac|type|ip|online strings, with what the list shows. UdpModel.hongwaidevid is static state
 * shared across screens and is checked after each change to the default gateway.
 */
package com.smarthome.app.ui;

import static com.smarthome.stubs.GatewayStub.CURTAIN_MAC;
import static com.smarthome.stubs.GatewayStub.IR2_MAC;
import static com.smarthome.stubs.GatewayStub.IR_MAC;
import static com.smarthome.stubs.GatewayStub.LIGHT_MAC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.tools.UdpDataSource;
import com.smarthome.stubs.GatewayStub;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Jobs 14-19: the device list, adding found devices, the default IR gateway, rename, delete. */
public class DeviceJobsTest extends HomeScreenTest {
	/**
	 * Rows come back in stored order; the first row is the default gateway, as job 17 shows.
	 */
	private static List<String> devices() {
		return rows(new ihf_device().Query(context(), null), "devname", "devmac", "devtype", "devip", "devonline");
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.textView1)).getText().toString();
	}

	/** Job 14: stored devices in their lists, online or offline; devices not yet added as new. */
	@Test
	public void deviceListShowsOnlineOfflineAndNewDevices() throws Exception {
		openHome();
		addDevices(IR_MAC, LIGHT_MAC);
		// Stored, the IR gateway has devtype 1 and the light devtype 0, and both start online
		// (last field 1).
		waitFor(() -> devices().equals(Arrays.asList("IRGateway1|" + IR_MAC + "|1|1|1", "Light1|" + LIGHT_MAC + "|0|7|1")));
		// With the gateway offline, the IR row turns dev_offline and its devonline is written back
		// as 0. The light stays online, and the curtain, which was never added, shows as
		// dev_cloud.
		gateway.setOnline(false);
		Activity_Devicelist list = openDeviceList();
		waitFor(() -> icon(deviceRow(list, LIGHT_MAC)) == R.drawable.dev_online
				&& icon(deviceRow(list, CURTAIN_MAC)) == R.drawable.dev_cloud);

		View ir = deviceRow(list, IR_MAC);
		assertEquals("(默认)IRGateway1", name(ir));
		assertEquals(R.drawable.dev_offline, icon(ir));
		// Each kind has its own list: IR gateways in remotelist, lights in remotelist2, curtains
		// in remotelist3.
		assertEquals(R.id.remotelist, ((View) ir.getParent()).getId());
		assertEquals(R.id.remotelist2, ((View) deviceRow(list, LIGHT_MAC).getParent()).getId());
		assertEquals(R.id.remotelist3, ((View) deviceRow(list, CURTAIN_MAC).getParent()).getId());
		assertEquals("Curtain", name(deviceRow(list, CURTAIN_MAC)));
		assertEquals(Arrays.asList("IRGateway1|" + IR_MAC + "|1|1|0", "Light1|" + LIGHT_MAC + "|0|7|1"), devices());
	}

	/**
	 * The gateway is reached after a query whose host lookup failed, and job 14's list finds
	 * devices once another app has let go of the receive port.
	 */
	@Test
	public void udpWorksAfterAFailedLookupAndOnceTheReceivePortIsFree() throws Exception {
		int asked = gateway.temperatureMacs().size();
		// An address that cannot be resolved makes the first Serchwendu fail its lookup; the
		// second, sent after the address is set back, must still reach the gateway.
		UdpDataSource.setdesIpAddr("[1");
		UdpModel.Serchwendu("127.0.0.1", UdpDataSource.getPortRecv(), "IRGateway1", IR_MAC);
		// Gives the failed send time to finish before the address is restored.
		Thread.sleep(200);
		UdpDataSource.setdesIpAddr(GatewayStub.LISTEN_IP);
		UdpModel.Serchwendu("127.0.0.1", UdpDataSource.getPortRecv(), "IRGateway1", IR_MAC);
		waitFor(() -> gateway.temperatureMacs().size() > asked);

		openHome();
		// With the receive loop stopped, the port is taken by another socket. The attempt is
		// retried up to 50 times 100 ms apart until the loop has let it go, as another app holding
		// the port would.
		UdpDataSource.stopRecvProcess();
		DatagramSocket taken = null;
		for (int tries = 0; taken == null && tries < 50; tries++)
			try {
				taken = new DatagramSocket(UdpDataSource.getPortRecv());
			} catch (SocketException e) {
				Thread.sleep(100);
			}
		// Opening the list while the port is taken must not keep a later opening from working once
		// the port is freed.
		openDeviceList().finish();
		taken.close();
		backHome();
		Activity_Devicelist list = openDeviceList();
		waitFor(() -> icon(deviceRow(list, IR_MAC)) == R.drawable.dev_cloud);
	}

	/** Job 15: a found device gets the Wi-Fi settings (Model 10); stored when it answers, else "配置失败". */
	@Test
	public void configuringWifiStoresTheDevice() throws Exception {
		openHome();
		Activity_Devicelist list = openDeviceList();
		waitFor(() -> icon(deviceRow(list, IR_MAC)) == R.drawable.dev_cloud);
		clickText(list.getWindow().getDecorView(), IR_MAC);
		Activity add = follow(list);
		type(add, R.id.wifi_name, "HomeWifi");
		type(add, R.id.wifi_password, "secret99");
		gateway.setOnline(false);
		click(add, R.id.btn2);
		// Advances the clock 10.2 s; with no reply the setup gives up with 配置失败 and nothing is
		// stored.
		idle(10200);
		assertEquals("配置失败", toast());
		assertTrue(devices().isEmpty());

		gateway.setOnline(true);
		click(add, R.id.btn2);
		// Online, the reply stores the device and closes both the add screen and the list.
		waitFor(add::isFinishing);
		assertEquals("配置成功", toast());
		assertTrue(list.isFinishing());
		assertEquals(Arrays.asList("IRGateway1|" + IR_MAC + "|1|1|1"), devices());
	}

	/** Job 16: long-press a found device → 添加设备 stores it and makes it the default gateway. */
	@Test
	public void addingAFoundDeviceStoresIt() throws Exception {
		openHome();
		Activity_Devicelist list = openDeviceList();
		waitFor(() -> icon(deviceRow(list, IR_MAC)) == R.drawable.dev_cloud);
		// A finger's long press: lifting it opens no screen over the sheet.
		View row = deviceRow(list, IR_MAC);
		// Both events share down time 0, so the up at 1000 ms comes a second later; idle(1000)
		// lets the long-press fire between them.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(1000);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(0);
		assertNull(shadowOf(list).getNextStartedActivity());
		choose("添加设备");

		// Adding the only IR gateway makes it the default, so hongwaidevid becomes 1.
		assertEquals(1, UdpModel.hongwaidevid);
		waitFor(() -> icon(deviceRow(list, IR_MAC)) == R.drawable.dev_online);
		assertEquals("(默认)IRGateway1", name(deviceRow(list, IR_MAC)));
		assertEquals(Arrays.asList("IRGateway1|" + IR_MAC + "|1|1|1"), devices());
	}

	/** Job 17: tapping the second IR gateway → 确定 makes it the default: first row, asked for the temperature. */
	@Test
	public void choosingTheDefaultGatewayMovesItFirst() throws Exception {
		openHome();
		addDevices(IR_MAC, IR2_MAC);
		Activity_Devicelist list = openDeviceList();
		assertEquals("(默认)IRGateway1", name(deviceRow(list, IR_MAC)));

		clickText(list.getWindow().getDecorView(), IR2_MAC);
		choose("确定");
		// The chosen gateway moves to the top of remotelist and to the first stored row.
		View first = ((ViewGroup) list.findViewById(R.id.remotelist)).getChildAt(0);
		assertEquals("(默认)IRGateway2", name(first));
		assertEquals(IR2_MAC, devices().get(0).split("\\|")[1]);
		assertEquals(1, UdpModel.hongwaidevid);
		list.finish();
		// Temperature queries are counted before going home; the wait needs a query for IR2_MAC
		// past that point.
		int n = gateway.temperatureMacs().size();
		backHome();
		waitFor(() -> gateway.temperatureMacs().lastIndexOf(IR2_MAC) >= n);
	}

	/** Job 18: long-press → 修改名称 → a new name is stored and listed. */
	@Test
	public void renamingADevice() throws Exception {
		openHome();
		addDevices(LIGHT_MAC);
		Activity_Devicelist list = openDeviceList();
		deviceRow(list, LIGHT_MAC).performLongClick();
		choose("修改名称");
		typeIntoDialogAndConfirm("Kitchen");

		assertEquals("Kitchen", name(deviceRow(list, LIGHT_MAC)));
		assertEquals("Kitchen", devices().get(0).split("\\|")[0]);
	}

	/** Job 19: long-press → 删除 removes the row; the device answers again as a new one. */
	@Test
	public void deletingADevice() throws Exception {
		openHome();
		addDevices(IR_MAC);
		Activity_Devicelist list = openDeviceList();
		deviceRow(list, IR_MAC).performLongClick();
		choose("删除");

		assertTrue(devices().isEmpty());
		// Deleting the only IR gateway resets hongwaidevid to 0; the device still answers, so it
		// returns as a found device marked dev_cloud.
		assertEquals(0, UdpModel.hongwaidevid);
		waitFor(() -> icon(deviceRow(list, IR_MAC)) == R.drawable.dev_cloud);
	}
}
