/*
 * Shows a full-screen prompt with an animated donut head that urges the user to bind a phone
 * number. The bind button closes the dialog and, if one was given, calls UnLoginCallBack.done. The
 * close image only closes the dialog. The text is set once in onCreate, and the head animation
 * starts on each show.
 */
package com.ixleria.english.donutabc.ui.dialog;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.util.Debug;

public class UnBindingMobileDialog extends Dialog implements
		android.view.View.OnClickListener  {

	private Context context;
	Display display;
	private Window window;
	ImageView donutHead,close;
	
	TextView login_tip;
	RelativeLayout rootLayout;
	Button toLogin;
	private AnimationDrawable donutHeadDrawable;

	/**
	 * May be null; onClick checks it before calling done.
	 */
	private UnLoginCallBack callBack;


	public UnBindingMobileDialog(Context context,UnLoginCallBack callBack) {
		super(context, R.style.dialog);
		this.context = context;
		this.callBack= callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_unbinding_mobile);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		rootLayout=(RelativeLayout) findViewById(R.id.dialog_bindingmobile_root);
		toLogin = (Button) findViewById(R.id.dialog_bindingmobile_btn);
		close= (ImageView) findViewById(R.id.dialog_bindingmobile_close);
		donutHead = (ImageView) findViewById(R.id.dialog_bindingmobile_donut_head);
		// The head image drawable must be an AnimationDrawable for this cast; it is started in
		// show.
		donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
		login_tip = (TextView) findViewById(R.id.dialog_bindingmobile_tip);
		close.setOnClickListener(this);
		toLogin.setOnClickListener(this);
		setMsg();
		initCoinAnimation();
		
	}

	public void setMsg() {
		// Html.fromHtml applies the brown font colour, and the br tag splits the prompt into two
		// lines.
		login_tip.setText(Html.fromHtml("<font color=#783000>"
				+ "为保障您账号下的数据安全，<br>我们强烈建议您立即绑定手机账号！"
				+ "</font>"));
	}
	public void initCoinAnimation(){
		
	}
	/*浮动动画start*/
	public  void CoinOutAnimation(){
		
	}
	public  void CoinInAnimation(){
	}
	public void BoxAnimation(){
		
	}
	public void recodeGetGiftBox(){
		
	}
	
	/*浮动动画end*/
	

	@Override
	public void show() {
		super.show();
		windowDeplay();
		// The animation starts only after the window is shown and sized to the display.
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
		// Width and height both come from the default display, so the prompt covers the whole
		// screen.
		lp.width = (int) screenWidth;
		lp.height = (int) screenHeight; // 设置高度
		window.setAttributes(lp);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case  R.id.dialog_bindingmobile_btn:
			// Dismisses first, so done runs after the prompt is gone.
			dismiss();
			if(callBack!=null){
				callBack.done();
			}
			break;
		case  R.id.dialog_bindingmobile_close:
			// Unlike the bind button, close never calls the callback.
			dismiss();
			Debug.printline("close");
			break;
			
		}
	}
	public static interface UnLoginCallBack{
		void done();
	}
}
