/*
 * Edits a group of linked light remote rows that share one name and one picture. onCreate loads
 * the row with the "index" id and shows its picture from the teleconpic path and its name without
 * the last character. Tapping the picture offers a gallery or camera pick. onActivityResult stores
 * the new image under a millisecond-timestamp jpg name and puts that name in lujing. Saving writes
 * the name with a 1, 2 or 3 suffix, plus lujing, into up to linkCount rows ending at index.
 */
package com.smarthome.app.ui;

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

public class Activity_light_bianji extends Activity_Base {
	private ImageView Telconpic;
	private EditText Telconname;
	private int index;
	private String telconpic;
	private String telconname;
	/**
	 * Picture file name written on save. It starts as the stored telconpic and is replaced by
	 * picname after a successful gallery or camera pick.
	 */
	private String lujing;
	private RemoteSelectPicWindow menuWindow;
	private String picname;
	private String telecon_path;
	/**
	 * Target of the gallery copy; it is set each time the gallery option is chosen, before request
	 * 1 is started.
	 */
	private File tempFile;
	/**
	 * Number of linked rows, 1 to 3, that nameupdate writes; any other value writes nothing.
	 */
	private int linkCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_bianji);
		telecon_path = getResources().getString(R.string.teleconpic_path);
		setActionBarTitle("遥控器编辑");
		Telconpic = (ImageView) findViewById(R.id.remote_bianji_tu);
		Telconname = (EditText) findViewById(R.id.remote_bianji_name);
		// 获取遥控器id和联数
		Intent intent = getIntent();
		index = intent.getExtras().getInt("index");
		// getInt gives 0 when "Lianshu" is missing, and nameupdate then updates no row.
		linkCount=intent.getExtras().getInt("Lianshu");
		// 读取遥控器信息
		String cond = "id=" + index;

		ihf_telecontroller telecon = new ihf_telecontroller();
		Cursor cursor = telecon.Query(this, cond);
		if (cursor.moveToFirst()) {
			telconpic = cursor.getString(cursor.getColumnIndex("telconpic"));
			telconname = cursor.getString(cursor.getColumnIndex("telconname"));
			cursor.close();
		}
		telecon.closeDb();

		// The row for index must exist, because telconname is used below without a check.
		File luj = new File(telecon_path + telconpic);
		lujing = this.telconpic;
		Telconpic.setImageDrawable(Drawable.createFromPath(luj
				.getAbsolutePath()));
		// Drops the last character, which is the numeric suffix nameupdate appends; for example
		// "Lamp1" is shown as "Lamp".
		Telconname.setText(telconname.substring(0, telconname.length() - 1));
		Telconpic.setOnClickListener(new Selectpiclistnener());
		addActionBarMenu("保存", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				nameupdate();
				// nameupdate runs before finish, so the rows are written before the screen closes.
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// 返回到上一个Activity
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

	class Selectpiclistnener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 加载照片操作窗口
			UpdateSencepic UpdateSencepic = new UpdateSencepic();
			UpdateSencepic_camera UpdateSencepic_camera = new UpdateSencepic_camera();
			menuWindow = new RemoteSelectPicWindow(Activity_light_bianji.this,
					UpdateSencepic, UpdateSencepic_camera);
			menuWindow.show();
		}
	}

	class UpdateSencepic implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
			innerIntent.putExtra("crop", "false");
			innerIntent.putExtra("aspectX", 1);
			innerIntent.setType("image/*");
			// The name is taken when the gallery option is clicked, so each pick gets its own
			// millisecond-based file name.
			picname = Calendar.getInstance().getTimeInMillis() + ".jpg";
			tempFile = new File(getResources().getString(
					R.string.teleconpic_path)
					+ picname);
			File temp = new File(getResources().getString(
					R.string.teleconpic_path));
			if (!temp.exists()) {
				// mkdir creates only the last directory level, so the parent of the teleconpic
				// path must already exist.
				temp.mkdir();
			}
			// Case 1 below copies the picked picture into tempFile and reads it back.
			innerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			innerIntent.putExtra("outputFormat", "JPEG");
			Intent wrapperIntent = Intent.createChooser(innerIntent, "先择图片");
			// Request code 1 leads to the gallery branch of onActivityResult, and code 2 to the
			// camera branch.
			startActivityForResult(wrapperIntent, 1);
			menuWindow.dismiss();
		}
	}

	class UpdateSencepic_camera implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, 2);
			menuWindow.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 从图库取数据
		case 1:
			// A gallery result counts when data is present; resultCode is not checked. The picture
			// comes as a content Uri and is copied to tempFile.
			if (data != null) {
				try {
					// On an IOException the preview and lujing stay as they were.
					copyPicked(data, tempFile);
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				Piccompress piccompress = new Piccompress();
				Bitmap bm = piccompress.getimage(this.tempFile
						.getAbsolutePath());
				Telconpic.setImageBitmap(bm);
				lujing = picname;
			}
			break;
		// 从照相机取数据
		case 2:
			if (resultCode == RESULT_OK) {
				String sdStatus = Environment.getExternalStorageState();
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					// SD卡不可用
					Log.i("TestFile", "SD card is not avaiable/writeable right now.");
					// Returning here leaves lujing unchanged, so saving keeps the old picture.
					return;
				}
				File temp = new File(getResources().getString(
						R.string.teleconpic_path));
				if (!temp.exists()) {
					temp.mkdir();
				}
				// 给图片一个新名字
				picname = Calendar.getInstance().getTimeInMillis() + ".jpg";
				String picpath = getResources().getString(
						R.string.teleconpic_path)
						+ picname;
				// 取得返回的Bitmap
				Bitmap bm = (Bitmap) data.getExtras().get("data");
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(picpath);
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.flush();
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				Piccompress piccompress = new Piccompress();
				Bitmap bm1 = piccompress.getimage(picpath);
				Telconpic.setImageBitmap(bm1);
				lujing = picname;
			}
			break;
		}

	}

	public void nameupdate() {
		String name = Telconname.getText().toString();
		String cond3 = "id=" + this.index;
		// The rows of a group are addressed as consecutive ids ending at index. For example, with
		// index 12 and linkCount 3, rows 10, 11 and 12 get name1, name2 and name3. With linkCount
		// 2, rows 11 and 12 get name1 and name2.
		String cond2 = "id=" + (this.index-1);
		String cond1 = "id=" + (this.index-2);
		ContentValues value1 = new ContentValues();
		value1.put("telconname", name+"1");
		value1.put("telconpic", lujing);
		ContentValues value2 = new ContentValues();
		value2.put("telconname", name+"2");
		value2.put("telconpic", lujing);
		ContentValues value3 = new ContentValues();
		value3.put("telconname", name+"3");
		value3.put("telconpic", lujing);
		
		ihf_telecontroller telecon = new ihf_telecontroller();
		// All rows written share lujing, so a new picture applies to the whole group.
		switch(linkCount){
		case 1:
			telecon.Update(this, value1, cond3);
			break;
		case 2:
			telecon.Update(this, value1, cond2);
			telecon.Update(this, value2, cond3);
			break;
		case 3:
			telecon.Update(this, value1, cond1);
			telecon.Update(this, value2, cond2);
			telecon.Update(this, value3, cond3);
			break;
		}
	}
}
