/*
 * Shows the service agreement and privacy policy laid out in activity_entry_privacy_policy. Its
 * back button does nothing but finish the screen, the same as the system back key.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixleria.english.donutabc.pad.R;

/**
 * 服务协议和隐私政策：可以滚动的协议全文（@string/privacy_policy_text），返回键或返回按钮关闭
 */
public class EntryPrivacyPolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_privacy_policy);
        findViewById(R.id.privacy_policy_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
