/*
 * Full-screen dialog that shows a fixed congratulation message awarding 80 coins, with an animated
 * head image. onCreate binds the views and writes the message. show() then sizes the window to the
 * display and starts the animation. Both the button and the close icon dismiss the dialog.
 */
package com.ixleria.english.donutabc.pad.wxapi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.util.Debug;

public class WXPaySuccessDialog extends Dialog implements View.OnClickListener{
	Display display;
	private Window window;
	Button dialog_wxpay_success_btn;

	ImageView dialog_wxpay_success_close;
	ImageView donutHead;
	private AnimationDrawable donutHeadDrawable;


	
	private Context context;
	TextView login_tip;


	public interface UnLoginCallBack{
		void done();
	}
	private UnLoginCallBack callBack;



	public WXPaySuccessDialog(Context context,UnLoginCallBack callBack) {
		super(context,R.style.dialog);
		// The context is kept for the WINDOW_SERVICE lookup in onCreate.
		this.context = context;
		this.callBack = callBack;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wxpay_success);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		dialog_wxpay_success_btn = (Button) findViewById(R.id.dialog_wxpay_success_btn);

		dialog_wxpay_success_close = (ImageView) findViewById(R.id.dialog_wxpay_success_close);

		donutHead = (ImageView) findViewById(R.id.dialog_wxpay_success_donut_head);
		donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();

		login_tip = (TextView) findViewById(R.id.dialog_wxpay_success_tip);


		dialog_wxpay_success_close.setOnClickListener(this);
		dialog_wxpay_success_btn.setOnClickListener(this);
		setMsg();
	}

	/**
	 * The amount is hard-coded as '80'. The HTML puts the greeting in one colour, then after <br>
	 * puts the amount line in another.
	 */
	public void setMsg(){
		String donutcoin = "80";
		login_tip.setText(Html.fromHtml("<font color=#783000>恭喜您！</font><br><font color=#f33f02>获得"+donutcoin+" 纳币。</font>"));
	}


	@Override
	public void show() {
		// On the first show, super.show() triggers onCreate, which sets display and
		// donutHeadDrawable before they are used below.
		super.show();
		windowDeplay();
		donutHeadDrawable.start();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Sets the window's width and height to the display's pixel size, the same sizing the pay
	 * dialog uses.
	 */
	private void windowDeplay() {
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();
		window = this.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) screenWidth;
		lp.height = (int) screenHeight;
		window.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dialog_wxpay_success_btn:
			dismiss();
			break;
		case R.id.dialog_wxpay_success_close:
			dismiss();
			// Both buttons dismiss the dialog; only the close icon also logs.
			Debug.printline("close");
			break;
		default:
			break;
		}
	}



}
