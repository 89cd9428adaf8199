package com.ixleria.english.donutabc.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixleria.english.donutabc.App;

/**
 * 系统设置: the app's settings in the SharedPreferences file "system_setting". Each setter and its
 * getter share one key.
 */
public class SystemSettingHelper {
    private static final String FILE = "system_setting";

    private static final String FIRST_IN = "first_in";
    private static final String HAVE_SHOW_APPRAISAL = "have_show_appraisal";
    private static final String HAVE_SYNC_PURCHASE_DATA = "have_sync_purchase_data";
    private static final String IN_BLACKLIST = "in_blacklist";
    private static final String IXLERIA_USER_SID = "ixleria_user_sid";
    private static final String LIMIT_TIME = "limit_time";
    private static final String MESSAGE_BOX_MAX_ORDER = "message_box_max_order";
    private static final String NEED_SHOW_NOTICE = "need_show_notice";
    private static final String NOTICE_NUM = "notice_num";
    private static final String ANNOUNCE_NO = "announce_no";
    private static final String UNIT_TEST = "unit_test";
    private static final String TIME_OF_SYNC = "time_of_sync";
    private static final String TIME_OF_LOCK = "time_of_lock";
    private static final String TIME_OF_UNLOCK = "time_of_unlock";
    private static final String USER_NAME = "user_name";
    private static final String USER_PWD = "user_pwd";
    /** prefix of the download sizes of an update, e.g. "down_size_l57" (see getDownLoadingSize) */
    private static final String DOWN_SIZE = "down_size_";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** true once the app has been opened before (false on the very first start) */
    public static boolean getFirstIn(Context context) {
        return sp(context).getBoolean(FIRST_IN, false);
    }

    public static void setFirstIn(Context context, boolean value) {
        sp(context).edit().putBoolean(FIRST_IN, value).apply();
    }

    public static boolean getHaveShowAppraisal(Context context) {
        return sp(context).getBoolean(HAVE_SHOW_APPRAISAL, false);
    }

    public static void setHaveShowAppraisal(Context context, boolean value) {
        sp(context).edit().putBoolean(HAVE_SHOW_APPRAISAL, value).apply();
    }

    public static void setHaveSyncPurchaseData(Context context, boolean value) {
        sp(context).edit().putBoolean(HAVE_SYNC_PURCHASE_DATA, value).apply();
    }

    /** 用户是否在黑名单中 (kept for the offline check) */
    public static boolean getIsInBlacklist(Context context) {
        return sp(context).getBoolean(IN_BLACKLIST, false);
    }

    public static void setIsInBlacklist(Context context, boolean value) {
        sp(context).edit().putBoolean(IN_BLACKLIST, value).apply();
    }

    public static String getIxleriaUserSid(Context context) {
        return sp(context).getString(IXLERIA_USER_SID, "");
    }

    public static void setIxleriaUserSid(Context context, String sid) {
        sp(context).edit().putString(IXLERIA_USER_SID, sid).apply();
    }

    /** 学习时间限制, in minutes as text: "0" (no limit), "15", "30", "45" or "60" */
    public static String getLimitTime(Context context) {
        return sp(context).getString(LIMIT_TIME, "0");
    }

    public static void setLimitTime(Context context, String minutes) {
        sp(context).edit().putString(LIMIT_TIME, minutes).apply();
    }

    /** Highest message order seen in the message box; messages above it count as unread. */
    public static int getMessageBoxMaxOrder(Context context) {
        return sp(context).getInt(MESSAGE_BOX_MAX_ORDER, 0);
    }

    public static void setMessageBoxMaxOrder(Context context, int order) {
        sp(context).edit().putInt(MESSAGE_BOX_MAX_ORDER, order).apply();
    }

    /** 公告是否需要再次显示 */
    public static boolean getNeedShowNotice(Context context) {
        return sp(context).getBoolean(NEED_SHOW_NOTICE, true);
    }

    public static void setNeedShowNotice(Context context, boolean value) {
        sp(context).edit().putBoolean(NEED_SHOW_NOTICE, value).apply();
    }

    public static int getNoticeNum(Context context) {
        return sp(context).getInt(NOTICE_NUM, 0);
    }

    public static void setNoticeNum(Context context, int num) {
        sp(context).edit().putInt(NOTICE_NUM, num).apply();
    }

    /** 最后显示的公告编号 */
    public static int getAnnounecNo(Context context) {
        return sp(context).getInt(ANNOUNCE_NO, 0);
    }

    public static void setAnnounecNumber(Context context, int announceNo) {
        sp(context).edit().putInt(ANNOUNCE_NO, announceNo).apply();
    }

    /** Set after a unit test so the unit screen animates the stars it earned. */
    public static boolean getUnitTest(Context context) {
        return sp(context).getBoolean(UNIT_TEST, false);
    }

    public static void setUnitTest(Context context, boolean value) {
        sp(context).edit().putBoolean(UNIT_TEST, value).apply();
    }

    public static void setTimeOfSync(Context context, long time) {
        sp(context).edit().putLong(TIME_OF_SYNC, time).apply();
    }

    public static void setTimeOfLock(Context context, long time) {
        sp(context).edit().putLong(TIME_OF_LOCK, time).apply();
    }

    public static void setTimeOfUnLock(Context context, long time) {
        sp(context).edit().putLong(TIME_OF_UNLOCK, time).apply();
    }

    /**
     * Byte counts recorded for a version update download: key "l" + version for the bytes loaded,
     * "c" + version for the complete size; 0 when none was recorded.
     */
    public static long getDownLoadingSize(Context context, String key) {
        return sp(context).getLong(DOWN_SIZE + key, 0);
    }

    public static void setDownLoadingSize(Context context, String key, long size) {
        sp(context).edit().putLong(DOWN_SIZE + key, size).apply();
    }

    /** 记住登录的手机号和密码 */
    public static void setUserNameAndPwd(String name, String pwd) {
        sp(App.ctx).edit().putString(USER_NAME, name).putString(USER_PWD, pwd).apply();
    }

    /** {name, pwd}, "" for what is not saved */
    public static String[] getUserNameAndPWD() {
        SharedPreferences sp = sp(App.ctx);
        return new String[]{sp.getString(USER_NAME, ""), sp.getString(USER_PWD, "")};
    }

    /** Forgets the saved password when it belongs to this account. */
    public static void deletepwd(String name) {
        if (name.equals(sp(App.ctx).getString(USER_NAME, ""))) {
            sp(App.ctx).edit().remove(USER_PWD).apply();
        }
    }
}
