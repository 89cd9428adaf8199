/*
 * Lazily created singleton over the per-unit progress table, keyed by level and unit. The count
 * getters turn a missing row into 0. save() fills in an unset current step before inserting.
 * DbExceptions are printed and swallowed.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.db.model.UnitStepDBModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 孩子各单元的学习进度表，每个单元一行
 */
public class ChildUnitDBControl extends DBControl {

    private static ChildUnitDBControl instance;

    private ChildUnitDBControl() {
    }

    /**
     * 使用懒汉式单例模式
     */
    public static ChildUnitDBControl getInstanc() {
        if (instance == null)
            instance = new ChildUnitDBControl();
        return instance;
    }

    public ChildUnitDBModel findChildUnitByLevelAndUnit(int level, int unit) {
        ChildUnitDBModel childUnitDBModel = null;
        try {
            // Matches rows on both level and unit, and returns the first match or null.
            childUnitDBModel = dbutils.findFirst(Selector.from(ChildUnitDBModel.class).where("level", "=", level)
                    .and(WhereBuilder.b("unit", "=", unit)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return childUnitDBModel;
    }

    /**
     * 单元已完成的步骤数，没有记录时为0
     */
    public int getCompleteNumByLevelAndUnit(int level, int unit) {
        ChildUnitDBModel childUnitDBModel = findChildUnitByLevelAndUnit(level, unit);
        return childUnitDBModel == null ? 0 : childUnitDBModel.getCompleteNum();
    }

    /**
     * Returns the stored star count, or 0 when the unit has no row.
     */
    public int getStarByLevelAndUnit(int level, int unit) {
        ChildUnitDBModel childUnitDBModel = findChildUnitByLevelAndUnit(level, unit);
        return childUnitDBModel == null ? 0 : childUnitDBModel.getStar();
    }

    /**
     * 新单元还没有开放任何步骤时，先开放单元的第一步
     */
    public void save(ChildUnitDBModel childUnitDBModel) {
        // A current step of 0 means no step is unlocked yet. It is set to the first step that
        // UnitDBControl101 lists for this level and unit, for example 3 if that list starts at
        // step 3, or to 1 when the list is null or empty.
        if (childUnitDBModel.getCurrentStep() == 0) {
            List<UnitStepDBModel> steps = UnitDBControl101.getInstanc().findAllUnitItemByType(childUnitDBModel.getLevel(), childUnitDBModel.getUnit());
            childUnitDBModel.setCurrentStep(steps == null || steps.isEmpty() ? 1 : steps.get(0).getStep());
        }
        // The insert happens after the step is filled in, so the stored row never has step 0
        // unless that list itself starts at 0.
        try {
            dbutils.saveBindingId(childUnitDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void update(ChildUnitDBModel childUnitDBModel) {
        try {
            dbutils.update(childUnitDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops and recreates the table, deleting all unit progress.
     */
    public void createNewTable() {
        try {
            dbutils.dropTable(ChildUnitDBModel.class);
            dbutils.createTableIfNotExist(ChildUnitDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
