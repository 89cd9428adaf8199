package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 主题分类表：themeRelation 关联该类的主题
 */
@AVClassName("ThemeType")
public class AVThemeType extends AVObject {
}
