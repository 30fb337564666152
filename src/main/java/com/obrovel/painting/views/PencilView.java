/*
 * Fixed-height preview strip that draws one sample curve with the shared PaintView helpers, so a
 * chosen line size and style can be seen before painting. init sets up the paint, applies the
 * style and size, then builds the curve from the screen width. setLineSize and setStyle change
 * only the paint and redraw.
 */
package com.obrovel.painting.views;

import android.app.Activity;
import android.content.Context;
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
import android.view.View;

public class PencilView extends View {

	private Paint paint;

	private Path path;

	private float lastX;

	private float lastY;

	private PencilStyle style = PencilStyle.Blur_SOLID;

	private int width;

	private int lineSize = 5;

	public int getLineSize() {
		return lineSize;
	}

	public PencilStyle getStyle() {
		return style;
	}

	public PencilView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PencilView(final Context context) {
		super(context);
		init(context);
	}

	/**
	 * The curve runs through four points spaced by multiples of w and uses the same midpoint
	 * smoothing as PaintView. On a 1080 px screen w = 220, giving points (50,60), (270,30),
	 * (710,120) and (930,60). The curves end at (160,45), (490,75) and (820,90), and a final line
	 * runs to (930,60).
	 */
	private void buildPath() {
		path = new Path();
		final int w = (width - 200) / 4;
		final Point pt1 = new Point(50, 60);
		final Point pt2 = new Point(50 + w * 1, 30);
		final Point pt3 = new Point(50 + w * 3, 120);
		final Point pt4 = new Point(50 + w * 4, 60);

		startPath(pt1.x, pt1.y);
		extendPath(pt2.x, pt2.y);
		extendPath(pt3.x, pt3.y);
		extendPath(pt4.x, pt4.y);
		finishPath();
	}

	private void extendPath(final float x, final float y) {
		final float dx = Math.abs(x - lastX);
		final float dy = Math.abs(y - lastY);
		if (dx >= 4 || dy >= 4) {
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}
	}

	private void finishPath() {
		path.lineTo(lastX, lastY);
	}

	public void init(final Context context) {
		final DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		paint = new Paint();

		setupPaint(paint);
		setStyle(style);
		// setLineSize calls setStyle again, so the effects are resized for the new width.
		setLineSize(5);
		buildPath();
		setLayerType(LAYER_TYPE_SOFTWARE, paint);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Height is forced to exactly 120 px whatever the layout asks; width follows the parent's
		// spec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY));
	}

	/**
	 * Style effects are sized from the stroke width, so the style is reapplied after every size
	 * change.
	 */
	public void setLineSize(final int size) {
		lineSize = size;
		PaintView.applyStrokeSize(paint, lineSize);
		setStyle(style);
	}

	public void setStyle(final PencilStyle style) {
		this.style = style;
		PaintView.applyStyle(paint, style);
		invalidate();
	}

	private static void setupPaint(final Paint mPaint) {
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeJoin(Join.ROUND);
		mPaint.setStrokeCap(Cap.ROUND);
		mPaint.setPathEffect(new CornerPathEffect(50));
		mPaint.setAlpha(255);
		mPaint.setStrokeWidth(5);
	}

	private void startPath(final float x, final float y) {
		path.reset();
		path.moveTo(x, y);
		lastX = x;
		lastY = y;
	}
}
