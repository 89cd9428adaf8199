package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 安卓首页配置表：广告、公告、最新主题、期数等
 */
@AVClassName("AndroidHomePage")
public class AndroidHomePage extends AVObject {
}
