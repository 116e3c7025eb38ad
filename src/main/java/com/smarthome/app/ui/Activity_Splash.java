/*
 * Startup screen: it sets a background (a user-chosen image file if it exists, else a built-in
 * drawable) and unpacks the bundled custom icons on first run. After a 2-second delay, it opens
 * either the gesture lock screen or the main screen, depending on whether a pattern is saved under
 * "lock"/"lock_key". While that timer runs, it initialises the application and starts a background
 * login with the stored phone number and password, retrying at most once.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.gusturelock.LockActivity;
import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.tools.HttpDataHandler;
import com.smarthome.app.tools.HttpDataSource;
import com.smarthome.app.tools.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Splash extends Activity {
	public static final String LOCK = "lock";
	public static final String LOCK_KEY = "lock_key";
	public static final String PREFERENCE_KEY_SHOCK = "shuxing_key_shock";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		//自定义启动背景图
		String splash_pic_path=PreferencesUtils.getString(this, "splash_bgpic_path");
		View bg= findViewById(R.id.bgview);
		// Both a missing preference and a path whose file no longer exists fall back to the same
		// default background.
		if(splash_pic_path==null)
		{
			bg.setBackgroundResource(R.drawable.splash_bg1);
		}
		else
		{
			File mFile = new File(splash_pic_path);
			if(mFile.exists())
			{
				Bitmap bitmap = BitmapFactory.decodeFile(splash_pic_path);
				@SuppressWarnings("deprecation")
				BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), bitmap);
				bg.setBackgroundDrawable(bgDrawable);
			}
			else
			{
				bg.setBackgroundResource(R.drawable.splash_bg1);
			}
		}
		
		
		initCustom();
		// Scheduled before init and login run, so the 2000 ms delay gives the login request time
		// to start before the splash screen finishes itself.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//判断是否有保存过手势密码
				String lockPattenString = getSharedPreferences(LOCK, Context.MODE_PRIVATE).getString(LOCK_KEY, null);
				if (lockPattenString != null) {
					Intent intent = new Intent(Activity_Splash.this, LockActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(Activity_Splash.this, Activity_Main.class);
					startActivity(intent);
				}
				Activity_Splash.this.finish();
			}
		}, 2000);

		SmartHomeApplication.init();

		login(true);
	}

	/**
	 * again is true only on the first call; a failed response calls login(false), so there are at
	 * most two attempts.
	 */
	void login(final boolean again) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("Tel", Account.tel);
		param.put("UserPw", Account.pwd);
		HttpDataHandler handler = new HttpDataHandler() {
			@Override
			public void handle(String data, boolean success) {
				Log.d("TAG", data);
				// Starts as a non-zero code, so a response that cannot be parsed counts as a
				// failure and triggers the retry.
				long resCode = 2;
				try {
					JSONObject obj = new JSONObject(data);
					resCode = obj.getLong("RespCode");
					// UserID and GroupID are stored whenever parsing reaches them, even when
					// RespCode is non-zero.
					Account.userId = obj.getLong("UserID");
					Account.groupId = obj.getLong("GroupID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// retry only once
				if (resCode != 0 && again) {
					login(false);
				}
			}
		};
		HttpDataSource.method_api.login(param, handler);
	}

	/**
	 * Unzips the bundled custom.zip only when the target folder is absent, so extraction happens
	 * once per install. If an IOException occurs, the folder is deleted so the next launch tries
	 * again. File.delete only succeeds on an empty folder.
	 */
	void initCustom() {
		String path = this.getResources().getString(R.string.customicon_path);
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
			AssetManager assets = this.getAssets();
			try {
				InputStream zipStream = assets.open("custom.zip");
				Activity_Splash.UnZipFolder(zipStream, path);
				zipStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				dir.delete();
			}
		}
	}

	/**
	 * Reads entries in order and recreates them under outPathString. A file entry whose parent
	 * folder was not created by an earlier directory entry makes createNewFile throw an
	 * IOException, which ends the whole extraction.
	 */
	public static void UnZipFolder(InputStream zipFileString, String outPathString) throws IOException {
		ZipInputStream inZip = new ZipInputStream(zipFileString);
		ZipEntry zipEntry;
		String szName = "";

		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();

			if (zipEntry.isDirectory()) {
				// strip the trailing separator from the folder name
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(outPathString + File.separator + szName);
				folder.mkdirs();
			} else {

				File file = new File(outPathString + File.separator + szName);
				file.createNewFile();
				// get the output stream of the file
				FileOutputStream out = new FileOutputStream(file);
				int len;
				byte[] buffer = new byte[1024];
				// read (len) bytes into buffer
				while ((len = inZip.read(buffer)) != -1) {
					// write (len) byte from buffer at the position 0
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		// Closing the ZipInputStream also closes the underlying asset stream passed in.
		inZip.close();
	}

}
