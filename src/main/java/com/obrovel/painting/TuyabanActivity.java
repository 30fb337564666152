/*
 * Drawing-board screen that wires toolbar buttons to a PaintView and to the pickers that adjust
 * it. Pen style and size, pen color and background color each go through a child activity started
 * with its own request code: 100, 99 and 199. onActivityResult applies the returned extras to the
 * PaintView. Other buttons start a new drawing, confirm a clear, undo or redo. Back asks for
 * confirmation while the PaintView's saved flag is false.
 */
package com.obrovel.painting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.obrovel.painting.base.TouchAlphaListener;
import com.obrovel.painting.dialog.ConfirmDialog;
import com.obrovel.painting.utils.MyAdActivity;
import com.obrovel.painting.views.PaintView;
import com.obrovel.painting.views.PencilStyle;

public class TuyabanActivity extends MyAdActivity implements View.OnClickListener {

  /**
   * Shows a dialog whose confirm action calls saveImage on the PaintView and whose cancel does
   * nothing. The method returns true in every case.
   */
  private boolean showClearConfirm() {
    ConfirmDialog cfmDlg = new ConfirmDialog(TuyabanActivity.this, getResources().getString(R.string.action_clear), getResources().getString(R.string.hint_clear)) {
      @Override
      protected void onConfirm() {
        paintView.saveImage();
      }

      @Override
      protected void onCancel() {
      }
    };

    cfmDlg.show();

    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Each picker returns with RESULT_CANCELED, so that code plus non-null data marks an accepted
    // choice, and the request code tells which picker answered. Example: 100 carries LineStyle and
    // LineSize, 99 a pen color, and 199 a background color.
    if (requestCode == 100 && resultCode == Activity.RESULT_CANCELED && data != null) {
      String style = data.getStringExtra("LineStyle");
      int progress = data.getIntExtra("LineSize", 0);
      paintView.setStrokeSize(progress);
      // valueOf throws if LineStyle is absent or unknown. PainActionActivity sends a name on every
      // finish.
      paintView.setStyle(PencilStyle.valueOf(style));
    } else if (requestCode == 99 && resultCode == Activity.RESULT_CANCELED && data != null) {
      int color = data.getIntExtra("SelectedColor", 0xFFFF0000);
      paintView.setPaintColor(color);
    } else if (requestCode == 199 && resultCode == Activity.RESULT_CANCELED && data != null) {
      int color = data.getIntExtra("SelectedColor", 0xFFFF0000);
      paintView.setBg(color);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    Intent intent = null;
    int id = v.getId();
    switch (id) {
      case R.id.btnRate:
        // Opens a store details page through a package-restricted intent. If starting it throws,
        // the same app is opened as a web page instead. initViews hides this button and gives it
        // no listener.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hima.bbkkn" + "&caller=" + getPackageName()));
        marketIntent.setPackage("com.oppo.market");
        try {
          startActivity(marketIntent);
        } catch (Exception anfe) {
          String appuri = "http://a.app.qq.com/o/simple.jsp?pkgname=com.hima.bbkkn";
          marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appuri));
          startActivity(marketIntent);
        }
        break;
      case R.id.btnNew:
        String msg = getResources().getString(R.string.h6) ;
        ConfirmDialog cdlg = new ConfirmDialog(TuyabanActivity.this, getResources().getString(R.string.clear_screen), msg) {
          @Override
          protected void onConfirm() {
            paintView.startNew();
          }

          @Override
          protected void onCancel() {
          }
        };
        cdlg.confirmButton.setTextColor(Color.rgb(30,144,255));
        cdlg.show();
        break;
      case R.id.btnShape:
        intent = new Intent(TuyabanActivity.this, PainActionActivity.class);
        // The current style and size go out so the picker opens on them. The result comes back in
        // onActivityResult under 100.
        intent.putExtra("LineStyle", paintView.getStyle().name());
        intent.putExtra("LineSize", paintView.getStrokeSize());
        startActivityForResult(intent, 100);
        break;
      case R.id.btnColor:
        intent = new Intent(TuyabanActivity.this, ColorPickerActivity.class);
        intent.putExtra("name", getResources().getString(R.string.hint_select_fgcolor));
        // The same picker serves both pen and background colors. The title extra and the request
        // code (99 here, 199 below) keep the two apart.
        intent.putExtra("SelectedColor", paintView.getPaintColor());
        startActivityForResult(intent, 99);
        break;
      case R.id.btnSetting:
        intent = new Intent(TuyabanActivity.this, ColorPickerActivity.class);
        intent.putExtra("name", getResources().getString(R.string.hint_select_bgcolor));
        intent.putExtra("SelectedColor", paintView.getBgColor());
        startActivityForResult(intent, 199);
        break;
      case R.id.btnClear:
        showClearConfirm();
        break;
      case R.id.btnUndo:
        paintView.undo();
        break;
      case R.id.btnRedo:
        paintView.redo();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tuyaban);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    initViews();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the first Back press is intercepted, not key repeats. While the drawing is unsaved,
    // super.onKeyDown is skipped so the press does not close the screen; only the dialog's confirm
    // does.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      if(!paintView.saved) {
        String msg = getResources().getString(R.string.to_be_saved);
        ConfirmDialog cdlg = new ConfirmDialog(this, getResources().getString(R.string.is_complete), msg) {
          @Override
          protected void onConfirm() {
            finish();
          }

          @Override
          protected void onCancel() {
          }
        };
        cdlg.confirmButton.setTextColor(Color.rgb(30,144,255));
        cdlg.show();
        return false;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  protected void initViews() {
    // Must be found first, because the click handlers and onActivityResult all use paintView.
    paintView = findViewById(R.id.paintView);
    {
      ImageView button = findViewById(R.id.btnNew);
      button.setOnClickListener(this);
      button.setOnTouchListener(new TouchAlphaListener(button, 0.5f));
    }
    {
      ImageView button = findViewById(R.id.btnShape);
      button.setOnClickListener(this);
      button.setOnTouchListener(new TouchAlphaListener(button, 0.5f));
    }
    {
      ImageView button = findViewById(R.id.btnColor);
      button.setOnClickListener(this);
      button.setOnTouchListener(new TouchAlphaListener(button, 0.5f));
    }
    {
      ImageView button = findViewById(R.id.btnUndo);
      button.setOnClickListener(this);
      button.setOnTouchListener(new TouchAlphaListener(button, 0.5f));
    }
    {
      ImageView button = findViewById(R.id.btnRedo);
      button.setOnClickListener(this);
      button.setOnTouchListener(new TouchAlphaListener(button, 0.5f));
    }
    {
      ImageView button = findViewById(R.id.btnClear);
      button.setOnClickListener(this);
      button.setOnTouchListener(new TouchAlphaListener(button, 0.5f));
    }
    {
      ImageView button = findViewById(R.id.btnRate);
      // INVISIBLE keeps the button's space in the toolbar layout while hiding it.
      button.setVisibility(View.INVISIBLE);
    }
    {
      ImageView button = findViewById(R.id.btnSetting);
      button.setOnClickListener(this);
      button.setOnTouchListener(new TouchAlphaListener(button, 0.5f));
    }
  }

  /**
   * Set once in initViews during onCreate.
   */
  private PaintView paintView;
}
