package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 消息盒子的消息表
 */
@AVClassName("Message")
public class AVMessage extends AVObject {
}
