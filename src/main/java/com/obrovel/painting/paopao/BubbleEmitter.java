/*
 * Drives one painted stroke: a background thread steps a head point along the stroke's points
 * about every 30 ms, and each step posts a UI refresh that moves a JiantingView to the head and,
 * every 13th step, launches a short-lived bubble view. The head, its trailing target and the
 * bubble emission point are fields written by the thread in updatePosition and read by runnables
 * on the UI thread. The trail Path is rebuilt under its own monitor for the paint view to draw.
 * start() must run before pause, resume or stop, and refresh results from the JiantingView can
 * stop new bubbles or end the thread.
 */
package com.obrovel.painting.paopao;

import android.content.Context;
import android.graphics.Path;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.obrovel.painting.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class BubbleEmitter {

    PaopaoPaintView paintView = null;

    private Context context;

    private ViewGroup container;

    /**
     * Bubbles currently animating, guarded by the set's own monitor; each is added when launched
     * and removed when its animation ends.
     */
    private Set<PaopaoView> bubbles = new HashSet<PaopaoView>();

    private int styleId;

    /**
     * Shared by all emitters and filled on first construction; it only ever receives one drawable,
     * so every emitter picks that style.
     */
    private static List<Integer> styleIds = new ArrayList<Integer>();

    private JiantingView jiantingView;

    private EmitterThread thread;

    /**
     * Point 120 units from the head toward the target, where new bubbles appear.
     */
    float posX, posY;
    /**
     * head is the moving point on the stroke; target sits 400 units away from it on the side
     * opposite to toPoint and shifts by the same amount as the head on each step.
     */
    float headX, headY;
    float targetX, targetY;
    PaopaoPoint fromPoint, toPoint;
    /**
     * 还剩下的距离
     */
    float remaining;

    /**
     * Length of the current segment from the head to toPoint, used to turn remaining into a
     * position.
     */
    float segmentLength;

    Path trailPath;

    private List<PaopaoPoint> pendingPoints = new ArrayList<PaopaoPoint>();

    /**
     * pendingPoints is copied, so the caller's list is not consumed. It must hold at least two
     * points before start(), as every stroke of PaopaoPaintView does.
     */
    public BubbleEmitter(Context context, ViewGroup container, PaopaoPaintView paintView, List<PaopaoPoint> pendingPoints, Path trailPath) {
        this.context = context;
        this.container = container;
        this.pendingPoints.addAll(pendingPoints);
        this.trailPath = trailPath;
        this.paintView = paintView;
        if (styleIds.isEmpty()) { // init bubble style ids
            styleIds.add(R.drawable.paopao_style1);

        }
        this.styleId = styleIds.get(new Random().nextInt(styleIds.size()));
    }

    private void updatePosition() {
        // 如果“还剩下的距离”足够则直接在这条线段上向终点移动
        boolean allPointPassed = false;
        // Once every point is consumed and the last segment is used up the stroke is finished: in
        // draw mode 0 the trail is cleared and a redraw posted, while the head keeps moving below.
        if (pendingPoints.isEmpty() && remaining <= 0) {
            allPointPassed = true;
            if (paintView.drawMode == 0) {
                if (null != trailPath) {
                    trailPath.reset();
                    paintView.post(new Runnable() {

                        @Override
                        public void run() {
                            paintView.invalidate();
                        }
                    });
                }
            }
        }
        boolean fullMove = true;
        // 线段的终点为空说明，移动刚开始
        if (toPoint != null) {
            // Each call advances the head 5 units. newX interpolates from toPoint back toward
            // fromPoint by remaining; once all points are passed remaining goes negative and the
            // head carries on past the last point along the same line. Example: segment (0,0) to
            // (100,0), remaining 100 becomes 95, newX = (0-100)/100*95+100 = 5.
            remaining -= 5;
            if (remaining > 0 || allPointPassed) {
                float newX = (fromPoint.x - toPoint.x) / segmentLength * remaining + toPoint.x;
                float newY = (fromPoint.y - toPoint.y) / segmentLength * remaining + toPoint.y;
                targetX -= headX - newX;
                targetY -= headY - newY;
                headX = newX;
                headY = newY;
                fullMove = false;
            }
        }
        // Reached on the very first call or when the segment is used up; the head snaps to the
        // segment start and the next pending point becomes toPoint.
        if (fullMove) { // 还剩下的距离不够，移动到线段的终点
            if (toPoint == null) {
                // 如果还没有移动的话，起点为第一个点
                fromPoint = pendingPoints.remove(0);
                headX = fromPoint.x;
                headY = fromPoint.y;
            } else {
                // 已经移动了话，起点为线段的终点
                if (!pendingPoints.isEmpty()) {
                    // Only move on when another point exists; otherwise the head stays put for
                    // this step and the next call takes the all-passed branch above.
                    fromPoint = toPoint;
                    headX = fromPoint.x;
                    headY = fromPoint.y;
                }
            }
            if (pendingPoints.size() > 0) {
                // 保存终点
                toPoint = pendingPoints.remove(0);
                segmentLength = JiantingView.distance(headX, headY, toPoint.x, toPoint.y);
                remaining = segmentLength;
                // For a head at (0,0) and toPoint (100,0) this puts the target at (-400,0).
                targetX = (headX - toPoint.x) / segmentLength * 400 + headX;
                targetY = (headY - toPoint.y) / segmentLength * 400 + headY;
            }
        }
        float headLength = JiantingView.distance(headX, headY, targetX, targetY);
        // In that example posX/posY become (-120,0), behind the head on the way to the target.
        posX = (targetX - headX) / headLength * 120 + headX;
        posY = (targetY - headY) / headLength * 120 + headY;
        if (!allPointPassed && paintView.drawMode == 0) {
            if (null != trailPath) {
                // The Path is rebuilt while holding its monitor, so other code that locks it sees
                // either the old or the new trail, never a partial one.
                synchronized (trailPath) {
                    trailPath.reset();
                    trailPath.moveTo(headX, headY);
                    List<PaopaoPoint> pathPoints = new ArrayList<PaopaoPoint>();
                    pathPoints.addAll(pendingPoints);
                    // When no points remain pathPoints holds only toPoint, so the loop draws
                    // nothing and the trail is a straight line from the head to toPoint.
                    pathPoints.add(0, toPoint);
                    // 最后一点直接连线，其余各点作为曲线的控制点
                    PaopaoPoint finalPoint = pathPoints.remove(pathPoints.size() - 1);
                    // 曲线的“控制点”
                    float preX = headX;
                    float preY = headY;
                    for (PaopaoPoint pathPoint : pathPoints) {
                        // Each curve uses the previous point as control and ends halfway to the
                        // next point, e.g. control (0,0) and next (10,20) end at (5,10).
                        trailPath.quadTo(preX, preY, (pathPoint.x + preX) / 2, (pathPoint.y + preY) / 2);
                        preX = pathPoint.x;
                        preY = pathPoint.y;
                    }
                    trailPath.lineTo(finalPoint.x, finalPoint.y);
                    paintView.post(new Runnable() {

                        @Override
                        public void run() {
                            paintView.invalidate();
                        }
                    });
                }
            }
        }
    }

    /**
     * Forwards a tap to the JiantingView; does nothing before start() creates it.
     */
    public void click() {
        if (this.jiantingView != null) {
            this.jiantingView.onClick(null);
        }
    }

    /**
     * Only valid after start(), since thread is null until then.
     */
    public void pause() {
        thread.pause();
    }

    public void resume() {
        thread.wake();
    }

    public void start() {
        if (thread == null) {
            // Runs once on the calling thread so head and target are set before the JiantingView
            // of size 240 is created at the head; later calls to start() do nothing.
            updatePosition();
            jiantingView = new JiantingView(context, container, headX, headY, targetX,
                    targetY, 240, paintView.soundIndex);
            thread = new EmitterThread();
            thread.start();
        }
    }

    public void stop() {
        // Like pause(), valid only after start(); it ends the thread loop.
        thread.halt(false);
    }

    private class EmitterThread extends Thread {

        /**
         * Monitor the loop waits on between frames; pause, wake and halt notify it so a wait ends
         * at once.
         */
        private Object lock = new Object();

        /**
         * Frames since the last bubble; a bubble is launched when it reaches 13.
         */
        private int frameCount = 0;

        private int refreshCounter = 0;

        private boolean halted = false;

        private boolean paused = false;

        /**
         * Set by halt(true): the loop keeps moving and refreshing but launches no new bubbles.
         */
        private boolean draining = false;

        /**
         * 停止生成气泡或结束线程
         *
         * @param draining 为true时只停止生成气泡，否则结束线程
         */
        public void halt(boolean draining) {
            if (draining) {
                this.draining = draining;
            } else {
                this.paused = false;
                this.halted = true;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }

        public void wake() {
            this.paused = false;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        public void pause() {
            // Takes effect after the current frame: the notify ends the 30 ms wait, and the next
            // wait has no timeout until wake or halt.
            this.paused = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (!halted) {
                updatePosition();
                frameCount++;
                refreshCounter++;
                // With getSize() 240, every 16th frame refreshes with animate set. A size
                // under 15 gives 0, which the counter never equals.
                int refreshInterval = (jiantingView.getSize() / 15);
                if (refreshCounter == refreshInterval) {
                    refreshCounter = 0;
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            refresh(true);
                        }
                    });
                } else {
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            refresh(false);
                        }
                    });
                }
                if (!draining) {
                    if (frameCount == 13) {
                        frameCount = 0;
                        // Bubbles appear only when soundIndex is 0; otherwise the counter still
                        // resets every 13 frames but nothing is launched.
                        if (paintView.soundIndex == 0) {
                            container.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Built on the UI thread from posX/posY and the target as they
                                    // are when the runnable runs, with size 60 and a 1200 ms
                                    // animation.
                                    final PaopaoView bubble = new PaopaoView(context, container, posX,
                                            posY, targetX, targetY, 60, styleId);
                                    bubble.animate(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            // The end listener drops the bubble from the set and
                                            // the container, so each bubble view is released when
                                            // its animation finishes.
                                            synchronized (bubbles) {
                                                bubbles.remove(bubble);
                                            }
                                            container.removeView(bubble);
                                        }
                                    }, 1200);
                                    synchronized (bubbles) {
                                        bubbles.add(bubble);
                                    }
                                }
                            });
                        }
                    }
                }
                // About 30 ms per frame while running; an interrupt only prints its trace and the
                // loop goes on.
                try {
                    synchronized (lock) {
                        if (this.paused) {
                            lock.wait();
                        } else {
                            lock.wait(30);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the UI thread. A result of 2 stops new bubbles but keeps moving, and 0 ends the
     * thread. Both cases pass the stroke to removeStroke.
     */
    private void refresh(boolean animate) {
        if (jiantingView != null) {
            int result = jiantingView.moveTo(headX, headY, targetX, targetY, animate);
            if (result == 2) {
                thread.halt(true);
                paintView.removeStroke(BubbleEmitter.this, trailPath);
            } else if (result == 0) {
                thread.halt(false);
                paintView.removeStroke(BubbleEmitter.this, trailPath);
            }
        }
    }
}
