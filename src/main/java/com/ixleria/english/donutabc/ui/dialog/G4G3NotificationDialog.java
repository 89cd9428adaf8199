/*
 * Shows a full-screen prompt with an animated head image and two buttons. Each button closes the
 * dialog and then calls its listener, if one was set. onCreate finds the views and the display.
 * show then sizes the window and starts the animation, which relies on onCreate having run during
 * the first show.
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
import com.ixleria.english.donutabc.util.Debug;

/**
 * <p>
 * 兑换多纳币提示对话框
 * </p>
 */

public class G4G3NotificationDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Window window;
	private Context context;

	Button cancleBtn;
	Button okBtn;

	Display display;

	private ImageView donutHead;
	private AnimationDrawable donutHeadDrawable;

	/**
	 * Optional callbacks, one per button; if a callback is null, its button only dismisses the
	 * dialog.
	 */
	private G4G3DialogOnClickListener cancleOnClick;
	private G4G3DialogOnClickListener okonClick;

	public G4G3NotificationDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_g3g4_notification);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		donutHead = (ImageView) findViewById(R.id.dialog_g3g4_donut_head);
		// The layout's image must hold an AnimationDrawable, or this cast throws; show starts the
		// animation.
		donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();

		cancleBtn = (Button) findViewById(R.id.dialog_g3g4_cancle_btn);
		okBtn = (Button) findViewById(R.id.dialog_g3g4_ok_btn);

		cancleBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);

	}

	@Override
	public void show() {
		super.show();

		windowDeplay();

		donutHeadDrawable.start();
	}

	@Override
	public void dismiss() {
		super.dismiss();

	}

	private void windowDeplay() {

		/** 设置大小 */
		float screenWidth = display.getWidth(); // 获取当前窗口的宽
		float screenHeight = display.getHeight();
		window = getWindow(); // 得到对话框
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) screenWidth; // 设置宽度
		lp.height = (int) screenHeight;
		window.setAttributes(lp);
	}

	@Override
	public void onClick(View view) {
		// dismiss runs before the listener, so a listener finds the dialog already closed and can
		// open another screen or show it again.
		switch (view.getId()) {
		case R.id.dialog_g3g4_cancle_btn:
			dismiss();
			if (cancleOnClick != null) {
				cancleOnClick.onClick(this);
			}
			break;
		case R.id.dialog_g3g4_ok_btn:
			Debug.printline("去兑换多纳币");

			dismiss();
			if (okonClick != null) {
				okonClick.onClick(this);
			}
			break;
		}
	}

	public void setCancleOnClick(
			G4G3DialogOnClickListener cancleOnClick) {
		this.cancleOnClick = cancleOnClick;
	}

	public void setOkonClick(G4G3DialogOnClickListener okonClick) {
		this.okonClick = okonClick;
	}

	/**
	 * Receives the dialog itself, so one listener object can serve several dialogs and tell them
	 * apart.
	 */
	public interface G4G3DialogOnClickListener {
		public void onClick(G4G3NotificationDialog dialog);
	}

}
