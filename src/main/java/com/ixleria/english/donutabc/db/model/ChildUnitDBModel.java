/*
 * Row model for a child's progress in one unit of a level. Ten int columns, p1 to p10, hold one
 * value per step, and any value other than 0 marks that step done. getP and setP map a step number
 * from 1 to 10 onto these columns, and getCompleteNum counts the done steps by way of
 * isStepCompleted. currentStep and star hold how far the unit is opened and how many stars were
 * earned.
 */
package com.ixleria.english.donutabc.db.model;

/**
 * 孩子在一个单元的学习进度<br>
 * p1-p10 对应单元的第1-10步，非0表示该步已完成；currentStep 为已开放到的步骤（不大于它的步骤可以进入）；star 为测试得到的星数
 */
public class ChildUnitDBModel {

    private int id;
    private int p1;
    private int p2;
    private int p3;
    private int p4;
    private int p5;
    private int p6;
    private int p7;
    private int p8;
    private int p9;
    private int p10;
    private int unit;
    private int currentStep;
    private int star;
    private int level;

    public ChildUnitDBModel() {
    }

    public ChildUnitDBModel(int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9, int p10,
                            int unit, int currentStep, int star, int level) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
        this.p5 = p5;
        this.p6 = p6;
        this.p7 = p7;
        this.p8 = p8;
        this.p9 = p9;
        this.p10 = p10;
        this.unit = unit;
        this.currentStep = currentStep;
        this.star = star;
        this.level = level;
    }

    /**
     * Any nonzero value counts as done. Step numbers outside 1-10 read as 0 through getP, so they
     * are never reported as done.
     */
    public boolean isStepCompleted(int step) {
        return getP(step) != 0;
    }

    /**
     * 已完成的步骤数
     */
    public int getCompleteNum() {
        // Example: p1=1, p2=1, p5=2 and all other steps 0 gives 3.
        int num = 0;
        for (int step = 1; step <= 10; step++) {
            if (isStepCompleted(step))
                num++;
        }
        return num;
    }

    private int getP(int step) {
        // Copies the ten columns into an array so a step number can index them; step 3 reads p[2],
        // which is p3.
        int[] p = {p1, p2, p3, p4, p5, p6, p7, p8, p9, p10};
        // The range check returns 0 for step 0, 11 or a negative step instead of throwing
        // ArrayIndexOutOfBoundsException.
        return step >= 1 && step <= p.length ? p[step - 1] : 0;
    }

    /**
     * 记下第 step 步（1-10）的值，非0为已完成；其他步骤号不记
     */
    public void setP(int step, int value) {
        switch (step) {
            case 1: p1 = value; break;
            case 2: p2 = value; break;
            case 3: p3 = value; break;
            case 4: p4 = value; break;
            case 5: p5 = value; break;
            case 6: p6 = value; break;
            case 7: p7 = value; break;
            case 8: p8 = value; break;
            case 9: p9 = value; break;
            case 10: p10 = value; break;
        }
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getLevel() {
        return level;
    }

    public int getUnit() {
        return unit;
    }

    public int getP1() {
        return p1;
    }

    public int getP2() {
        return p2;
    }

    public int getP3() {
        return p3;
    }

    public int getP4() {
        return p4;
    }

    public int getP5() {
        return p5;
    }

    public int getP6() {
        return p6;
    }

    public int getP7() {
        return p7;
    }

    public int getP8() {
        return p8;
    }

    public int getP9() {
        return p9;
    }

    public int getP10() {
        return p10;
    }
}
