/*
 * Tests the drawing board TuyabanActivity: strokes drawn with synthetic touches, undo and redo,
 * and the two confirm dialogs behind btnClear and btnNew. It also checks the JPEG written to
 * external storage and the back key, which asks first only while the picture is unsaved. Ink is
 * measured by rendering the PaintView and counting non-white pixels.
 */
package com.obrovel.painting;

import static com.obrovel.painting.BoardTestSupport.count;
import static com.obrovel.painting.BoardTestSupport.render;
import static com.obrovel.painting.BoardTestSupport.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obrovel.painting.views.PaintView;
import com.obrovel.painting.views.PencilStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TuyabanActivityTest {

  /**
   * Counts pixels that are not exactly white; this measures ink only while the background stays
   * white, and antialiased edges count as ink.
   */
  private static int inked(PaintView view) {
    return view.getWidth() * view.getHeight() - count(render(view, view.getWidth(), view.getHeight()), Color.WHITE);
  }

  private static Dialog clickAndConfirm(TuyabanActivity board, int button, int title) {
    board.findViewById(button).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // The dialog's title must match the given string, and while the dialog shows, the board's
    // window is dimmed to alpha 0.5.
    assertEquals(board.getString(title), ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
    assertEquals(0.5f, board.getWindow().getAttributes().alpha, 0f);
    dialog.findViewById(R.id.confirm_button).performClick();
    assertFalse(dialog.isShowing());
    // Confirming dismisses the dialog and restores the window to full alpha.
    assertEquals(1f, board.getWindow().getAttributes().alpha, 0f);
    return dialog;
  }

  @Test
  public void strokesUndoRedoNewAndSave() {
    TuyabanActivity board = Robolectric.buildActivity(TuyabanActivity.class).setup().get();
    PaintView paint = board.findViewById(R.id.paintView);
    assertEquals(0, inked(paint));

    stroke(paint, 40, 60, 120, 80, 200, 60, 280, 90);
    int first = inked(paint);
    assertTrue(first > 0);
    // A fresh stroke marks the picture unsaved.
    assertFalse(paint.saved);
    stroke(paint, 40, 200, 280, 220);
    assertTrue(inked(paint) > first);

    // Each undo removes the latest stroke and brings back exactly the earlier ink count; redo
    // restores only the first stroke.
    board.findViewById(R.id.btnUndo).performClick();
    assertEquals(first, inked(paint));
    board.findViewById(R.id.btnUndo).performClick();
    assertEquals(0, inked(paint));
    board.findViewById(R.id.btnRedo).performClick();
    assertEquals(first, inked(paint));

    clickAndConfirm(board, R.id.btnClear, R.string.action_clear);
    // Confirming btnClear saves: saved is set, a success toast shows and one file is written.
    assertTrue(paint.saved);
    assertEquals(board.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
    File[] saved = new File(Environment.getExternalStorageDirectory(), "simplenotes").listFiles();
    // Exactly one file is expected, so the directory must start empty in each test.
    assertEquals(1, saved.length);
    // The name is 14 digits followed by paint.jpeg, and the file must not be empty.
    assertTrue(saved[0].getName().matches("\\d{14}paint\\.jpeg"));
    assertTrue(saved[0].length() > 0);

    clickAndConfirm(board, R.id.btnNew, R.string.clear_screen);
    assertEquals(0, inked(paint));
    // After btnNew has cleared the board, redo has nothing to bring back.
    board.findViewById(R.id.btnRedo).performClick();
    assertEquals(0, inked(paint));
  }

  @Test
  public void aNewSizeResizesTheStyleEffectOfTheNextStroke() {
    TuyabanActivity board = Robolectric.buildActivity(TuyabanActivity.class).setup().get();
    PaintView paint = board.findViewById(R.id.paintView);
    // The board starts with the Star style; the size is set before the stroke so that the stroke
    // is drawn at 80.
    assertEquals(PencilStyle.Star, paint.getStyle());
    paint.setStrokeSize(80);
    stroke(paint, 40, 60, 120, 80, 200, 60, 280, 90);
    int drawn = inked(paint);
    // Redo draws the stroke again with the style rebuilt for its own size.
    board.findViewById(R.id.btnUndo).performClick();
    board.findViewById(R.id.btnRedo).performClick();
    // Undo then redo must give exactly the same ink count as the stroke first drew.
    assertEquals(drawn, inked(paint));
  }

  @Test
  public void backAsksFirstOnlyWhileThePictureIsUnsaved() {
    TuyabanActivity board = Robolectric.buildActivity(TuyabanActivity.class).setup().get();
    KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    stroke(board.findViewById(R.id.paintView), 40, 60, 200, 60);

    // With an unsaved stroke the key is not consumed and a dialog asks to save first; cancel keeps
    // the board open, and confirm finishes it.
    assertFalse(board.onKeyDown(KeyEvent.KEYCODE_BACK, back));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals(board.getString(R.string.to_be_saved),
        ((TextView) dialog.findViewById(R.id.info_text)).getText().toString());
    dialog.findViewById(R.id.cancel_button).performClick();
    assertFalse(board.isFinishing());
    board.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    assertTrue(board.isFinishing());

    TuyabanActivity saved = Robolectric.buildActivity(TuyabanActivity.class).setup().get();
    // Clearing the recorded dialogs makes the null check below fail if this board shows any
    // dialog.
    ShadowDialog.reset();
    // A board with no strokes finishes on a full down and up back press and shows no dialog.
    saved.dispatchKeyEvent(back);
    saved.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertEquals(null, ShadowDialog.getLatestDialog());
    assertTrue(saved.isFinishing());
  }
}
