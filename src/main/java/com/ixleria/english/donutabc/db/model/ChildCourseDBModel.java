/*
 * Row model summarising a child's study at one level: units completed, plus totals of words and
 * sentence patterns learned. In code the values are set only through the constructor and read
 * through getters.
 */
package com.ixleria.english.donutabc.db.model;

/**
 * 孩子在一个级别的学习汇总：完成的单元数、学过的单词数和句型数
 */
public class ChildCourseDBModel {

    private int id;
    private int level;
    private int completeUnitNum;
    private int wordTotalNum;
    private int sentenceTotalNum;

    public ChildCourseDBModel() {
    }

    public ChildCourseDBModel(int level, int completeUnitNum, int wordTotalNum, int sentenceTotalNum) {
        this.level = level;
        this.completeUnitNum = completeUnitNum;
        this.wordTotalNum = wordTotalNum;
        this.sentenceTotalNum = sentenceTotalNum;
    }

    public int getCompleteUnitNum() {
        return completeUnitNum;
    }

    public int getWordTotalNum() {
        return wordTotalNum;
    }

    public int getSentenceTotalNum() {
        return sentenceTotalNum;
    }
}
