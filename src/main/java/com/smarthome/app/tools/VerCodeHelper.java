/*
 * Turns a TextView into a resend button with a 60-second countdown. A click while counter is 0
 * runs onStart, sets counter to 60 and schedules countDown, which lowers it once a second. refresh
 * sets the text and passes enabled = (counter == 0) to the optional Refresh listener.
 */
package com.smarthome.app.tools;

import android.view.View;
import android.widget.TextView;

//获取验证码帮助类，控制文字倒计时变化
public class VerCodeHelper {
	final int COUNT_DOWN_RESET_VAL = 60;
	TextView widget = null;
	Runnable onStart = null;
	Refresh refreshWidget = null;
	public interface Refresh{
		void refreshUI(boolean enabled, TextView twidget);
	}
	
	public void setRefresh(Refresh listener){
		refreshWidget = listener;
	}
	
	Runnable countDown = new Runnable(){
		@Override
		public void run() {
			// At counter 1 it drops to 0 and posts once more; that last run finds 0, stops posting
			// and refreshes again.
			if(counter > 0){
				--counter;
				widget.postDelayed(this, 1000);
			}
			refresh();
		}};
		
	int counter = 0;

	public VerCodeHelper(TextView textView, Runnable start) {
		widget = textView;
		onStart = start;
		// counter is still 0 here, so the widget starts with the idle text.
		refresh();
		widget.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clicks during a countdown are ignored.
				if(counter <= 0){
					if(onStart != null)
						onStart.run();
					counter = COUNT_DOWN_RESET_VAL;
					refresh();
					widget.postDelayed(countDown, 1000);
				}
			}});
	}
	

	void refresh(){
		if(counter > 0)
			widget.setText("等待" + counter + "重新发送");
		else
			widget.setText("获取验证码");
		
		if(refreshWidget != null)
			refreshWidget.refreshUI(counter == 0, widget);
	}

}
