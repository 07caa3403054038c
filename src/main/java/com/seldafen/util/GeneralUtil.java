/*
 * Static helpers shared across the app: JSON output through one configured Gson, local time
 * values, store and link launching, density conversion, gated debug logging, blank-string checks,
 * DownloadManager downloads with MIME lookup, keyboard hiding and a check of remote flags. Launch
 * helpers start activities on the given BaseActivity, while downloads and the store's package
 * lookup go through App.getInstance, so the App singleton must already exist.
 */
package com.seldafen.util;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.seldafen.App;
import com.seldafen.activities.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class GeneralUtil {

    public final static boolean LOG_ENABLED = true;

    /**
     * obj must be non-null, since its runtime class selects what Gson serializes; static fields
     * are skipped by the gson settings below.
     */
    public static String toJson(Object obj) {
        return gson.toJson(obj, obj.getClass());
    }

    public static int timezoneOffset() {
        // Gives the zone offset at the current instant, daylight saving included, in seconds;
        // for example, UTC+2 gives 7200.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    public static String getFalconWord() {
        return "Instagram";
    }

    public static void openStore(BaseActivity activity) {
        openStore(activity, null);
    }

    /**
     * A build whose package contains "test" has ".test" removed so the release listing opens; a
     * packageName containing "id=" loses its first three characters, so "id=com.example.app"
     * becomes "com.example.app".
     */
    public static void openStore(BaseActivity activity, String packageName) {
        String myAppPackageName = App.getInstance().getPackageName();

        if (myAppPackageName.contains("test")) {
            myAppPackageName = myAppPackageName.replace(".test", "");
        }

        // remove param, otherwise open this app's own page
        openStorePackageName(activity,
                packageName != null && packageName.contains("id=") ? packageName.substring(3) : myAppPackageName);
    }

    /**
     * Tries the market: scheme for the store app first, and if no app handles it, opens the same
     * listing as an https page.
     */
    public static void openStorePackageName(BaseActivity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openUrl(BaseActivity activity, String linkUrl) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
    }

    /**
     * Uses the system display density and truncates toward zero; with density 2.75, 10 dp gives
     * 27.5 and returns 27.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns today's local midnight plus two seconds, in epoch milliseconds; the millisecond
     * field is left as read from the clock.
     */
    public static Long getTodaysTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 2);
        return cal.getTimeInMillis();
    }

    public static String getTodaysTimeYyyyMmDd() {
        // Eight digits in the default locale, so these strings sort in date order.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return fmt.format(Calendar.getInstance().getTime());
    }

    /**
     * LOG_ENABLED is a compile-time constant, so both Logd overloads pass every message to Log.d
     * while it is true.
     */
    public static void Logd(String tag, String message) {
        if (LOG_ENABLED) {
            Log.d(tag, message);
        }
    }

    public static void Logd(String tag, String message, Exception e) {
        if (LOG_ENABLED) {
            Log.d(tag, message, e);
        }
    }

    public static boolean isEmpty(String st) {
        if (st == null)
            return true;
        if ("".equals(st.trim()))
            return true;
        return false;
    }

    /**
     * extension must include its leading dot, because it is appended to name and its first
     * character is dropped for the MIME lookup; the file goes to Downloads/title/name+extension,
     * and the return value is the DownloadManager queue id.
     */
    public static long downloadFile(String name, String extension, String title, Uri uri) {
        DownloadManager mgr = (DownloadManager) App.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType(getMimeTypeFromExtension(extension));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + "/" + name + extension);
        request.setVisibleInDownloadsUi(false);

        return mgr.enqueue(request);
    }

    // get mime type from name.extension
    public static String getMimeType(String url) {
        // The substring keeps the dot, so "clip.mp4" passes ".mp4".
        return getMimeTypeFromExtension(url.substring(url.lastIndexOf(".")));
    }

    // get mime type from extension
    public static String getMimeTypeFromExtension(String fileExtension) {
        // Stays the wildcard type when the extension is empty or unknown to MimeTypeMap.
        String result = "*/*";

        if (fileExtension.length() > 0) {
            // Strips the leading dot, since MimeTypeMap looks up a bare extension such as "jpg".
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.substring(1));
            if (type != null)
                result = type;
        }

        return result;
    }

    public static void closeKeyboard(@NonNull final View view) {
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when an input method is currently taking text, using the view's
        // window token.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ---------------------------------------------------------
    // now the booleans to check if app can be used
    // ---------------------------------------------------------

    public static boolean isAppPartialValue = false;

    /**
     * True when the appWorking remote value equals "P" or when this device's id is listed in
     * blackDevices.
     */
    private static boolean isAppPartialWithoutCurrentContext() {
        
        if (RemoteConfigUtil.getAppWorking().equals("P"))
            return true;

        if (RemoteConfigUtil.getDeviceDisabled()) {
            return true;
        }
        return false;
    }

    /**
     * Excluding static fields keeps constants such as those in SplashPopup out of JSON; HTML
     * characters are written unescaped.
     */
    public static Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC)
            .setDateFormat(DateFormat.FULL, DateFormat.FULL)
            .disableHtmlEscaping()
            .create();
}
