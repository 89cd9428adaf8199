/*
 * Row model for the local user: a coin count, one unlock string per level, the lists of bought and
 * shared book numbers, and two tag values. Each unlock string has one character per unit, where
 * '1' means unlocked and '0' means locked. getBuyUnit and setBuyUnit map a level to its field, and
 * buyUnit, isBuyUnit, isBuyLevel and isUnLockLevel read or change single characters. The
 * two-argument constructor starts every level at "100001" and both book lists empty; buyUnit needs
 * its level's string to be non-null.
 */
package com.ixleria.english.donutabc.db.model;

/**
 * 本地用户信息：纳币数、各级别已解锁的单元、已购买/已分享的绘本序号、主题和年龄标签<br>
 * isBuyUnitNUI 每位对应 level N 的一个单元（第1位为 unit1），"1" 为已解锁，默认 "100001"（unit1 和复习单元 unit6）<br>
 * 绘本序号用,相隔
 */
public class UserDBModel {

    private int id;
    private String userName;
    private int coinNumberUI;
    private String isBuyUnit1UI;
    private String isBuyUnit2UI;
    private String isBuyUnit3UI;
    private String isBuyUnit4UI;
    private String isBuyUnit5UI;
    private String isBuyUnit6UI;
    private String hasBuyBookOrderUI;
    private String hasShareBookOrderUI;
    private String themeTypeTag;
    private String childAgeTag;

    public UserDBModel() {
    }

    public UserDBModel(String userName, int coinNumber) {
        this.userName = userName;
        this.coinNumberUI = coinNumber;
        // Example: "100001" leaves unit1 and unit6 of each level unlocked and units 2-5 locked.
        isBuyUnit1UI = isBuyUnit2UI = isBuyUnit3UI = isBuyUnit4UI = isBuyUnit5UI = isBuyUnit6UI = "100001";
        hasBuyBookOrderUI = "";
        hasShareBookOrderUI = "";
    }

    public int getIntCoinNumber() {
        return coinNumberUI;
    }

    public void setCoinNumberUI(int coinNumberUI) {
        this.coinNumberUI = coinNumberUI;
    }

    /**
     * 解锁全部级别的全部单元
     */
    public void buyAll() {
        // Levels 1 to 6 each get "111111"; level 6 is written through the default branch of
        // setBuyUnit.
        for (int level = 1; level <= 6; level++) {
            setBuyUnit(level, "111111");
        }
    }

    public void buyUnit(int level, int unit) {
        // The level's string must be non-null, and unit must run from 1 to the string's length,
        // otherwise the StringBuilder or setCharAt throws. Example: level 2, unit 3 turns "100001"
        // into "101001".
        StringBuilder sb = new StringBuilder(getBuyUnit(level));
        sb.setCharAt(unit - 1, '1');
        setBuyUnit(level, sb.toString());
    }

    public boolean isBuyUnit(int level, int unit) {
        String s = getBuyUnit(level);
        // Any character other than '0' counts as unlocked, and a null string or a unit past the
        // end gives false. unit must be at least 1, or charAt throws. Example: "100001" with unit
        // 6 gives true, with unit 7 false.
        return s != null && s.length() >= unit && s.charAt(unit - 1) != '0';
    }

    /**
     * 本级别的单元（含复习单元）全部解锁
     */
    public boolean isBuyLevel(int level) {
        String s = getBuyUnit(level);
        // True only when the string is non-empty and contains no '0': "111111" passes and "111101"
        // fails.
        return s != null && s.length() > 0 && s.indexOf('0') < 0;
    }

    /**
     * 本级别 unit1-unit5 全部解锁，复习单元可以免费进入
     */
    public boolean isUnLockLevel(int level) {
        // Checks units 1-5 only and ignores unit6. So "111110" counts as unlocked here, while
        // isBuyLevel gives false for it.
        for (int unit = 1; unit <= 5; unit++) {
            if (!isBuyUnit(level, unit))
                return false;
        }
        return true;
    }

    private String getBuyUnit(int level) {
        switch (level) {
            case 1:
                return isBuyUnit1UI;
            case 2:
                return isBuyUnit2UI;
            case 3:
                return isBuyUnit3UI;
            case 4:
                return isBuyUnit4UI;
            case 5:
                return isBuyUnit5UI;
            // Any level other than 1-5, including 0 or 7, maps to the level-6 field.
            default:
                return isBuyUnit6UI;
        }
    }

    private void setBuyUnit(int level, String s) {
        switch (level) {
            case 1:
                isBuyUnit1UI = s;
                break;
            case 2:
                isBuyUnit2UI = s;
                break;
            case 3:
                isBuyUnit3UI = s;
                break;
            case 4:
                isBuyUnit4UI = s;
                break;
            case 5:
                isBuyUnit5UI = s;
                break;
            // Uses the same mapping as getBuyUnit, so reads and writes for one level touch the
            // same field.
            default:
                isBuyUnit6UI = s;
        }
    }

    public String getIsBuyUnit1UI() {
        return isBuyUnit1UI;
    }

    public void setIsBuyUnit1UI(String isBuyUnit1UI) {
        this.isBuyUnit1UI = isBuyUnit1UI;
    }

    public String getIsBuyUnit2UI() {
        return isBuyUnit2UI;
    }

    public void setIsBuyUnit2UI(String isBuyUnit2UI) {
        this.isBuyUnit2UI = isBuyUnit2UI;
    }

    public String getIsBuyUnit3UI() {
        return isBuyUnit3UI;
    }

    public void setIsBuyUnit3UI(String isBuyUnit3UI) {
        this.isBuyUnit3UI = isBuyUnit3UI;
    }

    public String getIsBuyUnit4UI() {
        return isBuyUnit4UI;
    }

    public void setIsBuyUnit4UI(String isBuyUnit4UI) {
        this.isBuyUnit4UI = isBuyUnit4UI;
    }

    public String getIsBuyUnit5UI() {
        return isBuyUnit5UI;
    }

    public void setIsBuyUnit5UI(String isBuyUnit5UI) {
        this.isBuyUnit5UI = isBuyUnit5UI;
    }

    public String getIsBuyUnit6UI() {
        return isBuyUnit6UI;
    }

    public void setIsBuyUnit6UI(String isBuyUnit6UI) {
        this.isBuyUnit6UI = isBuyUnit6UI;
    }

    public String getHasBuyBookOrderUI() {
        return hasBuyBookOrderUI;
    }

    public void setHasBuyBookOrderUI(String hasBuyBookOrderUI) {
        this.hasBuyBookOrderUI = hasBuyBookOrderUI;
    }

    public String getHasShareBookOrderUI() {
        return hasShareBookOrderUI;
    }

    public void setHasShareBookOrderUI(String hasShareBookOrderUI) {
        this.hasShareBookOrderUI = hasShareBookOrderUI;
    }

    public String getThemeTypeTag() {
        return themeTypeTag;
    }

    public void setThemeTypeTag(String themeTypeTag) {
        this.themeTypeTag = themeTypeTag;
    }

    public String getChildAgeTag() {
        return childAgeTag;
    }

    public void setChildAgeTag(String childAgeTag) {
        this.childAgeTag = childAgeTag;
    }
}
