/*
 * Lets the user pick a pen style and line size for the drawing screen. It receives the current
 * style name and size under "LineStyle" and "LineSize", and lists every style with previews drawn
 * at the seek bar's size. It sends both values back each time finish runs, whether that comes from
 * the back image, a list tap or the system.
 */
package com.obrovel.painting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.obrovel.painting.base.TouchAlphaListener;
import com.obrovel.painting.utils.MyAdActivity;
import com.obrovel.painting.views.PencilStyle;

public class PainActionActivity extends MyAdActivity implements SeekBar.OnSeekBarChangeListener {

  @Override
  public void finish() {
    // finish is overridden so every way of leaving returns the style and the seek bar's current
    // size. RESULT_CANCELED with data is the result TuyabanActivity accepts.
    SeekBar sb = findViewById(R.id.seekBar);
    Intent intent = new Intent();
    intent.putExtra("LineStyle", selectedStyle.name());
    intent.putExtra("LineSize", sb.getProgress());
    setResult(Activity.RESULT_CANCELED, intent);
    super.finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pen_action);

    ImageView btnClose = findViewById(R.id.btnBack);
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    btnClose.setOnTouchListener(new TouchAlphaListener(btnClose,0.5f));

    listView = findViewById(R.id.listView);
    adapter = new PencilStyleAdapter(this);
    listView.setAdapter(adapter);

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
        // position indexes the adapter's list, which holds the PencilStyle values in declaration
        // order.
        PencilStyle style = adapter.styles.get(position);
        selectedStyle = style;
        finish();
      }
    });

    SeekBar sb = findViewById(R.id.seekBar);
    sb.setOnSeekBarChangeListener(this);

    sb.setProgress(0);

    Intent intent = this.getIntent();
    String style = intent.getStringExtra("LineStyle");
    // A missing style falls back to Star, and a negative size becomes 0. valueOf below throws if
    // the name matches no PencilStyle constant.
    if (style == null)
      style = PencilStyle.Star.name();
    int progress = intent.getIntExtra("LineSize", 0);
    if (progress <= 0)
      progress = 0;
    sb.setProgress(progress);
    selectedStyle = PencilStyle.valueOf(style);
    adapter.setSelectedStyle(selectedStyle);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Every progress change, including the setProgress calls in onCreate, redraws all previews at
    // the new size.
    adapter.setLineSize(progress);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }

  private PencilStyleAdapter adapter;
  private ListView listView;
  private PencilStyle selectedStyle = PencilStyle.Star;

}
