/*
 * Edits an existing remote's name and picture. onCreate loads the row whose id comes from the
 * "index" extra, shows its image from the teleconpic_path directory and its name, and the save
 * menu writes both back to that row. Tapping the picture offers gallery (request 1) or camera
 * (request 2). A camera photo goes to a crop activity (request 3), whose bitmap is saved as a
 * timestamped JPEG. lujing holds the file name that save will write.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.Piccompress;
import com.smarthome.app.tools.RemoteSelectPicWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class Activity_Remote_bianji extends Activity_Base {

	// 遥控器参数变量
	private String telecon_path;
	/**
	 * Row id from the intent, used in both the load condition and the update condition.
	 */
	private int index;
	private String telconpic;
	private String telconname;

	// 遥控器代码变量
	private ImageView Telconpic;
	private EditText Telconname;
	/**
	 * File name relative to telecon_path that save writes into telconpic; it starts as the stored
	 * name and changes only when a new picture is stored.
	 */
	private String lujing;
	private RemoteSelectPicWindow menuWindow;
	private File tempFile;
	/**
	 * Timestamp file name, set when the gallery chooser opens or when a cropped photo arrives.
	 */
	private String picname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_bianji);
		telecon_path = getResources().getString(R.string.teleconpic_path);
		setActionBarTitle("遥控器编辑");

		Telconpic = (ImageView) findViewById(R.id.remote_bianji_tu);
		Telconname = (EditText) findViewById(R.id.remote_bianji_name);

		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		// getInt gives 0 when the extra is absent, which yields the condition "id=0".
		index = bd.getInt("index");																				// 获取遥控器ID
		String cond = "id=" + index;
		ihf_telecontroller telecon = new ihf_telecontroller();
		Cursor cursor = telecon.Query(this, cond);
		// If no row matches, telconpic and telconname stay null, so lujing starts as null too.
		if (cursor.moveToFirst()) {
			telconpic = cursor.getString(cursor.getColumnIndex("telconpic"));
			telconname = cursor.getString(cursor.getColumnIndex("telconname"));
			cursor.close();
		}
		telecon.closeDb();

		File luj = new File(telecon_path + telconpic);
		// Starting from the stored name means saving without picking a picture keeps the old
		// image.
		lujing = telconpic;
		Telconpic.setImageDrawable(Drawable.createFromPath(luj.getAbsolutePath()));
		Telconname.setText(telconname);

		Telconpic.setOnClickListener(new Selectpiclistnener());

		addActionBarMenu("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 获取当前名称
				ContentValues value = new ContentValues();
				String name = Telconname.getText().toString();
				value.put("telconname", name);
				value.put("telconpic", lujing);
				ihf_telecontroller telecon = new ihf_telecontroller();
				String cond = "id=" + index;
				// Saves the name as typed, even if it is empty, then closes the screen.
				telecon.Update(Activity_Remote_bianji.this, value, cond);
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bianji_remote, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 1 is the gallery chooser, 2 is the camera, and 3 is the crop started by
		// doCropPhoto.
		switch (requestCode) {
		case 1:
			if (data != null) {
				// resultCode is not checked here. The gallery returns the picture as a content Uri,
				// which is copied to tempFile; picname was set when the chooser opened.
				try {
					copyPicked(data, tempFile);
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				Telconpic.setImageDrawable(Drawable.createFromPath(tempFile.getAbsolutePath()));
				// Reached only when the copy succeeded; an IOException breaks out first and leaves
				// lujing unchanged.
				lujing = picname;
			}
			break;

		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// Without EXTRA_OUTPUT the camera returns only a small bitmap in the "data" extra,
				// and that bitmap is what gets cropped.
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");
				if (photo != null) {
				// 裁剪图片
					doCropPhoto(photo);
				}
			}
			break;
		case 3: {
			if (resultCode != Activity.RESULT_OK)
				return;
			String sdStatus = Environment.getExternalStorageState();
			// If external storage is not mounted, the crop result is dropped and nothing is saved.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
				Log.i("TestFile", "SD card is not avaiable/writeable right now.");
				return;
			}

			// 创建文件目录
			File temp = new File(getResources().getString(R.string.teleconpic_path));
			if (!temp.exists())
				temp.mkdir();
			
			// 创建图片名称
			picname = Calendar.getInstance().getTimeInMillis() + ".jpg";
			String fileName = getResources().getString(R.string.teleconpic_path) + picname;
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			getCropImageIntent(bitmap);
			
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(fileName);
				// Written at quality 100; if the stream could not be opened, out stays null and
				// nothing is written.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);//将图片压缩保存
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// Only an opened stream is flushed and closed, and this happens whether or not
				// compress succeeded.
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException el) {
						el.printStackTrace();
					}
				}

			}
			Piccompress piccompress = new Piccompress();
			// The preview shows the bitmap Piccompress reads back from the saved file, not the
			// in-memory crop result.
			Bitmap bm = piccompress.getimage(fileName);
			Telconpic.setImageBitmap(bm);
			lujing = picname;
			break;
		}
		default:
			break;
		}

	}

	protected void doCropPhoto(Bitmap data){
		Intent intent = getCropImageIntent(data);
		startActivityForResult(intent, 3);
	}

	/**
	 * Builds a square crop of the given bitmap at 128x128, with return-data set so the result
	 * comes back in the "data" extra that case 3 reads.
	 */
	public static Intent getCropImageIntent(Bitmap data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", data);// 图片数据
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);// 声明宽高比
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);// 是否返回数据流
		return intent;
	}

	// 选择图片来自相册或相机
	class Selectpiclistnener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UpdateSencepic UpdateSencepic1 = new UpdateSencepic();// 获取图片
			UpdateSencepic_camera UpdateSencepic2 = new UpdateSencepic_camera();
			// 弹出图片选择窗口
			menuWindow = new RemoteSelectPicWindow(Activity_Remote_bianji.this, UpdateSencepic1, UpdateSencepic2);
			menuWindow.show();
		}
	}

	class UpdateSencepic implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent innerIntent = new Intent("android.intent.action.GET_CONTENT");
			innerIntent.putExtra("crop", "true");
			innerIntent.setType("image/*");
			innerIntent.putExtra("crop", "true");
			innerIntent.putExtra("aspectX", 1);
			innerIntent.putExtra("aspectY", 1);// 声明宽高比
			// The gallery asks for 120x120, while the camera path crops to 128x128.
			innerIntent.putExtra("outputX", 120);
			innerIntent.putExtra("outputY", 120);// 返回图片的大小
			picname = Calendar.getInstance().getTimeInMillis() + ".jpg";
			// picname and tempFile are fixed before the chooser opens, so request 1's result is
			// copied into this file and lujing takes this name.
			tempFile = new File(getResources().getString(R.string.teleconpic_path) + picname);// 文件位置
			File temp = new File(getResources().getString(R.string.teleconpic_path));
			if (!temp.exists()) {
				temp.mkdir();
			}
			// Points the picker's output at tempFile in the remote picture directory.
			innerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			innerIntent.putExtra("outputFormat", "JPEG");// 返回格式
			Intent wrapperIntent = Intent.createChooser(innerIntent, "选择图片");
			startActivityForResult(wrapperIntent, 1);
			menuWindow.dismiss();
		}
	}

	class UpdateSencepic_camera implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// No output Uri is given, so the result arrives as the thumbnail read in case 2.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 2);
			menuWindow.dismiss();
		}
	}
}
