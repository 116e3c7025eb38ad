/*
 * Activity that lets the user replace the splash background with a picture from the gallery or the
 * camera. Both pickers write to a new timestamped JPEG under splashpic_path, whose path is kept in
 * picname. onActivityResult then reloads that file, halves it if it is very large, turns landscape
 * pictures upright and writes it back. The path is saved under the preference splash_bgpic_path,
 * and a long press sets that preference to null.
 */
package com.smarthome.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.tools.Dialog;
import com.smarthome.app.tools.PreferencesUtils;
import com.smarthome.app.tools.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class Activity_Gongchengmoshi extends Activity_Base{
	
	/**
	 * File handed to the picker as its output target; it points at picname.
	 */
	private File tempFile;
	/**
	 * Full path of the picture being set, shared by both pickers and onActivityResult.
	 */
	private String picname;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gongchengmoshi);
		this.initView();
	}
	

	/**
	 * 初始化界面视图
	 */
	void initView()
	{
		setActionBarTitle("工程模式");
		
		findViewById(R.id.listitem1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UpdateSplashpic galleryListener = new UpdateSplashpic();
				UpdateSplashpic_camera cameraListener = new UpdateSplashpic_camera();
				SelectPicPopupWindow menuWindow = new SelectPicPopupWindow(Activity_Gongchengmoshi.this,
						galleryListener, cameraListener);
				menuWindow.show();
				
			}
		});
		
		findViewById(R.id.listitem1).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Dialog.create(Activity_Gongchengmoshi.this).message("恢复到默认图片").negativeButton().
				positiveButton("确定", new Dialog.OnClickListener() {
					@Override
					public boolean onClick(Dialog dlg) {
						PreferencesUtils.putString(Activity_Gongchengmoshi.this, "splash_bgpic_path", null);
						Toast.makeText(Activity_Gongchengmoshi.this, "已还原默认设置", Toast.LENGTH_SHORT).show();
						return true;
					}
				}).show();
				return true;
			}
		});
	}
	
	class UpdateSplashpic implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent innerIntent = new Intent();
			innerIntent.setAction(Intent.ACTION_GET_CONTENT);// 启动图库
			// Asks the gallery for a 9:16 crop, matching a portrait screen.
			innerIntent.putExtra("crop", "true");
			innerIntent.putExtra("aspectX", 9);
			innerIntent.putExtra("aspectY", 16);
			innerIntent.setType("image/*");
			
			long currentTime = Calendar.getInstance().getTimeInMillis();
			// The name is splashpic_path plus the current time in milliseconds plus .jpg, so each
			// pick gets a new file.
			picname = getResources().getString(R.string.splashpic_path)+currentTime+".jpg";
			tempFile = new File(picname);
			File dir = new File(getResources().getString(R.string.splashpic_path));
			if (!dir.exists())
			{
				// mkdir creates only the final directory, so its parent must already exist.
				dir.mkdir();
			}
			innerIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			innerIntent.putExtra("outputFormat", "JPEG");
			startActivityForResult(innerIntent, 3);
		}

	}
	
	class UpdateSplashpic_camera implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// The camera writes its picture straight to tempFile, so request 2 needs no copy step.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			long currentTime = Calendar.getInstance().getTimeInMillis();
			picname = getResources().getString(R.string.splashpic_path)+currentTime+".jpg";//背景图片名
			tempFile = new File(picname);
			File dir = new File(getResources().getString(R.string.splashpic_path));
			if (!dir.exists())
			{
				dir.mkdir();
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			intent.putExtra("outputFormat", "JPEG");
			startActivityForResult(intent, 2);

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 2:
		case 3:
			// A cancelled pick skips all processing and leaves the preference unchanged.
			if (resultCode == RESULT_OK)
			{
				// The gallery returns the picture as a content Uri; it is copied to picname.
				if (requestCode == 3)
				{
					try
					{
						copyPicked(data, new File(picname));
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				// Decoding the saved file at full size gives the original width and height for the
				// checks below.
				Bitmap bitmap = BitmapFactory.decodeFile(picname);
				if(null==bitmap){
					Toast.makeText(this, "图片保存失败", Toast.LENGTH_LONG).show();
					return;
				}
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				int deg = Activity_Gongchengmoshi.readPictureDegree(picname);
				Bitmap bitMapNew = null; 
				// If either side is over 3000, the picture is reloaded at about half size. For
				// example, 4000x3000 asks for 2000x1500.
				if ((w>3000)||(h>3000))
				{
					Log.d("TAG", "SCALE PIC");
					bitMapNew = Activity_Gongchengmoshi.resizeImage2(picname, w/2, h/2);
				}
				else
				{
					BitmapFactory.Options opts = new BitmapFactory.Options();
					bitMapNew = BitmapFactory.decodeFile(picname, opts);
				}
				Log.d("TAG", "w: "+w+", h: "+h+", R: "+deg);
				// Uses the original size: a landscape picture is turned 90 degrees to portrait
				// whatever its EXIF orientation; deg is only logged.
				if (w>h)
				{
					bitMapNew = Activity_Gongchengmoshi.rotaingImageView(90, bitMapNew);
				}
				if (bitMapNew != null)
				{
					FileOutputStream fos = null;
					try
					{
						fos = new FileOutputStream(picname);
						// The processed picture overwrites picname as a JPEG at quality 100.
						bitMapNew.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							if (fos != null)
							{
								fos.flush();
								fos.close();
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}

				// The preference is saved even when bitMapNew is null; only a failed first decode
				// returns early.
				PreferencesUtils.putString(this, "splash_bgpic_path", picname);
				Toast.makeText(this, "设置成功",
						Toast.LENGTH_SHORT).show();
			}
		// Cases 2 and 3 fall through, so super.onActivityResult runs for every request code.
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * First reads only the picture bounds, then decodes using a sample size equal to the average
	 * of the two shrink ratios.
	 */
	public static Bitmap resizeImage2(String path, int maxWidth, int maxHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 不加载bitmap到内存中
		BitmapFactory.decodeFile(path, options);
		int outWidth = options.outWidth;
		int outHeight = options.outHeight;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inSampleSize = 1;

		// If any size is 0, inSampleSize stays 1 and the full picture is decoded.
		if (outWidth != 0 && outHeight != 0 && maxWidth != 0 && maxHeight != 0)
		{
			// For 4000x3000 with limits 2000x1500: (4000/2000 + 3000/1500) / 2 = (2 + 2) / 2 = 2,
			// so each side is halved.
			int sampleSize = (outWidth / maxWidth + outHeight / maxHeight) / 2;
			Log.d("TAG", "sampleSize = " + sampleSize);
			options.inSampleSize = sampleSize;
		}

		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(path, options);
	}
	
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap)
	{
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	public static int readPictureDegree(String path)
	{
		// Maps the EXIF orientation to 90, 180 or 270. Any other value, or a read error, gives 0.
		int degree = 0;
		try
		{
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation)
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return degree;
	}
}
