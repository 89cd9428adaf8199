package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 孩子信息表：nickname、gender、birthday、head
 */
@AVClassName("Child")
public class AVChild extends AVObject {
}
