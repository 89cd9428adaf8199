/*
 * Full-screen dialog that shows an order's number, product name and price, and hands a press of
 * the pay button to a callback the caller supplies. The constructor only stores the order fields.
 * onCreate inflates the layout, binds the views, creates the WeChat API handle and then calls
 * showOrders, which writes those stored fields into the '#1' markers in the layout's text. show()
 * sizes the window to the display and starts the head animation. Either button dismisses the
 * dialog, and dismiss also makes the static nineoldandroids call that clears animations.
 */
package com.ixleria.english.donutabc.pad.wxapi;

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
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayDialog extends Dialog implements View.OnClickListener{
	Display display;
	private Window window;
	Button dialog_wxpay_gopay_btn;
	public TextView dialog_wxpay_orderid;
	public TextView dialog_wxpay_productname;
	public TextView dialog_wxpay_productprice;

	ImageView dialog_wxpay_close;
	ImageView donutHead;
	private AnimationDrawable donutHeadDrawable;

	/**
	 * Implemented by the caller to start the actual payment.
	 */
	public interface WXPayDailogCallBack{
		void onpayBtnClicked();
	}
	/**
	 * Stays null until setClickLisenler is called; without it the pay button only closes the
	 * dialog.
	 */
	WXPayDailogCallBack wXPayDailogCallBack;
	
	public ProgressBar dialog_wxpay_progressbar;
	
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	
	// 充值产品的名称
	public String productName;
	// 充值产品的描述
	public String productDec;
	// 充值产品的金额
	public String amount;
	// 充值产品的赠送nut
	public String getCoin;
	// 某个用户的用户名，手机号等唯一标识
	public String userphone;

	private String outOrderNo;

	private String payType;

	private String partnerId;

	public String weixinPrepayId;
	private String sign;

	private String orderNo;

	/**
	 * Views do not exist yet, so the values are only stored. showOrders later reads outOrderNo,
	 * productName and amount, and a null in any of them makes String.replace throw there.
	 */
	public WXPayDialog(Context context,String productName, String productDec, String amount, String getCoin, String userphone, String weixinPrepayId, String partnerId, String outOrderNo,String sign) {
		super(context,R.style.dialog);
		this.productName = productName;
		this.productDec = productDec;
		this.amount = amount;
		this.getCoin = getCoin;
		this.userphone = userphone;
		this.weixinPrepayId = weixinPrepayId;
		this.partnerId = partnerId;
		this.outOrderNo = outOrderNo;
		this.sign = sign;
	}


	/**
	 * Replaces any earlier callback, so the last one set before the user presses pay is the one
	 * that runs.
	 */
	public void setClickLisenler(WXPayDailogCallBack mWXPayDailogCallBack){
		this.wXPayDailogCallBack = mWXPayDailogCallBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wxpay);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		donutHead = (ImageView) findViewById(R.id.dialog_wxpay_donut_head);
		// The cast requires the head image's drawable to be an AnimationDrawable; it is started in
		// show().
		donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();

		dialog_wxpay_gopay_btn = (Button) findViewById(R.id.dialog_wxpay_gopay_btn);
		
		dialog_wxpay_close = (ImageView) findViewById(R.id.dialog_wxpay_close);
		dialog_wxpay_progressbar = (ProgressBar) findViewById(R.id.dialog_wxpay_progressbar);
		dialog_wxpay_orderid = (TextView) findViewById(R.id.dialog_wxpay_orderid);
		dialog_wxpay_productname = (TextView) findViewById(R.id.dialog_wxpay_productname);
		dialog_wxpay_productprice = (TextView) findViewById(R.id.dialog_wxpay_productprice);
		dialog_wxpay_orderid.setVisibility(View.VISIBLE);
		dialog_wxpay_productname.setVisibility(View.VISIBLE);
		dialog_wxpay_productprice.setVisibility(View.VISIBLE);

		dialog_wxpay_gopay_btn.setOnClickListener(this);
		dialog_wxpay_close.setOnClickListener(this);
		// The handle is registered with WXConstants.APP_ID_PAD and kept in api.
		api = WXAPIFactory.createWXAPI(getContext(), WXConstants.APP_ID_PAD);

		// onCreate runs only once per instance, so the markers are filled once. A second
		// showOrders call finds no '#1' left and only appends another ' 元' to the price.
		showOrders();
	}

	@Override
	public void show() {
		// super.show() must come first because on the first show it triggers onCreate, which sets
		// display and donutHeadDrawable for the next two lines.
		super.show();
		windowDeplay();
		donutHeadDrawable.start();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// This is a static call, so it is not limited to animations that this dialog started.
		ObjectAnimator.clearAllAnimations();
	}

	/**
	 * Makes the window as large as the display in pixels, so a 2048x1536 display gives a 2048x1536
	 * window. It needs display from onCreate, which is why it runs after super.show().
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
		case R.id.dialog_wxpay_gopay_btn:
			// The callback fires first, and the dialog then closes whether or not a callback was
			// set.
			if (wXPayDailogCallBack!=null) {
				wXPayDailogCallBack.onpayBtnClicked();
			}
			dismiss();
			break;
		case R.id.dialog_wxpay_close:
			dismiss();
			break;
		default:
			break;
		}
	}

	// 显示订单信息方法
	public void showOrders() {
		dialog_wxpay_orderid.setVisibility(View.VISIBLE);
		dialog_wxpay_productname.setVisibility(View.VISIBLE);
		dialog_wxpay_productprice.setVisibility(View.VISIBLE);
		// Each text is a template with a '#1' marker; for example, 'Order: #1' with outOrderNo
		// 'A12' becomes 'Order: A12'.
		String orderid = dialog_wxpay_orderid.getText().toString();
		orderid = orderid.replace("#1",outOrderNo);
		dialog_wxpay_orderid.setText(orderid);
		String productName = dialog_wxpay_productname.getText().toString();
		productName = productName.replace("#1",this.productName);
		dialog_wxpay_productname.setText(productName);
		String productprice = dialog_wxpay_productprice.getText().toString();
		productprice = productprice.replace("#1",amount);
		// The currency suffix is added after the replacement, so an amount of '30' in a '#1'
		// template shows as '30 元'.
		productprice = productprice+" 元";
		dialog_wxpay_productprice.setText(productprice);
	}


	private void doBuyConutCoin() {
	}

	public void buyCallBack() {
	}

}
