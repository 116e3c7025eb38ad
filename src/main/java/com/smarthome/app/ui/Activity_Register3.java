/*
 * Final registration step: takes the phone number passed in by the previous screen, checks the
 * password pair, and sends Tel, UserPw and an empty ProductID to the register API. On RespCode 0
 * it finishes the earlier registration screens through their static instance fields, then finishes
 * itself.
 */
package com.smarthome.app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.tools.HttpDataHandler;
import com.smarthome.app.tools.HttpDataSource;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Register3 extends Activity_Base {

	EditText et1 = null;
	EditText et2 = null;

	String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register3);
		setActionBarTitle("注册/3");
		// The launching intent must carry a "phone" extra; if it has no extras at all, getExtras()
		// returns null and this line throws.
		phone=getIntent().getExtras().getString("phone");
		initView();

	}

	void initView() {

		et1 = (EditText) findViewById(R.id.editText1);
		et2 = (EditText) findViewById(R.id.editText2);

		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String et_s1 = et1.getText().toString();
				String et_s2 = et2.getText().toString();

				// The checks run in order, so "12345" is rejected for length before the two fields
				// are compared.
				if(et_s1.length()<6){
					Toast.makeText(Activity_Register3.this, "请输入至少6位密码", Toast.LENGTH_SHORT).show();
				}else if (!et_s2.equals(et_s1)) {
					Toast.makeText(Activity_Register3.this, "两次输入不一致",Toast.LENGTH_SHORT).show();
				} else {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("Tel", phone);
					param.put("UserPw", et_s1);
					param.put("ProductID", "");

					HttpDataSource.method_api.register(param,new HttpDataHandler() {
								@Override
								public void handle(String data, boolean isSuccess) {
									Log.d("TAG", data);

									// The value starts at 2, so a reply that is not JSON or has no
									// RespCode leaves 2 and falls through to the generic failure
									// toast.
									long resp_code=2;
									JSONObject jo;
									try {
										jo = new JSONObject(data);
										resp_code = jo.getLong("RespCode");
									} catch (JSONException e) {
										e.printStackTrace();
									}

									if (resp_code == 0) {
										Toast.makeText(Activity_Register3.this,"注册成功，请登陆", Toast.LENGTH_SHORT)
												.show();
										// 关闭Activity验证码，Activity手机号
										if (Activity_Register2.instance != null)
											Activity_Register2.instance.finish();
										if (Activity_Register1.instance != null)
											Activity_Register1.instance.finish();
										Activity_Register3.this.finish();
									}else if(resp_code==8){
										Toast.makeText(Activity_Register3.this, "账号已被注册",Toast.LENGTH_SHORT).show();
									}else {
										Toast.makeText(Activity_Register3.this,"注册失败", Toast.LENGTH_SHORT)
												.show();
									}
								}																				
							});
				}

			}
		});
	}
}
