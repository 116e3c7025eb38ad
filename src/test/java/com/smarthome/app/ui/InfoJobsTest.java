/*
 * Opens the feedback, help and about screens from the settings tab through fromSettings. Each test
 * checks the screen's title and either what its WebView loaded or what the cloud received.
 * Robolectric's ShadowWebView records the last URL instead of loading it, so the page-finished
 * callbacks are fired by hand.
 */
package com.smarthome.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.altafen.smarthome.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 11-13: feedback, help and about, from the settings tab. */
public class InfoJobsTest extends SettingsTabTest {

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.actionbar_title)).getText().toString();
	}

	@Test
	public void sendFeedback() throws Exception {
		Activity feedback = fromSettings(R.id.listitem6).get();
		assertEquals("反馈信息", title(feedback));
		type(feedback, R.id.editText1, "遥控器很好用");
		click(feedback, R.id.button1);
		// The toast is awaited first; only then are the finishing screen and the text the cloud
		// received checked.
		waitFor(() -> "感谢您提供的宝贵建议".equals(toast()));
		assertTrue(feedback.isFinishing());
		assertTrue(cloud.feedback().contains("遥控器很好用"));
	}

	@Test
	public void helpPagesInThreeTabs() throws Exception {
		Activity help = fromSettings(R.id.listitem4).get();
		assertEquals("帮助", title(help));
		ShadowWebView web = shadowOf((WebView) help.findViewById(R.id.webView1));
		assertEquals("http://www.vendor-site.example/Current/Index/7.html", web.getLastLoadedUrl());
		assertEquals(View.VISIBLE, help.findViewById(R.id.hint1).getVisibility());
		// Firing the page-load callbacks is what lets hint1 be checked as GONE after the tab
		// switch.
		web.performSuccessfulPageLoadClientCallbacks();
		click(help, R.id.tab2);
		assertEquals("http://www.vendor-site.example/", web.getLastLoadedUrl());
		assertEquals(View.GONE, help.findViewById(R.id.hint1).getVisibility());
		click(help, R.id.tab3);
		assertEquals("http://www.vendor-site.example/Current/Index/5.html", web.getLastLoadedUrl());
	}

	@Test
	public void aboutPage() throws Exception {
		Activity about = fromSettings(R.id.listitem5).get();
		assertEquals("加载中", title(about));
		ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.webView1));
		assertEquals("http://www.company.example/", web.getLastLoadedUrl());
		// The title changes only in onPageFinished, so the test calls the client's callback itself
		// with the loaded URL.
		web.getWebViewClient().onPageFinished((WebView) about.findViewById(R.id.webView1), web.getLastLoadedUrl());
		assertEquals("关于我们", title(about));
	}
}
