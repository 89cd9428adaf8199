/*
 * Shows a full-screen confirmation with an animated donut head and one button, which closes the
 * dialog and then calls the ShareConfirmCallback given to the constructor.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ixleria.english.donutabc.pad.R;

public class ShareConfirmDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Context context;
	Display display;
	private Window window;
	Button gotItBtn;
	ImageView donutHead;
	private AnimationDrawable donutHeadDrawable;
	/**
	 * Called on every got-it tap without a null check, so the constructor needs a non-null
	 * callback.
	 */
	private ShareConfirmCallback callback;

	public ShareConfirmDialog(Context context,ShareConfirmCallback callback) {
		super(context, R.style.dialog);
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_confirm);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		donutHead = (ImageView) findViewById(R.id.dialog_version_info_donut_head);
		// The layout's image drawable must be an AnimationDrawable; it is started in show, not
		// here.
		donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
		gotItBtn = (Button) findViewById(R.id.dialog_version_info_gotit_btn);
		gotItBtn.setOnClickListener(this);
		setMsg();
	}

	public void setMsg(){
	}
	
	
	@Override
	public void show() {
		super.show();
		windowDeplay();
		// Started after the window is shown and sized, so the animation plays while visible.
		donutHeadDrawable.start();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void windowDeplay() {
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();
		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width and height are both taken from the default display, making the dialog full screen.
		lp.width = (int) screenWidth;
		lp.height = (int) screenHeight; // 设置高度
		window.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_version_info_gotit_btn:
			// Closes the dialog before calling back, so the callback runs with it already
			// dismissed.
			dismiss();
			
			callback.onDone();
			break;
		default:
			break;
		}

	}
	public static interface ShareConfirmCallback{
		public void onDone();
	}
}
