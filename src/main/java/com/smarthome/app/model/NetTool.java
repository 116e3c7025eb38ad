/*
 * Reads the phone's Wi-Fi IPv4 address as a packed int from WifiManager and turns it into dotted
 * text or into its first three parts. A missing service or connection gives 0, shown as 0.0.0.0.
 */
package com.smarthome.app.model;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * This phone's IPv4 address on the Wi-Fi LAN, read from WifiManager. Without a Wi-Fi connection
 * the address is 0.0.0.0.
 */
public class NetTool {
	private Context context;

	public NetTool(Context context) {
		// The application context is kept, so a NetTool that is held for a long time does not keep
		// an Activity alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * The address in dotted form, e.g. "192.168.1.23".
	 */
	public String getLocAddress() {
		// Each byte is masked with 0xff after the shift, so sign extension of a high last byte
		// does no harm; e.g. 0x1701A8C0 gives 192.168.1.23.
		int ip = getWifiIp();
		// getIpAddress is little-endian: the lowest byte is the first part of the address.
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "."
				+ ((ip >> 24) & 0xff);
	}

	/**
	 * The address up to and including the last dot, e.g. "192.168.1.". Callers append 255 to get
	 * the broadcast address.
	 */
	public String getLocAddrIndex() {
		String address = getLocAddress();
		return address.substring(0, address.lastIndexOf('.') + 1);
	}

	@SuppressWarnings("deprecation")
	private int getWifiIp() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null)
			return 0;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null)
			return 0;
		return wifiInfo.getIpAddress();
	}
}
