/*
 * Tests PainActionActivity as opened from the board's shape button with request code 100. Its list
 * shows one row per PencilStyle with the board's current style checked, and the seek bar sets the
 * stroke size and the row previews. A row tap returns style and size to the board, and the back
 * button returns a cancelled result.
 */
package com.obrovel.painting;

import static com.obrovel.painting.BoardTestSupport.open;
import static com.obrovel.painting.BoardTestSupport.returnTo;
import static com.obrovel.painting.BoardTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.obrovel.painting.views.PaintView;
import com.obrovel.painting.views.PencilStyle;
import com.obrovel.painting.views.PencilView;

import org.junit.Test;
import java.time.Duration;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PainActionActivityTest {

  @Test
  public void rowTapReturnsStyleAndSizeToTheBoard() {
    TuyabanActivity board = Robolectric.buildActivity(TuyabanActivity.class).setup().get();
    PaintView paint = board.findViewById(R.id.paintView);
    board.findViewById(R.id.btnShape).performClick();
    PainActionActivity pen = open(board, PainActionActivity.class, 100);

    ListView list = pen.findViewById(R.id.listView);
    assertEquals(PencilStyle.values().length, list.getAdapter().getCount());
    // Row i shows PencilStyle.values()[i], so the list follows the enum's declaration order.
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      assertEquals(PencilStyle.values()[i], ((PencilView) row.findViewById(R.id.pencilView)).getStyle());
      assertEquals(PencilStyle.values()[i] == paint.getStyle(),
          ((RadioButton) row.findViewById(R.id.rdoSelected)).isChecked());
    }
    SeekBar size = pen.findViewById(R.id.seekBar);
    assertEquals(paint.getStrokeSize(), size.getProgress());
    size.setProgress(60);
    // Idling lets the size change reach the row previews before the first row's line size is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(60, ((PencilView) list.getChildAt(0).findViewById(R.id.pencilView)).getLineSize());

    View row = list.getChildAt(2);
    // The touch lands at the vertical middle of the third row and goes through the ListView's own
    // touch handling rather than performClick.
    float y = row.getTop() + row.getHeight() / 2f;
    touch(list, MotionEvent.ACTION_DOWN, 100, y);
    touch(list, MotionEvent.ACTION_UP, 100, y);
    // A second of looper time runs the work the tap posted, after which the picker must be
    // finishing.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(pen.isFinishing());
    returnTo(board, pen);
    assertEquals(PencilStyle.values()[2], paint.getStyle());
    assertEquals(60, paint.getStrokeSize());
  }

  @Test
  public void backButtonReturnsTheOpeningStyle() {
    TuyabanActivity board = Robolectric.buildActivity(TuyabanActivity.class).setup().get();
    PaintView paint = board.findViewById(R.id.paintView);
    paint.setStyle(PencilStyle.Blur_INNER);
    board.findViewById(R.id.btnShape).performClick();
    PainActionActivity pen = open(board, PainActionActivity.class, 100);
    pen.findViewById(R.id.btnBack).performClick();
    assertTrue(pen.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(pen).getResultCode());
    // The board's style is changed after the picker opened, so the final check shows that the
    // cancelled result puts back Blur_INNER, the style the picker was opened with.
    paint.setStyle(PencilStyle.NORMAL);
    returnTo(board, pen);
    assertEquals(PencilStyle.Blur_INNER, paint.getStyle());
  }
}
