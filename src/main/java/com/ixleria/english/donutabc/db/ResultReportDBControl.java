/*
 * Reads and resets the test-report table through one lazily created instance. Reports can be
 * fetched from a start date onward, in ascending createDate order and capped at a row limit. They
 * can also be counted, or wiped by dropping and recreating the table. A DbException is printed and
 * swallowed: the date query then returns null and the count returns 0.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.Date;
import java.util.List;

/**
 * 测试报告表
 */
public class ResultReportDBControl extends DBControl {

    private static ResultReportDBControl instance;

    private ResultReportDBControl() {
    }

    /**
     * 使用懒汉式单例模式
     */
    public static ResultReportDBControl getInstanc() {
        if (instance == null)
            instance = new ResultReportDBControl();
        return instance;
    }

    /**
     * 从 date 起的报告，按时间先后，最多 limit 条
     */
    public List<ResultReportDBModel> findResultReportByDayLimit(int limit, Date date) {
        List<ResultReportDBModel> resultReportDBModels = null;
        try {
            // Example: limit 7 with a date at the start of a week gives at most seven reports
            // created on or after that date, oldest first.
            resultReportDBModels = dbutils.findAll(Selector.from(ResultReportDBModel.class).where("createDate", ">=", date)
                    .orderBy("createDate").limit(limit));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return resultReportDBModels;
    }

    public int getNumOfResultReport() {
        try {
            // count returns a long, which is narrowed to int here.
            return (int) dbutils.count(ResultReportDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void createNewTable() {
        try {
            // Dropping and then recreating empties the table of all reports. Both calls sit in one
            // try, so if the drop throws, the create is skipped.
            dbutils.dropTable(ResultReportDBModel.class);
            dbutils.createTableIfNotExist(ResultReportDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
