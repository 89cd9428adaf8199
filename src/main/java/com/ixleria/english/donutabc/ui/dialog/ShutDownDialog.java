/*
 * Shows a full-screen notice whose single button quits the app. A tap closes the dialog and posts
 * TO_EXIT_APP to mHandler, which reports process end to MobclickAgent and closes the app's
 * activities. Back is swallowed, so the button is the only way out.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.umeng.analytics.MobclickAgent;

public class ShutDownDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Context context;
	private Display display;
	private Window window;
	/** 确定按钮 */
	private Button knowBtn;
	/** 退出应用 */
	public static final int TO_EXIT_APP = 3;
	/**
	 * Main-thread handler that performs the exit once the dialog's dismissal has been handled.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TO_EXIT_APP:
				// The static HomeActivity40L.HomeActivityThis is used as the context for the kill
				// report.
				MobclickAgent.onKillProcess(HomeActivity40L.HomeActivityThis);
				App.getInstance().cloaseAppActivity();
				break;

			default:
				break;
			}
		}
	};

	public ShutDownDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_shutdown);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		knowBtn=(Button) findViewById(R.id.dialog_shutdown_btn);
		knowBtn.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
		windowDeplay();
	}

	private void windowDeplay() {
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();
		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) screenWidth;
		lp.height = (int) screenHeight;
		window.setAttributes(lp);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View view) {
		// Any click in the dialog, not only knowBtn, leads to exit; the message is posted, so the
		// exit runs after this click returns.
		dismiss();
		mHandler.sendEmptyMessage(TO_EXIT_APP);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so the dialog cannot be cancelled that way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的是返回键
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
