/*
 * Shows a moving, animated bubble image that fires a DaodanView when tapped and reacts to hits
 * from launches by other bubbles. Static state is shared by all instances: a pool of image types
 * that the constructor hands out and removed bubbles return, the positions map that moveTo writes
 * and that collision tests and aiming read, the list of live DaodanViews, and one RenderThread
 * that steps them. Callers drive each bubble through moveTo. After three hits, onHit switches it
 * to debris frames, which later animated moves play out before removing it. releaseAll tears the
 * shared state down.
 */
package com.obrovel.painting.paopao;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrovel.painting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class JiantingView extends ImageView implements View.OnTouchListener, View.OnClickListener {

    /**
     * Holds the live DaodanViews; the render thread snapshots this list under its lock and drops
     * entries whose update returns false.
     */
    private static List<DaodanView> missiles = new ArrayList<DaodanView>();
    /**
     * Type ids in the order initTypes adds them; its size is the level count that isLevelOver
     * checks.
     */
    private static List<Integer> typeList = new ArrayList<Integer>();
    /**
     * The constructor takes the first entry, and a removed bubble puts its type back unless it is
     * already there.
     */
    private static List<Integer> availableTypes = new ArrayList<Integer>();
    private static Map<Integer, List<Integer>> typeFrames = new HashMap<Integer, List<Integer>>();
    /**
     * Mirrored frames per type, built once and then shared by every bubble of that type.
     */
    private static Map<Integer, List<Drawable>> frameCache =
            new HashMap<Integer, List<Drawable>>();
    private static Map<Integer, Integer> typeSizes = new HashMap<Integer, Integer>();
    ViewGroup parent;
    /**
     * Last position given to moveTo for each live bubble. A bubble leaves this map when it goes
     * off-screen or starts its debris frames, and releaseAll clears it.
     */
    public static Map<JiantingView, PaopaoPoint> positions = new HashMap<JiantingView, PaopaoPoint>();

    float startX, currentX;
    float startY, currentY;
    float targetX, targetY;
    /**
     * quarterWidth is the side length given to launched DaodanViews.
     */
    float width, quarterWidth;
    private boolean popped;
    private int type;
    protected int frameIndex;
    private int frameStep;
    protected List<Integer> frameIds;
    protected List<Drawable> frames;
    // -1 is neither a frame index nor a resource id, so the first animated move always sets a frame.
    private int currentResId = -1;
    private static RenderThread renderThread;
    protected int size;
    private boolean dragging = false;
    private static MediaPlayer fireSound;
    private static MediaPlayer explosionSound;
    /**
     * Starts at 3 and drops on every hit, even after the debris frames have started.
     */
    private int hitsLeft;
    private int kind;
    /**
     * Set by releaseAll so that moveTo stops re-adding positions; each new bubble clears it.
     */
    public static boolean released;
    private static Random random = new Random();
    /**
     * Null while the bubble is intact; once set, moveTo uses up one id per animated call instead
     * of moving.
     */
    private List<Integer> debrisFrames;

    /**
     * kind = 0普通泡泡，kind=1闪电泡泡
     */
    public JiantingView(Context context, ViewGroup parent, float startX, float startY,
                        float targetX, float targetY, int width, int kind) {
        super(context);
        hitsLeft = 3;
        frameIndex = 0;
        frameStep = 1;
        frameIds = new ArrayList<Integer>();
        frames = new ArrayList<Drawable>();
        size = 5;
        debrisFrames = null;
        released = false;
        this.parent = parent;
        this.kind = kind;
        // initTypes fills the tables only when typeList is empty, so the first bubble's kind
        // decides the types until releaseAll. This bubble's own kind still picks its debris frames
        // and its sound.
        initTypes(kind);
        this.startX = startX;
        currentX = startX;
        this.startY = startY;
        currentY = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.width = width;
        this.quarterWidth = this.width / 4;
        synchronized (availableTypes) {
            // The pool must be non-empty here, since ArrayList.remove(0) throws on an empty list;
            // isLevelOver reports when the pool is empty.
            type = availableTypes.remove(0);
        }
        size = typeSizes.get(type);
        frameIds = typeFrames.get(type);
        setBackgroundResource(type);
        loadFrames();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
        params.leftMargin = (int) (this.startX - width / 2);
        params.topMargin = (int) (this.startY - width / 2);
        parent.addView(this, params);
        setOnClickListener(this);
        // A non-animated move records the start position and rotation without changing frames.
        moveTo(this.startX, this.startY, this.targetX, this.targetY, false);
    }

    public static synchronized float distance(float x1, float y1, float x2, float y2) {
        x1 = Math.abs(x2 - x1);
        y1 = Math.abs(y2 - y1);
        return (float) Math.sqrt(x1 * x1 + y1 * y1);
    }

    /**
     * Launches away from the heading: moving right from (100,100) toward (200,100) gives newX =
     * 100 - 100/100*10000 = -9900. The nearest bubble in that direction becomes the aim, which may
     * be null.
     */
    private void launchMissile() {
        float dist = distance(currentX, currentY, targetX, targetY);
        float newX = currentX + (currentX - targetX) / dist * 10000f;
        float newY = currentY + (currentY - targetY) / dist * 10000f;
        JiantingView aim = findNearest(newX, newY);
        DaodanView missile = new DaodanView(getContext(), parent, this, currentX, currentY, newX, newY, (int) quarterWidth,
                getFasheImage(), aim);
        synchronized (missiles) {
            missiles.add(missile);
        }
        // Created on the first launch and then reused; releaseAll clears it.
        if (renderThread == null) {
            renderThread = new RenderThread();
            renderThread.start();
        }
    }

    /**
     * Emptying typeList makes the next initTypes rebuild the tables; typeFrames, typeSizes and
     * frameCache keep their entries, which initTypes' puts overwrite for the same ids.
     */
    public static void releaseAll() {
        released = true;
        if (fireSound != null) {
            fireSound.stop();
            fireSound.release();
            fireSound = null;
        }
        if (explosionSound != null) {
            explosionSound.stop();
            explosionSound.release();
            explosionSound = null;
        }
        if (renderThread != null) {
            renderThread.shutdown();
            renderThread = null;
        }
        missiles.clear();
        positions.clear();
        typeList.clear();
        availableTypes.clear();
    }

    public static void requestStop() {
        if (renderThread != null) {
            // Sets the flag without notifying, so the loop ends only when its current wait
            // returns; while paused, that wait has no timeout. renderThread stays set, so
            // launchMissile starts no new thread.
            renderThread.stopped = true;
        }
    }

    /**
     * Picks the launch image by type; any type not listed here, such as lightning01 or
     * lightning02, gets gaoyongfashe.
     */
    private int getFasheImage() {
        if (this.type == R.drawable.jidan) {
            return R.drawable.jidanfashe;
        }
        if (this.type == R.drawable.riyue5) {
            return R.drawable.riyuefashe;
        }
        if (this.type == R.drawable.gaoyong5) {
            return R.drawable.xueqiufashe;
        }
        if (this.type == R.drawable.type691) {
            return R.drawable.gaoyongfashe;
        }
        if (this.type == R.drawable.xueqiu || this.type == R.drawable.wudiansan10) {
            return R.drawable.wudianfashe;
        }
        if (this.type == R.drawable.lightning03) {
            return R.drawable.jidanfashe;
        }
        if (this.type == R.drawable.lightning04) {
            return R.drawable.riyuefashe;
        }
        if (this.type == R.drawable.lightning06) {
            return R.drawable.xueqiufashe;
        }
        return R.drawable.gaoyongfashe;
    }

    /**
     * Releases the previous player first, so only one fire sound plays at a time; if the asset
     * fails to open or prepare, the error is ignored and the new player never starts.
     */
    private synchronized void playFireSound() {
        if (fireSound != null) {
            fireSound.stop();
            fireSound.release();
            fireSound = null;
        }
        fireSound = new MediaPlayer();
        try {
            AssetFileDescriptor file = getContext().getAssets().openFd(getFasheMp3());
            fireSound.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            file.close();
            fireSound.setLooping(false);
            fireSound.prepare();
            fireSound.start();
        } catch (Exception e) {
        }
    }

//-----------------------------------------------------------------------------
    private static class RenderThread extends Thread {
        private boolean stopped = false;
        private boolean paused = false;
        //对象锁
        private Object lock = new Object();

        @Override
        public void run() {
            // Each pass copies the list under its lock, posts one update per DaodanView to its UI
            // thread, and removes the view there when update returns false. A finished view that
            // is posted again simply returns false.
            while (!stopped) {
                try {
                    DaodanView[] snapshot;
                    synchronized (missiles) {
                        snapshot = missiles.toArray(new DaodanView[0]);
                    }
                    for (final DaodanView missile : snapshot) {
                        missile.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!missile.update()) {
                                    synchronized (missiles) {
                                        missiles.remove(missile);
                                    }
                                }
                            }
                        });
                    }
                    // Waits about 7 ms between passes, or without a timeout while paused; pause,
                    // resumeRendering and shutdown each notify, which ends a wait early.
                    synchronized (lock) {
                        if (paused) {
                            lock.wait(); //等待唤醒
                        } else {
                            lock.wait(7);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void pause() {
            paused = true;
            synchronized (lock) {
                lock.notifyAll(); //执行唤醒
            }
        }

        public void resumeRendering() {
            paused = false;
            synchronized (lock) {//执行唤醒
                lock.notifyAll();
            }
        }

        public void shutdown() {
            paused = false;
            // paused is cleared before notifying, so the woken loop sees stopped and exits instead
            // of waiting again.
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    public static void pauseAll() {
        if (renderThread != null) {
            renderThread.pause();
        }
    }

    public static void resumeAll() {
        if (renderThread != null) {
            renderThread.resumeRendering();
        }
    }

    private void loadFrames() {
        // Frames are built in frameIds order by a -1 x scale, so frames.get(i) mirrors
        // frameIds.get(i), and each type is built only once.
        frames = frameCache.get(this.type);
        if (frames == null) {
            frames = new ArrayList<Drawable>();
            // 生成水平翻转的帧，向左移动时使用
            for (int id : frameIds) {
                Resources res = getContext().getResources();
                Bitmap bmp = BitmapFactory.decodeResource(res, id);
                Matrix matrix = new Matrix();
                matrix.postScale(-1f, 1f);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                BitmapDrawable drawable = new BitmapDrawable(res, bmp);
                frames.add(drawable);
            }
            frameCache.put(this.type, frames);
        }
    }

    public int getSize() {
        return size;
    }

    /**
     * Called from DaodanView.hitsBubble. The first two hits play the short sound and show _3. The
     * third hit builds this kind's debris ids once and plays the final sound, and later hits only
     * lower hitsLeft. A kind other than 0 or 1 gets an empty list, so the next animated move
     * removes the bubble.
     */
    public synchronized void onHit() {
        popped = true;
        hitsLeft -= 1;
        int resId;
        if (hitsLeft <= 0) {
            if (debrisFrames == null) {
                playExplosion(true);
                debrisFrames = new ArrayList<Integer>();
                if (this.kind == 0) {
                    debrisFrames.add(R.drawable._1_small);
                    debrisFrames.add(R.drawable._2_small);
                    debrisFrames.add(R.drawable._3_small);
                    debrisFrames.add(R.drawable._4_small);
                    debrisFrames.add(R.drawable._5_small);
                    debrisFrames.add(R.drawable._6_small);
                }
                if (this.kind == 1) {
                    debrisFrames.add(R.drawable.lightning11);
                    debrisFrames.add(R.drawable.lightning12);
                    debrisFrames.add(R.drawable.lightning13);
                    debrisFrames.add(R.drawable.lightning14);
                    debrisFrames.add(R.drawable.lightning15);
                    debrisFrames.add(R.drawable.lightning16);
                }
            }
        } else {
            playExplosion(false);
            resId = R.drawable._3;
            // Recording the id lets moveTo compare its next frame against this image.
            currentResId = resId;
            setBackgroundResource(resId);
        }
    }

    public float getJWidth() {
        return width;
    }

    public float getCurrentX() {
        return currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    @Override
    public void onClick(View view) {
        launchMissile();
        playFireSound();

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Fires only when no MOVE came between DOWN and UP, so a drag does not launch; every event
        // is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            dragging = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!dragging) {
                launchMissile();
                playFireSound();
            }
        }
        return true;
    }

    /**
     * Also fills the tables on the first call. Kind 0 has six types, so level 6 or higher is over;
     * kind 1 has five.
     */
    public static boolean isLevelOver(int level, int kind) {
        initTypes(kind);
        return level >= typeList.size() || availableTypes.isEmpty();
    }

    /**
     * Does nothing while typeList is non-empty, even for another kind. Each type id is also its
     * first frame, and after filling the tables the whole typeList is copied into the pool.
     */
    private static void initTypes(int kind) {
        if (typeList.isEmpty()) {
            if (kind == 0) {
                typeList.add(R.drawable.jidan);
                List<Integer> jidan = new ArrayList<Integer>();
                jidan.add(R.drawable.jidan);
                jidan.add(R.drawable.jidan1);
                jidan.add(R.drawable.jidan2);
                jidan.add(R.drawable.jidan3);
                jidan.add(R.drawable.jidan4);
                //还要记录这些鸡蛋关联的图像的size
                typeSizes.put(R.drawable.jidan, 100);
                typeFrames.put(R.drawable.jidan, jidan);

                typeList.add(R.drawable.riyue5);
                List<Integer> riyue5 = new ArrayList<Integer>();
                riyue5.add(R.drawable.riyue5);
                riyue5.add(R.drawable.riyue6);
                riyue5.add(R.drawable.riyue8);
                riyue5.add(R.drawable.riyue6);
                typeSizes.put(R.drawable.riyue5, 60);
                typeFrames.put(R.drawable.riyue5, riyue5);

                typeList.add(R.drawable.xueqiu);
                List<Integer> xueqiu = new ArrayList<Integer>();
                xueqiu.add(R.drawable.xueqiu);
                xueqiu.add(R.drawable.xueqiu1);
                xueqiu.add(R.drawable.xueqiu2);
                xueqiu.add(R.drawable.xueqiu3);
                xueqiu.add(R.drawable.xueqiu4);
                xueqiu.add(R.drawable.xueqiu5);
                xueqiu.add(R.drawable.xueqiu6);
                typeSizes.put(R.drawable.xueqiu, 200);
                typeFrames.put(R.drawable.xueqiu, xueqiu);

                typeList.add(R.drawable.gaoyong5);
                List<Integer> gaoyong5 = new ArrayList<Integer>();
                gaoyong5.add(R.drawable.gaoyong5);
                gaoyong5.add(R.drawable.gaoyong6);
                gaoyong5.add(R.drawable.gaoyong7);
                gaoyong5.add(R.drawable.gaoyong6);
                typeSizes.put(R.drawable.gaoyong5, 60);
                typeFrames.put(R.drawable.gaoyong5, gaoyong5);

                typeList.add(R.drawable.type691);
                List<Integer> type691 = new ArrayList<Integer>();
                type691.add(R.drawable.type691);
                type691.add(R.drawable.type692);
                type691.add(R.drawable.type693);
                type691.add(R.drawable.type692);
                typeSizes.put(R.drawable.type691, 60);
                typeFrames.put(R.drawable.type691, type691);

                typeList.add(R.drawable.wudiansan10);
                List<Integer> wudiansan10 = new ArrayList<Integer>();
                wudiansan10.add(R.drawable.wudiansan10);
                wudiansan10.add(R.drawable.wudiansan11);
                wudiansan10.add(R.drawable.wudiansan12);
                wudiansan10.add(R.drawable.wudiansan13);
                wudiansan10.add(R.drawable.wudiansan14);
                wudiansan10.add(R.drawable.wudiansan15);
                wudiansan10.add(R.drawable.wudiansan16);
                wudiansan10.add(R.drawable.wudiansan17);
                typeSizes.put(R.drawable.wudiansan10, 100);
                typeFrames.put(R.drawable.wudiansan10, wudiansan10);
            } else if (kind == 1) {
                typeList.add(R.drawable.lightning01);
                List<Integer> lightning01 = new ArrayList<Integer>();
                lightning01.add(R.drawable.lightning01);
                typeSizes.put(R.drawable.lightning01, 100);
                typeFrames.put(R.drawable.lightning01, lightning01);

                typeList.add(R.drawable.lightning04);
                List<Integer> lightning04 = new ArrayList<Integer>();
                lightning04.add(R.drawable.lightning04);
                typeSizes.put(R.drawable.lightning04, 100);
                typeFrames.put(R.drawable.lightning04, lightning04);

                typeList.add(R.drawable.lightning03);
                List<Integer> lightning03 = new ArrayList<Integer>();
                lightning03.add(R.drawable.lightning03);
                typeSizes.put(R.drawable.lightning03, 100);
                typeFrames.put(R.drawable.lightning03, lightning03);

                typeList.add(R.drawable.lightning06);
                List<Integer> lightning06 = new ArrayList<Integer>();
                lightning06.add(R.drawable.lightning06);
                typeSizes.put(R.drawable.lightning06, 100);
                typeFrames.put(R.drawable.lightning06, lightning06);

                typeList.add(R.drawable.lightning02);
                List<Integer> lightning02 = new ArrayList<Integer>();
                lightning02.add(R.drawable.lightning02);
                typeSizes.put(R.drawable.lightning02, 100);
                typeFrames.put(R.drawable.lightning02, lightning02);
            }
            availableTypes.addAll(typeList);
        }
    }

    public boolean isPopped() {
        return popped;
    }

    /**
     * Returns null when no bubble qualifies.
     */
    private JiantingView findNearest(float newX, float newY) {
        JiantingView[] bubbles;
        synchronized (positions) {
            //positions放的是所有的泡泡的实例（JiantingView）
            bubbles = positions.keySet().toArray(new JiantingView[0]);
        }
        //byDistance记录的是泡泡的distance从小到大的排列
        Map<Float, JiantingView> byDistance = new TreeMap<Float, JiantingView>();
        for (int i = 0; i < bubbles.length; i++) {
            JiantingView bubble = bubbles[i];
            float degree = angleBetween(this.currentX, this.currentY,
                    bubble.getCurrentX(), bubble.getCurrentY(),
                    newX, newY);
            // acos gives 0 to 180 degrees, so this drops only bubbles exactly opposite the launch
            // direction and NaN results. This bubble, if listed, gives NaN because its offset
            // vector has zero length.
            if (degree < 180) {
                // The TreeMap keeps distances in ascending order, so the first value is the
                // nearest; two bubbles at equal distance share a key, and the later one replaces
                // the earlier.
                byDistance.put(distance(bubble.getCurrentX(), bubble.getCurrentY(), this.currentX, this.currentY),bubble);
            }
        }
        JiantingView[] nearest = byDistance.values().toArray(new JiantingView[0]);
        if (nearest.length != 0) {
            return nearest[0];
        }
        return null;
    }

    //通过余弦公式求夹角
    public static float angleBetween(float x, float y, float x1, float y1, float x2, float y2) {
        // Measures the angle at (x,y) between the directions to (x1,y1) and (x2,y2), from 0 to 180
        // degrees; a zero-length vector gives 0/0 and a NaN result.
        double vector1X = x1 - x;
        double vector1Y = y1 - y;
        double vector2X = x2 - x;
        double vector2Y = y2 - y;
        double vector1Length = Math.sqrt(vector1X * vector1X + vector1Y * vector1Y);
        double vector2Length = Math.sqrt(vector2X * vector2X + vector2Y * vector2Y);
        double innerProduct = vector1X * vector2X + vector1Y * vector2Y;
        double cos = innerProduct / (vector1Length * vector2Length);
        return (float) (Math.acos(cos) * 180 / Math.PI);
    }

    //返回从(x1,y1)指向(x2,y2)的方向角（度），0为向上，顺时针增加
    public static float bearingTo(float x1, float y1, float x2, float y2) {
        // asin of the vertical share of the distance gives the angle from the horizontal, and each
        // branch turns it into a bearing: (0,0) to (3,4) gives about 53.13, then 90 + 53.13 =
        // 143.13. Straight up returns 360, and equal points give NaN.
        float angle = (float) (Math.asin(Math.abs((y1 - y2) / distance(x1, y1, x2, y2))) * 180 / Math.PI);
        if (y2 < y1) { // y is decreasing
            if (x2 > x1) { // x is increasing (1st quadrant)
                return 90f - angle;
            } else { // 2nd quadrant
                return angle + 270f;
            }
        } else { // y is increasing
            if (x2 > x1) { // 4th quadrant
                return 90f + angle;
            } else { // 3rd quadrant
                return 270f - angle;
            }
        }
    }

    /**
     * Returns 0 when the bubble is removed, 1 after a normal move, and 2 in the debris state
     * whatever animate is; a non-animated call in the debris state does nothing.
     */
    public int moveTo(float oldX, float oldY, float newX, float newY, boolean animate) {
        int resId = 0;
        if (debrisFrames != null) {
            if (animate) {
                synchronized (positions) {
                    // Leaving positions ends collisions with this bubble and stops it being chosen
                    // as an aim.
                    positions.remove(this);
                }
                if (debrisFrames.isEmpty()) {
                    parent.removeView(this);
                    synchronized (availableTypes) {
                        if (!availableTypes.contains(this.type)) {
                            availableTypes.add(this.type);
                        }
                    }
                    return 0;
                }
                // Each animated call shows the next debris id with rotation reset, and the call
                // after the last one removes the view.
                resId = debrisFrames.remove(0);
                setRotation(0);
                setBackgroundResource(resId);
            }
        } else {
            setRotation(bearingTo(oldX, oldY, newX, newY));
            if (!released) {
                positions.put(this, new PaopaoPoint(oldX, oldY));
            }

            if (animate) {
                // frameIndex bounces between 0 and the last index: with four frames it runs 1, 2,
                // 3, 2, 1, 0, 1, and a single frame stays at 0.
                if (this.frameIds.size() != 1) {
                    if (this.frameIndex >= (this.frameIds.size() - 1)) {
                        this.frameStep = -1;
                    } else if (this.frameIndex <= 0) {
                        this.frameStep = 1;
                    }
                    frameIndex += frameStep;
                }
                if (newX > oldX) {
                    resId = frameIds.get(this.frameIndex);
                    if (resId != currentResId) {
                        currentResId = resId;
                        setBackgroundResource(resId);
                    }
                } else {
                    // Leftward moves store the frame index itself in currentResId, where rightward
                    // moves store resource ids, so a change of direction sets a new background.
                    resId = this.frameIndex;
                    if (resId != currentResId) {
                        currentResId = resId;
                        setBackground(frames.get(resId));
                    }
                }
            }
            //平移量相对于初始布局位置
            setTranslationX(oldX - startX);
            setTranslationY(oldY - startY);
            currentX = oldX;
            currentY = oldY;
            targetX = newX;
            targetY = newY;

            // Beyond the screen size, or more than one width past the top or left edge, the bubble
            // leaves positions and the view, counts as popped, and returns its type to the pool.
            if (oldX < -width || oldX > PaopaoActivity.screenSize.x || oldY < -width || oldY > PaopaoActivity.screenSize.y) {
                positions.remove(this);
                parent.removeView(this);
                popped = true;
                synchronized (availableTypes) {
                    if (!availableTypes.contains(this.type)) {
                        availableTypes.add(this.type);
                    }
                }
                return 0;
            }
            return 1;
        }
        return 2;
    }

    /**
     * A non-final hit plays baozha.mp3, and the final hit picks its file by kind; as in
     * playFireSound, the previous player is released first and failures are ignored.
     */
    private synchronized void playExplosion(boolean boom) {
        if (explosionSound != null) {
            explosionSound.stop();
            explosionSound.release();
            explosionSound = null;
        }
        explosionSound = new MediaPlayer();
        try {
            String file = "baozha.mp3";
            if (boom) {
                if (kind == 0) {
                    file = "baozha3.mp3";
                }
                if (kind == 1) {
                    file = "baozha4.mp3";
                }
            }
            AssetFileDescriptor afd = getContext().getAssets().openFd(file);
            explosionSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            explosionSound.setLooping(false);
            explosionSound.prepare();
            explosionSound.start();
        } catch (Exception e) {
        }
    }

    private String getFasheMp3() {
        return "zidan.mp3";
    }
}
