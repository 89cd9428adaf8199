/*
 * Collects the column keys of the built-in _User class, plus static helpers that read or write
 * fields on an AVUser passed in by the caller. Gender is stored as an int and converted through
 * the nested Gender enum, whose declaration order matches its stored value. genderStrings turns
 * that same value into a localized label by index. The helpers keep no per-user state; only
 * genderStrings is filled, once, when the class loads.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.pad.R;

/**
 * 用户表相关字段
 *
 */
public class User {
    public static final String CLASS = "_User";

    public static final String ID = "objectId";
    public static final String USERNAME = "username";
    public static final String EMAIL = "email";
    public static final String MOBILEPHONENUMBER = "mobilePhoneNumber";
    public static final String PASSWORD = "password";
    public static final String NICKNAME = "nickname";
    public static final String LASTLOGINTIME = "lastLoginTime";
    public static final String LANDINGDAYS = "landingDays";
    public static final String TOTALLOGINDAYS = "totalLoginDays";
    public static final String INVITELEVEL = "inviteLevel";
    public static final String MY_DONUT_COIN = "myDonutCoin";
    public static final String IS_BUY_UNIT1 = "unlockLevel1";
    public static final String IS_BUY_UNIT2 = "unlockLevel2";
    public static final String IS_BUY_UNIT3 = "unlockLevel3";
    public static final String IS_BUY_UNIT4 = "unlockLevel4";
    public static final String IS_BUY_UNIT5 = "unlockLevel5";
    public static final String IS_BUY_UNIT6 = "unlockLevel6";
    /**
     * HAS_BUY_BOOK_ORDER and HASBUYBOOKORDER hold the same key, as do the two share-order
     * constants, so each pair reads the same column.
     */
    public static final String HAS_BUY_BOOK_ORDER = "hasBuyBookOrder";
    public static final String HAS_SHARE_BOOK_ORDER = "hasShareBookOrder";
    public static final String ACHIEVEMENTRELATION = "AchievementRelation";
    public static final String READINGRELATION = "ReadingRelation";
    public static final String HASBUYBOOKORDER = "hasBuyBookOrder";
    public static final String HASSHAREBOOKORDER = "hasShareBookOrder";
    public static final String THEME_TYPE_TAG = "themeTypeTag";
    public static final String CHILD_AGE_TAG = "childAgeTag";
    public static String REJECT = "Reject";
    public static final String RELATIONUSER = "relationUser";
    public static final String GENDER = "gender";
    public static final String CREATEDAT = "createdAt";
    public static final String UPDATEDAT = "updatedAt";
    public static final String DEVICES = "Devices";
    public static final String PLAFORM = "plaform";
    public static final String FROM = "from";
    public static final String HEAD = "head";
    public static final String LOCATION = "location";

    public static final String INSTALLATION = "installation";
    public static final String COIN_NUMBER = "coinnumber";

    public static final String MYCHILDREN = "myChildren";
    public static final String FRIENDS = "friends";
    /**
     * Built in the static initializer from App.ctx, so App.ctx must be set before this class is
     * first used. Index 0 is the male label and 1 the female label, matching Gender values.
     */
    public static String[] genderStrings = {App.ctx.getString(R.string.contact_male), App.ctx.getString(R.string.contact_female)};

    /**
     * Returns the objectId of the logged-in user, or null when AVUser.getCurrentUser reports no
     * user.
     */
    public static String getCurrentUserId() {
        String userId = null;
        AVUser currentUser = AVUser.getCurrentUser();
        if (currentUser != null) {
            userId = currentUser.getObjectId();
        }
        return userId;
    }

    /**
     * The stored int is used as an index into Gender.values(), so it must be 0 or 1. Any other
     * value makes fromInt throw ArrayIndexOutOfBoundsException.
     */
    public static Gender getGender(AVUser user) {
        int genderInt = user.getInt(GENDER);
        return Gender.fromInt(genderInt);
    }

    public static void setGender(AVUser user, Gender gender) {
        user.put(GENDER, gender.getValue());
    }

    /**
     * Looks up the label by the gender's value. For example, Female gives 1 and so returns
     * genderStrings[1].
     */
    public static String getGenderDesc(AVUser user) {
        Gender gender = getGender(user);
        return genderStrings[gender.getValue()];
    }


    public static final String CITY = "city";
    public static final String PROVINCE = "province";
    public static final String IS_BUY_LEVEL1 = "isBuyLevel1";
    public static final String IS_BUY_LEVEL2 = "isBuyLevel2";
    public static final String IS_BUY_LEVEL3 = "isBuyLevel3";
    public static final String IS_BUY_LEVEL4 = "isBuyLevel4";
    public static final String IS_BUY_LEVEL5 = "isBuyLevel5";
    public static final String IS_BUY_LEVEL6 = "isBuyLevel6";

    public static final String COLLECTVIDEO = "collectVideo";
    public static final String COLLECTAUDIO = "collectAudio";
    public static final String COLLECTAUDIOXMLY = "collectAudioXMLY";
    public static final String COLLECTAUDIOTEST = "collectAudioTest";
    public static final String LIKEVIDEOS = "likeVideos";
    public static final String LIKEVIDEOPOSTS = "likeVideoPosts";

    public static enum Gender {
        Male(0), Female(1);

        int value;

        Gender(int value) {
            this.value = value;
        }

        /**
         * Relies on declaration order matching the stored values: Male is values()[0] and Female
         * is values()[1].
         */
        public static Gender fromInt(int i) {
            return Gender.values()[i];
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Returns the installation object kept in the installation column, or null if the lookup
     * throws. The exception is printed and not rethrown.
     */
    public static AVInstallation getInstallation(AVUser user) {
        AVInstallation installation = null;
        try {
            installation = user.getAVObject(INSTALLATION, AVInstallation.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installation;
    }

}
