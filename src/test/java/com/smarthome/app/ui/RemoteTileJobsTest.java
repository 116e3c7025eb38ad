/*
 * Drives the long-press menu of remote tiles on the home screen through Robolectric, using
 * RemoteJobsBase helpers to add devices and remotes, open Activity_Main and follow the activities
 * each tap starts. The edit test first gives the TV remote a gallery picture through
 * pickFromGallery. It then checks that a camera shot whose crop is cancelled keeps that picture,
 * and reads the saved columns back from the remote row. A light group is reached through the id
 * two below what addRemote returned for listitem5, and its three rows are checked together.
 * Deletion is checked on both the tiles and every row from the TV id up to the last light row.
 */
package com.smarthome.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.altafen.smarthome.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** Jobs 40-41: renaming, re-picturing and deleting remote tiles on the home screen. */
public class RemoteTileJobsTest extends RemoteJobsBase {

	/** Job 40: "编辑" renames a remote and gives it a gallery picture; a light group is renamed and re-pictured whole. */
	@Test
	public void remoteAndLightGroupAreRenamed() throws Exception {
		addDevices();
		int tv = addRemote(R.id.listitem1);
		int light3 = addRemote(R.id.listitem5);
		Activity_Main main = home();

		longClick(tile(main, tv));
		choose("编辑");
		Activity edit = follow(main);
		File picture = pickFromGallery(edit);
		assertTrue(picture.length() > 0);
		// A camera photo whose crop is cancelled keeps the gallery picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(edit, R.id.remote_bianji_tu);
		choose("拍照");
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		Bitmap shot = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		// The second started activity answers the camera step; a RESULT_CANCELED there must leave
		// the gallery file name in telconpic, as the checks below expect.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		type(edit, R.id.remote_bianji_name, "客厅电视");
		clickText(edit.getWindow().getDecorView(), "保存");
		assertTrue(edit.isFinishing());
		assertEquals("客厅电视", column(tv, "telconname"));
		assertEquals(picture.getName(), column(tv, "telconpic"));

		// light3 - 2 is the first of the three light rows added for listitem5, and its single tile
		// acts for the whole group.
		longClick(tile(main, light3 - 2));
		choose("编辑");
		Activity lightEdit = follow(main);
		assertTrue(lightEdit instanceof Activity_light_bianji);
		File lightPicture = pickFromGallery(lightEdit);
		assertTrue(lightPicture.length() > 0);
		type(lightEdit, R.id.remote_bianji_name, "客厅灯");
		clickText(lightEdit.getWindow().getDecorView(), "保存");
		// Each gang gets the new name plus its position, e.g. row light3 - 2 + 2 becomes "客厅灯3",
		// while all three rows share the one picture file.
		for (int i = 0; i < 3; i++) {
			assertEquals("客厅灯" + (i + 1), column(light3 - 2 + i, "telconname"));
			assertEquals(lightPicture.getName(), column(light3 - 2 + i, "telconpic"));
		}
	}

	/**
	 * "从相册选择" in the edit screen; the gallery returns a picture as a content Uri, as pickers do.
	 * Returns the file that the screen named for it.
	 */
	private static File pickFromGallery(Activity edit) throws Exception {
		click(edit, R.id.remote_bianji_tu);
		choose("从相册选择");
		Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The started intent is a chooser that wraps the gallery intent in EXTRA_INTENT; that
		// intent's EXTRA_OUTPUT Uri names the file the screen writes when answerWithPicture
		// answers the chooser.
		Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		answerWithPicture(edit, chooser);
		return new File(((Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}

	/** Job 41: "删除" removes a remote, or a whole light group, and its tile. */
	@Test
	public void deletedRemoteAndLightGroupLeaveTheHomeScreen() throws Exception {
		addDevices();
		int tv = addRemote(R.id.listitem1);
		int light3 = addRemote(R.id.listitem5);
		Activity_Main main = home();
		assertNotNull(tile(main, tv));

		longClick(tile(main, tv));
		choose("删除");
		longClick(tile(main, light3 - 2));
		choose("删除");

		assertNull(tile(main, tv));
		assertNull(tile(main, light3 - 2));
		// Every id from the TV row through the last light row must now give a null name, which
		// covers the whole group as well as the TV.
		for (int id = tv; id <= light3; id++)
			assertNull(column(id, "telconname"));
	}
}
