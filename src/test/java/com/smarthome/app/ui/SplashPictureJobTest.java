/*
 * Takes engineering mode's splash-picture row through a gallery pick, checks the stored file and
 * the splash screen, then resets the picture with a long press. The gallery result is delivered by
 * hand: a small JPEG is registered as the content behind a Uri and returned through receiveResult
 * for the pick intent the screen started. The saved file is the one named by EXTRA_OUTPUT on the
 * app's own intent, and the preference must hold that same path.
 */
package com.smarthome.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.altafen.smarthome.R;
import com.smarthome.app.tools.PreferencesUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Job 10: engineering mode sets the splash background from a gallery picture, and resets it. */
public class SplashPictureJobTest extends SettingsTabTest {

	@Test
	public void splashBackgroundFromAPictureThenReset() throws Exception {
		// listitem3 on the settings tab opens engineering mode.
		Activity mode = fromSettings(R.id.listitem3).get();
		assertTrue(mode instanceof Activity_Gongchengmoshi);
		click(mode, R.id.listitem1);
		choose("从相册选择");
		IntentForResult pick = shadowOf(mode).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

		// The gallery returns a landscape picture as a content Uri; the app keeps it in the file it named.
		File out = new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// The 40 by 20 picture is landscape; the saved copy must come back 20 wide and 40 tall,
		// turned upright.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		Uri picked = Uri.parse("content://media/external/images/media/10");
		shadowOf(mode.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		// The result is handed to the screen as if the gallery had returned the Uri.
		shadowOf(mode).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("设置成功", toast());
		assertEquals(out.getPath(), PreferencesUtils.getString(context(), "splash_bgpic_path"));
		BufferedImage saved = ImageIO.read(out);
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());

		// A new splash screen loads the saved file as its background bitmap, 40 pixels tall.
		Drawable bg = start(Activity_Splash.class).findViewById(R.id.bgview).getBackground();
		assertEquals(40, ((BitmapDrawable) bg).getBitmap().getHeight());

		// A finger's long press: the click that would follow on lifting opens no picture sheet.
		View row = mode.findViewById(R.id.listitem1);
		// The press and the lift are 1000 ms apart in event time, and the clock is advanced
		// between them, so the press counts as long.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(1000);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(0);
		// The long press opens the reset sheet, not the picture sheet.
		assertTrue(texts(popupContent()).contains("恢复到默认图片"));
		choose("确定");
		assertEquals("已还原默认设置", toast());
		// The reset removes the path preference, so it reads as null again.
		assertNull(PreferencesUtils.getString(context(), "splash_bgpic_path"));
	}
}
