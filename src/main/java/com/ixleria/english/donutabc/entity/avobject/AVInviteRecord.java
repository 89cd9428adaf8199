package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 邀请记录表
 */
@AVClassName("InviteRecord")
public class AVInviteRecord extends AVObject {
}
