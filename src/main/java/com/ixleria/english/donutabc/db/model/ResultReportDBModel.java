/*
 * Row model for one test report: its creation time and six module scores, set through the
 * constructor and read through getters.
 */
package com.ixleria.english.donutabc.db.model;

import java.util.Date;

/**
 * 一次测试的报告：六个能力模块的得分
 */
public class ResultReportDBModel {

    private int id;
    /**
     * ResultReportDBControl filters with createDate >= a given date and orders by this field. It
     * therefore decides which reports fall in a time window and in what order they appear.
     */
    private Date createDate;
    private int moduleScore1;
    private int moduleScore2;
    private int moduleScore3;
    private int moduleScore4;
    private int moduleScore5;
    private int moduleScore6;

    /**
     * Needed by the database layer to create instances from rows before it fills in the fields.
     */
    public ResultReportDBModel() {
    }

    public ResultReportDBModel(Date createDate, int moduleScore1, int moduleScore2, int moduleScore3,
                               int moduleScore4, int moduleScore5, int moduleScore6) {
        this.createDate = createDate;
        this.moduleScore1 = moduleScore1;
        this.moduleScore2 = moduleScore2;
        this.moduleScore3 = moduleScore3;
        this.moduleScore4 = moduleScore4;
        this.moduleScore5 = moduleScore5;
        this.moduleScore6 = moduleScore6;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public int getModuleScore1() {
        return moduleScore1;
    }

    public int getModuleScore2() {
        return moduleScore2;
    }

    public int getModuleScore3() {
        return moduleScore3;
    }

    public int getModuleScore4() {
        return moduleScore4;
    }

    public int getModuleScore5() {
        return moduleScore5;
    }

    public int getModuleScore6() {
        return moduleScore6;
    }
}
