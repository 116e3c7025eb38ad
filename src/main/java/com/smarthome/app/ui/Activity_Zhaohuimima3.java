/*
 * Final step of password recovery: reads the new password twice, checks it, and sends phone,
 * password and verification code to `update_user`. On a zero "RespCode" it finishes steps one and
 * two through their static `instance` fields, then finishes itself; any other reply shows a
 * failure toast and keeps the screen open.
 */
package com.smarthome.app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.tools.HttpDataHandler;
import com.smarthome.app.tools.HttpDataSource;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Zhaohuimima3 extends Activity_Base
{
	EditText et1 = null;
	EditText et2 = null;
	String phone;
	String vcode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register3);
		setActionBarTitle("找回密码/3");
		// Both extras come from step two, and `vcode` is sent to the server unchanged.
		phone = this.getIntent().getExtras().getString("phone");
		vcode = this.getIntent().getExtras().getString("vcode");
		initView();
	}
	void initView()
	{
		et1 = (EditText)findViewById(R.id.editText1);	
		et2 = (EditText)findViewById(R.id.editText2);	
		Button btn2 =  (Button)findViewById(R.id.btn2);
		btn2.setText("保存设置");
		btn2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				final String str1 = et1.getText().toString();
				String str2 = et2.getText().toString();
				// Length is checked before the two entries are compared, so "12345" typed twice is
				// rejected for being too short.
				if(str1.length()<6){
					Toast.makeText(Activity_Zhaohuimima3.this, "请输入至少6位密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!str2.equals(str1)){
					Toast.makeText(Activity_Zhaohuimima3.this, "两次输入不一致", Toast.LENGTH_SHORT).show();
					return;
				}
			
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("Tel", phone);
				param.put("UserPw", str1);
				param.put("VerifyCode", vcode);				
				// `phone` goes to "Tel" and the first password field goes to "UserPw"; the
				// confirmation field is only used for the local check.
				HttpDataSource.method_api.update_user(param, new HttpDataHandler() {
					@Override
					public void handle(String data, boolean success) {
						Log.d("TAG",data);
						// Starts nonzero, so a reply that cannot be parsed or has no "RespCode"
						// counts as a failure.
						long r = 2;
						try {
							JSONObject json = new JSONObject(data);
							r = json.getLong("RespCode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(r==0){
							Toast.makeText(Activity_Zhaohuimima3.this , "密码修改成功，请登陆",Toast.LENGTH_SHORT).show();
							// Each earlier step is finished only if its `instance` is still set,
							// that is, if it has not been destroyed yet.
							if(Activity_Zhaohuimima2.instance!=null) Activity_Zhaohuimima2.instance.finish();
							if(Activity_Zhaohuimima1.instance!=null) Activity_Zhaohuimima1.instance.finish();
							Activity_Zhaohuimima3.this.finish();
						}
						else {
							Toast.makeText(Activity_Zhaohuimima3.this , "修改失败",Toast.LENGTH_SHORT).show();
						}
						
					}
				});
				

			}
		});

	}

}
