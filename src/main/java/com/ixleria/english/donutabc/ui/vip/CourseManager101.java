/*
 * Reads the course catalog JSON from assets and rewrites the unit and unit-step tables from it,
 * then reads those units back grouped by level for display. initFromJson is static and builds
 * every row in memory first. It then writes them through the shared instance returned by
 * AppService.getUnitManager(). initFromDB has to run after that write for getUnitList to show the
 * new rows, because unitList is only refreshed by initFromDB. getUnitDBModelByLevelAndUnit queries
 * the table directly and does not use the cached list.
 */
package com.ixleria.english.donutabc.ui.vip;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.db.DBControl;
import com.ixleria.english.donutabc.db.model.UnitStepDBModel;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程 1.01 的级别和单元目录。
 * 目录随应用发布在 assets/course101.json：每级 6 个单元，第 6 单元为复习单元，没有学习步骤；
 * 其余单元都有 steps 中列出的步骤。initFromJson 把它写进单元表和单元步骤表，initFromDB 再读出给首页。
 */
public class CourseManager101 extends DBControl {

    public static final String COURSE_FILE = "course101.json";
    public static final int REVIEW_UNIT = 6;

    /**
     * Holds one inner list per level, in level order. It stays empty until initFromDB runs, and it
     * is replaced as a whole rather than edited in place.
     */
    private List<List<UnitUIModel>> unitList = new ArrayList<List<UnitUIModel>>();

    /**
     * 用 assets 里的目录重建单元表和单元步骤表
     */
    public static void initFromJson() throws IOException, JSONException, DbException {
        JSONObject course = new JSONObject(readAsset(COURSE_FILE));
        JSONArray steps = course.getJSONArray("steps");
        JSONArray levels = course.getJSONArray("levels");
        List<UnitUIModel> units = new ArrayList<UnitUIModel>();
        List<UnitStepDBModel> unitSteps = new ArrayList<UnitStepDBModel>();
        for (int i = 0; i < levels.length(); i++) {
            JSONObject levelObj = levels.getJSONObject(i);
            int level = levelObj.getInt("level");
            JSONArray unitArray = levelObj.getJSONArray("units");
            for (int j = 0; j < unitArray.length(); j++) {
                JSONObject unitObj = unitArray.getJSONObject(j);
                int unit = unitObj.getInt("unit");
                // A unit that is not the review unit gets every entry of the shared top-level
                // steps array. For example, with 5 entries in steps, a level with units 1 to 6
                // produces 5 × 5 = 25 step rows.
                int setpNumber = unit == REVIEW_UNIT ? 0 : steps.length();
                // 图标和图片按级别、单元取 assets 里的文件，例如 2 级 3 单元为 app/course/icon/group2_3.png
                units.add(new UnitUIModel(level, unit, unitObj.getString("en"), unitObj.getString("ch"),
                        unitObj.getString("describe"), unitObj.getString("tip"),
                        "app/course/icon/group" + level + "_" + unit + ".png",
                        "app/course/pic/group" + level + "_" + unit + ".png", level, setpNumber));
                // Step entries are taken in array order from the same steps array for each unit.
                // Only the level and unit values make the rows differ between units.
                for (int k = 0; k < setpNumber; k++) {
                    JSONObject step = steps.getJSONObject(k);
                    unitSteps.add(new UnitStepDBModel(level, unit, step.getInt("step"), step.getInt("type")));
                }
            }
        }
        CourseManager101 manager = AppService.getUnitManager();
        // Parsing finishes before this point, so a malformed file throws before either table is
        // touched. Dropping both tables first keeps rows from an earlier import from staying
        // beside the new ones.
        manager.dbutils.dropTable(UnitUIModel.class);
        manager.dbutils.dropTable(UnitStepDBModel.class);
        manager.dbutils.saveAll(units);
        manager.dbutils.saveAll(unitSteps);
        Debug.printline("course units:" + units.size() + " steps:" + unitSteps.size());
    }

    private static String readAsset(String name) throws IOException {
        return Utils.readUtf8(App.ctx.getAssets().open(name));
    }

    /**
     * 从单元表读出全部单元，按级别分组
     */
    public void initFromDB() {
        List<List<UnitUIModel>> list = new ArrayList<List<UnitUIModel>>();
        try {
            // Sorting by level and then by unit is what lets the loop below group rows just by
            // comparing each row with the current group.
            List<UnitUIModel> units = dbutils.findAll(Selector.from(UnitUIModel.class).orderBy("level").orderBy("unit"));
            List<UnitUIModel> levelUnits = null;
            for (UnitUIModel unitUIModel : units) {
                // A new group starts whenever the level changes. For example, rows with levels 1,
                // 1, 2 become [[1, 1], [2]].
                if (levelUnits == null || levelUnits.get(0).getLevel() != unitUIModel.getLevel()) {
                    levelUnits = new ArrayList<UnitUIModel>();
                    list.add(levelUnits);
                }
                levelUnits.add(unitUIModel);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        unitList = list;
    }

    /**
     * 每级一个单元列表
     */
    public List<List<UnitUIModel>> getUnitList() {
        return unitList;
    }

    /**
     * Returns the first row with this level and unit, or null when there is none or the query
     * throws.
     */
    public UnitUIModel getUnitDBModelByLevelAndUnit(int level, int unit) {
        UnitUIModel unitUIModel = null;
        try {
            unitUIModel = dbutils.findFirst(Selector.from(UnitUIModel.class).where("level", "=", level)
                    .and(WhereBuilder.b("unit", "=", unit)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return unitUIModel;
    }
}
