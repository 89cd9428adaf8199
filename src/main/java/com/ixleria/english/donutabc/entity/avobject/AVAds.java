/*
 * Names the Ads cloud class and its column keys as string constants, so code that queries or reads
 * ad records shares one spelling of each key. The subclass adds no behaviour beyond what AVObject
 * gives.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/***
 * 广告表相关字段
 * 
 * 
 */
@AVClassName("Ads")
public class AVAds extends AVObject {
	public static final String ADS_CLASS = "Ads";
	public static final String NAME = "name";
	public static final String IMAGE = "image";
	public static final String HREFURL_PAID = "hrefUrl_paid";
	public static final String IMAGESCALE = "imageScale";
	public static final String DESCRIBE = "describe";
	public static final String ACTION = "action";
	public static final String ORDER = "order";
	public static final String ACTION_VIDEO = "video";
	public static final String ACTION_AUDIO = "audio";
	public static final String ACTION_ACTIVITY = "activity";
	public static final String ACTION_MORE = "more";
	public static final String ACTION_REGISTER = "register";
	public static final String NEWTYPE = "newType";
	public static final String PLATFORM = "platform";
	public static final String SHOWPIC ="showPic";
	public static final String SHOWPIC_PHONE ="showPic_phone";
	public static final String PUBLISHTYPE ="publishType";
}
