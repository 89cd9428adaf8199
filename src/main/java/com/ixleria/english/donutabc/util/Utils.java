/*
 * Static helpers for the screens and for input checks: short toasts shown through the application
 * context App.ctx, a spinner dialog, regex checks of phone numbers and passwords, a calendar-day
 * comparison, the total length of a frame animation, and reading UTF-8 text from a zip entry or a
 * stream. The methods share no state beyond the two precompiled patterns, and
 * getJsonStringFromZipFile hands its entry stream to readUtf8 to do the reading.
 */
package com.ixleria.english.donutabc.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.Toast;

import com.ixleria.english.donutabc.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 界面与校验的常用方法
 */
public class Utils {
    /** 11位手机号, 1 then 3-9 then 9 digits */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * ASCII letters and digits only, at least one; an empty string fails because of the plus, and
     * so does "abc_123" because of the underscore.
     */
    private static final Pattern LETTER_OR_DIGIT = Pattern.compile("^[A-Za-z0-9]+$");

    public static void toast(String text) {
        // The application context lets a toast be shown without an activity at hand.
        Toast.makeText(App.ctx, text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int resId) {
        Toast.makeText(App.ctx, resId, Toast.LENGTH_SHORT).show();
    }

    /** 屏幕中间显示的提示 */
    public static void toastCenter(String text) {
        Toast toast = Toast.makeText(App.ctx, text, Toast.LENGTH_SHORT);
        // Gravity.CENTER with zero offsets moves the toast from its default place to the middle of
        // the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** 带哭脸的提示 */
    public static void tostSadFace(String text) {
        toastCenter("(T_T) " + text);
    }

    /** 显示一个转圈的加载框 */
    public static ProgressDialog showSpinnerDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back cancels the dialog but a touch outside does not; the dialog is returned so the
        // caller can dismiss it when the work ends.
        dialog.setCancelable(true);
        dialog.setMessage("loading...");
        dialog.show();
        return dialog;
    }

    public static boolean isMobileNO(String mobile) {
        // matches() needs the whole string to fit: "13900000003" passes, "1390000000" (ten digits)
        // and "12900000000" (second digit 2) fail.
        return MOBILE.matcher(mobile).matches();
    }

    /** 只含字母和数字 (password format) */
    public static boolean isLetterOrDigit(String str) {
        return LETTER_OR_DIGIT.matcher(str).matches();
    }

    /** Same calendar day in the device's time zone. */
    public static boolean isSameDate(Date date1, Date date2) {
        // A formatter made per call is never shared between threads; comparing yyyyMMdd strings
        // drops the time of day, so 23:59 and 00:01 of the next day differ.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        return fmt.format(date1).equals(fmt.format(date2));
    }

    /** 动画总时长 (ms): the sum of the frame durations. */
    public static int getDuration(AnimationDrawable anim) {
        int duration = 0;
        // Three frames of 100, 100 and 200 ms give 400; an animation with no frames gives 0.
        for (int i = 0; i < anim.getNumberOfFrames(); i++) {
            duration += anim.getDuration(i);
        }
        return duration;
    }

    /** Reads a text entry of a zip file (e.g. a .donut package) as UTF-8. */
    public static String getJsonStringFromZipFile(String zipPath, String entryName) throws IOException {
        ZipFile zip = new ZipFile(zipPath);
        try {
            ZipEntry entry = zip.getEntry(entryName);
            // A missing entry becomes an IOException naming the entry and the path instead of a
            // null result, and finally still closes the zip.
            if (entry == null) {
                throw new IOException("no " + entryName + " in " + zipPath);
            }
            // readUtf8 reads the entry to its end before finally closes the zip.
            return readUtf8(zip.getInputStream(entry));
        } finally {
            zip.close();
        }
    }

    /** Reads a stream to its end as UTF-8 text, and closes it. */
    public static String readUtf8(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoding once over all the bytes keeps a multi-byte character split across two
            // 8192-byte reads whole.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed here, so callers must not read from it afterwards.
            in.close();
        }
    }
}
