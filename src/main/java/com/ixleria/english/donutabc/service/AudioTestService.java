/*
 * Finds the audio tests linked to a theme through its themeAudioTest relation, sorted from highest
 * order down and with each test's zipFileNew filled in, and hands them to the caller's callback
 * from a background query.
 */
package com.ixleria.english.donutabc.service;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;

/**
 * AudioTest 表操作（口语测试）
 */
public class AudioTestService {

    /**
     * 主题的口语测试，order 大的在前
     */
    public static void getAudioTestsByTheme(AVTheme avTheme, FindCallback<AVAudioTest> callback) {
        // With a null theme no query runs, so the callback is never called at all.
        if (avTheme != null) {
            AVRelation<AVAudioTest> relation = avTheme.getRelation("themeAudioTest");
            AVQuery<AVAudioTest> query = relation.getQuery();
            query.orderByDescending("order");
            query.include("zipFileNew");
            query.findInBackground(callback);
        }
    }
}
