/*
 * Robolectric tests of the bubble game screen on a 540x960 dp layout. They cover the demo
 * creatures' fight and the cleanup on back, back during a pending demo click, pausing and resuming
 * threads and music, and creatures made from strokes. setUp installs the media hooks before each
 * test, and openFromMenu reaches the screen through the main menu, as a user would.
 */
package com.obrovel.painting.paopao;

import static com.obrovel.painting.BoardTestSupport.stroke;
import static com.obrovel.painting.BoardTestSupport.runUntil;
import static com.obrovel.painting.paopao.GameTestSupport.children;
import static com.obrovel.painting.paopao.GameTestSupport.only;
import static com.obrovel.painting.paopao.GameTestSupport.watch;
import static com.obrovel.painting.paopao.GameTestSupport.players;
import static com.obrovel.painting.paopao.GameTestSupport.sound;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obrovel.painting.MainActivity;
import com.obrovel.painting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp")
public class PaopaoActivityTest {

  @Before
  public void setUp() {
    GameTestSupport.playSounds();
  }

  /**
   * Clicks the menu button, checks which screen the started intent names, and builds that screen
   * from the intent. Any button other than btnPaopao is expected to open ZhanjiActivity.
   */
  static PaopaoActivity openFromMenu(int button) {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    main.findViewById(button).performClick();
    Intent intent = shadowOf(main).getNextStartedActivity();
    Class<? extends PaopaoActivity> screen = button == R.id.btnPaopao ? PaopaoActivity.class
        : com.obrovel.painting.zhanji.ZhanjiActivity.class;
    assertEquals(screen.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(screen, intent).setup().get();
  }

  @Test
  public void demoCreaturesBlowBubblesAndFightThenBackReleasesAll() throws Exception {
    PaopaoActivity game = openFromMenu(R.id.btnPaopao);
    ViewGroup root = game.findViewById(R.id.paopao_root);
    List<JiantingView> creatures = children(root, JiantingView.class);
    assertEquals(2, creatures.size());
    JiantingView shooter = creatures.get(0);
    JiantingView target = creatures.get(1);
    float startX = shooter.getCurrentX();
    float startY = shooter.getCurrentY();
    assertTrue(sound(game, "paopao.mp3", STARTED));

    // Watching starts after setup, so only views the demo adds later are recorded.
    List<View> added = watch(root);
    // Both waits read the added list, so a bubble or missile that has already been removed again
    // still counts.
    assertTrue(runUntil(5000, () -> !only(added, PaopaoView.class).isEmpty()));
    assertTrue(runUntil(5000, () -> !only(added, DaodanView.class).isEmpty()));
    // The demo's stroke runs up and to the right; the creature follows it.
    assertTrue(shooter.getCurrentX() > startX && shooter.getCurrentY() < startY);

    // Once popped, the target leaves the positions map at once but, as the next check shows, still
    // sits in the root until its removal runs later.
    assertTrue(runUntil(5000, () -> target.isPopped() && !JiantingView.positions.containsKey(target)));
    assertTrue(root.indexOfChild(target) >= 0);
    assertTrue(runUntil(8000, () -> root.indexOfChild(target) < 0));
    // The explosion may already have played its 500 ms, so either state counts.
    assertTrue(sound(game, "baozha3.mp3", STARTED, PLAYBACK_COMPLETED));

    // Idling past the 500 ms sound length shows the background track is still playing and was not
    // left completed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    assertTrue(sound(game, "paopao.mp3", STARTED));

    game.findViewById(R.id.btn_back).performClick();
    assertTrue(game.isFinishing());
    // Back clears the drawn strokes and the shared positions map, and leaves no recorded player
    // started.
    assertTrue(game.paintView.strokes.isEmpty());
    assertTrue(JiantingView.positions.isEmpty());
    for (ShadowMediaPlayer player : players) {
      assertFalse(player.getState() == STARTED);
    }
  }

  @Test
  public void backWhileADemoClickIsPendingLeavesQuietly() throws Exception {
    PaopaoActivity game = Robolectric.buildActivity(PaopaoActivity.class).setup().get();
    // The demo posts its first click after 400 ms and checks again at 800 ms; back comes between.
    Thread.sleep(550);
    game.findViewById(R.id.btn_back).performClick();
    // Running the main looper's pending tasks lets any queued demo click fire; the strokes stay
    // empty, so that click drew nothing after back.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(game.paintView.strokes.isEmpty());
  }

  @Test
  public void pauseStopsTheThreadsAndResumeRestartsThem() throws Exception {
    ActivityController<PaopaoActivity> controller = Robolectric.buildActivity(PaopaoActivity.class).setup();
    PaopaoActivity game = controller.get();
    JiantingView creature = children(game.findViewById(R.id.paopao_root), JiantingView.class).get(0);
    controller.pause();
    // The condition is never true, so this only lets 200 ms pass after the pause; its result is
    // ignored.
    runUntil(200, () -> false);
    float x = creature.getCurrentX();
    runUntil(300, () -> false);
    // An exact match over a further 300 ms shows nothing moved the creature while paused.
    assertEquals(x, creature.getCurrentX(), 0f);
    assertTrue(sound(game, "paopao.mp3", PAUSED));

    controller.resume();
    assertTrue(runUntil(2000, () -> creature.getCurrentX() != x));
    assertTrue(sound(game, "paopao.mp3", STARTED));
    game.finish();
  }

  @Test
  public void strokesMakeCreaturesWhileTypesRemain() throws Exception {
    PaopaoActivity game = Robolectric.buildActivity(PaopaoActivity.class).setup().get();
    ViewGroup root = game.findViewById(R.id.paopao_root);
    int before = children(root, JiantingView.class).size();

    // A 6 px stroke leaves the count unchanged; it makes no creature.
    stroke(game.paintView, 300, 100, 306, 100);
    assertEquals(before, children(root, JiantingView.class).size());
    // Six types in all; each creature holds one until it has gone. These head off the right edge.
    for (int y = 100; y < 900 && children(root, JiantingView.class).size() < 6; y += 60) {
      // Strokes run at y from 100 up to 880 and stop once six creatures exist.
      stroke(game.paintView, 420, y, 470, y, 530, y);
    }
    // With all six types held, another stroke adds nothing.
    stroke(game.paintView, 420, 700, 530, 700);
    assertEquals(6, children(root, JiantingView.class).size());

    // Waits until a creature has gone and freed its type; after that, one stroke adds exactly one
    // creature.
    assertTrue(runUntil(3000, () -> children(root, JiantingView.class).size() < 6));
    int left = children(root, JiantingView.class).size();
    stroke(game.paintView, 420, 700, 530, 700);
    assertEquals(left + 1, children(root, JiantingView.class).size());
    game.finish();
  }
}
