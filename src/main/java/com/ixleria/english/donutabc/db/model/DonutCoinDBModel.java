/*
 * Row model for one coin change: when it happened, by how much, a note, and a flag for whether the
 * coin animation has already been shown. The three-argument constructor passes showCoin as false,
 * so new records start with the animation still pending. Callers flip the flag with setShowCoin
 * and then update the row.
 */
package com.ixleria.english.donutabc.db.model;

import java.util.Date;

/**
 * 纳币变动记录：变动日期、变动数量、说明；showCoin 为是否已播放过加纳币动画
 */
public class DonutCoinDBModel {

    private int id;
    private Date changDate;
    private int changNumber;
    private String coinInfo;
    private boolean showCoin;

    public DonutCoinDBModel() {
    }

    public DonutCoinDBModel(Date changDate, int changNumber, String coinInfo) {
        // Delegates so that all fields are set in one place, with showCoin false.
        this(changDate, changNumber, coinInfo, false);
    }

    public DonutCoinDBModel(Date changDate, int changNumber, String coinInfo, boolean showCoin) {
        this.changDate = changDate;
        this.changNumber = changNumber;
        this.coinInfo = coinInfo;
        this.showCoin = showCoin;
    }

    public Date getChangDate() {
        return changDate;
    }

    public void setChangDate(Date changDate) {
        this.changDate = changDate;
    }

    public int getChangNumber() {
        return changNumber;
    }

    public void setChangNumber(int changNumber) {
        this.changNumber = changNumber;
    }

    public String getCoinInfo() {
        return coinInfo;
    }

    public void setCoinInfo(String coinInfo) {
        this.coinInfo = coinInfo;
    }

    public boolean isShowCoin() {
        return showCoin;
    }

    public void setShowCoin(boolean showCoin) {
        this.showCoin = showCoin;
    }
}
