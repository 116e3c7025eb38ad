/*
 * Draws progress as a grey ring segment that starts at the top and runs clockwise. onMeasure
 * stores the view size in width and height, and onDraw paints a pie slice into an off-screen
 * bitmap of that size, clears the inner disc to leave a band width/20 thick, then copies the
 * bitmap onto the canvas.
 */
package com.smarthome.app.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ProgressView extends View{
    int progress = 35;
    //View 真实宽度
    int width;
    int height;
    
    public ProgressView(Context context, AttributeSet attrs) {
        super(context);    
    }
    
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps to 0..100, so 150 becomes 100 and -5 becomes 0; invalidate then schedules a
        // redraw.
        if(progress>100) 
            progress = 100;
        this.progress = progress<0 ? 0 : progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        
        Canvas cvs = new Canvas(bitmap);
        Paint p = new Paint();
        p.setColor(Color.parseColor("#99999999"));
        int strokeWidth = width /20;
        
        RectF oval = new RectF(0,0,width,height); //绘制外圆
        RectF ovalInner = new RectF(strokeWidth, strokeWidth, width-strokeWidth, height-strokeWidth); //绘制内圆
        // Sweep uses integer math: progress 35 gives 35*360/100 = 126 degrees, starting from -90,
        // the top.
        cvs.drawArc(oval, -90, progress*360/100, true, p);              
        // SRC_OUT with a transparent source turns every pixel under the inner oval fully
        // transparent in the bitmap.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));  
        p.setColor(Color.TRANSPARENT);  
        cvs.drawArc(ovalInner, 0, 360, true, p);
        canvas.drawBitmap(bitmap, 0,0, new Paint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With 0 as the wanted size, only an exact spec, such as a fixed size or match_parent,
        // gives a size above 0.
        width  = resolveSize(0, widthMeasureSpec);
        height  = resolveSize(0, heightMeasureSpec);
        this.setMeasuredDimension(width, height);
        Log.d("TAG", width + ", " + height);
        
    }
}
