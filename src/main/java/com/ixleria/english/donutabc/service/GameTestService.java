/*
 * Finds the game tests linked to a theme through its themeGameTest relation, sorted from highest
 * order down, and hands them to the caller's callback from a background query.
 */
package com.ixleria.english.donutabc.service;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVGameTest;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;

/**
 * GameTest 表操作（游戏测试）
 */
public class GameTestService {

    /**
     * 主题的游戏测试，order 大的在前
     */
    public static void getGameTestByTheme(AVTheme avTheme, FindCallback<AVGameTest> callback) {
        // With a null theme no query runs and the callback never fires.
        if (avTheme != null) {
            AVRelation<AVGameTest> relation = avTheme.getRelation("themeGameTest");
            AVQuery<AVGameTest> query = relation.getQuery();
            query.orderByDescending("order");
            // Here the field is zipfile, unlike zipFileNew in the audio tests.
            query.include("zipfile");
            query.findInBackground(callback);
        }
    }
}
