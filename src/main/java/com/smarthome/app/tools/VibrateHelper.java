/*
 * Gives a short vibration when the shock preference is on. The preference is read once in the
 * constructor, so a later change does not reach an existing instance.
 */
package com.smarthome.app.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;

import com.smarthome.app.ui.Activity_Shuxingshezhi;

public class VibrateHelper {
	Vibrator vb;
	Handler handler ;
	long []pattern = {100,400,100,400};
	boolean enable;
	public VibrateHelper(Context cxt){
		vb = (Vibrator) cxt.getSystemService(Context.VIBRATOR_SERVICE);
		handler = new Handler();
		enable = PreferencesUtils.getBoolean(cxt, Activity_Shuxingshezhi.PREFERENCE_KEY_SHOCK, true);
	}
	
	public void vibrate(){
		if(enable){
			// Repeat index 2 loops the pattern, so the cancel 200 ms later is what stops it: after
			// the 100 ms delay, it buzzes for about 100 ms.
			vb.vibrate(pattern, 2);
			handler.postDelayed(new Runnable(){
				public void run(){
					vb.cancel();
					}}, 200);
		}
	}
}
