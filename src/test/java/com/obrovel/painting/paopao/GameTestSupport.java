/*
 * Test helpers that route Robolectric media players and view additions into lists the game tests
 * can assert on. playSounds installs global hooks and clears the shared players list, so it must
 * run before the screen is built. sound then matches an asset against those recorded players by
 * data source and state, while watch, children and only collect and filter views by class.
 */
package com.obrovel.painting.paopao;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The games' sounds and views, as the tests watch them. */
final class GameTestSupport {
  /** Every player the game creates, in order. */
  static final List<ShadowMediaPlayer> players = new ArrayList<>();

  private GameTestSupport() {
  }

  /** Lets the asset sounds play for 500 ms each, as the device's media player would. */
  static void playSounds() {
    // players is static and shared across tests, so it is emptied before this test's players are
    // recorded.
    players.clear();
    // The key depends only on the asset's start offset, so the second openFd of the same asset in
    // sound yields an equal DataSource even though its FileDescriptor is a new object.
    DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    // Every source reports a 500 ms duration and no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
  }

  /** Whether a player of the asset is in one of the states. */
  static boolean sound(Context context, String asset, ShadowMediaPlayer.State... states) throws IOException {
    AssetFileDescriptor fd = context.getAssets().openFd(asset);
    DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    for (ShadowMediaPlayer player : players) {
      // With no states given the list is empty and nothing matches; one player of the asset in any
      // listed state is enough.
      if (source.equals(player.getDataSource()) && Arrays.asList(states).contains(player.getState())) {
        return true;
      }
    }
    return false;
  }

  /** Records every view added to the parent from now on, as the game adds and drops them at once. */
  static List<View> watch(ViewGroup parent) {
    List<View> added = new ArrayList<>();
    // This replaces whatever hierarchy listener the parent had. Removals are ignored, so views the
    // game adds and soon drops stay in the list.
    parent.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
      @Override
      public void onChildViewAdded(View p, View child) {
        added.add(child);
      }

      @Override
      public void onChildViewRemoved(View p, View child) {
      }
    });
    return added;
  }

  static <T extends View> List<T> children(ViewGroup parent, Class<T> type) {
    List<View> all = new ArrayList<>();
    for (int i = 0; i < parent.getChildCount(); i++) {
      all.add(parent.getChildAt(i));
    }
    return only(all, type);
  }

  static <T extends View> List<T> only(List<View> views, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (View view : views) {
      // isInstance also accepts subclasses and rejects null entries.
      if (type.isInstance(view)) {
        found.add(type.cast(view));
      }
    }
    return found;
  }
}
