/*
 * Animates one bubble in two phases: over the first fifth of the run it grows from nothing to full
 * scale about (size/2, size/2), then it slides toward an end point that the constructor pushes by
 * a random offset, fading out after the halfway mark.
 */
package com.obrovel.painting.paopao;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.Random;

public class BubbleAnimation extends Animation {

    float startX, startY;

    float endX, endY;

    float size;

    /**
     * @param startXIn  开始的X
     * @param startYIn  开始的Y
     * @param endXIn    结束的X
     * @param endYIn    结束的Y
     * @param sizeIn    气泡大小
     */
    public BubbleAnimation(float startXIn, float startYIn, float endXIn, float endYIn,
                           float sizeIn) {
        float distance = JiantingView.distance(startXIn, startYIn, endXIn, endYIn);
        startX = startXIn;
        startY = startYIn;
        size = sizeIn;
        Random r = new Random();
        // The random push is up to 40% of the start-to-end distance on each axis, so a distance of
        // 100 gives offsets in 0..39; nextInt needs a positive bound, so the distance must be at
        // least 2.5.
        int scatter = (int) (distance * 0.4);
        int offsetX = r.nextInt(scatter);
        int offsetY = r.nextInt(scatter);
        endX = endXIn + offsetX;
        endY = endYIn + offsetY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime <= 0.2f) {
            // 0-0.2 放大
            interpolatedTime *= 5;
            t.getMatrix().setScale(interpolatedTime, interpolatedTime, size / 2f, size / 2f);
        } else {
            // 0.2-1 向终点移动，后半段逐渐透明
            float alpha = 1.0f;
            if (interpolatedTime > 0.5f) {
                alpha = 1.0f - interpolatedTime;
            }
            t.setAlpha(alpha);
            float xOffset = endX - startX;
            float yOffset = endY - startY;
            // Shift time back so movement starts at zero: at 0.6 the bubble has covered 0.4 of the
            // offset with alpha 0.4, and at 1.0 it has covered 0.8 with alpha 0.
            interpolatedTime -= 0.2f;
            t.getMatrix()
                    .setTranslate(xOffset * interpolatedTime, yOffset * interpolatedTime);
        }
    }
}
