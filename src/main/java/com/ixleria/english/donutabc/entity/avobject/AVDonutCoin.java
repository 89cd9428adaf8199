package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 纳币记录表（用户的 myDonutCoin 关联）：changDate、changNumber、coinInfo
 */
@AVClassName("DonutCoin")
public class AVDonutCoin extends AVObject {
}
