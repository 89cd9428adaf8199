package com.ixleria.english.donutabc.ui.vip;

import com.ixleria.english.donutabc.service.event.NoneEvent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.chivox.RecordManagerCS;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.UnitDBControl101;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.db.model.UnitStepDBModel;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.ui.base.BaseGameActivity;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.umeng.analytics.MobclickAgent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单元学习步骤（记忆、游戏、听力、拼写、句型、说单词、说句子、测试；复习单元为步骤0）。
 * Runs the step's cocos2d-x game from the downloaded unit pack src_level_L_unit_U.donut. The
 * engine reports the end of a step through updateCourseProgress and leaves through callClickBack.
 */
public class CourseGameAcitvity extends BaseGameActivity {

    private static final String TAG = "CourseGameAcitvity";
    /**
     * 测试步骤的类型（course101.json）：测试得到的星星记在单元上
     */
    private static final int STEP_TYPE_TEST = 4;

    private static CourseGameAcitvity courseGameAcitvity;
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 说单词、说句子步骤的语音评测需要当前页面
        RecordManagerCS.getInstance().setActivityContext(this);
        courseGameAcitvity = this;

        Intent intent = getIntent();
        final int level = intent.getIntExtra("level", 1);
        final int unit = intent.getIntExtra("unit", 1);
        final int step = intent.getIntExtra("step", 0);
        // Example: level 2, unit 3 reads "src_level_2_unit_3.donut", the file UnitItemAcitvity40L
        // downloads; "#" marks a zip for the engine. The review unit has no pack of its own: it
        // opens only once units 1-5 of the level are downloaded, and plays from their packs.
        final List<String> zipPaths = new ArrayList<String>();
        boolean review = unit == CourseManager101.REVIEW_UNIT;
        for (int u = review ? 1 : unit; u <= (review ? CourseManager101.REVIEW_UNIT - 1 : unit); u++)
            zipPaths.add(PathUtils.getUnitResPath() + "src_level_" + level + "_unit_" + u + ".donut#");
        Debug.v(TAG, "level:" + level + " unit:" + unit + " step:" + step + " zipPaths:" + zipPaths);

        // Like the other game screens, the game starts on the GL thread 500 ms after onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        for (String zipPath : zipPaths)
                            addSearchPath(zipPath);
                        startCourseGame(level, unit, step);
                    }
                });
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("单元学习");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("单元学习");
        MobclickAgent.onPause(this);
    }

    // -----------------------------------
    // C++调用Java

    /**
     * 一个步骤结束时记录进度（也由歌曲视频页调用，star、score、time 为0）。
     * Marks the step done (p1..p10) and opens the unit's next step. A test step keeps its best star
     * count (0-3) and sets the unit-test flag, so the unit screen animates the stars; score and time
     * are only logged.
     */
    public static void updateCourseProgress(int level, int unit, int step, int star, int score, int time) {
        Debug.printline("updateCourseProgress level:" + level + " unit:" + unit + " step:" + step
                + " star:" + star + " score:" + score + " time:" + time);
        ChildUnitDBControl control = ChildUnitDBControl.getInstanc();
        ChildUnitDBModel model = control.findChildUnitByLevelAndUnit(level, unit);
        if (model == null) {
            model = new ChildUnitDBModel(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, unit, 0, 0, level);
            control.save(model);
        }
        model.setP(step, 1);
        List<UnitStepDBModel> steps = UnitDBControl101.getInstanc().findAllUnitItemByType(level, unit);
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getStep() != step)
                continue;
            // Steps are sorted by number, so the next one in the list is the one to open.
            if (i + 1 < steps.size() && model.getCurrentStep() < steps.get(i + 1).getStep())
                model.setCurrentStep(steps.get(i + 1).getStep());
            if (steps.get(i).getType() == STEP_TYPE_TEST && star > 0) {
                if (star > model.getStar())
                    model.setStar(star);
                SystemSettingHelper.setUnitTest(App.ctx, true);
            }
        }
        control.update(model);
    }

    @Override
    protected void onDestroy() {
        if (courseGameAcitvity == this) {
            courseGameAcitvity = null;
        }
        super.onDestroy();
    }

    /**
     * Engine 退出结束回调处理. A repeated call does nothing.
     */
    public static void callClickBack() {
        Debug.printline("callClickBack");
        if (courseGameAcitvity != null) {
            Cocos2dxGLSurfaceView.getInstance().setCanTouch(false);
            App.finishedTheGameEngine();
            courseGameAcitvity.finish();
            courseGameAcitvity = null;
        }
    }

    // java调用C++
    public static native void startCourseGame(int level, int unit, int step);

    public void onEventMainThread(NoneEvent event) {
    }
}
