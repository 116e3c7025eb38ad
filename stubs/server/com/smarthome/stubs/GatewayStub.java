/*
 * GatewayStub: a plain stand-in for the app's Wi-Fi devices, for running and testing the app on
 * one machine. It is not a rebuilt device: it only answers the app's UDP protocol on loopback
 * (see shared/reference/protocols.md section 1), as six devices with their own Mac:
 * two IR gateways (DeviceType 1), a one-, a two- and a three-gang light switch (DeviceType 0,
 * Mask 1, 3 and 7) and a curtain controller (DeviceType 3, Mask 7).
 * It listens on 127.0.0.255:10086 (the app sends to its Wi-Fi prefix + "255") and replies to the
 * sender's address at the "Port" the message names. Plain JDK, no libraries.
 * Run: java stubs/server/com/smarthome/stubs/GatewayStub.java   (from the project root)
 */
package com.smarthome.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simulates the devices by running a receive thread that parses each loopback datagram's flat JSON
 * into a key-to-text map and hands it to handle, which dispatches on Model while holding the
 * object's lock. Replies are built as JSON strings and scheduled on one daemon timer thread after
 * a short delay; for IR gateways, whether the gateway is online is checked again when the reply is
 * sent. Switching (Model 0) and IR sending (Model 2) change state or log the message but send no
 * reply. Learning depends on call order: Model 8 stores a fresh code in pendingCode, and the next
 * Model 9 hands that code out and clears it, or makes a new one if none is waiting. Device state
 * and the recorded lists are read through synchronized getters. start opens both sockets before
 * starting the receive thread, and stop closes them.
 */
public class GatewayStub {
	public static final String IR_MAC = "ACCF23A10001";
	public static final String LIGHT_MAC = "ACCF23A10002";
	public static final String CURTAIN_MAC = "ACCF23A10003";
	public static final String IR2_MAC = "ACCF23A10004";
	public static final String LIGHT1_MAC = "ACCF23A10005";
	public static final String LIGHT2_MAC = "ACCF23A10006";
	public static final String LISTEN_IP = "127.0.0.255";
	public static final int LISTEN_PORT = 10086;
	/** The app sends before it registers its handler, so every reply waits a little. */
	public static final int REPLY_DELAY_MS = 200;
	/** Stands for the user pressing a key on the real remote; also covers the app's handler race. */
	public static final int LEARN_DELAY_MS = 400;
	/** Reported by Model 11: Mask = humidity * 256 + temperature. */
	public static final int HUMIDITY = 60, TEMPERATURE = 26;

	private static final Pattern PAIR = Pattern.compile(
			"\"(\\w+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[^,}\\s]+)");

	static class Dev {
		final String mac, name;
		final int type, mask;
		int bits, fade, statusAnswers;
		Dev(String mac, int type, String name, int mask, int bits) {
			this.mac = mac; this.type = type; this.name = name; this.mask = mask; this.bits = bits;
		}
	}

	private final Dev ir = new Dev(IR_MAC, 1, "IRGateway", 1, 0);
	private final Dev light = new Dev(LIGHT_MAC, 0, "Light", 7, 0);
	private final Dev curtain = new Dev(CURTAIN_MAC, 3, "Curtain", 7, 4);
	private final Dev[] devs = { ir, light, curtain, new Dev(IR2_MAC, 1, "IRGateway", 1, 0),
			new Dev(LIGHT1_MAC, 0, "Light", 1, 0), new Dev(LIGHT2_MAC, 0, "Light", 3, 0) };
	private final List<String> sent = new ArrayList<String>();
	private final List<String> temperatureAsked = new ArrayList<String>();
	private final List<String> learned = new ArrayList<String>();
	private final Random random = new Random();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "GatewayStub-reply");
		t.setDaemon(true);
		return t;
	});
	private volatile boolean irOnline = true;
	private String pendingCode;
	private int learnCount;
	private DatagramSocket recvSocket, sendSocket;

	public static void main(String[] args) {
		start();
		System.out.println("GatewayStub on " + LISTEN_IP + ":" + LISTEN_PORT + ", IR " + IR_MAC + " and "
				+ IR2_MAC + ", lights " + LIGHT1_MAC + " (1 gang), " + LIGHT2_MAC + " (2), " + LIGHT_MAC
				+ " (3), curtain " + CURTAIN_MAC + " (Ctrl-C to stop)");
	}

	public static GatewayStub start() {
		GatewayStub g = new GatewayStub();
		try {
			g.recvSocket = new DatagramSocket(new InetSocketAddress(LISTEN_IP, LISTEN_PORT));
			g.sendSocket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		} catch (IOException e) {
			g.stop();
			throw new UncheckedIOException(e);
		}
		Thread t = new Thread(g::receiveLoop, "GatewayStub-recv");
		t.start();
		return g;
	}

	public void stop() {
		timer.shutdownNow();
		if (recvSocket != null) recvSocket.close();
		if (sendSocket != null) sendSocket.close();
	}

	/** false: the IR gateways answer nothing at all (the app's "offline" path). */
	public void setOnline(boolean online) { irOnline = online; }

	public String irMac() { return IR_MAC; }
	public String lightMac() { return LIGHT_MAC; }
	public String curtainMac() { return CURTAIN_MAC; }

	/** The Model 2 messages received for the IR gateways, whole JSON as sent by the app, in order. */
	public synchronized List<String> sentCodes() { return new ArrayList<String>(sent); }

	/** Light: 1 when the last switching asked for a fade (IRFRQ 1), else 0. -1: unknown Mac. */
	public synchronized int fade(String mac) {
		Dev d = find(mac);
		return d == null ? -1 : d.fade;
	}

	/** The Mac of each temperature query (Model 11) that an IR gateway answered, in order. */
	public synchronized List<String> temperatureMacs() { return new ArrayList<String>(temperatureAsked); }

	/** The OpType of each code handed out by Model 9, in order. */
	public synchronized List<String> learnedCodes() { return new ArrayList<String>(learned); }

	/** How many status queries (Model 5) for mac have been answered (the reply sent). */
	public synchronized int statusAnswers(String mac) {
		Dev d = find(mac);
		return d == null ? 0 : d.statusAnswers;
	}

	/** Light: bit0..bit2 = channel 1..3 on. Curtain: 1 open, 2 stopped, 4 closed. -1: unknown Mac. */
	public synchronized int switchState(String mac) {
		Dev d = find(mac);
		return d == null ? -1 : d.bits;
	}

	private void receiveLoop() {
		byte[] buf = new byte[4096];
		while (!recvSocket.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				recvSocket.receive(p);
			} catch (IOException e) {
				break;
			}
			if (!p.getAddress().isLoopbackAddress()) continue;
			String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			System.out.println("GatewayStub <- " + p.getSocketAddress() + " " + text);
			try {
				handle(text, p.getAddress());
			} catch (RuntimeException e) {
				System.out.println("GatewayStub: ignored (" + e + ")");
			}
		}
	}

	private synchronized void handle(String text, InetAddress from) {
		Map<String, String> m = parse(text);
		int model = toInt(m.get("Model"), -1);
		int port = toInt(m.get("Port"), 60002);
		String mac = m.get("Mac");
		Dev d = find(mac);
		if (d != null && d.type == 1 && !irOnline) return;
		switch (model) {
		case 6:
			for (Dev x : devs) {
				if (x.type == 1 && !irOnline) continue;
				later(REPLY_DELAY_MS, x, reply(x, 6, 0, 0, "", x.mask), from, port);
			}
			break;
		case 10:
			if (d == null) return;
			System.out.println("GatewayStub: " + d.name + " Wi-Fi SSID=" + m.get("ProductName")
					+ " password=" + m.get("OpType"));
			later(REPLY_DELAY_MS, d, reply(d, 10, 0, 0, "", 0), from, port);
			break;
		case 8:
			if (d == null || d.type != 1) return;
			pendingCode = newCode();
			later(LEARN_DELAY_MS, d, reply(d, 8, 0, 0, "", 0), from, port);
			break;
		case 9:
			if (d == null || d.type != 1) return;
			if (pendingCode == null) pendingCode = newCode();
			String[] c = pendingCode.split(",");
			learned.add(c[2]);
			pendingCode = null;
			later(REPLY_DELAY_MS, d, reply(d, 9, Integer.parseInt(c[0]), Integer.parseInt(c[1]), c[2], 0), from, port);
			break;
		case 2:
			if (d == null || d.type != 1) return;
			sent.add(text);
			System.out.println("GatewayStub: IR sent IRFRQ=" + m.get("IRFRQ") + " TimeScale="
					+ m.get("TimeScale") + " OpType=" + m.get("OpType"));
			break;
		case 0:
			if (d == null || d.type == 1) return;
			int mask = toInt(m.get("Mask"), 0) & d.mask;
			if (d == curtain) {
				if ((mask & 1) != 0) d.bits = 1;
				else if ((mask & 4) != 0) d.bits = 4;
				else if ((mask & 2) != 0) d.bits = 2;
			} else {
				d.bits = "1".equals(m.get("OpType")) ? d.bits | mask : d.bits & ~mask;
				d.fade = toInt(m.get("IRFRQ"), 0) == 1 ? 1 : 0;
			}
			System.out.println("GatewayStub: " + d.name + " state=" + d.bits + " fade=" + d.fade);
			break;
		case 5:
			if (d == null || d.type == 1) return;
			String status = reply(d, 5, 0, 0, "" + d.fade, d.bits);
			timer.schedule(() -> {
				send(status, from, port);
				synchronized (this) { d.statusAnswers++; }
			}, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
			break;
		case 11:
			if (mac != null && (d == null || d.type != 1) || !irOnline) return;
			Dev asked = d == null ? ir : d;
			temperatureAsked.add(asked.mac);
			later(REPLY_DELAY_MS, asked, reply(asked, 11, 0, 0, "0", HUMIDITY * 256 + TEMPERATURE), from, port);
			break;
		default:
			// 127/128 (phone-to-phone share) and unknown Models are not for a device.
		}
	}

	/** "IRFRQ,TimeScale,OpType", fresh for each learning. */
	private String newCode() {
		learnCount++;
		return "38000," + (500 + learnCount) + ","
				+ String.format("A55A%04X%08X", learnCount, random.nextInt());
	}

	private Dev find(String mac) {
		for (Dev x : devs) {
			if (x.mac.equals(mac)) return x;
		}
		return null;
	}

	private static String reply(Dev d, int model, int irfrq, int timeScale, String opType, int mask) {
		return "{\"Mac\":\"" + d.mac + "\",\"Model\":" + model + ",\"DeviceType\":" + d.type
				+ ",\"IP\":\"127.0.0.1\",\"Port\":" + LISTEN_PORT + ",\"ProductName\":\"" + d.name
				+ "\",\"TimeScale\":" + timeScale + ",\"IRFRQ\":" + irfrq + ",\"OpType\":\"" + opType
				+ "\",\"Mask\":" + mask + ",\"RespCode\":0}";
	}

	private void later(int ms, Dev d, String json, InetAddress to, int port) {
		timer.schedule(() -> {
			if (d.type != 1 || irOnline) send(json, to, port);
		}, ms, TimeUnit.MILLISECONDS);
	}

	private void send(String json, InetAddress to, int port) {
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		try {
			sendSocket.send(new DatagramPacket(b, b.length, to, port));
			System.out.println("GatewayStub -> " + to.getHostAddress() + ":" + port + " " + json);
		} catch (IOException e) {
			System.out.println("GatewayStub: send failed (" + e + ")");
		}
	}

	/** Flat JSON object to key -> value text (strings unquoted and unescaped, null kept out). */
	static Map<String, String> parse(String text) {
		Map<String, String> m = new HashMap<String, String>();
		Matcher k = PAIR.matcher(text);
		while (k.find()) {
			if (k.group(3) != null) m.put(k.group(1), unescape(k.group(3)));
			else if (!"null".equals(k.group(2))) m.put(k.group(1), k.group(2));
		}
		return m;
	}

	private static String unescape(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) { b.append(c); continue; }
			char e = s.charAt(++i);
			if (e == 'u' && i + 4 < s.length()) {
				b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
			}
		}
		return b.toString();
	}

	private static int toInt(String v, int def) {
		try {
			return v == null ? def : (int) Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
