/*
 * Names the Video cloud class and its column keys as string constants for code that reads or
 * queries video records. ID is the built-in objectId column, and CLASS repeats the @AVClassName
 * value.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 动画课表字段
 * 
 * 
 */
@AVClassName("Video")
public class AVVideo extends AVObject {

    public static final String ANDIMAGE_PATH = "andImagePath";
    public static final String CLASS = "Video";
    public static final String ID = "objectId";
    public static final String DESCRIBE = "describe";
    public static final String IOSIMAGE_PATH = "iosImagePath";
    public static final String LIKE_NUMBER = "likeNumber";
    public static final String NAME = "name";
    public static final String ORDER = "order";
    public static final String THEME = "theme";
    public static final String VIDEO_POSTS = "videoPosts";
    public static final String VIEW_NUMBER_NEW = "viewNumberNew";
    public static final String VIDEO_PATH = "videoPath";
    public static final String THEMEORDER = "themeOrder";
    public static final String DISLIKE_NUMBER = "dislikeNumber";
}
