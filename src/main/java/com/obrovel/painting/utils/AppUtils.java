/*
 * Static helpers for network state, an ad display switch, storage paths and a small HTTP text
 * fetch. shouldShowAd goes through isWithinAdWindow, which before a fixed cutoff time asks
 * fetchAdFlag only when hasNetwork is true; fetchAdFlag reads a channel from the app's meta-data
 * and updates a shared volatile flag from a background fetch made with fetchUrlText. The storage
 * path is computed once and cached in a static field.
 */
package com.obrovel.painting.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import com.obrovel.painting.CustomApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class AppUtils {
    /**
     * 获取程序当前的networkType
     *
     * @param context 上下文
     * @return 0-no network, 1-wifi, 2-wap
     */
    private static int getNetworkType(Context context) {
        // Two cases both give 0, which hasNetwork treats as offline: a mobile connection with
        // empty or no extra info, and any type other than mobile or Wi-Fi.
        int networkType = 0;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nif = cm.getActiveNetworkInfo();
        if (nif == null) {
            networkType = 0;
        } else {
            int tempNetworkType = nif.getType();
            if (tempNetworkType == ConnectivityManager.TYPE_MOBILE) {
                String extraInfo = nif.getExtraInfo();
                if (extraInfo != null && extraInfo.trim().length() != 0) {
                    networkType = 2;// WAP
                }
            } else if (tempNetworkType == ConnectivityManager.TYPE_WIFI) {
                networkType = 1;
            }
        }
        return networkType;
    }

    /**
     * 是否有网络
     */
    public static boolean hasNetwork(Context context) {
        return getNetworkType(context) != 0;
    }

    /**
     * 是否显示广告
     */
    public static boolean shouldShowAd(Context context) {
        return isWithinAdWindow(context);
    }

    /**
     * 是否在广告窗口内.
     *
     * @return 是否在广告窗口内
     */
    public static boolean isWithinAdWindow(Context context) {
        final String bossDateStr = "20190310_120000";
        // Parsed in the device's default time zone, so the cutoff moment depends on that zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // If parsing fails the date stays at the epoch, the current time is never before it, and
        // the method returns true.
        Date adCheckDate = new Date(0);
        try {
            adCheckDate = sdf.parse(bossDateStr);
        } catch (ParseException e1) {
        }
        // Before the cutoff the answer comes from the remote flag and is false when offline; from
        // the cutoff on it is true with no network check.
        if (new Date().before(adCheckDate)) {
            if (hasNetwork(context)) {
                return fetchAdFlag(context);
            }
            return false;
        }
        return true;
    }

    private static volatile boolean adEnabled = false;

    /**
     * 网上获取广告Flag.
     *
     * @param cxt 上下文
     * @return 广告Flag
     */
    public static boolean fetchAdFlag(final Context cxt) {
        // While the flag is false each call starts a new background fetch and returns without
        // waiting for it, so the result reflects only fetches that already finished.
        if (adEnabled) {
            return true;
        }
        try {
            PackageManager packageManager = cxt.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    cxt.getPackageName(), PackageManager.GET_META_DATA);
            final String channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
            new Thread() {
                @Override
                public void run() {
                    try {
                        String result = fetchUrlText("http://www.adflag.example/qudao/painting/"
                                + channel + ".txt");
                        // Only the exact reply 1 turns the flag on and any other reply turns it
                        // off; an exception leaves it unchanged.
                        adEnabled = result.equals("1");
                    } catch (Exception e) {
                    }
                }
            }.start();
        } catch (PackageManager.NameNotFoundException e1) {
        }
        return adEnabled;
    }

    private static String appDirectory;

    /**
     * 获取存储路径.
     *
     * @return 存储路径
     */
    public static String getStoragePath() {
        // Computed on first use and cached: on API 29 and up the app's internal files directory,
        // otherwise external storage when mounted or the system root, always ending in a slash.
        if (appDirectory == null) {
            File innerSDCardFile;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                innerSDCardFile = Environment.getExternalStorageDirectory();
            } else {
                innerSDCardFile = Environment.getRootDirectory();
            }
            if(Build.VERSION.SDK_INT >= 29) {
                appDirectory = CustomApplication.instance.getFilesDir().getAbsolutePath() + "/";
            } else {
                appDirectory = innerSDCardFile.getAbsolutePath() + "/";
            }
        }
        return appDirectory;
    }

    public static String getAppDirectory() {
        return getStoragePath() + "xiaohaopaint/";
    }

    /**
     * 抓取URL文本内容.
     *
     * @param url URL的地址
     * @return URL的文本内容.
     * @throws IOException 连接异常
     */
    public static synchronized String fetchUrlText(String url) throws IOException {
        // The method is static synchronized, so fetches from several threads run one at a time.
        URL urlObject = new URL(url);
        HttpURLConnection urlConnection;
        urlConnection = (HttpURLConnection) urlObject.openConnection();
        // A timeout of 0 means the connect waits without limit.
        urlConnection.setConnectTimeout(0);
        urlConnection.setDoInput(true);
        urlConnection.connect();
        InputStream ins = urlConnection.getInputStream();
        byte[] buffer = new byte[512];
        int bufferLength;
        try {
            // A single read of at most 512 bytes, so the result is whatever that read returned; an
            // empty body gives -1 and copyOfRange then throws.
            bufferLength = ins.read(buffer);
        } finally {
            ins.close();
            urlConnection.disconnect();
        }
        return new String(Arrays.copyOfRange(buffer, 0, bufferLength),"GBK");
    }

}
