/*
 * Freehand painting view that keeps each finished stroke both as pixels in a screen-sized bitmap
 * and as a Stroke record. onTouchEvent calls startStroke, extendStroke and endStroke in turn, and
 * onDraw shows the live path over the bitmap until release draws it into bitmapCanvas. undo
 * rebuilds the bitmap and replays the remaining records, redo draws back the last undone one, and
 * both then restore the current brush onto the shared paint. The static applyStrokeSize and
 * applyStyle turn a slider size and a PencilStyle into Paint settings, and the other views reuse
 * them.
 */
package com.obrovel.painting.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Point;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obrovel.painting.CustomApplication;
import com.obrovel.painting.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//通过Paint自带的方法来绘制图形
public class PaintView extends View {
	private Bitmap bitmap;
	private Canvas bitmapCanvas;
	public boolean saved = true;

	/**
	 * A finished stroke as undo and redo replay it. width holds the slider size recovered in
	 * endStroke, not pixels, so it can go straight back into applyStrokeSize.
	 */
	class Stroke {
		Path path;
		PencilStyle style;
		float width;
		int color;

		public Stroke() {
		}

		/**
		 * Shallow copy: the stored stroke shares the Path object that was drawn.
		 */
		public Stroke(final Stroke stroke) {
			path = stroke.path;
			style = stroke.style;
			width = stroke.width;
			color = stroke.color;
		}
	}

	/**
	 * Builds the closed ten-vertex star stamped by the Star style. Five outer points lie on a
	 * circle of radius r around (r·cos18°, r), starting at the top, and alternate with five inner
	 * points at distance y = r·sin18°/cos36° from that centre. A width of 20 gives r = 14, with
	 * the inner points about 5.3 px out.
	 */
	private static Path createStarPath(final float width) {
		final double r = width / 2f + 4;
		final Path star = new Path();
		final float toRadians = toRadians(36);
		final float y = (float) (r * Math.sin(toRadians / 2) / Math.cos(toRadians));
		star.moveTo((float) (r * Math.cos(toRadians / 2)), 0);
		star.lineTo((float) (r * Math.cos(toRadians / 2) + y * Math.sin(toRadians)), (float) (r - r * Math.sin(toRadians / 2)));
		star.lineTo((float) (r * Math.cos(toRadians / 2) * 2), (float) (r - r * Math.sin(toRadians / 2)));
		star.lineTo((float) (r * Math.cos(toRadians / 2) + y * Math.cos(toRadians / 2)), (float) (r + y * Math.sin(toRadians / 2)));
		star.lineTo((float) (r * Math.cos(toRadians / 2) + r * Math.sin(toRadians)), (float) (r + r * Math.cos(toRadians)));
		star.lineTo((float) (r * Math.cos(toRadians / 2)), (float) (r + y));
		star.lineTo((float) (r * Math.cos(toRadians / 2) - r * Math.sin(toRadians)), (float) (r + r * Math.cos(toRadians)));
		star.lineTo((float) (r * Math.cos(toRadians / 2) - y * Math.cos(toRadians / 2)), (float) (r + y * Math.sin(toRadians / 2)));
		star.lineTo(0, (float) (r - r * Math.sin(toRadians / 2)));
		star.lineTo((float) (r * Math.cos(toRadians / 2) - y * Math.sin(toRadians)), (float) (r - r * Math.sin(toRadians / 2)));
		star.close();
		return star;
	}

	/**
	 * Integer division makes the pixel width coarse: size 20 gives 20/4 + 5 = 10 px, sizes 20 to
	 * 23 all give 10 px, and size 0 gives 5 px. endStroke inverts it with (width - 5) * 4, a
	 * multiple of four that maps back to the same width.
	 */
	public static void applyStrokeSize(final Paint paint, final int strokeSize) {
		paint.setStrokeWidth((strokeSize / 4) + 5);
	}

	/**
	 * Every effect is scaled from twice the paint's current stroke width, so the width from
	 * applyStrokeSize must already be set; size 20 gives a 20 px blur radius. Filter, shader and
	 * path effect are cleared first, so nothing carries over from the previous style, and NORMAL
	 * also drops the corner rounding set in initBitmap.
	 */
	public static void applyStyle(final Paint paint, final PencilStyle style) {
		float strokeWidth = paint.getStrokeWidth() * 2;
		paint.setMaskFilter(null);
		paint.setShader(null);
		paint.setPathEffect(null);
		switch (style) {
			case Blur_INNER:
				paint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.INNER));
				break;
			case Blur_NORMAL:
				paint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.NORMAL));
				break;
			case Blur_OUTER:
				paint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.OUTER));
				break;
			case Blur_SOLID:
				paint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.SOLID));
				break;
			case PathDash:
				Path circle = new Path();
				circle.addCircle(0, 0, strokeWidth / 2, Path.Direction.CCW);
				CornerPathEffect corner = new CornerPathEffect(50);
				// The corner effect rounds the path first. Then a circle of diameter strokeWidth
				// is stamped every strokeWidth + 15 px (35 px at size 20), turned to follow the
				// path.
				PathDashPathEffect ppe = new PathDashPathEffect(circle, strokeWidth + 15, 0, PathDashPathEffect.Style.ROTATE);
				paint.setPathEffect(new ComposePathEffect(ppe, corner));
				paint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.SOLID));
				break;
			case Star:
				final Path star = createStarPath(strokeWidth);
				corner = new CornerPathEffect(50);
				ppe = new PathDashPathEffect(star, strokeWidth + 15, 1, PathDashPathEffect.Style.ROTATE);
				paint.setPathEffect(new ComposePathEffect(ppe, corner));
				paint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.SOLID));
				break;
			case Shader:
				int colors[] = {0xFFFF0000, 0xFF00FF00, 0XFF0000FF, 0XFFFFFF00, 0xFFCCCCCC};//指定其颜色值
				// With null positions the five colours are spaced evenly along the diagonal to
				// (100,100) and repeat beyond it. The shader overrides the paint colour.
				LinearGradient shader = new LinearGradient(0, 0, 100, 100, colors, null, Shader.TileMode.REPEAT);
				paint.setShader(shader);
				break;
			case Shader_OUTER:
				paint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.SOLID));
				int colors_outer[] = {0xFFFF0000, 0xFF00FF00, 0XFF0000FF, 0XFFFFFF00, 0xFFCCCCCC};//指定其颜色值
				LinearGradient shader_outer = new LinearGradient(0, 0, 100, 100, colors_outer, null, Shader.TileMode.REPEAT);
				paint.setShader(shader_outer);
				break;
			case NORMAL:
				break;
			default:
				break;
		}
	}

	private static float toRadians(final int i) {
		return (float) (i * Math.PI / 180);
	}

	/**
	 * strokes is in drawing order. redoStrokes is a stack whose last element is what redo restores
	 * next; undo fills it, and a new stroke or clear empties it.
	 */
	private ArrayList<Stroke> strokes;
	private ArrayList<Stroke> redoStrokes;
	private Stroke currentStroke;

	private Paint paint;
	private Paint bitmapPaint;

	private int width, height;

	private float lastX;
	private float lastY;
	private Path path;

	private int strokeSize = 20;

	private PencilStyle style = PencilStyle.Star;

	public PaintView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PaintView(final Context context) {
		super(context);
		init(context);
	}

	/**
	 * The casts need an Activity context whose application is a CustomApplication. The canvas is
	 * the screen width by the screen height minus 90 px, not the view's measured size.
	 */
	private void init(final Context context) {
		final DisplayMetrics dm = new DisplayMetrics();
		final Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels - 90;

		final CustomApplication app = (CustomApplication) activity.getApplication();
		app.setScreenSize(new Point(width, height));

		strokes = new ArrayList<>();
		redoStrokes = new ArrayList<>();
		initBitmap();
	}

	/**
	 * Creates a new paint from strokeSize, style and paintColor and a new bitmap filled with
	 * bgColor, discarding all drawn pixels. undo and clear use this as their blank starting point.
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
		applyStrokeSize(paint, strokeSize);
		applyStyle(paint, style);
		paint.setColor(paintColor);

		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		bitmapCanvas = new Canvas(bitmap);
		bitmapCanvas.drawColor(bgColor);
		path = new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);
	}

	/**
	 * path here is the Path just stored in currentStroke, so building it also builds the recorded
	 * stroke.
	 */
	private void startStroke(final float x, final float y) {
		saved = false;
		this.path.reset();
		this.path.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	/**
	 * A point is skipped when it is within 4 px on both axes. Otherwise a quadratic segment runs
	 * to the midpoint, with the previous point as control. From (0,0), a move to (10,2) ends a
	 * curve at (5,1); a next move to (12,3) is skipped, and lastX/lastY stay at (10,2).
	 */
	private void extendStroke(final float x, final float y) {
		final float dx = Math.abs(x - lastX);
		final float dy = Math.abs(y - lastY);
		if (dx >= 4 || dy >= 4) {
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}
	}

	private void endStroke() {
		path.lineTo(lastX, lastY);
		bitmapCanvas.drawPath(path, paint);
		// Converts back to slider size: 10 px gives (10 - 5) * 4 = 20, which replays as 10 px.
		currentStroke.width = (paint.getStrokeWidth() - 5) * 4;
		currentStroke.color = paintColor;
		currentStroke.style = style;
		strokes.add(new Stroke(currentStroke));
		// A new stroke ends the redo history.
		redoStrokes.clear();
		path = null;
	}

	/**
	 * Unlike undo, it draws only the restored stroke, on top of the current bitmap and with that
	 * stroke's own settings. The brush is restored even when there was nothing to redo.
	 */
	public void redo() {
		if (redoStrokes.size() > 0) {
			saved = false;
			final Stroke stroke = redoStrokes.get(redoStrokes.size() - 1);
			strokes.add(stroke);
			applyStrokeSize(paint, (int) stroke.width);
			applyStyle(paint, stroke.style);
			paint.setColor(stroke.color);

			bitmapCanvas.drawPath(stroke.path, paint);
			redoStrokes.remove(redoStrokes.size() - 1);
			invalidate();
		}
		applyStrokeSize(paint, strokeSize);
		applyStyle(paint, style);
		paint.setColor(paintColor);
	}

	private int bgColor = Color.WHITE;
	private int paintColor = Color.RED;

	public int getBgColor() {
		return bgColor;
	}

	public int getPaintColor() {
		return paint.getColor();
	}

	public int getStrokeSize() {
		return strokeSize;
	}

	public PencilStyle getStyle() {
		return style;
	}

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

		// getAction is not masked, so secondary-pointer and cancel events match no case. ACTION_UP
		// needs the path and currentStroke made by an earlier ACTION_DOWN.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				path = new Path();
				currentStroke = new Stroke();
				currentStroke.path = path;
				startStroke(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				extendStroke(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				endStroke();
				invalidate();
				break;
		}
		return true;
	}

	/**
	 * The fill wipes the strokes. undo then rebuilds with the new colour and replays all but the
	 * last stroke, and redo draws that one back, so the history ends up unchanged. With no strokes
	 * there is nothing to replay, and a pending redo stays pending.
	 */
	public void setBg(final int backgroundColor) {
		saved = false;
		bgColor = backgroundColor;
		bitmapCanvas.drawColor(bgColor);
		invalidate();
		if (strokes.size() > 0) {
			undo();
			redo();
		}
	}

	/**
	 * A gradient shader hides the paint colour, so choosing a colour under a Shader style switches
	 * to Blur_SOLID.
	 */
	public void setPaintColor(final int paintColor) {
		this.paintColor = paintColor;
		paint.setColor(paintColor);
		if (PencilStyle.Shader == style || PencilStyle.Shader_OUTER == style) {
			style = PencilStyle.Blur_SOLID;
		}
		applyStyle(paint, style);
		invalidate();
	}

	public void setStrokeSize(final int size) {
		strokeSize = size;
		applyStrokeSize(paint, size);
		// The style's effects are sized from the stroke width, so they are rebuilt for it.
		applyStyle(paint, style);
	}

	public void setStyle(final PencilStyle style) {
		this.style = style;
		applyStyle(paint, style);
		invalidate();
	}

	public void startNew() {
		clear();
		saved = true;
	}

	/**
	 * Moves the last stroke to the redo stack, then rebuilds a blank bitmap and replays the rest
	 * in order, each with its own size, style and colour, before restoring the current brush. With
	 * strokes A, B and C, undo leaves A and B drawn and C on top of redoStrokes.
	 */
	public void undo() {
		if (strokes != null && strokes.size() > 0) {
			saved = false;
			initBitmap();
			final Stroke stroke = strokes.get(strokes.size() - 1);
			redoStrokes.add(stroke);
			strokes.remove(strokes.size() - 1);
			for (final Stroke s : strokes) {
				applyStrokeSize(paint, (int) s.width);
				applyStyle(paint, s.style);
				paint.setColor(s.color);
				bitmapCanvas.drawPath(s.path, paint);
			}
			invalidate();
			applyStrokeSize(paint, strokeSize);
			applyStyle(paint, style);
			paint.setColor(paintColor);
		}
	}

	public void clear() {
		bgColor = Color.WHITE;
		initBitmap();
		invalidate();
		strokes.clear();
		redoStrokes.clear();
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG to a simplenotes folder on external storage, named
	 * by a year-to-second timestamp plus paint.jpeg, so a second save within the same second
	 * replaces the first. A media-scan broadcast then exposes the file. On an I/O error only the
	 * stack trace is printed, and saved keeps its value.
	 */
	@SuppressLint("SimpleDateFormat")
	public void saveImage() {
		final String path = Environment.getExternalStorageDirectory().toString();
		OutputStream fOut = null;
		final File dir = new File(path + "/simplenotes/");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		final String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis()));
		final String suffix = "paint.jpeg";
		final File imageFile = new File(dir.getAbsolutePath(), timestamp + suffix);
		if (imageFile.exists()) {
			imageFile.delete();
		}
		try {
			fOut = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();

			final Uri uri = Uri.fromFile(imageFile);
			final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			getContext().sendBroadcast(intent);

			Toast.makeText(getContext(), getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
			saved = true;
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
