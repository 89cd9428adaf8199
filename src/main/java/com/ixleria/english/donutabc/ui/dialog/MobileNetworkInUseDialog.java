/*
 * Full-screen dialog with an animated head image, a continue button and a close icon. Callers can
 * set separate callbacks for the button and the icon, and each one runs after the dialog has been
 * dismissed. On every show the window is resized to the display before the head animation starts.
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

public class MobileNetworkInUseDialog extends Dialog implements View.OnClickListener {
	ImageView dialog_mobile_network_inuse_close;
	Button confirmBtn;
	Display display;
	ImageView donutHead;
	private AnimationDrawable donutHeadDrawable;
	private Window window;
	private Context context;

	public MobileNetworkInUseDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_mobile_network_inuse);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		// Kept so that windowDeplay can size the window after it is shown.
		display = wm.getDefaultDisplay();
		donutHead = (ImageView) findViewById(R.id.dialog_mobile_network_inuse_donut_head);
		// This drawable comes from the layout, so the head image there must use an animation-list
		// or this cast fails.
		donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
		confirmBtn = (Button) findViewById(R.id.dialog_mobile_network_inuse_btn);
		dialog_mobile_network_inuse_close=(ImageView) findViewById(R.id.dialog_mobile_network_inuse_close);

		confirmBtn.setOnClickListener(this);
		dialog_mobile_network_inuse_close.setOnClickListener(this);
		setMsg();
	}

	public void setMsg() {

	}

	/**
	 * 显示dialog 
	 */
	@Override
	public void show() {
		// donutHeadDrawable is set only in onCreate, which super.show() runs the first time, so
		// resizing and starting the animation must follow it.
		super.show();
		windowDeplay();
		donutHeadDrawable.start();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void windowDeplay() {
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
		switch (v.getId()) {
		case R.id.dialog_mobile_network_inuse_btn:// 继续
			dismiss();
			dismiss();
			// The callback receives this dialog after it has been dismissed; with no callback set,
			// the button only closes it.
			if (okonClick != null) {
				okonClick.onClick(this);
			}
			break;

		case R.id.dialog_mobile_network_inuse_close:// 右上角的X号
			dismiss();
			if (cancleOnClick != null) {
				cancleOnClick.onClick(this);
			}

			break;
		}
		
	}

	

	/**
	 * One callback type serves both buttons, so a caller tells them apart by which setter it used.
	 */
	public interface MobileDialogOnClickListener {
		public void onClick(MobileNetworkInUseDialog dialog);
	}

	 private MobileDialogOnClickListener okonClick;
	 private MobileDialogOnClickListener cancleOnClick;

	 public void setCancleOnClick(MobileDialogOnClickListener cancleOnClick) {
	  this.cancleOnClick = cancleOnClick;
	 }

	 public void setOkonClick(MobileDialogOnClickListener okonClick) {
	  this.okonClick = okonClick;
	 }

}
