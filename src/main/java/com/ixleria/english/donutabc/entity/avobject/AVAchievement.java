package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 成就记录表（用户的 AchievementRelation）
 */
@AVClassName("Achievement")
public class AVAchievement extends AVObject {
}
