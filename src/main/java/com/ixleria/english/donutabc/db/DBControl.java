/*
 * Base for the table helpers: its constructor opens a DbUtils handle on one database file, which
 * every subclass shares for its tables.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.App;
import com.lidroid.xutils.DbUtils;

/**
 * 本地数据库操作的基类，所有表都在同一个数据库中
 */
public class DBControl {

    private static final String DB_NAME = "donutabc.db";

    protected DbUtils dbutils;

    public DBControl() {
        dbutils = DbUtils.create(App.ctx, DB_NAME);
    }
}
