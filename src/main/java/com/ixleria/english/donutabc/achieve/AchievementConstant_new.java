/*
 * Lookup tables for the new achievement page: an image pair (earned and grey) plus a head position
 * for each certificate and each trophy. Certificate achievements use row index - 1 for 1-5 and
 * index - 6 for 11-16, so achievement 13 uses row 7. Trophy achievements use row index - 6, so
 * achievement 8 uses row 2. The three arrays of each kind are read by the same row, so their
 * lengths must stay equal: 11 for certificates and 5 for trophies.
 */
package com.ixleria.english.donutabc.achieve;

import com.ixleria.english.donutabc.pad.R;

/**
 * 新版成就页的数据. 奖状 (certificates), one row per done-or-not achievement: rows 0-4 are
 * achievements 1-5, rows 5-10 achievements 11-16. 奖杯 (trophies), filled by progress: rows 0-4 are
 * achievements 6-10. _S images are the earned/coloured ones, _G the grey ones; all are bitmaps.
 */
public class AchievementConstant_new {

    /** Where the child's head sits on an item, as fractions of the item width. */
    public static class AchievementPos {
        /**
         * Fraction of the item width from its left edge.
         */
        private final float percent_left;
        /**
         * Fraction of the item width from its bottom edge.
         */
        private final float percent_bottom;

        /**
         * Immutable once built. On a 500 px wide certificate, 0.08f places the head 40 px from the
         * left.
         */
        public AchievementPos(float percent_left, float percent_bottom) {
            this.percent_left = percent_left;
            this.percent_bottom = percent_bottom;
        }

        public float getPercent_left() {
            return percent_left;
        }

        public float getPercent_bottom() {
            return percent_bottom;
        }
    }

    /**
     * Every certificate row uses the same offset (0.08, 0.12). Keeping separate entries lets one
     * row differ without touching the others.
     */
    public static AchievementPos[] JIANGZHUANG_ACHIEVEMENT_POS = {
            new AchievementPos(0.08f, 0.12f), new AchievementPos(0.08f, 0.12f),
            new AchievementPos(0.08f, 0.12f), new AchievementPos(0.08f, 0.12f),
            new AchievementPos(0.08f, 0.12f), new AchievementPos(0.08f, 0.12f),
            new AchievementPos(0.08f, 0.12f), new AchievementPos(0.08f, 0.12f),
            new AchievementPos(0.08f, 0.12f), new AchievementPos(0.08f, 0.12f),
            new AchievementPos(0.08f, 0.12f)};

    /**
     * Earned certificate images, rows as in the class comment.
     */
    public static int[] Achievement_new_JIANGZHUANG_S = {
            R.drawable.achievement_new_jiangzhuang_s1, R.drawable.achievement_new_jiangzhuang_s2,
            R.drawable.achievement_new_jiangzhuang_s3, R.drawable.achievement_new_jiangzhuang_s4,
            R.drawable.achievement_new_jiangzhuang_s5, R.drawable.achievement_new_jiangzhuang_s6,
            R.drawable.achievement_new_jiangzhuang_s7, R.drawable.achievement_new_jiangzhuang_s8,
            R.drawable.achievement_new_jiangzhuang_s9, R.drawable.achievement_new_jiangzhuang_s10,
            R.drawable.achievement_new_jiangzhuang_s11};

    /**
     * Grey certificate images, shown while the achievement is not yet done; same rows as the _S
     * array.
     */
    public static int[] Achievement_new_JIANGZHUANG_G = {
            R.drawable.achievement_new_jiangzhuang_g1, R.drawable.achievement_new_jiangzhuang_g2,
            R.drawable.achievement_new_jiangzhuang_g3, R.drawable.achievement_new_jiangzhuang_g4,
            R.drawable.achievement_new_jiangzhuang_g5, R.drawable.achievement_new_jiangzhuang_g6,
            R.drawable.achievement_new_jiangzhuang_g7, R.drawable.achievement_new_jiangzhuang_g8,
            R.drawable.achievement_new_jiangzhuang_g9, R.drawable.achievement_new_jiangzhuang_g10,
            R.drawable.achievement_new_jiangzhuang_g11};

    /**
     * Trophy offset, the same (0.35, 0.1) for all five rows.
     */
    public static AchievementPos[] JIANGBEI_ACHIEVEMENT_POS = {
            new AchievementPos(0.35f, 0.1f), new AchievementPos(0.35f, 0.1f),
            new AchievementPos(0.35f, 0.1f), new AchievementPos(0.35f, 0.1f),
            new AchievementPos(0.35f, 0.1f)};

    /**
     * Earned trophy images, rows 0-4 for achievements 6-10.
     */
    public static int[] Achievement_new_JIANGBEI_S = {
            R.drawable.achievement_new_jiangbei_s1, R.drawable.achievement_new_jiangbei_s2,
            R.drawable.achievement_new_jiangbei_s3, R.drawable.achievement_new_jiangbei_s4,
            R.drawable.achievement_new_jiangbei_s5};

    /**
     * Grey trophy images, same rows as the _S array.
     */
    public static int[] Achievement_new_JIANGBEI_G = {
            R.drawable.achievement_new_jiangbei_g1, R.drawable.achievement_new_jiangbei_g2,
            R.drawable.achievement_new_jiangbei_g3, R.drawable.achievement_new_jiangbei_g4,
            R.drawable.achievement_new_jiangbei_g5};
}
