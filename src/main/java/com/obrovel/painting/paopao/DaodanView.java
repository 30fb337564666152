/*
 * Moves a small image in 7-pixel steps from a start point. It goes along a straight line and, when
 * given an aim, then bends toward that JiantingView. It removes itself when it enters another
 * bubble's square or leaves the screen. The constructor places it and takes the first step, update
 * picks each later heading, advance moves and checks, and hitsBubble reads JiantingView.positions
 * under its lock.
 */
package com.obrovel.painting.paopao;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Map;

public class DaodanView extends ImageView {
    private float startX;
    private float startY;
    private float currentX;
    private float currentY;
    private float targetX;
    private float targetY;
    private JiantingView aim;
    private JiantingView owner;
    private float size;
    /**
     * Once set, this is a point 10000 pixels ahead that every later step heads for, so the image
     * keeps flying straight.
     */
    private PaopaoPoint hitPoint;
    private int stepCount = 0;
    private float travelled = 0;
    private ViewGroup parent;
    private boolean finished = false;
    /**
     * Added to both aim coordinates in update's last phase; a size of 20 gives 60 - 10 = 50.
     */
    private float offset = 0;

    public DaodanView(Context context, ViewGroup parent, JiantingView owner, float startX, float startY,
                      float targetX, float targetY, int size, int imageId, JiantingView aim) {
        super(context);
        this.parent = parent;
        this.owner = owner;
        this.startX = startX;
        this.startY = startY;
        this.currentX = startX;
        this.currentY = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.size = size;
        this.aim = aim;
        setBackgroundResource(imageId);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) this.size, (int) this.size);
        params.leftMargin = (int) (this.startX - (int)this.size/2);
        params.topMargin = (int) (this.startY - (int)this.size/2);
        parent.addView(this, params);
        offset = 60f - this.size / 2;
        advance(targetX, targetY);
    }

    /**
     * Returns false once the image has been removed, so the caller can drop it; after that,
     * finished makes every later call return false at once.
     */
    private boolean advance(float newX, float newY) {
        if (finished) {
            return false;
        }
        if (hitPoint != null) {
            newX = hitPoint.x;
            newY = hitPoint.y;
        } else {
            float dis = JiantingView.distance(currentX, currentY, newX, newY);
            // Near a popped aim, the direction so far is extended 10000 pixels and kept; heading
            // right at dis 10 saves a point 10000 pixels to the right.
            if (dis < 20 && aim != null && aim.isPopped()) {
                if (hitPoint == null) {
                    newX = currentX + (newX - currentX) / dis * 10000f;
                    newY = currentY + (newY - currentY) / dis * 10000f;
                    hitPoint = new PaopaoPoint(newX, newY);
                }
                newX = hitPoint.x;
                newY = hitPoint.y;
            }
        }
        // The arguments run from the destination back to the current point.
        float rotation = JiantingView.bearingTo(newX, newY, currentX, currentY);
        setRotation(rotation);
        travelled += 7;
        float distance = JiantingView.distance(currentX, currentY, newX, newY);
        float currentXN = currentX + (newX - currentX) / distance * 7;
        float currentYN = currentY + (newY - currentY) / distance * 7;
        setTranslationX(currentXN - startX);
        setTranslationY(currentYN - startY);
        currentX = currentXN;
        currentY = currentYN;
        if (hitsBubble(currentXN, currentYN)) {
            parent.removeView(this);
            finished = true;
            return false;
        }
        if (currentX < -size || currentX > PaopaoActivity.screenSize.x ||
                currentY < -size || currentY > PaopaoActivity.screenSize.y) {
            parent.removeView(this);
            finished = true;
            return false;
        }
        return true;
    }

    /**
     * Works in three phases: it heads for the original target until travelled reaches 180 (26
     * steps of 7), then takes blended headings, then chases the aim plus offset. Without an aim it
     * stays on the straight line.
     */
    public synchronized boolean update() {
        if (this.aim == null) {
            return advance(targetX, targetY);
        }
        if (travelled < 180.0) {
            return advance(targetX, targetY);
        }
        if (travelled < 6000.0f) {
            stepCount += 1;
            float aimX = aim.getCurrentX();
            float aimY = aim.getCurrentY();
            // The aim's direction is projected out to the original target's range, and the heading
            // slides from the original target toward that point by a twentieth of the gap per
            // step; with a gap of 200, step 5 heads 50 along it.
            float totalRange = JiantingView.distance(targetX, targetY, currentX, currentY);
            float currentRange = JiantingView.distance(aim.getCurrentX(), aim.getCurrentY(), currentX, currentY);
            float targetX = this.currentX + (aim.getCurrentX() - this.currentX) / currentRange * totalRange;
            float targetY = this.currentY + (aim.getCurrentY() - this.currentY) / currentRange * totalRange;
            float targetRange = JiantingView.distance(this.targetX, this.targetY, targetX, targetY);
            float relaxedRange = targetRange / 20 * stepCount;
            // At step 20 the gap is covered, so travelled jumps past 6000 and this call heads
            // straight for the aim's position; a zero gap switches at once.
            if (relaxedRange >= targetRange) {
                travelled = 100000000f;
            } else {
                aimX = this.targetX + (targetX - this.targetX) / targetRange * relaxedRange;
                aimY = this.targetY + (targetY - this.targetY) / targetRange * relaxedRange;
            }
            return advance(aimX, aimY);
        }
        return advance(aim.getCurrentX() + offset, aim.getCurrentY() + offset);
    }

    protected boolean hitsBubble(float newX, float newY) {
        // Each other bubble is a square of side getJWidth centred on its stored position, and the
        // first square containing the point gets onHit. The owner is skipped because the launch
        // starts inside it.
        synchronized (JiantingView.positions) {
            for (Map.Entry<JiantingView, PaopaoPoint> entry : JiantingView.positions.entrySet()) {
                if (entry.getKey() != owner) {
                    float startX = entry.getValue().x - entry.getKey().getJWidth() / 2;
                    float startY = entry.getValue().y - entry.getKey().getJWidth() / 2;
                    float endX = entry.getValue().x + entry.getKey().getJWidth() / 2;
                    float endY = entry.getValue().y + entry.getKey().getJWidth() / 2;
                    if (newX > startX && newX < endX && newY > startY && newY < endY) {
                        entry.getKey().onHit();
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
