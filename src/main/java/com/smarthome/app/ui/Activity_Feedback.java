/*
 * Sends the text typed on this screen to the server as FeedbackMsg, shows a thank-you toast when
 * the reply's RespCode is 0, and closes the screen once any reply arrives.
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

public class Activity_Feedback extends Activity_Base {

	EditText et;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	void initView() {
		et = (EditText) findViewById(R.id.editText1);
		setActionBarTitle("反馈信息");
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("FeedbackMsg", et.getText().toString());
				HttpDataSource.method_api.send_feedback(param, new HttpDataHandler() {
					@Override
					public void handle(String data, boolean isSuccess) {
						Log.d("TAG", data);
						// Starts at 2, so a reply that is not JSON or has no RespCode counts as
						// failure: no toast is shown.
						long resCode = 2;
						try {
							resCode = new JSONObject(data).getLong("RespCode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (resCode == 0) {
							Toast.makeText(Activity_Feedback.this, "感谢您提供的宝贵建议", Toast.LENGTH_SHORT).show();
						}
						// Runs whatever the outcome, so a failed send also closes the screen.
						finish();
					}
				});
			}
		});
	}

}
