/*
 * Lazily created singleton that looks up a child's per-level course summary rows and can reset
 * that table. DbExceptions are printed and swallowed.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * 孩子各级别的学习汇总表，每个级别一行
 */
public class ChildCourseDBControl extends DBControl {

    private static ChildCourseDBControl instance;

    private ChildCourseDBControl() {
    }

    /**
     * 使用懒汉式单例模式
     */
    public static ChildCourseDBControl getInstanc() {
        if (instance == null)
            instance = new ChildCourseDBControl();
        return instance;
    }

    /**
     * Returns the first row for this level, or null when there is none or the query fails.
     */
    public ChildCourseDBModel findChildCouseByLevel(int level) {
        ChildCourseDBModel childCourseDBModel = null;
        try {
            childCourseDBModel = dbutils.findFirst(Selector.from(ChildCourseDBModel.class).where("level", "=", level));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return childCourseDBModel;
    }

    /**
     * Drops and recreates the table, deleting all level rows.
     */
    public void createNewTable() {
        try {
            dbutils.dropTable(ChildCourseDBModel.class);
            dbutils.createTableIfNotExist(ChildCourseDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
