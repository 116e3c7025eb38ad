/*
 * Sets up an account on the cloud, or logs in when registering returns no UserID. It stores the
 * account with Account.write and then clears userId. Starting the splash must bring userId back to
 * the same id through the app's own login. The screen that follows the splash must be
 * Activity_Main showing the tab labels.
 */
package com.smarthome.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.smarthome.app.AppTest;
import com.smarthome.app.model.Account;

import org.json.JSONObject;
import org.junit.Test;

/** Job 1, and the README's start command: the splash opens the scene tab, logged in again. */
public class LaunchTest extends AppTest {
	@Test
	public void splashOpensMainAndLogsTheStoredAccountIn() throws Exception {
		long id = new JSONObject(post("api/register", "Tel=13800000001&UserPw=secret1")).optLong("UserID", -1);
		// optLong gives -1 when the register reply has no UserID, and the id is then taken from
		// the login reply.
		if (id < 0)
			id = new JSONObject(post("api/login", "Tel=13800000001&UserPw=secret1")).getLong("UserID");
		Account.tel = "13800000001";
		Account.pwd = "secret1";
		Account.write(context());
		// Cleared after writing, so that only the splash's login can set it back to the expected
		// id.
		Account.userId = -1;

		Activity splash = start(Activity_Splash.class);
		final long expected = id;
		waitFor(() -> Account.userId == expected);
		// Advances 2000 ms so the splash has finished and started the next screen before the
		// checks.
		idle(2000);
		assertTrue(splash.isFinishing());
		Activity main = follow(splash);
		assertTrue(main instanceof Activity_Main);
		String shown = texts(main.getWindow().getDecorView());
		System.out.println("Activity_Main shows: " + shown);
		assertTrue(shown, shown.contains("设备 | 添加场景 | 添加遥控 | 场景 | 状态 | 设置"));
		assertEquals(expected, Account.userId);
	}
}
