/*
 * Static display data for the sixteen achievements, held as parallel arrays. These cover name,
 * requirement text, target count, letter text, five colour sets and two icon sets, each with 16
 * entries at position index - 1. Screens and dialogs look an achievement up by that shared
 * position. All arrays must therefore keep the same order and length, and adding or reordering an
 * achievement means changing every array together.
 */
package com.ixleria.english.donutabc.achieve;

import com.ixleria.english.donutabc.pad.R;

/**
 * 成就数据: parallel tables of the 16 achievements, indexed by achievement index - 1.
 * Colours are hex RGB without the '#'.
 * 1-4: the units of a course set learnt (AchievementActivityL.coursesIndexs), 5: a week's theme
 * tasks done, 6: speaking practice, 7: week themes done (counted on record 5), 8: picture books
 * made, 9: word games, 10: all 36 units, 11: child photo taken, 12: an achievement shared,
 * 13-16: picture books read (Christmas, New Year's Day, the first, 20 different).
 */
public class AchievementConstant {

    /**
     * Titles. DialogCompleteAchievement_new shows "获得成就：" + achievementNames[index - 1], so
     * achievement 5 shows entry 4, "本期之星".
     */
    public static String[] achievementNames = {
            "小小探险家", "勇敢小达人", "初次见面", "学习小能手",
            "本期之星", "口语小明星", "坚持不懈", "绘本小作家",
            "单词对战王", "课程大满贯", "我的照片", "分享达人",
            "圣诞快乐", "新年快乐", "第一本绘本", "阅读小博士"};

    /**
     * Requirement sentences. Each count written in a sentence matches that position in
     * achievementTimess, e.g. position 15 says 20 books and its target is 20.
     */
    public static String[] achievementInfos = {
            "学完5个指定的单元课程", "学完4个指定的单元课程", "学完第1级第1单元课程", "学完2个指定的单元课程",
            "完成1次本期全部任务", "完成15次练口语", "完成20次本期全部任务", "制作10本不同的绘本",
            "完成20次单词对战游戏", "学完全部36个单元课程", "拍一张宝宝的照片", "分享1次成就",
            "在圣诞节读一本绘本", "在元旦读一本绘本", "读完第一本绘本", "读完20本不同的绘本"};

    /** 完成所需次数 (the target shown as "当前进度：n/target") */
    public static int[] achievementTimess = {
            5, 4, 1, 2,
            1, 15, 20, 10,
            20, 36, 1, 1,
            1, 1, 1, 20};

    /** 成就信 shown in the completed dialog */
    public static String[] achievementLetterTexts = {
            "亲爱的宝贝，你学完了5个单元课程，像个真正的小探险家！",
            "亲爱的宝贝，你勇敢地学完了4个单元课程，真棒！",
            "亲爱的宝贝，你学完了第一个单元，和英语交上了朋友！",
            "亲爱的宝贝，你又学完了2个单元课程，继续加油！",
            "亲爱的宝贝，你完成了本期的全部任务，你是本期之星！",
            "亲爱的宝贝，你已经练了15次口语，说得越来越好了！",
            "亲爱的宝贝，你坚持完成了20期任务，了不起！",
            "亲爱的宝贝，你做了10本自己的绘本，是个小作家了！",
            "亲爱的宝贝，你完成了20次单词对战，单词难不倒你！",
            "亲爱的宝贝，你学完了全部课程，太厉害了！",
            "亲爱的宝贝，我们看到你的照片啦，真可爱！",
            "亲爱的宝贝，你和大家分享了你的成就，真大方！",
            "亲爱的宝贝，圣诞节也在读绘本，圣诞快乐！",
            "亲爱的宝贝，新年第一天也在读绘本，新年快乐！",
            "亲爱的宝贝，你读完了第一本绘本，阅读之旅开始啦！",
            "亲爱的宝贝，你读完了20本绘本，是个阅读小博士！"};

    /**
     * First of five colour sets in the same 16-entry order. Code passing these to Color.parseColor
     * must prepend '#', e.g. "#E67373" for achievement 1.
     */
    public static String[] achievementWatercolors = {
            "E67373", "E69E73", "E6C973", "D7E673", "ACE673", "81E673", "73E68F", "73E6BA",
            "73E6E6", "73BAE6", "738FE6", "8173E6", "AC73E6", "D773E6", "E673C9", "E6739E"};

    /**
     * Background tint per achievement, a lighter shade of the same hue as the watercolour at that
     * position.
     */
    public static String[] achievementBgcolors = {
            "FFB2B2", "FFCFB2", "FFECB2", "F5FFB2", "D9FFB2", "BCFFB2", "B2FFC6", "B2FFE2",
            "B2FFFF", "B2E2FF", "B2C6FF", "BCB2FF", "D9B2FF", "F5B2FF", "FFB2EC", "FFB2CF"};

    /**
     * Title bar colour per achievement, a stronger shade of the same hue.
     */
    public static String[] achievementTitlebgcolors = {
            "F25555", "F29055", "F2CB55", "DFF255", "A4F255", "68F255", "55F27C", "55F2B7",
            "55F2F2", "55B7F2", "557CF2", "6855F2", "A455F2", "DF55F2", "F255CB", "F25590"};

    /**
     * Shadow colour per achievement, the darkest shade of the set.
     */
    public static String[] achievementShadowcolors = {
            "8C3838", "8C5838", "8C7738", "828C38", "628C38", "438C38", "388C4D", "388C6D",
            "388C8C", "386D8C", "384D8C", "43388C", "62388C", "82388C", "8C3877", "8C3858"};

    /**
     * Colour of the unlock icon per achievement.
     */
    public static String[] achievementUnlockiconcolors = {
            "D92121", "D96621", "D9AB21", "C2D921", "7DD921", "38D921", "21D94F", "21D994",
            "21D9D9", "2194D9", "214FD9", "3821D9", "7D21D9", "C221D9", "D921AB", "D92166"};

    /** 成就图标 (completed) */
    public static int[] achievementPicNames = {
            R.drawable.achievement_icon1, R.drawable.achievement_icon2,
            R.drawable.achievement_icon3, R.drawable.achievement_icon4,
            R.drawable.achievement_icon5, R.drawable.achievement_icon6,
            R.drawable.achievement_icon7, R.drawable.achievement_icon8,
            R.drawable.achievement_icon9, R.drawable.achievement_icon10,
            R.drawable.achievement_icon11, R.drawable.achievement_icon12,
            R.drawable.achievement_icon13, R.drawable.achievement_icon14,
            R.drawable.achievement_icon15, R.drawable.achievement_icon16};

    /** 成就剪影 (not completed yet) */
    public static int[] achievementShadowPicNames = {
            R.drawable.achievement_icon_shadow1, R.drawable.achievement_icon_shadow2,
            R.drawable.achievement_icon_shadow3, R.drawable.achievement_icon_shadow4,
            R.drawable.achievement_icon_shadow5, R.drawable.achievement_icon_shadow6,
            R.drawable.achievement_icon_shadow7, R.drawable.achievement_icon_shadow8,
            R.drawable.achievement_icon_shadow9, R.drawable.achievement_icon_shadow10,
            R.drawable.achievement_icon_shadow11, R.drawable.achievement_icon_shadow12,
            R.drawable.achievement_icon_shadow13, R.drawable.achievement_icon_shadow14,
            R.drawable.achievement_icon_shadow15, R.drawable.achievement_icon_shadow16};
}
