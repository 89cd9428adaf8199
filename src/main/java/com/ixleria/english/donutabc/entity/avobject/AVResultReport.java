package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 测试报告表
 */
@AVClassName("ResultReport")
public class AVResultReport extends AVObject {
}
