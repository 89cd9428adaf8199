/*
 * Row model for one achievement's progress: its index and how many times it has been completed.
 * The int field id serves as the row key for the DbUtils layer.
 */
package com.ixleria.english.donutabc.db.model;

/**
 * 成就进度：achievementIndex 为成就索引（从1开始），isAchievementCompletedNum 为已完成的次数
 */
public class AchievementDBModel {

    private int id;
    private int achievementIndex;
    private int isAchievementCompletedNum;

    /**
     * The no-argument constructor lets the database layer build instances when it reads rows.
     */
    public AchievementDBModel() {
    }

    public AchievementDBModel(int achievementIndex, int isAchievementCompletedNum) {
        this.achievementIndex = achievementIndex;
        this.isAchievementCompletedNum = isAchievementCompletedNum;
    }

    public int getIsAchievementCompletedNum() {
        return isAchievementCompletedNum;
    }

    public void setIsAchievementCompletedNum(int isAchievementCompletedNum) {
        this.isAchievementCompletedNum = isAchievementCompletedNum;
    }
}
