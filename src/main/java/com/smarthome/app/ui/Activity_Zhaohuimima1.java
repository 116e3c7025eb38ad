/*
 * First step of password recovery: collects a phone number and starts step two with it as the
 * "phone" extra. The static `instance` lets step three finish this screen after a successful
 * reset; `onDestroy` clears it.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.altafen.smarthome.R;

public class Activity_Zhaohuimima1 extends Activity_Base 
{
	EditText et1 = null;
	/**
	 * Holds this activity from `onCreate` until `onDestroy` so that `Activity_Zhaohuimima3` can
	 * finish it.
	 */
	public static Activity instance = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1);
		setActionBarTitle("找回密码/1");
		initView();
		instance = this;
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		instance = null;
	}
	void initView()
	{
		et1 = (EditText)findViewById(R.id.editText1);	
		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				String str = et1.getText().toString();
				// Only an empty field is rejected; the number's format is not checked here.
				if(str.length()==0){
					Toast.makeText(Activity_Zhaohuimima1.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Activity_Zhaohuimima1.this, Activity_Zhaohuimima2.class);
				intent.putExtra("phone", str);
				startActivity(intent);
			}
		});
	}
}
