package com.ixleria.english.donutabc.preference;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 时间记录, in the app's default SharedPreferences (where "learn_time" is kept too).
 */
public class TimePreferences {
    private static final String TIME_OF_TODAY = "time_of_today";

    /** Time (ms) of the last once-a-day prompt; 0 before the first. */
    public static long getTimeOfToDay(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(TIME_OF_TODAY, 0);
    }

    public static void setTimeOfToDay(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(TIME_OF_TODAY, time).apply();
    }
}
