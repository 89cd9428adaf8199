/*
 * Loads the visible theme types (isShow equal to "1") in ascending "order" and posts them on the
 * default EventBus, with code 1 and the list on success or code 2 and null on error.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVThemeType;
import com.ixleria.english.donutabc.service.event.ThemeTypeEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Theme_type 表操作
 */
public class ThemeTypeService {

    private static EventBus eventBus = EventBus.getDefault();

    public static void AVinit(Context ctx){
        AVObject.registerSubclass(AVThemeType.class);
    }

    /**
     * 从 类型 表中获取类型
     */
    public static void getThemeTypeTable() {
        AVQuery query = AVQuery.getQuery(AVThemeType.class);
            query.whereEqualTo("isShow", "1");
            query.orderByAscending("order");
        // Reads the local cache first and goes to the network only when no cached result is found;
        // setMaxCacheAge(120L) limits how old a cached result may be.
        query.setCachePolicy(AVQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.setMaxCacheAge(120L);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e == null) {
                    eventBus.post(new ThemeTypeEvent(list, 1));
                } else {
                    eventBus.post(new ThemeTypeEvent(null, 2));
                }
            }
        });

    }

}
