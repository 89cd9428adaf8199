/*
 * Rebuilds the counts of the two picture-book achievements in the local achievement table. The
 * counts come from the comma-separated order numbers kept in default SharedPreferences. Each list
 * becomes a count of distinct entries, capped at the achievement's target.
 */
package com.ixleria.english.donutabc.achieve;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.reading.StoryBookActivity;
import com.ixleria.english.donutabc.util.Debug;

import java.util.HashSet;
import java.util.Set;

/**
 * 绘本成就的进度（8：制作10本不同的绘本，16：读完20本不同的绘本）在sp中存有绘本序号列表，
 * 登录/注册同步后本地成就表可能被清空，这里按sp里的序号个数恢复进度。
 */
public class AchievementProgressRestore {

    /**
     * @param isRegister true：刚注册，本机的进度就是新账号的进度，直接写入；
     *                   false：登录已有账号，只在进度比本地表多时写入，不减少已有进度
     */
    public static void saveSPToDB(boolean isRegister) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(App.ctx);
        restore(8, sp.getString(StoryBookActivity.COMPLETE_MAKE_ORDERNUMBER, ""), 10, isRegister);
        restore(16, sp.getString(StoryBookActivity.COMPLETE_ORDERNUMBER, ""), 20, isRegister);
    }

    private static void restore(int index, String orders, int max, boolean isRegister) {
        Set<String> set = new HashSet<String>();
        // Duplicates and empty pieces are dropped, so "3,5,3," counts 2 books.
        for (String s : orders.split(",")) {
            if (s.length() > 0)
                set.add(s);
        }
        // Capped at the target, so 25 books read stores 20 for achievement 16.
        int num = Math.min(set.size(), max);
        // An empty list writes nothing, so no zero record is created.
        if (num == 0)
            return;
        AchievementDBControl control = AchievementDBControl.getInstanc();
        AchievementDBModel model = control.findAchievementByIndex(index);
        // With no record, one is saved. On login a local 7 against an sp count of 5 stays 7, while
        // on register it becomes 5.
        if (model == null) {
            control.save(new AchievementDBModel(index, num));
        } else if (isRegister || model.getIsAchievementCompletedNum() < num) {
            model.setIsAchievementCompletedNum(num);
            control.update(model);
        }
        Debug.e("AchievementProgressRestore", "achievement " + index + " progress " + num);
    }
}
