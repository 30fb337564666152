/*
 * Entry screen that waits a minimum time, asks for storage permission on Android 6.0 and later,
 * then opens MainActivity and finishes. startSplashFlow records the start time and then either
 * requests permissions or schedules navigation. scheduleNavigation waits out whatever remains of
 * mDelayMillis on the main looper. A permission result that passes hasRequiredPermissions
 * navigates at once, and one that can still be asked again repeats the request. Otherwise a dialog
 * offers the app's settings page or closes the app.
 */
package com.obrovel.painting;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;

import com.obrovel.painting.dialog.ConfirmDialog;
import com.obrovel.painting.utils.AppUtils;
import com.obrovel.painting.utils.MyAdActivity;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);

    startSplashFlow();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back and Home key events are consumed here and do nothing.
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cleared so the next onResume does not take the navigateAfterResume branch.
    mResumed = false;
  }

  private static final int REQUEST_STORAGE_PERMISSIONS = 1024;

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STORAGE_PERMISSIONS: {
        if (hasRequiredPermissions()) {
          goToMain();
        } else {
          // A permission that is denied and whose rationale is no longer shown
          // cannot be requested again.
          boolean canAskAgain = true;
          // canAskAgain stays true only if every entry is either granted or still shows a
          // rationale. One denied entry with no rationale turns it false for the whole result.
          for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            canAskAgain &= granted || showRationale;
          }

          if (canAskAgain) {
            // Request missing the required permissions
            requestMissingPermissions(false);
          }
          // Otherwise direct the user to the settings page to enable them manually.
          else {
            String info = getResources().getString(R.string.hint_allow_with_setting);
            String title = getResources().getString(R.string.mainactivity_permission_tip);
            // showSplashDelay is false only when startSplashFlow found an ad to show, and in that
            // case the dialog gets a different title.
            if (!showSplashDelay) {
              title = getResources().getString(R.string.hint_setting_app);
            }
            {

              ConfirmDialog cdlg = new ConfirmDialog(this, title, info) {
                @Override
                protected void onCancel() {
                  // Both dialog choices finish the splash without opening MainActivity.
                  finish();
                }

                @Override
                protected void onConfirm() {
                  final Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                  settings.setData(Uri.parse("package:" + getPackageName()));
                  startActivity(settings);
                  finish();
                }
              };
              cdlg.show();
            }
          }
        }
      }
    }
  }

  /**
   * Android 6.0 and above need dynamic permission request.
   */
  @TargetApi(23)
  private void requestMissingPermissions(boolean rationale) {
    List<String> missingPermissions = new ArrayList<>();
    // Collects the permissions not yet granted; here that can only be WRITE_EXTERNAL_STORAGE.
    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      missingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (missingPermissions.size() == 0) {
      // Permissions are fulfilled, enter the app!
      scheduleNavigation();
    } else {
      // Otherwise, request permissions
      String[] permissions = new String[missingPermissions.size()];
      missingPermissions.toArray(permissions);
      // The answer arrives in onRequestPermissionsResult under REQUEST_STORAGE_PERMISSIONS.
      requestPermissions(permissions, REQUEST_STORAGE_PERMISSIONS);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // True only when an earlier onResume ran with no onPause in between, so a first resume never
    // navigates from here.
    if (mResumed) {
      navigateAfterResume();
    }
    mResumed = true;
  }

  private void navigateAfterResume() {
    if (mResumed) {
      scheduleNavigation();
    } else {
      mResumed = true;
    }
  }

  private boolean mResumed = false;

  private void startSplashFlow() {
    // With an ad the minimum splash time is 100 ms, counted from mStartTs; without one it stays
    // at mDelayMillis' 200 ms. Either way the permission request and navigation follow.
    if (AppUtils.shouldShowAd(this)) {
      showSplashDelay = false;
      mDelayMillis = 100;
    }
    mStartTs = System.currentTimeMillis();
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      requestMissingPermissions(false);
    } else {
      scheduleNavigation();
    }
  }

  private void scheduleNavigation() {
    long nowTs = System.currentTimeMillis();
    // Example: with mDelayMillis at 200 and 150 ms already spent, the task waits 50 ms. At 250 ms
    // spent, it runs with no delay.
    long diff = nowTs - mStartTs;
    long delayMillis = 0;
    if (diff > mDelayMillis) {
      delayMillis = 0;
    } else {
      delayMillis = mDelayMillis - diff;
    }

    Runnable idleTask = new Runnable() {
      @Override
      public void run() {
        goToMain();
      }
    };
    // The handler is bound to the main looper, so goToMain runs on the UI thread.
    mHandler.postDelayed(idleTask, delayMillis);
  }

  private void goToMain() {
    // The splash finishes after starting MainActivity, so Back from there does not return to it.
    MyAdActivity.checkStorageWritable(this);
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
    finish();
  }

  @TargetApi(23)
  private boolean hasRequiredPermissions() {
    // Both phone-state and storage-write access must be granted for the permission result to
    // navigate directly.
    int check1 = this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
    int check2 = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    return check1 == PackageManager.PERMISSION_GRANTED && check2 == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Main-looper handler that runs the delayed navigation task.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());
  /**
   * startSplashFlow sets this to 100 when an ad is shown.
   */
  private int mDelayMillis = 200;
  /**
   * Set false by startSplashFlow when an ad is shown. It picks the title of the settings dialog.
   */
  private boolean showSplashDelay = true;
  /**
   * Wall-clock time at which startSplashFlow began. scheduleNavigation subtracts it from the
   * current time.
   */
  private long mStartTs = 0;
}
