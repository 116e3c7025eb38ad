/*
 * Draws a gauge: a panel bitmap scaled to the measured width, plus a needle bitmap rotated about a
 * pivot at the panel's bottom centre. Dragging above the pivot sets the needle angle from the
 * touch direction, maps that angle linearly into the value range, and reports the value to the
 * listener 600 ms after the last move. setValue runs the same mapping in reverse, clamped to the
 * range, and redraws without notifying. Bitmap scaling and the pivot position are computed in the
 * first measure pass only.
 */
package com.smarthome.app.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.altafen.smarthome.R;

public class Dashboard extends View{
    /**
     * Called with the mapped value after a drag settles; setValue never calls it.
     */
    public static interface OnValueChangeListener{
        void onValueChange(float value);
    }
    
    /**
     * These are static, so every Dashboard shares them. They are degrees handed to
     * Matrix.postRotate, where positive turns clockwise on screen, and both mappings between value
     * and angle use them.
     */
    public static int angleStart = -90;
    public static int angleEnd = 90;
    /**
     * These are added to the needle origin only when the bitmaps are first built.
     */
    public static int arrowOriginOffsetX = 0;
    public static int arrowOriginOffsetY = 0;

    private OnValueChangeListener listener = null;
    Handler handler = null;
    float lastX, lastY;

    float value = 0;
    float valueStart = 0;
    float valueEnd = 0;
    int pannelHeight = 0;
    int pannelWidth = 0;
    int arrowWidth = 0;
    int arrowHeight = 0;
    /**
     * Current needle rotation in degrees, read by onDraw.
     */
    float angel = 0;
    /**
     * arrowOriginX is the needle bitmap's left edge and arrowOriginY is the panel's bottom edge;
     * both are fixed after the first initParam.
     */
    int arrowOriginX = 0;
    int arrowOriginY = 0;
   
    Drawable pannelDrawable = null;
    Drawable arrowDrawable = null;
    Bitmap pannelBitmap = null;
    Bitmap arrowBitmap = null;

    /**
     * Attribute 0 is the panel and attribute 1 is the needle. initParam casts both to
     * BitmapDrawable.
     */
    public Dashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray tArr = context.obtainStyledAttributes(attrs, R.styleable.Dashboard);
        pannelDrawable = tArr.getDrawable(0);
        arrowDrawable = tArr.getDrawable(1);
        tArr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width is the parent's size for EXACTLY or AT_MOST specs and the panel image's own
        // width when the spec is UNSPECIFIED. initParam replaces the height.
        int w = getDefaultSize(pannelDrawable.getIntrinsicWidth(), widthMeasureSpec);
        int h = resolveSize(0, heightMeasureSpec);
        int[] ret = initParam(w,h);
        setMeasuredDimension(ret[0], ret[1]);
        Log.d("TAG", ret[0]+", "+ret[1]);
    }
 
    /**
     * 初始化一个仪表盘对象
     * 
     * @param w 仪表盘控件的可用(available)宽度
     * @param h 仪表盘控件的可用(available)高度
     * @return 仪表盘实际应展示的宽度和高度
     */
    private int[] initParam(int w, int h) {
        pannelWidth = w;
        pannelHeight = h;
        Bitmap pannelBitmapRaw = ((BitmapDrawable) pannelDrawable).getBitmap();
        int pannelBitmapRawWidth = pannelBitmapRaw.getWidth();
        int pannelBitmapRawHeight = pannelBitmapRaw.getHeight();
        // Height follows the panel image's aspect ratio. For example, a 400x200 image at w=600
        // gives ratio 2 and pannelHeight 300.
        float ratio = (float) pannelBitmapRawWidth / pannelBitmapRawHeight;
        pannelHeight = (int)(pannelWidth / ratio);
        int[] ret = new int[2];
        ret[0] = pannelWidth;
        ret[1] = pannelHeight;
       
        // Later measure passes with another width change the size this method returns, but the
        // bitmaps and the origin keep the first pass's scale.
        if (pannelBitmap == null) { // 第一次初始化才需要Bitmap对象，其他都只是对尺寸的修改
            Matrix matrix1 = new Matrix();
            matrix1.postScale((float)pannelWidth / pannelBitmapRawWidth, (float) pannelHeight / pannelBitmapRawHeight);
            pannelBitmap = Bitmap.createBitmap(pannelBitmapRaw, 0, 0, pannelBitmapRawWidth, pannelBitmapRawHeight, matrix1, true);
           
            Bitmap arrowBitmapRaw = ((BitmapDrawable) arrowDrawable).getBitmap();
            int arrowBitmapRawWidth = arrowBitmapRaw.getWidth();
            int arrowBitmapRawHeight = arrowBitmapRaw.getHeight();
            // For example, pannelHeight 300 gives a needle 240 high, and a 20x200 raw needle is
            // then 24 wide.
            arrowHeight = (int)(pannelHeight * 0.8);        
            arrowWidth = (int) (arrowBitmapRawWidth * (float)arrowHeight / arrowBitmapRawHeight);
            Matrix matrix2 = new Matrix();
            matrix2.postScale((float) arrowWidth / arrowBitmapRawWidth, (float) arrowHeight / arrowBitmapRawHeight);
            arrowBitmap = Bitmap.createBitmap(arrowBitmapRaw, 0, 0, arrowBitmapRawWidth, arrowBitmapRawHeight, matrix2, true);

            // arrowOriginX is the needle's left edge, so its pivot (arrowWidth / 2 further right)
            // is centred horizontally on the panel's bottom edge.
            arrowOriginX = pannelWidth / 2 - arrowWidth / 2 + arrowOriginOffsetX;
            arrowOriginY  = pannelHeight + arrowOriginOffsetY;
        }
       
        if (handler == null) {
            handler = new Handler(); // 只初始化一次
        }

        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Returning true for ACTION_DOWN as well is what makes the view receive the rest of the
    	// gesture's MOVE events.
    	switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // dx and dy are measured from the pivot at the panel's horizontal centre and bottom
            // edge, so dy > 0 means a touch below the pivot.
            float dx = event.getX() - (arrowOriginX + arrowWidth / 2);
            float dy = event.getY() - arrowOriginY;
            if (dy > 0) {
                return true; // 限制指针旋转范围
            }

            // atan gives -90..90 whatever the sign of dx, so the sign of r picks the side. For a
            // touch up and right (dx=100, dy=-100), r=-45 and angel=45. For a touch up and left
            // (dx=-100, dy=-100), r=45 and angel=-45. Straight up makes dy/dx infinite, so r=-90
            // and angel=0.
            float r = (float)(Math.atan(dy / dx) * 180 / Math.PI);    
            angel = r > 0 ? (r - 90) : (90 + r);  

            lastX = event.getX();
            lastY = event.getY();          
            invalidate();
                       
            // With the default angles and a range of 16..30, angel 45 gives 135*14/180+16 = 26.5.
            value = (angel - angleStart) * (valueEnd - valueStart) / (angleEnd - angleStart) + valueStart;
            // Removing the pending runnable first means a burst of moves reports only once.
            handler.removeCallbacks(notifyValueChange);
            handler.postDelayed(notifyValueChange, 600); // 停止移动0.6秒后，通知value的值
            break;
        }

        return true; // 只处理MOVE事件
    }
    
    /**
     * value is read when the runnable runs, so it reports the latest drag position, not the one
     * when it was posted.
     */
    Runnable notifyValueChange = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onValueChange(value);
            }
        }
    };
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint picPaint = new Paint();
        Matrix matrix1 = new Matrix();
    
        canvas.drawBitmap(pannelBitmap, 0, 0, picPaint);
       
        Matrix matrix2 = new Matrix();
        // The rotation pivot is the centre of the round end, arrowWidth/2 above the needle's
        // bottom.
        matrix2.postRotate(angel, arrowWidth / 2, arrowHeight - arrowWidth / 2);
        
        float[] vec = new float[2];
        vec[0] = 0;
        vec[1] = arrowHeight;
        matrix2.mapPoints(vec);
        
        int centerXInArrow = arrowWidth / 2;
        int centerYInArrow = arrowHeight - arrowWidth / 2; // 以左上为原点(0,0)，指针圆心位于框高度减去半径处
        // Rotating about that pivot keeps it fixed. Translating by (arrowOriginX, arrowOriginY -
        // centerYInArrow) then moves it to (panel centre x, panel bottom).
        matrix1.postRotate(angel, centerXInArrow, centerYInArrow);
        matrix1.postTranslate(arrowOriginX, arrowOriginY - centerYInArrow);
        
        canvas.drawBitmap(arrowBitmap, matrix1, picPaint);
    }

    /**
     * Neither the needle nor the value changes here; call setValue afterwards to place the needle
     * within the new range.
     */
    public void setValueRange(float start, float end) {
        valueStart = start;
        valueEnd = end;
    }
    
    public void setOnValueChangeListener(OnValueChangeListener l) {
        listener = l;
    }

    public float getValue() {
        return value;
    }
    
    /**
     * Out-of-range input is clamped first. With a range of 16..30, setValue(35) stores 30 and sets
     * angel to 90.
     */
    public void setValue(float v) {
        if (v < valueStart)
            value = valueStart;
        else if (v > valueEnd)
            value = valueEnd;
        else
            value = v;
        angel = (value - valueStart) * (angleEnd - angleStart) / (valueEnd - valueStart) + angleStart;
        invalidate();
    }
}
