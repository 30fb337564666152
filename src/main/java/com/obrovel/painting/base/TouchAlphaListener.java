/*
 * Dims a view while it is pressed. On ACTION_DOWN it saves the constructor's view's current alpha
 * and applies pressedAlpha; on UP or CANCEL it restores the saved value. The view passed to
 * onTouch is ignored.
 */
package com.obrovel.painting.base;

import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时修改可视控件的透明度
 */
public class TouchAlphaListener implements View.OnTouchListener
{
    //按下时的透明度
    private float pressedAlpha = 1;
    //原透明度
    private float normalAlpha = 1;
    //触发监听器的对象
    private View view;
    public TouchAlphaListener(View view, float pressedAlpha)
    {
        this.view = view;
        this.pressedAlpha = pressedAlpha;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                normalAlpha = view.getAlpha();
                view.setAlpha(pressedAlpha);
                break;
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(normalAlpha);
                break;
            case MotionEvent.ACTION_UP:
                view.setAlpha(normalAlpha);
                break;
        }
        // Returning false leaves the event unconsumed, so click listeners on the same view still
        // fire.
        return false;
    }
}
