/*
 * Scene editing screen reused for adding a scene; only the title, set after super.onCreate,
 * differs.
 */
package com.smarthome.app.ui;

import android.os.Bundle;

public class Activity_sence_Tj extends Activity_sence_bianji {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle("添加场景编辑");
	}
}
