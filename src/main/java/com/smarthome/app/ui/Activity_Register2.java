/*
 * Second registration step: shows the phone number from step one, lets the user request an SMS
 * code through VerCodeHelper and submits the typed code for checking. A zero response code from
 * the check opens step three with the same phone number; any other code shows an error.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.tools.HttpDataHandler;
import com.smarthome.app.tools.HttpDataSource;
import com.smarthome.app.tools.VerCodeHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Register2 extends Activity_Base {
	/**
	 * Set after initView in onCreate and cleared in onDestroy.
	 */
	public static Activity instance=null;
	EditText et1 = null;
	String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		setActionBarTitle("注册/2");

		// Requires the "phone" extra set by Activity_Register1.
		phone=getIntent().getExtras().getString("phone");

		initView();
		instance = this;
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	void initView(){
		((TextView)findViewById(R.id.textView1)).setText("验证码发送至 "+phone);
		
	    et1=(EditText) findViewById(R.id.editText1);
		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			
				String code=et1.getText().toString();
	
				// An empty code is rejected locally, and no request is sent.
				if(code.length()==0){
					Toast.makeText(Activity_Register2.this, "请填写验证码", Toast.LENGTH_SHORT).show();
				}
				else{
					
					
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("Tel", phone);
					param.put("VerifyCode",code);
					HttpDataSource.method_api.check_verify_code(param, new HttpDataHandler() {
						
						@Override
						public void handle(String data, boolean validret) {
							Log.d("TAG", data);
							// Defaults to 2, so a reply that cannot be read is treated as a wrong
							// code.
							long resCode  = 2;
							try {
								JSONObject jsonObj = new JSONObject(data);
								resCode = jsonObj.getLong("RespCode");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							if (resCode == 0) {
								Intent intent=new Intent(Activity_Register2.this,Activity_Register3.class);
								intent.putExtra("phone", phone);
								startActivity(intent);
							}	
							else{
								Toast.makeText(Activity_Register2.this, "验证码错误", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
		
		// VerCodeHelper gets the resend label and the runnable that requests a new code; the
		// helper decides when that runnable runs.
		verCodeHelper=new VerCodeHelper((TextView)findViewById(R.id.textView2),new Runnable() {
			@Override
			public void run() {
				
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("Tel", phone);

				HttpDataSource.method_api.get_verify_code(param, new HttpDataHandler() {
					
					@Override
					public void handle(String data, boolean validret) {
						Log.d("TAG", data);
						// Defaults to 8, so a reply without a readable RespCode takes the
						// already-registered branch rather than the generic failure branch.
						long resCode = 8;
						try {
							JSONObject jsonObj = new JSONObject(data);
							resCode = jsonObj.getLong("RespCode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// 0 means the SMS was sent, 8 means the number is already taken, and any
						// other value is a generic failure.
						if (resCode == 0) {
							Toast.makeText(Activity_Register2.this, "短信验证码已发送", Toast.LENGTH_SHORT).show();
						}
						else if(resCode == 8)
						{
							Toast.makeText(Activity_Register2.this, "手机已被注册", Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(Activity_Register2.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		
		verCodeHelper.setRefresh(new VerCodeHelper.Refresh() {
			@Override
			public void refreshUI(boolean en, TextView textView2) {
				Resources res = getResources();
				if (en)
					textView2.setTextColor(res.getColor(R.color.appcolor4));
				else
					textView2.setTextColor(res.getColor(R.color.appcolor2d));
			}
		});
	}
	
	VerCodeHelper verCodeHelper=null;
}
