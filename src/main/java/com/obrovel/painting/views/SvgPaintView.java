/*
 * Freehand drawing view. Touches build a smoothed path that onDraw shows over a screen-sized
 * bitmap and that endStroke then draws into it, using the PaintView styling helpers. Alongside the
 * path, each accepted touch position is added to points, which startPath empties at the start of
 * every stroke. Finished strokes are kept only as bitmap pixels.
 */
package com.obrovel.painting.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.obrovel.painting.CustomApplication;

import java.util.ArrayList;
import java.util.List;

public class SvgPaintView extends View {

	private StrokeSettings currentStroke;

	private Bitmap bitmap;

	private Canvas canvas;

	private Paint paint;
	private Paint bitmapPaint;

	private int width, height;

	private float lastX;
	private float lastY;
	private Path path;

	private int strokeSize = 20;

	private PencilStyle style = PencilStyle.Star;

	public SvgPaintView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SvgPaintView(final Context context) {
		super(context);
		init(context);
	}

	private class PathPoint {

		PathPoint(final float x1, final float y1) {
		}

	}

	class StrokeSettings {
		PencilStyle style;
		float width;
		int color;

		public StrokeSettings() {

		}


	}

	/**
	 * A move within 4 px on both axes is ignored, for the path and points alike. Otherwise a curve
	 * is added to the midpoint with the previous point as control, and the new point is recorded.
	 */
	private void extendPath(final float x, final float y) {
		final float dx = Math.abs(x - lastX);
		final float dy = Math.abs(y - lastY);
		if (dx >= 4 || dy >= 4) {
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
			points.add(new PathPoint(x, y));
		}
	}

	/**
	 * points is emptied first, so it only ever holds the current stroke's accepted positions,
	 * starting with the touch-down point.
	 */
	private void startPath(final float x, final float y) {
		points.clear();
		path.reset();
		path.moveTo(x, y);
		lastX = x;
		lastY = y;
		points.add(new PathPoint(x, y));
	}

	/**
	 * Needs an Activity context whose application is a CustomApplication. The canvas is the screen
	 * width by the screen height minus 90 px.
	 */
	private void init(final Context context) {
		final DisplayMetrics dm = new DisplayMetrics();
		final Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels - 90;

		final CustomApplication app = (CustomApplication) activity.getApplication();
		app.setScreenSize(new Point(width, height));

		initBitmap();
	}

	/**
	 * Makes a fresh paint from strokeSize, style and paintColor and a fresh bitmap filled with
	 * bgColor, dropping anything drawn before.
	 */
	public void initBitmap() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);
		paint.setStrokeWidth(5);
		paint.setPathEffect(new CornerPathEffect(50));
		setLayerType(LAYER_TYPE_SOFTWARE, paint);
		PaintView.applyStrokeSize(paint, strokeSize);
		PaintView.applyStyle(paint, style);
		paint.setColor(paintColor);

		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		canvas = new Canvas(bitmap);
		canvas.drawColor(bgColor);
		path = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	private List<PathPoint> points = new ArrayList<>();

	private int bgColor = Color.WHITE;
	private int paintColor = 0xFFFF0000;

	@Override
	protected void onDraw(final Canvas canvas) {
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
		if (path != null) {
			canvas.drawPath(path, paint);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new Path per stroke; the previous one has already been drawn into the bitmap.
				path = new Path();
				currentStroke = new StrokeSettings();
				startPath(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				extendPath(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				endStroke();
				invalidate();
				break;
		}
		return true;
	}

	private void endStroke() {
		// Ends the curve at the last accepted point, then draws it into the bitmap for good.
		path.lineTo(lastX, lastY);
		canvas.drawPath(path, paint);
		// Recovers the slider size from the pixel width, inverting applyStrokeSize: 10 px gives
		// 20.
		currentStroke.width = (paint.getStrokeWidth() - 5) * 4;
		currentStroke.color = paintColor;
		currentStroke.style = style;
		// From here onDraw shows only the bitmap until the next touch-down.
		path = null;
		final List<PathPoint> pp = new ArrayList<>();
		pp.addAll(points);
		while (!pp.isEmpty()) {

			final PathPoint pt = pp.remove(0);
		}
	}

}
