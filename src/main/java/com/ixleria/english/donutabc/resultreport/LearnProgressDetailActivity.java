/*
 * Shows one list row per level, 1 to 6, each with a progress bar of completed units, a summary
 * line and a mark for each unit. The adapter reads the local unit and course databases each time a
 * row is bound, so nothing is cached between rows. The activity itself only wires the back button,
 * sets the adapter and reports time on this page to the analytics agent.
 */
package com.ixleria.english.donutabc.resultreport;

import com.ixleria.english.donutabc.service.event.NoneEvent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 学习进度详情：每个级别一行，显示已学完的单元（完成7步及以上算学完）、核心词汇和句型数。
 */
public class LearnProgressDetailActivity extends BaseActivity {

    private static final int LEVEL_NUM = 6;
    private static final int UNIT_NUM = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_progress_detail);
        findViewById(R.id.learn_detail_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ListView) findViewById(R.id.learn_detail_lv)).setAdapter(new LevelAdapter());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name here must match the one given to onPageEnd in onPause, so the start and
        // end of the visit pair up.
        MobclickAgent.onPageStart("学习进度详情");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("学习进度详情");
        MobclickAgent.onPause(this);
    }

    private class LevelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return LEVEL_NUM;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled by the ListView; every field is set below, so nothing from an
            // earlier level stays on a reused row.
            if (view == null)
                view = LayoutInflater.from(LearnProgressDetailActivity.this).inflate(R.layout.learn_progress_detail_item, parent, false);
            int level = position + 1;
            ChildUnitDBControl unitDB = ChildUnitDBControl.getInstanc();
            StringBuilder units = new StringBuilder();
            int completeUnit = 0;
            for (int unit = 1; unit <= UNIT_NUM; unit++) {
                // A unit counts as done at 7 or more completed steps. Example: counts 7, 9, 3, 0,
                // 7, 2 for units 1–6 give completeUnit 3 and a units line starting "Unit1 ✔
                // Unit2 ✔   Unit3 -   ".
                boolean complete = unitDB.getCompleteNumByLevelAndUnit(level, unit) >= 7;
                if (complete)
                    completeUnit++;
                units.append("Unit").append(unit).append(complete ? " ✔   " : " -   ");
            }
            ChildCourseDBModel course = ChildCourseDBControl.getInstanc().findChildCouseByLevel(level);
            // A level with no course row shows 0 words and 0 sentences instead of failing.
            int words = course == null ? 0 : course.getWordTotalNum();
            int sentences = course == null ? 0 : course.getSentenceTotalNum();

            ((TextView) view.findViewById(R.id.learn_detail_item_level)).setText("Level " + level);
            ProgressBar pb = (ProgressBar) view.findViewById(R.id.learn_detail_item_pb);
            // The max equals UNIT_NUM, so a progress of 3 fills half the bar.
            pb.setMax(UNIT_NUM);
            pb.setProgress(completeUnit);
            ((TextView) view.findViewById(R.id.learn_detail_item_summary)).setText("已学完" + completeUnit + "/" + UNIT_NUM
                    + "个单元，核心词汇" + words + "个，核心句型" + sentences + "个");
            ((TextView) view.findViewById(R.id.learn_detail_item_units)).setText(units.toString());
            return view;
        }
    }

    /**
     * Receives NoneEvent and does nothing with it.
     */
    public void onEventMainThread(NoneEvent event) {
    }
}
