/*
 * Rotates a screen-sized RGB_565 bitmap about the view's top-left corner while a float animator
 * runs from 1 down to 0. The constructor builds the bitmap and starts the animator, and each
 * onDraw reads the animator's current value and asks for another frame until it stops.
 */
package com.obrovel.painting.views;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.obrovel.painting.CustomApplication;

public class AnimatorView extends View {
    private Bitmap bitmap;
    private ValueAnimator animator;

    public AnimatorView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.setUpAnimation();
    }


    private void setUpAnimation() {
        // Assumes the context is an Activity whose Application is CustomApplication; any other
        // context makes these casts throw.
        CustomApplication application = (CustomApplication) ((Activity)getContext()).getApplication();
        bitmap = Bitmap.createBitmap(application.getScreenSize().x, application.getScreenSize().y, Bitmap.Config.RGB_565);
        animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.start();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator.isRunning()) {
            float progress = (float) animator.getAnimatedValue();
            // At progress 0.5 the canvas turns 180 degrees; once the animator ends, nothing
            // further is drawn.
            canvas.rotate(360 * progress);
            canvas.drawBitmap(bitmap, 0, 0, null);
            invalidate();
        }
    }
}
