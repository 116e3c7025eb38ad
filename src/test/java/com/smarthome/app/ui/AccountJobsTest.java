/*
 * Drives the account screens reached from the settings tab as a user would, against the local
 * CloudServer. Each test types into fields, presses buttons and waits for the toast the app shows.
 * It then checks the Account fields, the saved preferences and the settings header. Accounts for
 * setup are made by posting straight to the cloud, and results are checked by logging in the same
 * way.
 */
package com.smarthome.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.tools.PreferencesUtils;
import com.smarthome.stubs.CloudServer;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 2-5: log in, register, reset a forgotten password and log out, from the settings tab. */
public class AccountJobsTest extends SettingsTabTest {

	private static long login(String tel, String pwd) throws Exception {
		// Returns the cloud's RespCode: 0 for a good login and 1 for a wrong password, as the
		// tests below expect.
		return new JSONObject(post("api/login", "Tel=" + tel + "&UserPw=" + pwd)).getLong("RespCode");
	}

	private static void press(Activity a, int id, String expectedToast) throws InterruptedException {
		// Waits on the latest toast's text, so an expected text equal to the toast shown just
		// before is met at once, with no new toast.
		click(a, id);
		waitFor(() -> expectedToast.equals(toast()));
	}

	@Test
	public void logInFromTheSettingsHeader() throws Exception {
		post("api/register", "Tel=13800000021&UserPw=secret2");
		Activity login = fromSettings(R.id.userinfo).get();
		assertTrue(login instanceof Activity_Login);

		press(login, R.id.btn2, "请填写手机号码");
		type(login, R.id.editText1, "13800000021");
		press(login, R.id.btn2, "请填写密码");
		type(login, R.id.editText2, "wrong1");
		press(login, R.id.btn2, "登陆失败");
		// A failed login keeps the screen open so that the user can try again.
		assertFalse(login.isFinishing());

		type(login, R.id.editText2, "secret2");
		press(login, R.id.btn2, "登陆成功");
		assertTrue(login.isFinishing());
		assertTrue(Account.userId > 0);
		// The login is saved as text in the preferences, which Account.init reads back at the next
		// start.
		assertEquals(Account.userId + "", PreferencesUtils.getString(context(), "userId"));
		assertEquals("secret2", PreferencesUtils.getString(context(), "pwd"));
		// Pausing and resuming Activity_Main runs Fragment_Settings.onResume, which shows the new
		// phone number.
		main.pause().resume();
		assertEquals("13800000021", ((TextView) main.get().frag3.getView().findViewById(R.id.username)).getText().toString());
	}

	/** Job 2 with the cloud out of reach: the login says it failed instead of waiting for ever. */
	@Test
	public void logInWithoutTheCloudSaysItFailed() throws Exception {
		Activity login = fromSettings(R.id.userinfo).get();
		type(login, R.id.editText1, "13800000061");
		type(login, R.id.editText2, "secret6");
		// Stopping the cloud makes the login request fail to connect; the finally block starts a
		// fresh one for the tests that follow.
		cloud.stop();
		try {
			press(login, R.id.btn2, "登陆失败");
		} finally {
			cloud = CloudServer.start(CloudServer.DEFAULT_PORT);
		}
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerInThreeStepsWithTheTextedCode() throws Exception {
		Activity login = fromSettings(R.id.userinfo).get();
		clickText(login.getWindow().getDecorView(), "注册");
		Activity r1 = follow(login);
		press(r1, R.id.btn2, "请填写手机号码");
		type(r1, R.id.editText1, "13800000031");
		click(r1, R.id.btn2);
		Activity r2 = follow(r1);

		press(r2, R.id.textView2, "短信验证码已发送");
		// Right after the code is sent, the button shows the 60-second wait.
		assertEquals("等待60重新发送", ((TextView) r2.findViewById(R.id.textView2)).getText().toString());
		type(r2, R.id.editText1, "0");
		press(r2, R.id.btn2, "验证码错误");
		// cloud.verifyCode gives the code that CloudServer texted for that number.
		type(r2, R.id.editText1, cloud.verifyCode("13800000031"));
		click(r2, R.id.btn2);
		// peek leaves the started intent in place, so follow below can still take it.
		waitFor(() -> shadowOf(r2).peekNextStartedActivity() != null);
		Activity r3 = follow(r2);

		type(r3, R.id.editText1, "abc12");
		type(r3, R.id.editText2, "abc12");
		press(r3, R.id.btn2, "请输入至少6位密码");
		type(r3, R.id.editText1, "abc123");
		press(r3, R.id.btn2, "两次输入不一致");
		type(r3, R.id.editText2, "abc123");
		press(r3, R.id.btn2, "注册成功，请登陆");
		// On success all three register screens close, and the login screen stays open, still
		// logged out.
		assertTrue(r1.isFinishing() && r2.isFinishing() && r3.isFinishing());
		assertFalse(login.isFinishing());
		assertEquals(-1, Account.userId);
		assertEquals(0, login("13800000031", "abc123"));
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		post("api/register", "Tel=13800000041&UserPw=oldpw1");
		Activity login = fromSettings(R.id.userinfo).get();
		click(login, R.id.zhaohuimima);
		Activity z1 = follow(login);
		type(z1, R.id.editText1, "13800000041");
		click(z1, R.id.btn2);
		Activity z2 = follow(z1);
		press(z2, R.id.textView2, "短信验证码已发送");
		type(z2, R.id.editText1, cloud.verifyCode("13800000041"));
		click(z2, R.id.btn2);
		Activity z3 = follow(z2);
		assertEquals("保存设置", ((TextView) z3.findViewById(R.id.btn2)).getText().toString());
		type(z3, R.id.editText1, "newpw1");
		type(z3, R.id.editText2, "newpw1");
		press(z3, R.id.btn2, "密码修改成功，请登陆");
		assertTrue(z1.isFinishing() && z2.isFinishing() && z3.isFinishing());
		assertEquals(0, login("13800000041", "newpw1"));
		// The old password no longer works and returns RespCode 1.
		assertEquals(1, login("13800000041", "oldpw1"));
	}

	@Test
	public void logOutInTheSettingsScreen() throws Exception {
		Account.tel = "13800000051";
		Account.pwd = "secret5";
		Account.userId = 7;
		Account.groupId = 1007;
		// Account.write saves the fields, so the settings screen opens logged in.
		Account.write(context());
		Activity settings = fromSettings(R.id.listitem1).get();
		assertTrue(settings instanceof Activity_Shuxingshezhi);

		press(settings, R.id.listitem5, "已登出");
		assertTrue(settings.isFinishing());
		assertEquals(-1, Account.userId);
		assertEquals(-1, Account.groupId);
		assertEquals("", Account.tel);
		// Logging out stores "-1" and an empty password in the preferences rather than removing
		// the keys.
		assertEquals("-1", PreferencesUtils.getString(context(), "userId"));
		assertEquals("", PreferencesUtils.getString(context(), "pwd"));
		main.pause().resume();
		assertEquals("登录", ((TextView) main.get().frag3.getView().findViewById(R.id.username)).getText().toString());
	}

	/** Ids cleared by Account.writeNull read back at the next start as logged out. */
	@Test
	public void clearedAccountReadsBackLoggedOut() {
		Account.userId = 7;
		Account.groupId = 1007;
		// writeNull followed by init reproduces a restart after a cleared login.
		Account.writeNull(context());
		Account.init(context());
		assertEquals(-1, Account.userId);
		assertEquals(-1, Account.groupId);
	}
}
