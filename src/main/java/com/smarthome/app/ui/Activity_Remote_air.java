/*
 * Reuses the parent air-conditioner editing screen, only setting an add title and then calling
 * initActionBar.
 */
package com.smarthome.app.ui;

import android.os.Bundle;

/**
 * 添加空调遥控器
 */
public class Activity_Remote_air extends Activity_Remote_bianji_air {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle("添加空调遥控器");
	    
		initActionBar();
		

	}
}
