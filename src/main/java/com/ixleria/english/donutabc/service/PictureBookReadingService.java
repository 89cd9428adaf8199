/*
 * Looks up one user's upload of one picture book by userId and order.
 */
package com.ixleria.english.donutabc.service;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookReading;

/**
 * PictureBookReading 表操作（用户上传的绘本朗读）
 */
public class PictureBookReadingService {

    /**
     * 查询该用户是否已上传过这本绘本（order）的朗读；没有时回调的对象为 null
     */
    public static void findHasUploadByUserID(String userId, String order, GetCallback callback) {
        AVQuery<AVPictureBookReading> query = AVQuery.getQuery(AVPictureBookReading.class);
        query.whereEqualTo("userId", userId);
        // order is compared as a string, matching the text value ReadingRecordManager writes as
        // orderNumber + "".
        query.whereEqualTo("order", order);
        query.getFirstInBackground(callback);
    }
}
