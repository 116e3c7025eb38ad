/*
 * Shows a dialog with no title bar that plays a five-frame image animation and then closes itself.
 * onCreate inflates the layout and posts the callback on a static Handler after 10 ms. Each run
 * shows the next image and reposts itself 300 ms later, until the run after the last frame
 * dismisses the dialog.
 */
package com.smarthome.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.altafen.smarthome.R;

public class MyDialog extends Dialog {
    public MyDialog(Context context) {
        super (context);
    }
    ImageView imageView;

    NofityCallback callback = new NofityCallback();

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    private static Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog);
        imageView = (ImageView) findViewById(R.id.dialog_image);
        handler.postDelayed(callback,10);
    }

    // Steps through frames n1..n5, then dismisses the dialog
    private class NofityCallback implements Runnable {
        int i=0;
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
                    i=0;
                    imageView.setImageResource(R.drawable.n1);
                    break;
            }

            // i returns to 0 only in the default case, which is the sixth run (10 + 5 × 300 =
            // about 1510 ms after onCreate); that run stops the loop and closes the dialog.
            if (i!=0) {
                handler.postDelayed(callback, 300);
            }else{
                handler.removeCallbacks(callback);
                MyDialog.this.dismiss();
            }

        }
    }
}
