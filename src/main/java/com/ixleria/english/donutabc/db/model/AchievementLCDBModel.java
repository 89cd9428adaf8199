/*
 * Row model recording whether one achievement, given by its index, is complete; isComplete is
 * stored as an int in which 1 means done.
 */
package com.ixleria.english.donutabc.db.model;

/**
 * 成就是否已完成（与服务器的成就记录对应）：isComplete 为1表示已完成
 */
public class AchievementLCDBModel {

    private int id;
    private int achievementIndex;
    private int isComplete;

    public AchievementLCDBModel() {
    }

    public AchievementLCDBModel(int achievementIndex, int isComplete) {
        this.achievementIndex = achievementIndex;
        this.isComplete = isComplete;
    }

    public int getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(int isComplete) {
        this.isComplete = isComplete;
    }
}
