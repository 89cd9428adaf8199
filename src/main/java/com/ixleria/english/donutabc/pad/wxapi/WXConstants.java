/*
 * Holds the payment channel codes and the WeChat partner and app identifiers for the pad build.
 */
package com.ixleria.english.donutabc.pad.wxapi;

public class WXConstants {
	public static final int CHANNEL_WX = 1;
	public static final String APP_PARTNER_PAD = "YOUR_WX_PARTNER_ID";// 商户号
	public static final String APP_ID_PAD = "YOUR_WX_APP_ID";
	public static final int CHANNEL_ZFB = 2;
}
