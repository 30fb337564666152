/*
 * Helpers that let Robolectric tests act on views and activities. They send synthetic touches and
 * strokes to a view, render a view into a bitmap and count exact pixel colours, and pass
 * startActivityForResult requests and results between a caller and the screen it started. runUntil
 * lets real background threads post work to the main looper between polls.
 */
package com.obrovel.painting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Drives the screens the way a finger and Android's activity results do. */
public final class BoardTestSupport {
  private BoardTestSupport() {
  }

  public static void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    // Down time and event time are the same instant and meta state is 0; the event is recycled
    // after dispatch, so a view must not keep it.
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  /** A stroke from the first point to the last, through the others. */
  public static void stroke(View view, float... xy) {
    touch(view, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
    // xy holds x,y pairs and needs an even length of at least 2. For (40,60,200,60) this sends
    // DOWN at (40,60), MOVE at (200,60) and UP at (200,60), so the last point gets both a move and
    // the up.
    for (int i = 2; i < xy.length; i += 2) {
      touch(view, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
    }
    touch(view, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
  }

  public static Bitmap render(View view, int width, int height) {
    Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(out));
    return out;
  }

  /**
   * Counts pixels equal to color in all four ARGB channels, so an antialiased or partly
   * transparent pixel of a near colour is not counted.
   */
  public static int count(Bitmap bitmap, int color) {
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    int n = 0;
    for (int p : pixels) {
      if (p == color) {
        n++;
      }
    }
    return n;
  }

  /** Starts the screen that the caller asked for with startActivityForResult. */
  public static <T extends Activity> T open(Activity caller, Class<T> screen, int requestCode) {
    // Peeking leaves the request pending so returnTo can still consume it; the screen is built
    // from the very intent that was sent, so it keeps its extras.
    Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    assertEquals(requestCode, shadowOf(caller).peekNextStartedActivityForResult().requestCode);
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  /** Hands the finished screen's result back to its caller. */
  public static void returnTo(Activity caller, Activity screen) {
    Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
    shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(),
        shadowOf(screen).getResultIntent());
    // Idling runs whatever the caller posted while it handled the result.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The games' and loaders' threads run in real time and post to the main looper: this idles it
   * every 10 ms until the condition holds, for at most the given time.
   */
  public static boolean runUntil(long millis, BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    // The loop always polls at least once, even for a zero time, and it checks the condition only
    // after the looper has been drained.
    do {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return true;
      }
      Thread.sleep(10);
    } while (System.currentTimeMillis() < end);
    return false;
  }
}
