/*
 * Second step of password recovery: shows the phone number from step one, requests an SMS
 * verification code through `VerCodeHelper`, and passes the phone and the typed code to step
 * three. The code is not checked on this screen; step three sends it to the server as "VerifyCode"
 * along with the new password. The static `instance` lets step three close this screen after
 * success.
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

public class Activity_Zhaohuimima2 extends Activity_Base {
	EditText et1 = null;
	/**
	 * Set in `onCreate`, cleared in `onDestroy`; read by step three to finish this screen.
	 */
	public static Activity instance = null;
	String phone;
	VerCodeHelper verCodeHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		setActionBarTitle("找回密码/2");
		phone = this.getIntent().getExtras().getString("phone");
		initView();
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	void initView() {
		((TextView) findViewById(R.id.textView1)).setText("验证码发送至 " + phone);
		et1 = (EditText) findViewById(R.id.editText1);
		findViewById(R.id.btn2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = et1.getText().toString();
				// Only emptiness is checked before moving on.
				if (str.length() == 0) {
					Toast.makeText(Activity_Zhaohuimima2.this, "请填写验证码",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Activity_Zhaohuimima2.this,
						Activity_Zhaohuimima3.class);
				intent.putExtra("phone", phone);
				intent.putExtra("vcode", str);
				startActivity(intent);
			}
		});

		// The helper gets `textView2` and a runnable that posts Tel=phone to `get_verify_code`;
		// when the runnable fires is up to `VerCodeHelper`.
		verCodeHelper = new VerCodeHelper((TextView) findViewById(R.id.textView2),
				new Runnable() {
					@Override
					public void run() {
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("Tel", phone);
						HttpDataSource.method_api.get_verify_code(param, new HttpDataHandler() {
							@Override
							public void handle(String data, boolean success) {
								Log.d("TAG", data);
								// Starts at a nonzero value, so an unparsable reply or a missing
								// "RespCode" is reported as a failure; only 0 counts as sent.
								long r = 8;
								try {
									JSONObject json = new JSONObject(data);
									r = json.getLong("RespCode");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (r == 0) {
									Toast.makeText(Activity_Zhaohuimima2.this,
											"短信验证码已发送", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(Activity_Zhaohuimima2.this,
											"获取验证码失败", Toast.LENGTH_SHORT).show();
								}
							}
						});

					}
				});
		verCodeHelper.setRefresh(new VerCodeHelper.Refresh() {

			@Override
			public void refreshUI(boolean stop, TextView tv) {
				Resources res = getResources();
				if (stop)
					tv.setTextColor(res.getColor(R.color.appcolor4));

				else {

					tv.setTextColor(res.getColor(R.color.appcolor2d));
				}

			}
		});

	}

}
