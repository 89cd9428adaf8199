/*
 * Reads and creates a user's achievement records through the user's relation, one record per
 * index. The lookup returns a two-element array, so a caller gets both the status code and the
 * record.
 */
package com.ixleria.english.donutabc.service;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.entity.avobject.AVAchievement;

/**
 * Achievement 表操作：用户的成就记录挂在用户的 AchievementRelation 上，按 index 区分。
 * 这里的方法都会阻塞，须在后台线程调用。
 */
public class AchievementService {

    /**
     * 返回 {状态, 记录}：状态 1 已完成，0 有记录但未完成，2 没有记录（记录为 null）
     */
    public static Object[] isAchievemenyCompletedByIndex(AVUser user, int index) throws AVException {
        AVRelation<AVAchievement> relation = user.getRelation("AchievementRelation");
        AVQuery<AVAchievement> query = relation.getQuery();
        query.whereEqualTo("index", index);
        // getFirst yields null when no record has this index, which gives status 2.
        AVAchievement achievement = query.getFirst();
        if (achievement == null) {
            return new Object[]{2, null};
        }
        // Any isComplete value other than 1, including a missing field read as 0, counts as not
        // complete.
        return new Object[]{achievement.getInt("isComplete") == 1 ? 1 : 0, achievement};
    }

    /**
     * 添加一条已完成的成就记录，并关联到用户
     */
    public static void addCompletedAchievemetByIndex(AVUser user, int index) throws AVException {
        AVAchievement achievement = new AVAchievement();
        achievement.put("index", index);
        achievement.put("isComplete", 1);
        // The achievement is saved before the relation adds it, and the user save stores the link;
        // an existing record with the same index is not looked for.
        achievement.save();
        AVRelation<AVAchievement> relation = user.getRelation("AchievementRelation");
        relation.add(achievement);
        user.save();
    }
}
