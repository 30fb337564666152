/*
 * Tests the launcher flow. The manifest's launcher activity is SplashActivity, which asks for
 * permission to write external storage with request code 1024. Depending on the answer it opens
 * MainActivity, asks again when a rationale should be shown, or shows a dialog leading to the
 * app's settings page. The tests inject each answer by delivering a permission-screen result to
 * the splash.
 */
package com.obrovel.painting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
  private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

  /** Starts the manifest's launcher activity, as Android does. */
  private Activity launch() throws Exception {
    CustomApplication app = (CustomApplication) RuntimeEnvironment.getApplication();
    // The application object must already have registered itself as CustomApplication.instance.
    assertEquals(app, CustomApplication.instance);
    // The class under test is read from the manifest's launcher intent rather than named here.
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> cls =
        Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
    return Robolectric.buildActivity(cls, launcher).setup().get();
  }

  /** Answers the splash's storage request the way the permission screen does. */
  private void answer(Activity splash, int result) {
    Intent request = shadowOf(splash).getNextStartedActivity();
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
    assertEquals(1024, shadowOf(splash).getLastRequestedPermission().requestCode);
    if (result == PackageManager.PERMISSION_GRANTED) {
      // Granting in the shadow application makes later permission checks agree with the granted
      // answer.
      shadowOf(splash.getApplication()).grantPermissions(STORAGE);
    }
    Intent data = new Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
    // The result comes back as RESULT_OK even for a denial; the outcome is carried in the results
    // array.
    shadowOf(splash).receiveResult(request, Activity.RESULT_OK, data);
  }

  @Test
  public void launcherAsksForStorageThenOpensTheMainMenu() throws Exception {
    Activity splash = launch();
    assertTrue(splash instanceof SplashActivity);
    // Back is consumed while the splash is showing, so the user cannot leave before answering.
    assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

    answer(splash, PackageManager.PERMISSION_GRANTED);
    // Lets work the splash posted on the main looper within 100 ms run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  private Dialog refuseForGood(Activity splash) {
    // No rationale is set here, so a denial counts as refused for good and shows the settings hint
    // dialog.
    answer(splash, PackageManager.PERMISSION_DENIED);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(splash.getString(R.string.hint_allow_with_setting),
        ((TextView) dialog.findViewById(R.id.info_text)).getText().toString());
    return dialog;
  }

  @Test
  public void refusedForGoodOffersTheSettingsPage() throws Exception {
    Activity splash = launch();
    refuseForGood(splash).findViewById(R.id.confirm_button).performClick();
    Intent settings = shadowOf(splash).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    // The data is the package URI, so the settings page opens on this app's details.
    assertEquals("package:com.obrovel.painting", settings.getDataString());
    assertTrue(splash.isFinishing());

    // A second launch checks the cancel button: no activity is started and the splash still
    // finishes.
    Activity other = launch();
    refuseForGood(other).findViewById(R.id.cancel_button).performClick();
    assertNull(shadowOf(other).getNextStartedActivity());
    assertTrue(other.isFinishing());
  }

  @Test
  public void deniedWithRationaleAsksAgain() throws Exception {
    Activity splash = launch();
    shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
    answer(splash, PackageManager.PERMISSION_DENIED);
    // With a rationale the splash shows no dialog and starts a new permission request, staying
    // open.
    assertNull(ShadowDialog.getLatestDialog());
    assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
        shadowOf(splash).getNextStartedActivity().getAction());
    assertFalse(splash.isFinishing());
  }
}
