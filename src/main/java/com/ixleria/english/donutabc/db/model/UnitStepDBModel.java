/*
 * Row model for one step of a unit, identified by level, unit and step number, with a step type.
 * UnitDBControl101 matches on level and unit and sorts by step.
 */
package com.ixleria.english.donutabc.db.model;

/**
 * 单元中的一个学习步骤（课程 1.01）：step 为步骤号 1-10，type 为步骤类型（4 为带星的测试步骤）
 */
public class UnitStepDBModel {

    private int id;
    private int level;
    private int unit;
    private int step;
    private int type;

    public UnitStepDBModel() {
    }

    public UnitStepDBModel(int level, int unit, int step, int type) {
        this.level = level;
        this.unit = unit;
        this.step = step;
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public int getUnit() {
        return unit;
    }

    public int getStep() {
        return step;
    }

    public int getType() {
        return type;
    }
}
