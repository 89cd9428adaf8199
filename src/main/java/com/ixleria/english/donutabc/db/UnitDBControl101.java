/*
 * Looks up the study steps of one unit by level and unit, through one lazily created instance. On
 * a DbException the error is printed and null is returned.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.db.model.UnitStepDBModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 课程 1.01 的单元步骤表
 */
public class UnitDBControl101 extends DBControl {

    private static UnitDBControl101 instance;

    private UnitDBControl101() {
    }

    /**
     * 使用懒汉式单例模式
     */
    public static UnitDBControl101 getInstanc() {
        if (instance == null)
            instance = new UnitDBControl101();
        return instance;
    }

    /**
     * 单元的全部步骤，按步骤号排序
     */
    public List<UnitStepDBModel> findAllUnitItemByType(int level, int unit) {
        List<UnitStepDBModel> unitStepDBModels = null;
        try {
            // Both level and unit must match, and ordering by step returns the rows from step 1
            // upward. Example: level 2, unit 3 gives that unit's steps 1, 2, 3 and so on.
            unitStepDBModels = dbutils.findAll(Selector.from(UnitStepDBModel.class).where("level", "=", level)
                    .and(WhereBuilder.b("unit", "=", unit)).orderBy("step"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return unitStepDBModels;
    }
}
