package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 活动链接表：urlType、webUrl
 */
@AVClassName("ActivityLinking")
public class AVActivityLinking extends AVObject {
}
