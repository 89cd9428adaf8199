/*
 * Shows a full-screen payment dialog that fills an order id, product name and price into the
 * layout's text and plays an animated image. On the first show(), the base class runs onCreate,
 * which binds the views and fills in the order text. Only after that does show() size the window
 * to the display and start the animation, since both need what onCreate set up. The pay button
 * calls an optional callback and then dismisses. The close button only dismisses.
 */
package com.ixleria.english.donutabc.zfb;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixleria.english.donutabc.pad.R;

public class ALiPayDialog extends Dialog implements android.view.View.OnClickListener{
	
	Display display;
	private Window window;
	public TextView dialog_wxpay_productname;
	public TextView dialog_wxpay_productprice;
	public ProgressBar dialog_wxpay_progressbar;
	public TextView dialog_wxpay_orderid;
	public String productName;
	public String productDec;
	public String amount;
	public String getCoin;
	public String userphone;
	public String weixinPrepayId;
	
	private String partnerId;
	/**
	 * out_trade_no为我们支付宝的订单id
	 */
	private String outOrderNo;

	/**
	 * The theme comes from R.style.dialog. The values are only stored here, because the views they
	 * fill do not exist until onCreate runs.
	 */
	public ALiPayDialog(Context context,
						  String productName,
						  String productDec,
						  String amount,
						  String getCoin,
						  String userphone,
						  String weixinPrepayId,
			              String partnerId,
			              String outOrderNo,
			              String sign
			              ) {
		super(context, R.style.dialog);
		this.productName = productName;
		this.productDec = productDec;
		this.amount = amount;
		this.getCoin = getCoin;
		this.userphone = userphone;
		this.weixinPrepayId = weixinPrepayId;
		this.partnerId=partnerId;
		this.outOrderNo=outOrderNo;
		this.sign=sign;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alipay);

		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		display = wm.getDefaultDisplay();


		donutHead = (ImageView) findViewById(R.id.dialog_wxpay_donut_head);
		// The image in the layout must be an AnimationDrawable, or this cast throws a
		// ClassCastException.
		donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
		dialog_wxpay_gopay_btn = (Button) findViewById(R.id.dialog_wxpay_gopay_btn);
		dialog_wxpay_close = (ImageView) findViewById(R.id.dialog_wxpay_close);
        dialog_wxpay_progressbar = (ProgressBar)findViewById(R.id.dialog_wxpay_progressbar);
        dialog_wxpay_orderid = (TextView)findViewById(R.id.dialog_wxpay_orderid);
        dialog_wxpay_productname = (TextView)findViewById(R.id.dialog_wxpay_productname);
        dialog_wxpay_productprice = (TextView)findViewById(R.id.dialog_wxpay_productprice);
        
        dialog_wxpay_orderid.setVisibility(View.VISIBLE);
        dialog_wxpay_productname.setVisibility(View.VISIBLE);
        dialog_wxpay_productprice.setVisibility(View.VISIBLE);
        
        dialog_wxpay_gopay_btn.setOnClickListener(this);
        dialog_wxpay_close.setOnClickListener(this);
        showOrders();
	}

	public void show() {
		super.show();

		// This must come after super.show(), because display and donutHeadDrawable are first set
		// by the onCreate that super.show() triggers.
		windowDeplay();

		donutHeadDrawable.start();
	}
	
	public void dismiss(){
		super.dismiss();
	}
	
	private void doBuyConutCoin() {

		
	}
	public void buyCallBack(){
	}
	/**
	 * 设置dialog窗口大小为屏幕大小
	 */
	private void windowDeplay() {

		// The size is in pixels and the float-to-int casts keep the whole numbers. A 1920x1200
		// display gives a 1920x1200 window.
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight(); 

		window = getWindow();
		
		WindowManager.LayoutParams lp = window.getAttributes();
		
		lp.width = (int)screenWidth;
		lp.height = (int)screenHeight;
		
		window.setAttributes(lp);
	}

	private AnimationDrawable donutHeadDrawable;
	ImageView donutHead;
	Button dialog_wxpay_gopay_btn;
	ImageView dialog_wxpay_close;
	/**
	 * The caller implements this to learn that the pay button was pressed. It runs before the
	 * dialog dismisses.
	 */
	public interface WXPayDailogCallBack{
		public void onpayBtnClicked();
	}
	
	WXPayDailogCallBack wXPayDailogCallBack;
	
	/**
	 * Each call replaces any earlier callback. Passing null leaves the pay button only dismissing
	 * the dialog.
	 */
	public void setClickLisenler(WXPayDailogCallBack wWXPayDailogCallBack){
		this.wXPayDailogCallBack = wWXPayDailogCallBack;
	}
    private String sign;
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dialog_wxpay_gopay_btn:

			// With no callback set, the pay button acts like the close button.
			if(wXPayDailogCallBack != null){
				wXPayDailogCallBack.onpayBtnClicked();
			}
			dismiss();
			break;
		case R.id.dialog_wxpay_close:
			dismiss();
			break;
		}
	}

	/**
	 * This needs the views bound by onCreate, and it needs outOrderNo, productName and amount to
	 * be non-null, because String.replace throws on a null replacement.
	 */
	public void showOrders() {
		dialog_wxpay_orderid.setVisibility(View.VISIBLE);
		dialog_wxpay_productname.setVisibility(View.VISIBLE);
		dialog_wxpay_productprice.setVisibility(View.VISIBLE);
		
		String orderid = dialog_wxpay_orderid.getText().toString();
		// Each "#1" in the layout text is replaced with the value. For example, "#1" with amount
		// "9.9" becomes "9.9 元" after the suffix is added.
		orderid = orderid.replace("#1", this.outOrderNo);
		dialog_wxpay_orderid.setText(orderid);
		String productName = dialog_wxpay_productname.getText().toString();
		productName = productName.replace("#1", this.productName);
		dialog_wxpay_productname.setText(productName);
		String productprice = dialog_wxpay_productprice.getText().toString();
		productprice = productprice.replace("#1", this.amount);
		// The placeholder is used up on the first call. A second call leaves the id and name
		// unchanged but appends another " 元" to the price.
		productprice = productprice+" 元";
		dialog_wxpay_productprice.setText(productprice);
	}
}
