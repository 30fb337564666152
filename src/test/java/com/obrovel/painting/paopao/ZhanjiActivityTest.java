/*
 * Tests the lightning variant of the game screen, opened through the menu's share button. Its
 * creatures use lightning drawables, its own music plays instead of the bubble music, and clouds
 * cycle between two layers and a spawn queue. The test calls update by hand in place of the
 * refresh thread, so a cloud's exit can be checked at once.
 */
package com.obrovel.painting.paopao;

import static com.obrovel.painting.BoardTestSupport.runUntil;
import static com.obrovel.painting.paopao.GameTestSupport.children;
import static com.obrovel.painting.paopao.GameTestSupport.only;
import static com.obrovel.painting.paopao.GameTestSupport.sound;
import static com.obrovel.painting.paopao.GameTestSupport.watch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obrovel.painting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp")
public class ZhanjiActivityTest {

  @Test
  public void lightningCreaturesAndDriftingClouds() throws Exception {
    // Installed before the screen is built so that its players are recorded.
    GameTestSupport.playSounds();
    PaopaoActivity game = PaopaoActivityTest.openFromMenu(R.id.btnShare);
    ViewGroup root = game.findViewById(R.id.paopao_root);
    List<View> added = watch(root);
    List<Integer> lightning = Arrays.asList(R.drawable.lightning01, R.drawable.lightning02,
        R.drawable.lightning03, R.drawable.lightning04, R.drawable.lightning06);
    for (JiantingView creature : children(root, JiantingView.class)) {
      // Each starting creature's background must come from one of the listed drawables.
      assertTrue(lightning.contains(shadowOf(creature.getBackground()).getCreatedFromResId()));
    }
    assertTrue(sound(game, "zhanji.mp3", STARTED));
    assertFalse(sound(game, "paopao.mp3", STARTED));

    ViewGroup front = game.findViewById(R.id.paopao_layer_front);
    ViewGroup back = game.findViewById(R.id.paopao_layer_back);
    assertEquals(1, children(front, BubbleView.class).size());
    assertEquals(1, children(back, BubbleView.class).size());
    // At the start there is one cloud on each layer and one more waiting in the queue.
    assertEquals(1, game.spawnQueue.size());

    // Past halfway a cloud asks for the next one, on its own layer.
    assertTrue(runUntil(5000, () -> game.activeViews.size() == 3));
    assertTrue(game.spawnQueue.isEmpty());
    assertEquals(3, children(front, BubbleView.class).size() + children(back, BubbleView.class).size());
    // No bubble views are added on this screen.
    assertTrue(only(added, PaopaoView.class).isEmpty());

    // The refresh thread moves each cloud by its step; here the test does it until one leaves.
    YunImageView first;
    // Read under the list's lock, as the list is shared with the refresh thread.
    synchronized (game.activeViews) {
      first = game.activeViews.get(0);
    }
    // update returns false once the cloud has left; idling between steps runs any work posted to
    // the main looper.
    while (first.update()) {
      shadowOf(Looper.getMainLooper()).idle();
    }
    // A departed cloud hands its bubble back to the queue, leaves the active list and is detached
    // from its layer.
    assertTrue(game.spawnQueue.contains(first.bubble));
    assertFalse(game.activeViews.contains(first));
    assertEquals(null, first.getParent());
    game.findViewById(R.id.btn_back).performClick();
  }
}
