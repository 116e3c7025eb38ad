/*
 * Keeps the Application in a static field and shows an animated overlay above other windows.
 * onCreate stores the Application, gets the WindowManager, inflates the overlay view once and
 * builds the one shared callback. notify_zhixing adds that view and starts the callback, which
 * steps through five images every notify_time ms and then removes the view and clears isZhixing.
 * init passes the stored Application to cookie and account setup, so it depends on onCreate having
 * run first.
 */
package com.smarthome.app.ui;

import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.tools.AsyncHttpHelper;

public class SmartHomeApplication extends Application {

	//定义几个变量，应用全局使用
	public static  Application thisApp=null;
	public final static int ACTIVITY_RES_BACK2SHOUYE = 1212;

	//弹框全局
	private static NofityCallback callback = null;
	private static int notify_time=200;
	private static boolean isZhixing=false;

    private class NofityCallback implements Runnable {
		int i = 0;
		ImageView imageView;

		NofityCallback(ImageView imageView,int i){
			this.imageView=imageView;
		}

		@Override
		public void run() {

			switch (i) {
				case 0:
					imageView.setImageResource(R.drawable.n1);
					i++;
					break;
				case 1:
					imageView.setImageResource(R.drawable.n2);
					i++;
					break;
				case 2:
					imageView.setImageResource(R.drawable.n3);
					i++;
					break;
				case 3:
					imageView.setImageResource(R.drawable.n4);
					i++;
					break;
				case 4:
					imageView.setImageResource(R.drawable.n5);
					i++;
					break;
				default:
					i = 0;
					imageView.setImageResource(R.drawable.n1);
					break;
			}

			if (i != 0) {
				handler.postDelayed(callback, notify_time);
			} else {
				handler.removeCallbacks(callback);

				quxiao();

				// Cleared only after the view is removed, so the next notify_zhixing call can add
				// it again.
				isZhixing=false;
			}

		}
	}

    @Override
    public void onCreate() {
        super.onCreate();
        SmartHomeApplication.thisApp=this;

		//弹框全局在这里初始化
		mWM = (WindowManager) getApplicationContext()
				.getSystemService(android.content.Context.WINDOW_SERVICE);
		win = LayoutInflater.from(this).inflate(R.layout.notify_zhixing, null);
		ImageView imageView = (ImageView) win.findViewById(R.id.notify_imageview);
		callback = new NofityCallback(imageView,0);
    }

	public static void notify_zhixing(){
		notify_zhixing(notify_time);
	}

	public synchronized static void notify_zhixing(int time) {
		// Stored even when the overlay is already showing, so a call during the animation changes
		// the interval of the remaining frames. The first frame always waits 200 ms whatever time
		// is passed.
		notify_time=time;
		WindowManager.LayoutParams mWMParams=new WindowManager.LayoutParams();
		mWMParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 2002 表示系统级窗口（TYPE_PHONE）
		mWMParams.format = PixelFormat.RGBA_8888;   // 窗口像素格式 RGBA_8888
		mWMParams.flags = mWMParams.FLAG_NOT_FOCUSABLE//0x08:如果设置，系统将不会为窗口分配任何按键或手势事件。这窗口将不会被成为输入法的候选窗口。
					| mWMParams.FLAG_NOT_TOUCH_MODAL;//0x20:在窗口之外的任何事件将直接发送给后面的窗口。
		mWMParams.width= mWMParams.MATCH_PARENT;
		mWMParams.height= mWMParams.WRAP_CONTENT;
		// isZhixing stays true from addView until the callback removes the view, so repeat calls
		// while it shows skip adding the same inflated view a second time.
		if (!isZhixing) {
			mWM.addView(win, mWMParams);
			handler.postDelayed(callback, 200);
			isZhixing = true;
		}
	}

	private static WindowManager mWM;
	private static WindowManager.LayoutParams mWMParams;
	private static View win;
	private static Handler handler = new Handler();

	private static void quxiao(){
		mWM.removeView(SmartHomeApplication.win);
	}

	/**
	 * 初始化
	 */
	public static void init() {
		AsyncHttpHelper.initCookieStore(SmartHomeApplication.thisApp);
		Account.init(SmartHomeApplication.thisApp);
	}

}
