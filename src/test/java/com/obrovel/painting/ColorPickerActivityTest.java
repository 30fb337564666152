/*
 * Exercises ColorPickerActivity as opened from TuyabanActivity, for both the stroke colour
 * (request 99) and the background colour (request 199). It covers preset swatches, touches on the
 * ring and the slider, confirm, close and a tap in the ring's centre. It then checks what the
 * board's PaintView holds once the result is passed back.
 */
package com.obrovel.painting;

import static com.obrovel.painting.BoardTestSupport.count;
import static com.obrovel.painting.BoardTestSupport.open;
import static com.obrovel.painting.BoardTestSupport.render;
import static com.obrovel.painting.BoardTestSupport.returnTo;
import static com.obrovel.painting.BoardTestSupport.stroke;
import static com.obrovel.painting.BoardTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovel.painting.views.ColorPickerView;
import com.obrovel.painting.views.PaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerActivityTest {

  /**
   * Clicks the board button and checks that the started picker matches the request code. It then
   * checks the picker's title string and that the wheel starts on the given current colour.
   */
  private static ColorPickerActivity pick(TuyabanActivity board, int button, int request, int title, int current) {
    board.findViewById(button).performClick();
    ColorPickerActivity picker = open(board, ColorPickerActivity.class, request);
    assertEquals(board.getString(title), ((TextView) picker.findViewById(R.id.title)).getText().toString());
    assertEquals(current, ((ColorPickerView) picker.findViewById(R.id.colorPickerView)).getSelectedColor());
    return picker;
  }

  @Test
  public void strokeColourFromPresetsRingAndSlider() {
    TuyabanActivity board = Robolectric.buildActivity(TuyabanActivity.class).setup().get();
    PaintView paint = board.findViewById(R.id.paintView);
    ColorPickerActivity picker = pick(board, R.id.btnColor, 99, R.string.hint_select_fgcolor, Color.RED);
    ColorPickerView wheel = picker.findViewById(R.id.colorPickerView);

    LinearLayout row1 = picker.findViewById(R.id.colorLayout1);
    LinearLayout row2 = picker.findViewById(R.id.colorLayout2);
    // The two rows hold 16 swatches between them; the third swatch of the second row selects pure
    // blue.
    assertEquals(16, row1.getChildCount() + row2.getChildCount());
    row2.getChildAt(2).performClick();
    assertEquals(0xFF0000FF, wheel.getSelectedColor());

    // The ring is centred at (w/2, r + 100) with r = w/4; straight below the centre is hue 0.25.
    float r = paint.getWidth() / 4f;
    // The wheel's geometry is taken from the board's PaintView width, so the test relies on both
    // views being equally wide.
    float cx = paint.getWidth() / 2f;
    float cy = r + 100;
    touch(wheel, MotionEvent.ACTION_DOWN, cx, cy + r * 0.75f);
    render(wheel, wheel.getWidth(), wheel.getHeight()); // the frame that follows the touch
    touch(wheel, MotionEvent.ACTION_UP, cx, cy + r * 0.75f);
    assertEquals(0xFF8000FF, wheel.getSelectedColor());

    // Halfway along the left half of the slider (half as wide as the ring and its 5 px stroke):
    // half way from black to that colour.
    float half = (r + 2.5f) / 2;
    // The slider point lies half of the left half's width left of centre, which halves each
    // channel of 0xFF8000FF: 0x80/2 = 64, 0/2 = 0, and 0xFF/2 rounds to 128.
    touch(wheel, MotionEvent.ACTION_DOWN, cx - half, cy + r + 20);
    touch(wheel, MotionEvent.ACTION_UP, cx - half, cy + r + 20);
    assertEquals(Color.argb(255, 64, 0, 128), wheel.getSelectedColor());

    picker.findViewById(R.id.btnConfirm).performClick();
    // Confirm finishes the picker at once; the board sees the colour only after returnTo delivers
    // the result.
    assertTrue(picker.isFinishing());
    returnTo(board, picker);
    assertEquals(Color.argb(255, 64, 0, 128), paint.getPaintColor());

    // Reopening passes the board's new colour as the one the wheel must start on.
    picker = pick(board, R.id.btnColor, 99, R.string.hint_select_fgcolor, paint.getPaintColor());
    ((LinearLayout) picker.findViewById(R.id.colorLayout1)).getChildAt(0).performClick();
    picker.findViewById(R.id.btnClose).performClick();
    // Close sets no result intent, so the swatch picked just before has no effect on the board.
    assertNull(shadowOf(picker).getResultIntent());
    returnTo(board, picker);
    assertEquals(Color.argb(255, 64, 0, 128), paint.getPaintColor());
  }

  @Test
  public void centreTapReturnsTheBackgroundAndKeepsStrokes() {
    TuyabanActivity board = Robolectric.buildActivity(TuyabanActivity.class).setup().get();
    PaintView paint = board.findViewById(R.id.paintView);
    stroke(paint, 40, 60, 120, 80, 200, 60, 280, 90);
    // Counts the white pixels, which with the white starting background are those the stroke left
    // uncovered; after the change the same number must show up as yellow.
    int strokePixels = count(render(paint, paint.getWidth(), paint.getHeight()), Color.WHITE);
    ColorPickerActivity picker = pick(board, R.id.btnSetting, 199, R.string.hint_select_bgcolor, Color.WHITE);
    ((LinearLayout) picker.findViewById(R.id.colorLayout1)).getChildAt(4).performClick();

    ColorPickerView wheel = picker.findViewById(R.id.colorPickerView);
    float cx = paint.getWidth() / 2f;
    float cy = paint.getWidth() / 4f + 100;
    // A touch 5 px right of the ring's centre returns the selected colour straight away, with no
    // confirm click.
    touch(wheel, MotionEvent.ACTION_DOWN, cx + 5, cy);
    touch(wheel, MotionEvent.ACTION_UP, cx + 5, cy);
    assertTrue(picker.isFinishing());
    returnTo(board, picker);

    assertEquals(Color.YELLOW, paint.getBgColor());
    Bitmap picture = render(paint, paint.getWidth(), paint.getHeight());
    assertEquals(strokePixels, count(picture, Color.YELLOW));
    // No white remains, so the stroke's pixels are neither the old nor the new background colour.
    assertEquals(0, count(picture, Color.WHITE));

    // An undone stroke stays undone through a background change, and redo still brings it back.
    board.findViewById(R.id.btnUndo).performClick();
    picker = pick(board, R.id.btnSetting, 199, R.string.hint_select_bgcolor, Color.YELLOW);
    picker.findViewById(R.id.btnConfirm).performClick();
    returnTo(board, picker);
    // With the stroke undone, every pixel is the new background.
    assertEquals(paint.getWidth() * paint.getHeight(), count(render(paint, paint.getWidth(), paint.getHeight()), Color.YELLOW));
    board.findViewById(R.id.btnRedo).performClick();
    // Redo brings the stroke back over the yellow background and leaves the same yellow count as
    // before.
    assertEquals(strokePixels, count(render(paint, paint.getWidth(), paint.getHeight()), Color.YELLOW));
  }
}
