/*
 * Activity that handles permission results and offers static helpers that other activities can
 * call: allGranted checks a result array, showPermissionDenied opens a dialog whose confirm button
 * leads to this app's system settings page, and checkStorageWritable proves write access by
 * writing and reading back a test file. A failed permission request and a failed storage check
 * both end in the same kind of settings dialog.
 */
package com.obrovel.painting.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.obrovel.painting.R;
import com.obrovel.painting.dialog.ConfirmDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class MyAdActivity extends Activity {
    /**
     * 权限列表.
     */
    private List<String> permissions = new ArrayList<>();

    /**
     * 判断Activity中的权限是否都被允许了.
     *
     * @param grantResults 权限列表
     * @return 都允许了返回true，否则false
     */
    public static boolean allGranted(int[] grantResults) {
        // An empty results array gives true, since no entry is denied.
        boolean granted = true;

        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                granted = false;
                break;
            }
        }

        return granted;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 申请权限召回.
     *
     * @param requestCode  申请码
     * @param permissions  申请的权限
     * @param grantResults 结果
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any request code other than 1024 shows the denial dialog even when every permission was
        // granted.
        if (requestCode == 1024 && allGranted(grantResults)) {
            // 权限已经OK，什么都不做
        } else {
            // 如果用户拒绝了就提醒用户
            showPermissionDenied(this, requestCode, permissions, grantResults);
        }
    }

    public static void showPermissionDenied(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        String message = activity.getString(R.string.maincanvas_permission_denied);
        // Only the first requested permission picks the message, so permissions must be non-empty;
        // RECORD_AUDIO first gets the audio-specific text.
        if (permissions[0].equals(Manifest.permission.RECORD_AUDIO)) {
            message = activity.getResources().getString(R.string.maincanvas_permission_denied_audio);
        }
        new ConfirmDialog(activity, activity.getResources().getString(R.string.mainactivity_permission_tip),
                message) {
            @Override
            protected void onConfirm() {
                // Confirm opens the system details page for this app, addressed by a package: URI.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                activity.startActivity(intent);
            }

            @Override
            protected void onCancel() {
                // 不需要任何事
            }
        }.show();
    }

    /**
     * 判断应用挂载目录是否真的可写，SD卡权限及其他的因素会被列入。
     *
     * @return 是否可写
     */
    public static boolean checkStorageWritable(final Activity activity) {
        // From Android 10 on nothing is checked and storage is reported writable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        boolean result = false;
        String checkContent = "123";
        // The test file goes in the app directory from AppUtils, which on these older versions is
        // under external storage when it is mounted.
        File file = new File(AppUtils.getAppDirectory() + "test.test");
        file.getParentFile().mkdirs();
        // Write and read failures are swallowed; the result rests only on whether the line read
        // back equals what was written.
        try {
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(file)));
            writer.write(checkContent);
            writer.close();
        } catch (Exception e) {
        }
        String checkContentRead = "";
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file)));
            // readLine gives null for an empty file, which never equals the check text.
            checkContentRead = reader.readLine();
            reader.close();
        } catch (Exception e) {
        }
        if (checkContent.equals(checkContentRead)) {
            result = true;
        } else {
            // On a mismatch the user is offered the settings page, and false is returned whichever
            // button they choose.
            new ConfirmDialog(activity, activity.getResources().getString(R.string.mainactivity_permission_tip),
                    activity.getResources().getString(R.string.maincanvas_permission_denied)) {
                @Override
                protected void onConfirm() {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    intent.setData(uri);
                    activity.startActivity(intent);
                }

                @Override
                protected void onCancel() {
                    // 不需要任何事
                }
            }.show();
        }
        return result;
    }
}
