/*
 * Portrait home screen with three tall buttons, each of which starts another activity. onCreate
 * saves the current music-stream volume and sets the stream to half its maximum. onDestroy puts
 * the saved volume back, so the two methods act as a pair around the screen's life.
 */
package com.obrovel.painting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obrovel.painting.base.TouchAlphaListener;
import com.obrovel.painting.paopao.PaopaoActivity;
import com.obrovel.painting.utils.MyAdActivity;
import com.obrovel.painting.zhanji.ZhanjiActivity;

public class MainActivity extends MyAdActivity implements View.OnClickListener {

  protected void setupButtons() {

    // 根据屏幕大小设置按钮高度
    final WindowManager wm = this.getWindowManager();
    final DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    // Each button is a full-width row 1/3.5 of the screen height, with 50-pixel side margins. For
    // example, a 1920-pixel-high display gives h = 548.
    int h = (int) (metrics.heightPixels / 3.5);
    int m = 50; // 间隔

    View btnTuyaban = findViewById(R.id.btnTuyaban);
    btnTuyaban.setOnClickListener(this);
    btnTuyaban.setAlpha(0.9f);
    btnTuyaban.setOnTouchListener(new TouchAlphaListener(btnTuyaban, 0.5f));
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
    lp.leftMargin = m;
    lp.rightMargin = m;
    btnTuyaban.setLayoutParams(lp);

    View btnPaopao = findViewById(R.id.btnPaopao);
    btnPaopao.setOnClickListener(this);
    btnPaopao.setAlpha(0.9f);
    btnPaopao.setOnTouchListener(new TouchAlphaListener(btnPaopao, 0.5f));
    // Each button gets its own LayoutParams object, so a later change to one button's params
    // leaves the others alone.
    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
    lp.leftMargin = m;
    lp.rightMargin = m;
    btnPaopao.setLayoutParams(lp);

    View btnShare = findViewById(R.id.btnShare);
    btnShare.setOnClickListener(this);
    btnShare.setAlpha(0.9f);
    btnShare.setOnTouchListener(new TouchAlphaListener(btnShare, 0.5f));
    lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
    lp.leftMargin = m;
    lp.rightMargin = m;
    btnShare.setLayoutParams(lp);
  }

  @Override
  public void onClick(View v) {
    Intent intent = null;
    // Each button id starts one screen. Clicks from any other view fall through and start nothing.
    switch (v.getId()) {
      case R.id.btnTuyaban:
        intent = new Intent(this, TuyabanActivity.class);
        startActivity(intent);
        break;
      case R.id.btnPaopao:
        intent = new Intent(this, PaopaoActivity.class);
        startActivity(intent);
        break;
      case R.id.btnShare:
        intent = new Intent(this, ZhanjiActivity.class);
        startActivity(intent);
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    // Saved here so onDestroy can restore the level the user had.
    savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
    int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    // Integer division: a maximum of 15 gives 7.
    max = max / 2;
    am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);

    setupButtons();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    // Restores the level read in onCreate, undoing the half-volume setting when this screen goes
    // away.
    am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Music-stream volume read in onCreate; it stays 0 until then.
   */
  private int savedVolume = 0;
}
