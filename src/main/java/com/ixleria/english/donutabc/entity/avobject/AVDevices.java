/*
 * Names the Devices cloud class and the column keys used when device records are written or
 * queried. CLASS repeats the @AVClassName value, and the lint suppression covers the Parcelable
 * creator check on this AVObject subclass.
 */
package com.ixleria.english.donutabc.entity.avobject;

import android.annotation.SuppressLint;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/***
 * 设备表相关字段
 * 
 * 
 */
@AVClassName("Devices")
@SuppressLint("ParcelCreator")
public class AVDevices extends AVObject {
	public static final String CLASS = "Devices";
	public static final String DEVICEID = "deviceid";
	public static final String DEVICE = "device";
	public static final String CPU = "cpu";
	public static final String NETWORK = "network";
	public static final String SYSTEMVERSION = "systemVersion";
	public static final String RESOLUTION = "resolution";
	public static final String APPVERSION = "appVersion";
	public static final String LOGINTIME = "loginTime";
}
