/*
 * Lets the user draw freehand red strokes on a SurfaceView. Touches extend one shared Path: a
 * press starts a new subpath and a move adds a line. Each touch, and the creation of the surface,
 * repaints the whole surface white and redraws the full accumulated path.
 */
package com.obrovel.painting.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class MyView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener{
    private Paint paint;
    private Path path;//画笔路径
    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        path = new Path();

        this.getHolder().addCallback(this);
        paint.setColor(Color.RED);//画笔颜色
        paint.setTextSize(10); //字体大小
        paint.setAntiAlias(true); //抗锯齿功能
        paint.setStyle(Paint.Style.STROKE);//空心效果
        MyView.this.setOnTouchListener(this);//监听触摸
    }

    /**
     * Every call clears to white and replays every stroke since creation, because the Path is
     * never reset.
     */
    public void redraw() {
        Canvas canvas = getHolder().lockCanvas();//画布锁定
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        MyView.this.getHolder().unlockCanvasAndPost(canvas);//画布解锁
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下状态
                // Starts a new subpath, so separate strokes are not joined by a line.
                path.moveTo(event.getX(), event.getY());

                redraw();
                break;
            case MotionEvent.ACTION_MOVE://移动状态
                path.lineTo(event.getX(), event.getY());

                redraw();
                break;
        }
        return true;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Paints the initial white background once the surface exists.
        redraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
