/*
 * Wraps every subclass layout inside activity_base, whose top bar holds a title, a back button
 * that finishes the activity, and a menu container. setContentView must run before
 * setActionBarTitle or addActionBarMenu, because those look up views that exist only after
 * activity_base is set. copyPicked is a separate helper that streams a picked image into a file in
 * 4096-byte chunks.
 */
package com.smarthome.app.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.tools.ScreenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 带自定义顶部栏的基类：内容布局嵌入 activity_base，顶部栏提供标题、返回按钮和菜单项。
 */
public class Activity_Base extends Activity {

	private ActionBar actionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The requested layout is inflated and added under activity_contentview instead of being
		// set directly, so subclasses still just call setContentView.
		super.setContentView(R.layout.activity_base);
		FrameLayout con=(FrameLayout) findViewById(R.id.activity_contentview);
		View v=LayoutInflater.from(this).inflate(layoutResID, null);
		con.addView(v);
		findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity_Base.this.finish();
			}
		});
	}
	
	/** Copies the picture that the gallery returned in data, as a content Uri, into file. */
	protected void copyPicked(Intent data, File file) throws IOException {
		InputStream in = getContentResolver().openInputStream(data.getData());
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
		out.close();
		in.close();
	}

	public void setActionBarTitle(String text){
		TextView tv=(TextView)findViewById(R.id.actionbar_title);
		tv.setText(text);
	}
	
	public void addActionBarMenu(String title, View.OnClickListener listener){
		// Menu items are appended in call order as white 18 sp text with 7 dp of horizontal
		// padding.
		TextView tv=new TextView(this);
		tv.setTextSize(18);
		tv.setTextColor(0xffffffff);
		tv.setText(title);
		tv.setPadding((int)ScreenUtils.dpToPx(this, 7), 0, (int)ScreenUtils.dpToPx(this, 7), 0);
		LinearLayout ll=(LinearLayout) findViewById(R.id.actionbar_menu_container);
		ll.addView(tv);
		tv.setFocusable(true);
		tv.setClickable(true);
		tv.setOnClickListener(listener);
	}
	
	public void addActionBarMenu(View view, View.OnClickListener listener){
		LinearLayout ll=(LinearLayout) findViewById(R.id.actionbar_menu_container);
		ll.addView(view);
		view.setFocusable(true);
		view.setClickable(true);
		view.setOnClickListener(listener);
	}
}
