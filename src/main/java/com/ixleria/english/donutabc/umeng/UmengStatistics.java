package com.ixleria.english.donutabc.umeng;

/**
 * 友盟统计: the object the game screens create on start, through which the game engine's own
 * statistics reach MobclickAgent. The engine is not built here, so it only exists.
 */
public class UmengStatistics {
    private static UmengStatistics instance;

    private UmengStatistics() {
    }

    public static synchronized UmengStatistics getInstance() {
        if (instance == null) {
            instance = new UmengStatistics();
        }
        return instance;
    }
}
