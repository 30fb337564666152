/*
 * Lets the user pick a color for the calling screen. The caller passes a title under "name" and a
 * starting color under "SelectedColor". Sixteen preset buttons fill two rows, and tapping one
 * copies its color into the ColorPickerView. Confirm returns that view's current color under the
 * same "SelectedColor" key and closes; close simply finishes.
 */
package com.obrovel.painting;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrovel.painting.utils.MyAdActivity;
import com.obrovel.painting.views.ColorPickerView;

public class ColorPickerActivity extends MyAdActivity implements View.OnClickListener {

  /**
   * Adds one button per color index in [from, to), sized from the screen width stored by
   * CustomApplication. Example: a 1080-pixel width with 8 buttons gives w = 135, so each button is
   * a 90-pixel square with 22-pixel margins. If from equals to, the division by zero fails.
   */
  private void addColorButtons(int layoutId, int[] colors, int from, int to) {
    Point size = ((CustomApplication) getApplication()).getScreenSize();
    LinearLayout row = findViewById(layoutId);
    int w = size.x / (to - from);
    int m = w / 6;
    for (int i = from; i < to; i++) {
      int color = colors[i];
      Button button = new Button(this);
      button.setBackgroundResource(R.drawable.button_style);
      // Setting a plain color leaves a ColorDrawable as the background, and onClick reads the
      // color back from it.
      button.setBackgroundColor(color);
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w * 2 / 3, w * 2 / 3);
      params.setMargins(m, m, m, m);
      row.addView(button, params);
      button.setOnClickListener(this);
    }
  }

  private void initViews() {
    findViewById(R.id.btnConfirm).setOnClickListener(this);
    findViewById(R.id.btnClose).setOnClickListener(this);

    addColorButtons(R.id.colorLayout1, PRESET_COLORS, 0, 8);
    addColorButtons(R.id.colorLayout2, PRESET_COLORS, 8, 16);

    Intent intent = getIntent();
    if (intent != null) {
      // Without this extra, the picker starts at the default given here.
      int selectedColor = intent.getIntExtra("SelectedColor", 0xFFFF0000);
      applySelectedColor(selectedColor);
    }
  }

  public void onClick(View v) {
    int id = v.getId();

    switch (id) {
      case R.id.btnClose:
        this.finish();
        break;
      case R.id.btnConfirm:
        this.returnSelectedColor();
        break;
      // Any other clicked view is a preset button. Its background color becomes the selection,
      // provided that background is a ColorDrawable.
      default:
        Button button = (Button) v;
        Drawable bg = button.getBackground();
        if (bg instanceof ColorDrawable) {
          int selectedColor = ((ColorDrawable) bg).getColor();
          applySelectedColor(selectedColor);
        }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.color_picker_acitivity);
    ((TextView) findViewById(R.id.title)).setText(this.getIntent().getStringExtra("name"));
    initViews();
  }

  public void returnSelectedColor() {
    Intent result = new Intent();
    ColorPickerView colorPicker = findViewById(R.id.colorPickerView);
    int selectedColor = colorPicker.getSelectedColor();
    result.putExtra("SelectedColor", selectedColor);
    // TuyabanActivity accepts a color only when the result is RESULT_CANCELED with non-null data,
    // so this code must stay in step with it.
    this.setResult(RESULT_CANCELED, result);
    this.finish();
  }

  /**
   * Sixteen opaque colors: indices 0 to 7 fill the first row and 8 to 15 the second.
   */
  private static final int[] PRESET_COLORS = {
      0xFFFF0000, 0xFFFF3300, 0xFFFF6600, 0xFFFF9900,
      0xFFFFFF00, 0xFF99FF00, 0xFF00FF00, 0xFFF08080,
      0xFF32CD32, 0xFF00FFFF, 0xFF0000FF, 0xFF6600FF,
      0xFFFF00FF, 0xFFFF0066, 0xFFC71585, 0xFFFF4500,
  };

  private void applySelectedColor(int selectedColor) {
    ColorPickerView colorPicker = findViewById(R.id.colorPickerView);
    colorPicker.setSelectedColor(selectedColor);
  }
}
