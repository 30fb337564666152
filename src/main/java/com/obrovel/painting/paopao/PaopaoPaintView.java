/*
 * Turns finger strokes into bubble emitters. A touch down begins a Path, each move extends it by a
 * quadratic segment once the finger has travelled at least minMove, and the lift hands the sampled
 * points and path to a new BubbleEmitter; the first emitter also starts the sound.
 * JiantingView.isLevelOver decides at touch down whether the stroke is accepted. Strokes are
 * painted in onDraw, and removeStroke releases the sound once no emitters remain. setup must run
 * before the first stroke, since emitters and sound use the activity it stores.
 */
package com.obrovel.painting.paopao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrovel.painting.views.PaintView;
import com.obrovel.painting.views.PencilStyle;

import java.util.ArrayList;
import java.util.List;

public class PaopaoPaintView extends ImageView {
	private Activity activity;
	private ViewGroup container;

	/**
	 * Total distance of the current stroke; a stroke shorter than 10 px is discarded on lift.
	 */
	private float strokeLength = 0;

	/**
	 * Live emitters, shared with the demo thread, so most accesses lock the list.
	 */
	List<BubbleEmitter> strokes = new ArrayList<>();

	private Path currentPath;
	private List<PaopaoPoint> points = new ArrayList<>();
	/**
	 * The paths onDraw paints. In drawMode 1 a path is dropped once its emitter starts, and
	 * beginStroke clears them all.
	 */
	private List<Path> paths = new ArrayList<>();

	private boolean moved = false;
	private float lastX, lastY;

	public int color = Color.RED;
	public PencilStyle style = PencilStyle.Blur_OUTER;
	public int strokeWidth = 10;
	public int blurRadius = 20;
	public int drawMode = 0;

	private float minMove = 4;

	private Paint paint;

	public int soundIndex = 0;

	private SoundPlayer soundPlayer;

	public PaopaoPaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	private void releaseSound() {

		if (soundPlayer != null) {
			soundPlayer.release();
			soundPlayer = null;
		}
	}

	/**
	 * Starts true so a move or lift with no accepted touch down is ignored; beginStroke sets it
	 * from JiantingView.isLevelOver.
	 */
	private boolean rejected = true;

	private void finishStroke() {
		if (rejected) {
			return;
		}
		// For example, a 6 px drag clears moved, so the else branch drops the path and no emitter
		// is made.
		if (strokeLength < 10) {
			moved = false;
			currentPath.reset();
			points.clear();

			paths.remove(currentPath);
		}
		if (moved) {
			// Each quadTo only reaches the midpoint toward the latest sample, so this closes the
			// path at the last point.
			currentPath.lineTo(lastX, lastY);
			BubbleEmitter stroke = new BubbleEmitter(activity, container, this,
					points, currentPath);
			strokes.add(stroke);
			startSound();
			stroke.start();
			// In drawMode 1, the mode PaopaoActivity passes, the drawn line disappears once
			// bubbles start.
			if (drawMode == 1) {
				paths.remove(currentPath);
			}
		} else {
			paths.remove(currentPath);
		}
	}

	private String getBeijingFile() {
		// Index 1 selects the second track; any other value falls back to the default.
		if (soundIndex == 0) {
			return "paopao.mp3";
		} else if (soundIndex == 1) {
			return "zhanji.mp3";
		}
		return "paopao.mp3";

	}

	private void startSound() {
		// Only one player exists at a time; later strokes share it until removeStroke releases it.
		if (soundPlayer == null) {

			soundPlayer = new SoundPlayer(activity, getBeijingFile());
			soundPlayer.play();
		}
	}

	public void setup(Activity activity, ViewGroup container, int drawMode,
			int soundIndex) {
		this.activity = activity;
		this.container = container;
		this.drawMode = drawMode;
		this.soundIndex = soundIndex;
	}

	public PaopaoPaintView(Context context) {
		super(context);

		init(context);
	}

	public void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

		PaintView.applyStrokeSize(paint, blurRadius);
		PaintView.applyStyle(paint, style);
		paint.setColor(color);
	}

	public void pause() {
		if (soundPlayer != null) {
			soundPlayer.pause();
		}
		synchronized (strokes) {
			for (BubbleEmitter stroke : strokes) {
				stroke.pause();
			}
		}
		JiantingView.pauseAll();

	}

	public void resume() {

		if (soundPlayer != null) {
			soundPlayer.play();
		}

		synchronized (strokes) {
			for (BubbleEmitter stroke : strokes) {
				stroke.resume();
			}
		}
		JiantingView.resumeAll();
	}

	/**
	 * Plays a scripted start: two diagonal strokes, then a thread that three times, 400 ms apart,
	 * clicks the oldest emitter on the UI thread. On a 1080x1920 screen the first stroke runs from
	 * (270, 1440) to (1080, 0) and the second from (810, 1440) to (0, 0). Both pass through
	 * beginStroke and so can be rejected.
	 */
	public void animateDemo() {

		beginStroke(PaopaoActivity.screenSize.x / 4,
				PaopaoActivity.screenSize.y / 4 * 3);

		addPoint(PaopaoActivity.screenSize.x, 0);

		finishStroke();

		beginStroke(PaopaoActivity.screenSize.x / 4 * 3,
				PaopaoActivity.screenSize.y / 4 * 3);

		addPoint(0, 0);
		finishStroke();

		new Thread() {
			@Override
			public void run() {
				int count = 0;
				while (count < 3) {
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (strokes) {

						if (strokes.isEmpty()) {
							return;
						}
						// The click is posted to the UI thread, where the strokes may be gone by the
						// time it runs. The loop stops early once no strokes remain.
						post(new Runnable() {
							
							@Override
							public void run() {
								if (!strokes.isEmpty()) {
									strokes.get(0).click();
								}
								
							}
						});

					}
					count++;

				}
			};
		}.start();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!paths.isEmpty()) {
			for (Path p : paths) {
				canvas.drawPath(p, paint);
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();
		// Returning true for every event keeps the move and up events of the gesture coming to
		// this view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			beginStroke(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			addPoint(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			finishStroke();
			invalidate();
			break;
		}

		return true;
	}

	public void setStyle(PencilStyle style) {
		PaintView.applyStyle(paint, style);
	}

	/**
	 * The context must be an Activity, or the cast throws.
	 */
	private void init(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		initPaint();
	}

	private void addPoint(float x, float y) {
		if (rejected) {
			return;
		}
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// A move must reach minMove (4 px) on at least one axis; a 3 px jitter in both directions
		// adds no point and no length.
		if (dx >= minMove || dy >= minMove) {
			float dis = JiantingView.distance(lastX, lastY, x, y);
			strokeLength += dis;
			moved = true;
			// The previous sample becomes the control point and the midpoint to the new sample the
			// end point, which smooths the curve.
			currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);

			lastX = x;
			lastY = y;

			points.add(new PaopaoPoint(x, y));
		}

	}

	private void beginStroke(float x, float y) {
		if (drawMode == 1) {
			paths.clear();
		}
		strokeLength = 0;

		// The check comes before any path state changes, so a rejected touch makes addPoint and
		// finishStroke do nothing until the next touch down.
		rejected = JiantingView.isLevelOver(strokes.size(), soundIndex);
		if (rejected) {
			return;
		}

		points.clear();
		moved = false;
		currentPath = new Path();
		paths.add(currentPath);

		currentPath.moveTo(x, y);

		lastX = x;
		lastY = y;

		points.add(new PaopaoPoint(x, y));
	}

	/**
	 * Drops an emitter and its path. The last removal also releases the sound, so the next stroke
	 * starts a new player.
	 */
	public void removeStroke(BubbleEmitter stroke, Path path) {
		synchronized (paths) {
			paths.remove(path);
		}
		synchronized (strokes) {
			strokes.remove(stroke);

			if (strokes.isEmpty()) {

				releaseSound();
			}
		}

	}

	/**
	 * Stops and forgets every emitter, then releases JiantingView state; PaopaoActivity.finish
	 * calls it.
	 */
	public void release() {

		if (soundPlayer != null) {
			soundPlayer.release();
			soundPlayer = null;
		}
		synchronized (strokes) {

			for (BubbleEmitter stroke : strokes) {
				stroke.stop();
			}
			strokes.clear();
		}
		JiantingView.releaseAll();
		JiantingView.requestStop();
	}

}
