/*
 * Queries the Unit class by level and unit in the background.
 */
package com.ixleria.english.donutabc.service;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;

/**
 * Unit 表操作
 */
public class UnitService {

    /**
     * 按年级与单元查询课程单元（带上 zipfile 资源包）
     */
    public static void getOneUnitInfoByLevelAndUnit(int level, int unit, FindCallback<AVUnit> callback) {
        AVQuery<AVUnit> query = AVQuery.getQuery(AVUnit.class);
        query.whereEqualTo("level", level);
        query.whereEqualTo("unit", unit);
        // include brings the zipfile object with each result, not only its id.
        query.include("zipfile");
        query.findInBackground(callback);
    }
}
