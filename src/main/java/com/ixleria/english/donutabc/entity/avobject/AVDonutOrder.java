package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 纳币订单表
 */
@AVClassName("DonutOrder")
public class AVDonutOrder extends AVObject {
}
