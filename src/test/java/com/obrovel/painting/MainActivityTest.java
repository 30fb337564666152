/*
 * Checks that MainActivity sets the music stream to half its maximum while it lives and restores
 * the earlier volume when destroyed. It also checks that its three buttons start TuyabanActivity,
 * PaopaoActivity and ZhanjiActivity, in that order.
 */
package com.obrovel.painting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import org.robolectric.RuntimeEnvironment;

import com.obrovel.painting.paopao.PaopaoActivity;
import com.obrovel.painting.zhanji.ZhanjiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void menuHalvesTheMusicAndOpensEachScreen() {
    AudioManager am = (AudioManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.AUDIO_SERVICE);
    // The starting volume of 3 is the value expected back after destroy.
    am.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity main = controller.get();
    assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
        am.getStreamVolume(AudioManager.STREAM_MUSIC));

    int[] buttons = {R.id.btnTuyaban, R.id.btnPaopao, R.id.btnShare};
    Class<?>[] screens = {TuyabanActivity.class, PaopaoActivity.class, ZhanjiActivity.class};
    for (int i = 0; i < buttons.length; i++) {
      main.findViewById(buttons[i]).performClick();
      // getNextStartedActivity removes the start it returns, so each click is matched only against
      // its own start.
      assertEquals(screens[i].getName(),
          shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    controller.pause().stop().destroy();
    assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
  }
}
