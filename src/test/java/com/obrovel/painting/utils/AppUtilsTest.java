/*
 * Tests AppUtils helpers against local fakes. Text is fetched from a loopback HTTP server, network
 * checks run against a shadowed ConnectivityManager, and the app directory is checked. It also
 * covers the dialog MainActivity shows when a permission request is denied.
 */
package com.obrovel.painting.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.obrovel.painting.MainActivity;
import com.obrovel.painting.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

  @Test
  public void fetchUrlTextReadsTheFirst512BytesAsGbk() throws Exception {
    StringBuilder text = new StringBuilder();
    // Three hundred copies of a character that GBK encodes in two bytes give 600 bytes. The first
    // 512 bytes decode to 256 characters, which is what the assertion expects.
    for (int i = 0; i < 300; i++) {
      text.append('画');
    }
    byte[] body = text.toString().getBytes("GBK");
    // Port 0 lets the system pick a free loopback port, and the handler on "/" serves the same
    // body for any path.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      // Sending the exact length gives a fixed-length response rather than a chunked one.
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    try {
      String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/flag.txt";
      assertEquals(text.substring(0, 256), AppUtils.fetchUrlText(url));
    } finally {
      // Stopped in finally, so a failed assertion doesn't leave the server bound.
      server.stop(0);
    }
  }

  @Test
  public void networkAdWindowAndStorage() {
    Context context = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    assertTrue(AppUtils.hasNetwork(context));
    // No active network gives false.
    shadowOf(cm).setActiveNetworkInfo(null);
    assertFalse(AppUtils.hasNetwork(context));
    // Mobile data without extra info counts as it does with empty extra info.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    assertFalse(AppUtils.hasNetwork(context));
    // Past its fixed date the window is open, network or not.
    assertTrue(AppUtils.isWithinAdWindow(context));

    // The app directory is the files directory plus xiaohaopaint, with a trailing slash.
    assertEquals(context.getFilesDir().getAbsolutePath() + "/xiaohaopaint/", AppUtils.getAppDirectory());
    assertTrue(MyAdActivity.checkStorageWritable(Robolectric.buildActivity(MainActivity.class).setup().get()));
  }

  @Test
  public void deniedPermissionShowsTheSettingsDialog() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // Request code 1024 with the storage permission granted shows no dialog.
    activity.onRequestPermissionsResult(1024, storage, new int[] {PackageManager.PERMISSION_GRANTED});
    assertNull(ShadowDialog.getLatestDialog());

    // Denied, the same request shows a dialog with the denial text, and its confirm button opens
    // this app's details page in system settings.
    activity.onRequestPermissionsResult(1024, storage, new int[] {PackageManager.PERMISSION_DENIED});
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.maincanvas_permission_denied),
        ((TextView) dialog.findViewById(R.id.info_text)).getText().toString());
    dialog.findViewById(R.id.confirm_button).performClick();
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    assertEquals("package:" + activity.getPackageName(), settings.getDataString());

    // Request code 7 for RECORD_AUDIO, passed as granted, still leaves a dialog with the audio
    // wording as the latest one.
    activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.RECORD_AUDIO},
        new int[] {PackageManager.PERMISSION_GRANTED});
    assertEquals(activity.getString(R.string.maincanvas_permission_denied_audio),
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info_text)).getText().toString());
  }
}
