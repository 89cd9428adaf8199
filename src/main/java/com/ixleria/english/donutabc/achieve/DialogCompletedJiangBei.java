package com.ixleria.english.donutabc.achieve;

import android.content.Context;

/**
 * Full-screen view of a won trophy (奖杯) of AchievementActivityL_new; trophy rows 0-4 are
 * achievements 6-10. Behaves as DialogCompletedJiangZhuang.
 */
public class DialogCompletedJiangBei extends DialogCompletedJiangZhuang {

    public DialogCompletedJiangBei(Context context, int position, float x, float y, int width) {
        super(context, AchievementConstant_new.Achievement_new_JIANGBEI_S[position], position + 6, x, y, width);
    }
}
