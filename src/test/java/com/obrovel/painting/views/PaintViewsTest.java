/*
 * Renders the animator and stroke canvas views into bitmaps with native graphics and counts
 * pixels. The animator's bitmap must leave no black once its run ends, and each stroke on an
 * SvgPaintView must turn more white pixels to ink.
 */
package com.obrovel.painting.views;

import static com.obrovel.painting.BoardTestSupport.count;
import static com.obrovel.painting.BoardTestSupport.render;
import static com.obrovel.painting.BoardTestSupport.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.ViewGroup;

import com.obrovel.painting.AnimatorActivity;
import com.obrovel.painting.CustomApplication;
import com.obrovel.painting.MainActivity;
import com.obrovel.painting.TuyabanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintViewsTest {

  @Test
  public void animatorTurnsTheBoardSizedBitmapWhileRunning() {
    Robolectric.buildActivity(TuyabanActivity.class).setup();
    // Caught in its first frame, before the 300 ms animator has run out.
    AnimatorActivity screen = Robolectric.buildActivity(AnimatorActivity.class).create().get();
    // The screen has only been created, not resumed, when its first frame is rendered below.
    ViewGroup content = screen.findViewById(android.R.id.content);
    AnimatorView view = (AnimatorView) content.getChildAt(0);
    // Renders at the application's screen size, which the test takes as the board size.
    Point size = ((CustomApplication) screen.getApplication()).getScreenSize();
    int w = size.x;
    int h = size.y;
    // The bitmap is blank (black); at the start it is turned a full circle, so it covers the top left.
    assertEquals(Color.BLACK, render(view, w, h).getPixel(10, 10));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // A second past the 300 ms run, no black pixel is left.
    assertEquals(0, count(render(view, w, h), Color.BLACK));
  }

  @Test
  public void svgPaintViewDrawsStrokesIntoItsBitmap() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    SvgPaintView view = new SvgPaintView(activity);
    activity.setContentView(view);
    // Idling runs layout, so the view has a width and height.
    shadowOf(Looper.getMainLooper()).idle();
    int w = view.getWidth();
    int h = view.getHeight();
    int blank = count(render(view, w, h), Color.WHITE);
    stroke(view, 40, 60, 120, 80, 200, 60, 280, 90);
    // Ink is counted as white pixels lost since the blank render.
    int inked = blank - count(render(view, w, h), Color.WHITE);
    assertTrue(inked > 0);
    stroke(view, 40, 200, 280, 220);
    // A second stroke must add ink beyond what the first added.
    assertTrue(blank - count(render(view, w, h), Color.WHITE) > inked);
  }
}
