/*
 * Names the Theme cloud class and its column keys as constants, so code that reads or queries
 * theme records uses one spelling per key. ID maps to the built-in objectId column rather than a
 * custom field.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 课数据表相关字段
 * 
 * 
 */
@AVClassName("Theme")
public class AVTheme extends AVObject {
	public static final String CLASS = "Theme";
	public static final String NAME = "name";
	public static final String ID = "objectId";
	public static final String DESCRIBE = "describe";
	public static final String TITLE = "title";
	public static final String TEACHER = "teacher";
	public static final String THEME_IMG = "img";
	public static final String ORDER = "order";
	public static final String ORDER_NUMBER = "orderNumber";
	public static final String PAGE_IMG = "pageImgNew";
	public static final String PAGE_IMG_SHARE = "pageImgShare";
	/**
	 * PAGE_DEC and PAGEDEC hold the same key, so either constant reads and writes the same column.
	 */
	public static final String PAGE_DEC = "pageDec";
	public static final String THEME_VIDEO = "themeVideo";
	public static final String THEME_AUDIO_TEST = "themeAudioTest";
	public static final String THEME_AUDIO_XMLY = "themeAudioXMLY";
	public static final String THEME_READING = "themeReading";
	public static final String THEME_GAME = "themeGame";
	public static final String THEME_GAME_TEST = "themeGameTest";
	public static final String BBSURL = "bbsUrl";
	public static final String PAGEDEC = "pageDec";
	public static final String THEMEIMAGE = "themeImage";
	public static final String TYPE_TAG = "typeTag";
	public static final String AGE_TAG = "ageTag";
	public static final String IS_SHOW = "isShow";
	public static final String GAME_INDEX="gameIndex";
}
