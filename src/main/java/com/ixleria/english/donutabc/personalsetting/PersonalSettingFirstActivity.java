/*
 * The first screen of the personal setup preloads two sound effects, and its single button moves
 * on to ChooseAgeActivity. The screen finishes itself when it moves on, and it ignores the back
 * key, so the button is the only way forward.
 */
package com.ixleria.english.donutabc.personalsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.SoundUtil;

/**
 * 我的个人设置第一个界面
 * 
 */
public class PersonalSettingFirstActivity extends BaseActivity {
	private Button personalsetting_first_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting_first);

		// Both effects are preloaded through the shared SoundUtil instance; this screen plays
		// neither of them.
		SoundUtil.getInstance().preloadEffect(R.raw.personalsetting_choose);
		SoundUtil.getInstance().preloadEffect(R.raw.personalsetting_show);

		personalsetting_first_btn = (Button) findViewById(R.id.personalsetting_first_btn);
		personalsetting_first_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PersonalSettingFirstActivity.this,
						ChooseAgeActivity.class));
				// Finishing removes this screen from the back stack, so going back from the age
				// screen does not return here.
				finish();
			}
		});
	}


	@Override
	public void onBackPressed() {
		// back key is ignored on this screen
	}

	public void onEventMainThread(NoneEvent event) {
	}
}
