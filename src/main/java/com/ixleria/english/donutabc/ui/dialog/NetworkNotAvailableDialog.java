/*
 * Full-screen notice with an animated head image and no callbacks: both its button and its close
 * icon only dismiss it. On every show the window is first resized to the display and then the
 * animation starts.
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

public class NetworkNotAvailableDialog extends Dialog implements
		android.view.View.OnClickListener {
	ImageView dialog_network_not_available_close;
	Button confirmBtn;
	Display display;
	ImageView donutHead;
	private AnimationDrawable donutHeadDrawable;
	private Window window;
	private Context context;

	public NetworkNotAvailableDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_network_not_available);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// Kept for windowDeplay, which reads it after super.show() has run onCreate.
		display = wm.getDefaultDisplay();
		donutHead = (ImageView) findViewById(R.id.dialog_network_not_available_donut_head);
		// The drawable comes from the layout, so the head image there must be an animation-list or
		// this cast throws.
		donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
		confirmBtn = (Button) findViewById(R.id.dialog_network_not_available_btn);
		dialog_network_not_available_close=(ImageView) findViewById(R.id.dialog_network_not_available_close);

		confirmBtn.setOnClickListener(this);
		dialog_network_not_available_close.setOnClickListener(this);
		setMsg();
	}

	public void setMsg() {

	}

	/**
	 * 显示dialog 
	 */
	@Override
	public void show() {
		// The animation drawable exists only after onCreate, which super.show() triggers the first
		// time, so the start call must follow it.
		super.show();
		windowDeplay();
		donutHeadDrawable.start();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void windowDeplay() {
		// Stretches the window to the display's full width and height in pixels.
		float scn_width = display.getWidth();// 获取屏幕宽、高用
		float scn_height = display.getHeight();
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.width = (int) scn_width;
		wl.height = (int) scn_height;
		window.setAttributes(wl);

	}

	@Override
	public void onClick(View v) {
		// Both ids only close the dialog; any other view id is ignored.
		switch (v.getId()) {
		case R.id.dialog_network_not_available_btn:// 继续
			dismiss();
			break;

		case R.id.dialog_network_not_available_close:// 右上角的X号
			dismiss();

			break;
		}
	}

}
