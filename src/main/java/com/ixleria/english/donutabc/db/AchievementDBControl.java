/*
 * Lazily created singleton over the achievement progress table, using the inherited dbutils. Every
 * DbException is printed and swallowed, so callers see null from lookups and no error from writes.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * 成就进度表，每个成就索引一行
 */
public class AchievementDBControl extends DBControl {

    private static AchievementDBControl instance;

    private AchievementDBControl() {
    }

    /**
     * 使用懒汉式单例模式
     */
    public static AchievementDBControl getInstanc() {
        if (instance == null)
            instance = new AchievementDBControl();
        return instance;
    }

    /**
     * Returns the first row whose achievementIndex equals index. It returns null when there is
     * none or the query fails.
     */
    public AchievementDBModel findAchievementByIndex(int index) {
        AchievementDBModel achievementDBModel = null;
        try {
            achievementDBModel = dbutils.findFirst(Selector.from(AchievementDBModel.class).where("achievementIndex", "=", index));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return achievementDBModel;
    }

    public void save(AchievementDBModel achievementDBModel) {
        try {
            // saveBindingId inserts the row.
            dbutils.saveBindingId(achievementDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void update(AchievementDBModel achievementDBModel) {
        try {
            // Updates the stored row that matches this model.
            dbutils.update(achievementDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops and recreates the table, deleting every stored row.
     */
    public void createNewTable() {
        try {
            dbutils.dropTable(AchievementDBModel.class);
            dbutils.createTableIfNotExist(AchievementDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
