/*
 * Lazily created singleton over the achievement completion table. It has the same shape as
 * AchievementDBControl, but for AchievementLCDBModel rows. All DbExceptions are printed and
 * swallowed, so a failed lookup returns null and a failed write changes nothing without reporting
 * it.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * 成就完成状态表（与服务器的成就记录对应），每个成就索引一行
 */
public class AchievementLCDBControl extends DBControl {

    private static AchievementLCDBControl instance;

    private AchievementLCDBControl() {
    }

    /**
     * 使用懒汉式单例模式
     */
    public static AchievementLCDBControl getInstanc() {
        if (instance == null)
            instance = new AchievementLCDBControl();
        return instance;
    }

    /**
     * Returns the first row with this achievementIndex, or null when there is none or on error.
     */
    public AchievementLCDBModel findAchievementByIndex(int index) {
        AchievementLCDBModel achievementDBModel = null;
        try {
            achievementDBModel = dbutils.findFirst(Selector.from(AchievementLCDBModel.class).where("achievementIndex", "=", index));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return achievementDBModel;
    }

    public void save(AchievementLCDBModel achievementDBModel) {
        try {
            // Inserts the row. Errors are only printed.
            dbutils.saveBindingId(achievementDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void update(AchievementLCDBModel achievementDBModel) {
        try {
            dbutils.update(achievementDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops and recreates the table, so every completion row is lost.
     */
    public void createNewTable() {
        try {
            dbutils.dropTable(AchievementLCDBModel.class);
            dbutils.createTableIfNotExist(AchievementLCDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
