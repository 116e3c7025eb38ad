/*
 * Gives every job test a Robolectric app wired to local servers, plus helpers that act the way a
 * user does. Before each test, the shared cloud and gateway are started if needed, Wi-Fi is faked
 * and the account is cleared. The static handlers are dropped before and after each test, and the
 * pollers are ended after it. Helpers drive the main looper (waitFor, idle), post straight to the
 * cloud or replace it with a fixed answer, and fake a picked picture. They also follow started
 * activities and find, click and type in views and popups by id or by shown text.
 */
package com.smarthome.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.ui.Activity_Main;
import com.smarthome.app.tools.UdpDataSource;
import com.smarthome.stubs.CloudServer;
import com.smarthome.stubs.GatewayStub;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Base of the job tests: the cloud and gateway stand-ins run on loopback, the phone's Wi-Fi
 * address is 127.0.0.1 and the app's UDP destination is loopback before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static, so one cloud and one gateway serve all tests of a class; stopStandIns clears cloud,
	 * which is what setUpStandIns checks.
	 */
	protected static CloudServer cloud;
	protected static GatewayStub gateway;

	@Before
	public void setUpStandIns() throws Exception {
		if (cloud == null) {
			// Port 18080 is also the one that post and whileCloudAnswers use.
			cloud = CloudServer.start(18080);
			gateway = GatewayStub.start();
		}
		// Set before every test, so a test that took the gateway offline does not affect the next
		// one.
		gateway.setOnline(true);
		UdpDataSource.setdesIpAddr("127.0.0.255");
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		// Every test starts logged out, with userId and groupId at -1, as after a log-out.
		Account.tel = "";
		Account.pwd = "";
		Account.userId = -1;
		Account.groupId = -1;
	}

	@Before
	@After
	public void dropOldHandlers() {
		// The app's UDP/HTTP handlers are static: a reply meant for the last test's screens is
		// dropped, also one that comes after the test, which would run in the next test.
		UdpDataSource.registerHandler(null);
		HttpModel.bindHandler(null);
	}

	/**
	 * Fragment_sence starts the app's 30 s temperature pollers (UdpModel/HttpModel.shuxin) for the
	 * rest of the process, one pair per Activity_Main. Their sends take the app's one UDP source
	 * port at random moments, which makes a test's own send fail to bind; with an Activity_Main in
	 * every test they would pile up. So they end once the home screen is up, and after each test.
	 * Activity_Main's status-tab flag is cleared as its onPause would.
	 */
	@After
	public void endPollersAfterTest() throws InterruptedException {
		Activity_Main.light_StateUpdateflag = 0;
		endPollers();
	}

	/** Ends the threads that UdpModel.shuxin and HttpModel.shuxin started, waiting at most 5 s for each. */
	protected static void endPollers() throws InterruptedException {
		UdpModel.shuxinflag = false;
		HttpModel.shuxinflag = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			StackTraceElement[] stack = t.getStackTrace();
			// The stack's last frame is the thread's entry. Frames of Thread itself are skipped
			// upward to reach the Runnable's run, e.g. UdpModel$1.run. An empty stack, as for a
			// finished thread, gives i = -1 and no match.
			int i = stack.length - 1;
			while (i > 0 && stack[i].getClassName().equals(Thread.class.getName()))
				i--;
			// A poller runs the app's own Runnable straight on its thread, not in a library's pool.
			String runnable = i >= 0 ? stack[i].getClassName() : "";
			// Matching on "$" limits the check to the nested or anonymous classes of UdpModel and
			// HttpModel.
			boolean poller = runnable.startsWith(UdpModel.class.getName() + "$")
					|| runnable.startsWith(HttpModel.class.getName() + "$");
			// Up to 50 joins of 100 ms give each thread 5 s; a thread still alive after that is
			// left running.
			for (int tries = 0; poller && t.isAlive() && tries < 50; tries++) {
				t.interrupt();
				t.join(100);
			}
		}
	}

	@AfterClass
	public static void stopStandIns() {
		// gateway is started and stopped together with cloud, so cloud alone tells whether both
		// run.
		if (cloud != null) {
			cloud.stop();
			gateway.stop();
			cloud = null;
		}
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until cond holds, letting the stand-ins' replies arrive. */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		// 20 s in all. Each round advances the main looper by up to 50 ms and runs what is due,
		// which is where the app's handlers get the replies; it then sleeps 20 ms so that
		// background threads can send them.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	protected static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every task due by then; idle(0)
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A form POST straight to the cloud stand-in, for a test's own setup. */
	protected static String post(String path, String form) throws java.io.IOException {
		// setDoOutput makes this a POST; reading the reply throws IOException when the server
		// answers with an error status.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:18080/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/**
	 * Lets a test's steps throw checked exceptions, which a Runnable could not.
	 */
	protected interface Steps {
		void run() throws Exception;
	}

	/**
	 * Runs steps while the cloud's address answers every request with body and status 200, as a
	 * server in trouble may; once a request has been answered, the replies get half a second to
	 * arrive. The cloud stand-in then starts again, empty.
	 */
	protected static void whileCloudAnswers(String body, Steps steps) throws Exception {
		// The CloudServer is stopped first so that port 18080 is free for the replacement server.
		cloud.stop();
		AtomicInteger answered = new AtomicInteger();
		HttpServer troubled = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18080), 0);
		troubled.createContext("/", ex -> {
			byte[] b = body.getBytes("UTF-8");
			// A length of -1 tells HttpServer there is no body, since 0 would mean chunked; e.g.
			// an empty body sends only the headers.
			ex.sendResponseHeaders(200, b.length > 0 ? b.length : -1);
			ex.getResponseBody().write(b);
			ex.close();
			// Counted after the exchange closes, so the wait below starts only once a reply is
			// fully out.
			answered.incrementAndGet();
		});
		troubled.start();
		try {
			steps.run();
			waitFor(() -> answered.get() > 0);
			long end = System.currentTimeMillis() + 500;
			// waitFor keeps running the main looper during this half second, so the app handles
			// the replies.
			waitFor(() -> System.currentTimeMillis() > end);
		} finally {
			troubled.stop(0);
			cloud = CloudServer.start(18080);
		}
	}

	/** Answers the picker that a started for request with a picture, as a content Uri, as galleries do. */
	protected static void answerWithPicture(Activity a, Intent request) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A real 120x120 JPEG, so code that decodes the picked picture gets a valid image.
		Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// nanoTime makes each Uri new, so a second answer does not reuse a stream that has already
		// been read.
		Uri picked = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		// setup takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Opens the activity that from started last, as the system would. */
	protected static Activity follow(Activity from) {
		return followKeepingController(from).get();
	}

	/** Like follow, but returns the controller, so that a test can pause, resume or leave and come back to the screen. */
	protected static ActivityController<Activity> followKeepingController(Activity from) {
		// getNextStartedActivity removes the intent it returns, so each follow moves on to the
		// next started activity.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null)
			throw new AssertionError("no activity started from " + from);
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
			// The started intent is passed on, so its extras reach the new activity.
			return Robolectric.buildActivity(cls, next).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	/** Clicks the view with this id under root (e.g. a dialog's button). */
	protected static void click(View root, int id) {
		View v = root.findViewById(id);
		v.performClick();
		// idle(0) runs the work that the click posted to the main looper before the test goes on.
		idle(0);
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The texts that a view tree shows, in order. */
	protected static String texts(View v) {
		// E.g. a layout holding "设置" and an empty TextView gives "设置 | "; hidden views and their
		// children add nothing.
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The first visible TextView under root (root and the views between included) that shows exactly text, or null. */
	protected static TextView findViewWithText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		// contentEquals compares the shown characters, so styled or editable text matches too.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findViewWithText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Clicks the text shown under root (an action-bar menu such as "保存", a row, a button); the click
	 * reaches the nearest view that listens for it, as a tap does.
	 */
	protected static void clickText(View root, String text) {
		View v = findViewWithText(root, text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" in " + texts(root));
		// Walks up from the label to the nearest view with a listener, so a label inside a row
		// clicks the row.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		idle(0);
	}

	/** The app's PopupWindow shown last (its dialogs and bottom sheets are PopupWindows), or null. */
	protected static PopupWindow latestPopupWindow() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The content of the app's dialog or bottom sheet shown last, or null when none is showing. */
	protected static View popupContent() {
		PopupWindow w = latestPopupWindow();
		// A window that has been dismissed counts as none.
		return w != null && w.isShowing() ? w.getContentView() : null;
	}

	/** Clicks the entry or button with this text on the app's bottom sheet or dialog on screen. */
	protected static void choose(String text) {
		View shown = popupContent();
		if (shown == null)
			throw new AssertionError("no dialog or bottom sheet on screen to choose \"" + text + "\" in");
		clickText(shown, text);
	}

	/** Types text into the input of the app's dialog on screen and clicks its confirm button. */
	protected static void typeIntoDialogAndConfirm(String text) {
		View shown = popupContent();
		if (shown == null)
			throw new AssertionError("no dialog on screen to type \"" + text + "\" into");
		((EditText) shown.findViewById(R.id.widget_dialog_textinput)).setText(text);
		click(shown, R.id.widget_dialog_btn_positive);
	}
}
