/*
 * First registration step: takes a phone number and, if it is not empty, opens step two with it as
 * the "phone" extra.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.altafen.smarthome.R;

public class Activity_Register1 extends Activity_Base {
	/**
	 * Points at the live screen between onCreate and onDestroy, and is null at other times.
	 */
	public static Activity instance=null;
	
	EditText et1 = null;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1);
		setActionBarTitle("注册/1");


		initView();
		instance = this;
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	void initView(){
	    et1=(EditText) findViewById(R.id.editText1);
		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Only emptiness is checked; the number is passed on as typed.
				String phone=et1.getText().toString();
				
				if(phone.length()==0){
					Toast.makeText(Activity_Register1.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent(Activity_Register1.this,Activity_Register2.class);
					intent.putExtra("phone",phone);
					startActivity(intent);
			}
		  }
	    });
	}
}
