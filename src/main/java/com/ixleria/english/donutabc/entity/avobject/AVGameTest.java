package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 游戏测试表：主题的 themeGameTest 关联
 */
@AVClassName("GameTest")
public class AVGameTest extends AVObject {
}
