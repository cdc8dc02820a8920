/*
 * Converts dp to pixels and reads screen, device, network and app facts for the rest of the app.
 * Methods without a Context argument go through app(), and the Context overloads use the one
 * passed in. getImei, getIpAddress, getMacAddress, getChannelName and getAppVersion catch their
 * lookup failures and return "" or the Android id instead of throwing. The network helpers all
 * share activeNetwork, so a missing ConnectivityManager reads the same as having no network.
 */
package net.pellato.android.duxue.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.renvenia.application.MyApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and screen information. Methods without a Context read MyApplication.getInstance().
 * dpToPx, dip2px, dp2px and dipToPx are one dp to pixel conversion under the names the callers use.
 */
public class BaseInfoUtil {

    /**
     * Gives the application-wide context from the MyApplication singleton, so these calls work
     * without an activity.
     */
    private static Context app() {
        return MyApplication.getInstance();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5, and 10 dp at 2.75 gives 27.5 + 0.5 = 28. A negative dp
        // truncates toward zero, so -3 dp at 1.5 gives -4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dpToPx(app(), dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(app(), dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(app(), dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(app(), dp);
    }

    public static int getScreenWidth() {
        return app().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return app().getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity() {
        return app().getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Activity activity) {
        // getIdentifier returns 0 when the platform has no such dimen, and the height is then
        // reported as 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The version name of the app. */
    public static String getAppVersion() {
        try {
            // Reads the version name of the app's own package. NameNotFoundException becomes "".
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The telephony device id where the app may read it, else the Android id. */
    public static String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw SecurityException, a RuntimeException, without the phone-state
            // permission. It returns null on devices without telephony, and both cases fall
            // through to the Android id.
            String imei = manager == null ? null : manager.getDeviceId();
            if (imei != null) {
                return imei;
            }
        } catch (RuntimeException e) {
            LogUtil.debug("BaseInfoUtil", "getImei: " + e);
        }
        return getDeviceId();
    }

    /** ConnectivityManager type of the active network, -1 without one. */
    public static int getNetworkType() {
        NetworkInfo info = activeNetwork(app());
        // ConnectivityManager types are 0 or greater, so -1 cannot be mistaken for a real type.
        return info == null ? -1 : info.getType();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A Wi-Fi network that is still connecting does not count, because isConnected must also
        // be true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Videos start by themselves only on Wi-Fi. */
    public static boolean canAutoPlay(Context context) {
        return isWifiConnected(context);
    }

    public static String getMacAddress() {
        try {
            WifiManager manager = (WifiManager) app().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = manager == null ? null : manager.getConnectionInfo().getMacAddress();
            // A null address from WifiManager becomes "", and so does any runtime failure.
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The first IPv4 address that is not a loopback one, or "". */
    public static String getIpAddress() {
        try {
            // The interfaces are walked in the order the system lists them, so which address
            // counts as first depends on that order. Any failure, including a null enumeration,
            // ends in "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped, and so are loopback addresses such as 127.0.0.1.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.debug("BaseInfoUtil", "getIpAddress: " + e);
        }
        return "";
    }

    /** Total memory in megabytes. */
    public static int getMemorySize() {
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // totalMem is in bytes, and integer division truncates: 3221225472 bytes gives 3072 MB.
        return (int) (info.totalMem / (1024 * 1024));
    }

    /** The UMENG_CHANNEL meta-data of the manifest's application, or "". */
    public static String getChannelName() {
        try {
            ApplicationInfo info = app().getPackageManager().getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none. String.valueOf also covers a value
            // the manifest stores as a number, turning 123 into "123".
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.debug("BaseInfoUtil", "getChannelName: " + e);
        }
        return "";
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager this returns null, which the callers treat as no active
        // network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
