/*
 * Shows the course introduction layout and closes it when the back button is pressed, after a
 * short bounce animation on that button. Each resume and pause also reports the page label and the
 * session to the Umeng analytics agent.
 */
package com.ixleria.english.donutabc.ui.preference;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.pad.R;
import com.umeng.analytics.MobclickAgent;

public class CourseIntroActivity extends Activity {
    private  ImageButton courseintro_btn_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courseintro);

        courseintro_btn_back = (ImageButton) findViewById(R.id.courseintro_btn_back);

        courseintro_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() is called only from the animation's stop callback, so the 200 ms bounce
                // from half size to full size plays out before the activity closes.
                ViewAnimator
                        .animate(findViewById(R.id.courseintro_btn_back))
                        .scale(0.5f, 1f)
                        .duration(200)
                        .interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {

                            @Override
                            public void onStop() {
                                CourseIntroActivity.this.finish();
                            }
                        })
                        .start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The label must match the one passed to onPageEnd in onPause, so that the time between
        // resume and pause is counted as one visit to this page.
        MobclickAgent.onPageStart("课程介绍");	//统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("课程介绍");
        MobclickAgent.onPause(this);

    }
}
