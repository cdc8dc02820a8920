package net.pellato.android.duxue.common.util;

import android.text.TextUtils;

import com.renvenia.application.MyApplication;
import com.renvenia.util.TimeUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.response.AccessConfig;

/**
 * Image URL builders (a stored photo URL plus the size suffix of the access config's
 * photo_suffix), number and date formatting, and input checks.
 */
public class StringUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isMobileNumber(String text) {
        return text != null && MOBILE.matcher(text.trim()).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /** A score without a needless fraction: 90.0 gives "90", 90.5 gives "90.5". */
    public static String formatNumber(double number) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }

    public static String formatDate(Date date) {
        return TimeUtil.formatDate(date);
    }

    public static String formatDateTime(Date date) {
        return TimeUtil.formatDateTime(date);
    }

    /** Full-screen size. */
    public static String getScreenImageUrl(String url) {
        AccessConfig.PhotoSuffix suffix = getPhotoSuffix();
        return withSuffix(url, suffix == null ? null : suffix.getLarge());
    }

    /** Original size by network: the wifi suffix on Wi-Fi, the 2g one otherwise. */
    public static String getNetworkImageUrl(String url) {
        AccessConfig.PhotoSuffix suffix = getPhotoSuffix();
        if (suffix == null) {
            return url;
        }
        return withSuffix(url, isWifi() ? suffix.getWifi() : suffix.getTwog());
    }

    /** Middle size; the wifi-middle suffix on Wi-Fi. */
    public static String getMiddleImageUrl(String url) {
        AccessConfig.PhotoSuffix suffix = getPhotoSuffix();
        if (suffix == null) {
            return url;
        }
        return withSuffix(url, isWifi() && !TextUtils.isEmpty(suffix.getWifiMiddle()) ? suffix.getWifiMiddle() : suffix.getMiddle());
    }

    public static String getImageUrl(String url) {
        return getMiddleImageUrl(url);
    }

    public static String toImageUrl(String url) {
        return getMiddleImageUrl(url);
    }

    /** Thumbnail size. */
    public static String getPhotoUrl(String url) {
        AccessConfig.PhotoSuffix suffix = getPhotoSuffix();
        return withSuffix(url, suffix == null ? null : suffix.getSmall());
    }

    private static AccessConfig.PhotoSuffix getPhotoSuffix() {
        AccessConfig config = AppConfig.getInstance().getAccessConfig();
        return config == null ? null : config.getPhotoSuffix();
    }

    private static boolean isWifi() {
        return BaseInfoUtil.isWifiConnected(MyApplication.getInstance());
    }

    /** Only remote URLs get a suffix; local files and content URIs are returned as they are. */
    private static String withSuffix(String url, String suffix) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(suffix) || !url.startsWith("http")) {
            return url;
        }
        return url + suffix;
    }
}
