/*
 * Login screen: checks that the phone number and the password are filled in, then sends them to
 * the login API. On a zero response code it stores the returned user and group ids in Account,
 * writes Account and closes. The action bar opens registration, and a separate view opens password
 * recovery.
 */
package com.smarthome.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.tools.HttpDataHandler;
import com.smarthome.app.tools.HttpDataSource;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Login extends Activity_Base {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setActionBarTitle("登录");

		addActionBarMenu("注册", new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(Activity_Login.this,Activity_Register1.class);
				startActivity(intent);
			}
		});
		initView();
	}
	
	/**
	 * Phone-number and password fields, bound in initView.
	 */
	EditText et1=null,et2=null;
	void initView()
	{
		et1=(EditText) findViewById(R.id.editText1);
		et2=(EditText) findViewById(R.id.editText2);
				
		findViewById(R.id.zhaohuimima).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Activity_Login.this,Activity_Zhaohuimima1.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String tel=et1.getText().toString();
				String pwd=et2.getText().toString();
	
				// Empty fields are reported one at a time, the phone number first, and no request
				// is sent.
				if(tel.length()==0){
					Toast.makeText(Activity_Login.this, "请填写手机号码", Toast.LENGTH_SHORT).show();
				}
				else if(pwd.length()==0){
					Toast.makeText(Activity_Login.this, "请填写密码", Toast.LENGTH_SHORT).show();
				}				
				else{
					// The credentials go into Account before the request is sent, so they are set
					// even when the login fails.
					Account.tel = tel;
					Account.pwd = pwd;

					HashMap<String, String> param = new HashMap<String, String>();
					param.put("Tel", tel);
					param.put("UserPw",pwd);
					
					HttpDataSource.method_api.login(param,new HttpDataHandler() {
						public void handle(String data, boolean validret) {
							Log.d("TAG", data);
							// Any value other than 0 counts as failure, so a reply that cannot be
							// parsed ends in the failure toast.
							long resCode = 2;
							try {
								JSONObject jsonObject = new JSONObject(data);
								Log.v("xiaojian", "登录接收数据"+ jsonObject);
								// RespCode is read first. If UserID or GroupID is missing, the
								// exception still leaves the parsed code in place, and the ids
								// keep their earlier values.
								resCode = jsonObject.getLong("RespCode");
								Account.userId = jsonObject.getLong("UserID");
								Account.groupId = jsonObject.getLong("GroupID");
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							

							if (resCode == 0) {
								Toast.makeText(Activity_Login.this, "登陆成功", Toast.LENGTH_SHORT).show();
								// Account is written only after the ids above have been set, and
								// the screen then finishes.
								Account.write(Activity_Login.this);
								finish();
							}
							else{
								Toast.makeText(Activity_Login.this, "登陆失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
														 
				}
			}
		});
	}
	
	
}
