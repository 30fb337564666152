/*
 * Tests ImageSelectActivity, which lists MediaStore images newest first and returns a chosen path
 * in the file extra. It also tests ImageLoader, which decodes thumbnails on its own thread and
 * delivers them through a Handler. Images are added through the content resolver, and taps go
 * through the window so real hit testing picks the target. The cases cover ordering, the
 * preselected path, thumbnail size, header layout, an undecodable file, a request queued while the
 * loader is busy, and a path not in the list.
 */
package com.obrovel.painting.base;

import static com.obrovel.painting.BoardTestSupport.runUntil;
import static com.obrovel.painting.BoardTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrovel.painting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSelectActivityTest {

  /** Saves an image the way a gallery app does: a row in MediaStore, then its bytes. */
  private static String addImage(String name, int size, long modified) throws Exception {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
    values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
    // The insert creates the row first; the PNG bytes are then written through the returned URI,
    // and the DATA column gives the file path the activity compares against.
    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    // A solid blue square of the given size, so every thumbnail pixel should be blue.
    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.BLUE);
    try (OutputStream out = resolver.openOutputStream(uri)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    try (Cursor row = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
      row.moveToFirst();
      return row.getString(0);
    }
  }

  private static ImageSelectActivity open(String file) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class);
    // When file is null, no extra is put at all.
    if (file != null) {
      intent.putExtra("file", file);
    }
    return Robolectric.buildActivity(ImageSelectActivity.class, intent).setup().get();
  }

  /** A finger's tap through the activity's window at the middle of the view, where it shows. */
  private static void tap(Activity activity, View view) {
    int[] at = new int[2];
    // The view's screen location plus half its size gives its centre, so the tap lands wherever
    // the layout placed it.
    view.getLocationOnScreen(at);
    float x = at[0] + view.getWidth() / 2f;
    float y = at[1] + view.getHeight() / 2f;
    // The decor view hands each event to the activity, which passes it down the window.
    View window = activity.getWindow().getDecorView();
    touch(window, MotionEvent.ACTION_DOWN, x, y);
    touch(window, MotionEvent.ACTION_UP, x, y);
    // Half a second of looper time lets posted click handling and any finish run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  @Test
  public void listsImagesNewestFirstAndReturnsThePassedPath() throws Exception {
    // Insertion order differs from modification order (1000, 3000, 2000), so the list's order of
    // 3000, 2000, 1000 can only come from sorting by date.
    String old = addImage("old.png", 300, 1000);
    String newest = addImage("newest.png", 200, 3000);
    String middle = addImage("middle.png", 100, 2000);

    ImageSelectActivity picker = open(middle);
    ListView list = picker.findViewById(R.id.image_list);
    assertEquals(3, list.getChildCount());
    String[] paths = {newest, middle, old};
    for (int i = 0; i < 3; i++) {
      assertEquals(new File(paths[i]).getName(), text(list.getChildAt(i), R.id.image_name));
      // Only the row for the passed path, middle at index 1, is checked.
      assertEquals(i == 1, ((RadioButton) list.getChildAt(i).findViewById(R.id.image_check)).isChecked());
    }
    // The size column shows formatSize of the file's length in bytes.
    assertEquals(ImageSelectActivity.formatSize(new File(old).length()), text(list.getChildAt(2), R.id.image_size));
    TextView confirm = picker.findViewById(R.id.right_button);
    // Confirm starts enabled because the passed path is in the list.
    assertTrue(confirm.isEnabled());

    // The placeholder is a BitmapDrawable with no bitmap until the loader's thumbnail arrives.
    assertTrue(runUntil(5000, () -> ((BitmapDrawable) ((ImageView) list.getChildAt(2)
        .findViewById(R.id.image_thumbnail)).getDrawable()).getBitmap() != null));
    // The 300 px image comes back as a 72 by 72 thumbnail whose centre pixel (36, 36) is still
    // pure blue.
    ImageView thumbnail = list.getChildAt(2).findViewById(R.id.image_thumbnail);
    Bitmap thumb = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
    assertEquals(72, thumb.getWidth());
    assertEquals(72, thumb.getHeight());
    assertEquals(Color.BLUE, thumb.getPixel(36, 36));

    // The header is the screen's own title bar: each view whole inside it, below the status bar.
    int statusBar = picker.getResources().getDimensionPixelSize(
        picker.getResources().getIdentifier("status_bar_height", "dimen", "android"));
    // Each header view must fit inside its parent's height, and its vertical centre on screen must
    // lie below the status bar height.
    for (int id : new int[] {R.id.left_button, R.id.title, R.id.right_button}) {
      View view = picker.findViewById(id);
      int[] at = new int[2];
      view.getLocationOnScreen(at);
      assertTrue(view.getTop() >= 0 && view.getBottom() <= ((View) view.getParent()).getHeight());
      assertTrue(at[1] + view.getHeight() / 2 > statusBar);
    }

    // Tapping confirm with the preselected row returns RESULT_OK and the very path passed in.
    tap(picker, confirm);
    assertTrue(picker.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    assertEquals(middle, shadowOf(picker).getResultIntent().getStringExtra("file"));
  }

  @Test
  public void aBrokenImageIsTriedOnceAndTheListSettles() throws Exception {
    String broken = addImage("broken.png", 10, 1000);
    // Overwriting the PNG with three bytes leaves a file that cannot be decoded.
    Files.write(Paths.get(broken), new byte[] {1, 2, 3});
    ImageSelectActivity picker = open(null);
    // A one-element array lets the anonymous observer increment a count that the lambdas read.
    int[] redraws = {0};
    ((ListView) picker.findViewById(R.id.image_list)).getAdapter().registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        redraws[0]++;
      }
    });
    // At least one change notification must come within 5 s. Then 300 ms is allowed for the list
    // to settle, and the next 300 ms must bring none, so the failed load is not retried in a loop.
    assertTrue(runUntil(5000, () -> redraws[0] > 0));
    runUntil(300, () -> false);
    int settled = redraws[0];
    runUntil(300, () -> false);
    assertEquals(settled, redraws[0]);
  }

  @Test
  public void aRequestQueuedWhileTheLoaderIsBusyIsLoaded() throws Exception {
    String busy = addImage("busy.png", 20, 1000);
    String queued = addImage("queued.png", 20, 2000);
    CountDownLatch reached = new CountDownLatch(1);
    CountDownLatch go = new CountDownLatch(1);
    // Holds the loader in its first delivery: it has taken the queue and not yet gone to wait.
    Handler handler = new Handler(Looper.getMainLooper()) {
      @Override
      public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // Runs on the loader's thread: it signals reached, blocks until go opens, and returns true
        // without queueing anything, so no delivery reaches the main looper.
        reached.countDown();
        try {
          go.await();
        } catch (InterruptedException e) {
        }
        return true;
      }
    };
    ImageLoader.getBitmap(new ImageLoadRequest(busy, FileImageLoadType.IMAGE, null, handler));
    // The second request is made only once the loader is held inside delivery, so it is queued
    // while the loader is busy.
    assertTrue(reached.await(5, TimeUnit.SECONDS));
    ImageLoader.getBitmap(new ImageLoadRequest(queued, FileImageLoadType.IMAGE, null, handler));
    go.countDown();
    // Success is judged by the path appearing in ImageLoader.bitmapCache, since the handler drops
    // every delivery.
    assertTrue(runUntil(2000, () -> ImageLoader.bitmapCache.get(queued) != null));
  }

  @Test
  public void unknownPathWaitsForAPickAndDefaultReturnsEmpty() throws Exception {
    String only = addImage("only.png", 50, 1000);
    ImageSelectActivity picker = open("/sdcard/none.png");
    TextView confirm = picker.findViewById(R.id.right_button);
    // A path not among the listed images leaves nothing checked, so confirm starts disabled and
    // tapping it does not finish.
    assertFalse(confirm.isEnabled());
    tap(picker, confirm);
    assertFalse(picker.isFinishing());

    ListView list = picker.findViewById(R.id.image_list);
    // Tapping the only row checks it and enables confirm.
    tap(picker, list.getChildAt(0));
    assertTrue(confirm.isEnabled());
    tap(picker, confirm);
    assertEquals(only, shadowOf(picker).getResultIntent().getStringExtra("file"));

    picker = open(only);
    // The left button finishes with RESULT_OK and an empty file extra, not the path the screen was
    // opened with.
    tap(picker, picker.findViewById(R.id.left_button));
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    assertEquals("", shadowOf(picker).getResultIntent().getStringExtra("file"));
  }
}
