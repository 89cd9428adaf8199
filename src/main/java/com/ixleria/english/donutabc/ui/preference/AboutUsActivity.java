/*
 * Shows the app version as "版本 " followed by BuildConfig.VERSION_NAME and closes on its back
 * button. It reports the page to Umeng analytics: onPageStart and onResume in onResume pair with
 * onPageEnd and onPause in onPause.
 */
package com.ixleria.english.donutabc.ui.preference;

import com.ixleria.english.donutabc.service.event.NoneEvent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.BuildConfig;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.aboutus_version_tv)).setText("版本 " + BuildConfig.VERSION_NAME);
        findViewById(R.id.aboutus_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause for the page visit to be
        // paired.
        MobclickAgent.onPageStart("关于我们");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关于我们");
        MobclickAgent.onPause(this);
    }

    public void onEventMainThread(NoneEvent event) {
    }
}
