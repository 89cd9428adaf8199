/*
 * Collects user work for the app's screens over two channels: the account service, where each
 * method packs form fields into a POST and the caller's RequestCallBack gets the raw reply, and
 * the cloud SDK, where methods either block and throw AVException or report to a callback.
 * Purchases go through checkCoin, then change the local UserDBModel in memory, then purchase,
 * which puts coin count, unlock flags and book orders on the current AVUser and saves a coin
 * record through addDonutCoinRecord. Only after those cloud saves succeed is the local database
 * written. The static block fills both message maps and registers the subclasses on first use.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 用户相关操作：云端的用户、孩子、头像、点赞、纳币记录，以及账号服务（登录、注册、验证码、找回密码、登出）。
 * 账号服务的地址由系统属性 ixleria.account.url 给出，它的回答是 {"code":"0",...} 形式的 JSON。
 */
public class UserService {

    /** 账号服务的返回码 -> 提示文字 */
    public static Map<String, String> ixleriaResponseMSG = new HashMap<String, String>();
    /** 云端的错误码 -> 提示文字 */
    public static Map<Integer, String> leanCloudResponseMSG = new HashMap<Integer, String>();

    /** failure(int) 的状态：0 网络（云端保存）失败，1 已经兑换过，2 纳币不足，3 没有登录的注册用户 */
    private static final int PURCHASE_NETWORK_ERROR = 0;
    /**
     * These values are what PurchaseCallback.failure and ShareCallback.failure receive, so
     * changing one changes what callers are told.
     */
    private static final int PURCHASE_ALREADY_BOUGHT = 1;
    private static final int PURCHASE_NOT_ENOUGH_COIN = 2;
    private static final int PURCHASE_NO_USER = 3;

    /**
     * A long, so that fromDay * DAY does not overflow int: 30 days is 2,592,000,000 ms, more than
     * int can hold.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    static {
        // Registers the subclasses with the SDK so objects of those classes come back typed as
        // AVChild and AVDonutCoin; it runs once, when UserService is first used.
        AVObject.registerSubclass(AVChild.class);
        AVObject.registerSubclass(AVDonutCoin.class);

        // Keys are the code strings as the account service sends them; a code not listed here
        // looks up as null.
        ixleriaResponseMSG.put("1", "服务器繁忙，请稍后再试");
        ixleriaResponseMSG.put("1001", "请求参数不完整");
        ixleriaResponseMSG.put("1002", "用户名或密码错误");
        ixleriaResponseMSG.put("1003", "该手机号已注册");
        ixleriaResponseMSG.put("1004", "该用户不存在");
        ixleriaResponseMSG.put("1005", "验证码错误");
        ixleriaResponseMSG.put("1006", "登录已失效，请重新登录");

        // Keyed by AVException codes, so a caller can look up e.getCode() directly.
        leanCloudResponseMSG.put(AVException.OTHER_CAUSE, "网络连接异常，请稍后再试");
        leanCloudResponseMSG.put(AVException.OBJECT_NOT_FOUND, "没有找到数据");
        leanCloudResponseMSG.put(AVException.USERNAME_MISSING, "用户名不能为空");
        leanCloudResponseMSG.put(AVException.PASSWORD_MISSING, "密码不能为空");
        leanCloudResponseMSG.put(AVException.USERNAME_TAKEN, "用户名已被注册");
        leanCloudResponseMSG.put(AVException.USERNAME_PASSWORD_MISMATCH, "用户名和密码不匹配");
        leanCloudResponseMSG.put(AVException.USER_DOESNOT_EXIST, "该用户不存在");
        leanCloudResponseMSG.put(AVException.USER_MOBILEPHONE_NUMBER_TAKEN, "该手机号已被注册");
    }

    // -------------------------------------------账号服务--------------------------------------------

    private static String accountUrl() {
        // Read on every request, so a property set at runtime applies to the next call; paths are
        // appended directly, so the base must end with a slash.
        return System.getProperty("ixleria.account.url", "http://127.0.0.1:8765/");
    }

    private static void postToAccount(String path, RequestParams params, RequestCallBack<String> callBack) {
        // A new HttpUtils per request; the reply reaches callBack as a string and nothing in it is
        // parsed here.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, accountUrl() + path, params, callBack);
    }

    public static void ixleriaLogin(String name, String password, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", name);
        params.addBodyParameter("password", password);
        postToAccount("user/login", params, callBack);
    }

    public static void ixleriaLoginThirdParty(String platform, String openId, String nickName, String token,
                                              RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("platform", platform);
        params.addBodyParameter("openid", openId);
        params.addBodyParameter("nickname", nickName);
        params.addBodyParameter("token", token);
        postToAccount("user/thirdlogin", params, callBack);
    }

    public static void ixleriaLogOut(String sid, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sid", sid);
        postToAccount("user/logout", params, callBack);
    }

    /**
     * @param type 1: 找回密码类型的验证码，2: 注册类型的验证码
     * @param name 找回密码时的账号名，注册时为 null
     */
    public static void ixleriaSendAuthCodeToUser(String phone, int type, String name, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("type", "" + type);
        params.addBodyParameter("username", name);
        postToAccount("authcode/send", params, callBack);
    }

    public static void ixleriaVerifyAuthCodeToUser(String phone, int type, String authcode, RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("type", "" + type);
        params.addBodyParameter("code", authcode);
        postToAccount("authcode/verify", params, callBack);
    }

    public static void koolearnsingUp(String name, String password, String phone, String authcode,
                                      RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("username", name);
        params.addBodyParameter("password", password);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("code", authcode);
        postToAccount("user/register", params, callBack);
    }

    public static void ixleriaFindPwdByPhone(String phone, String password, String authcode,
                                             RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", password);
        params.addBodyParameter("code", authcode);
        postToAccount("user/findpwd", params, callBack);
    }

    /**
     * 第三方头像下载到临时目录
     */
    public static void thirdPartyDownAvater(String url, RequestCallBack<File> callBack) {
        // A fixed file name, so each download overwrites the last third-party avatar.
        new HttpUtils().download(url, PathUtils.getTempPath() + "thirdparty_head.temp", callBack);
    }

    // -------------------------------------------云端用户--------------------------------------------

    /**
     * 在云端注册用户（同步调用），本地的课程解锁状态一起上传
     */
    public static AVUser singUp(String name, String password) throws AVException {
        AVUser user = new AVUser();
        user.setUsername(name);
        user.setPassword(password);
        // Unlocks bought before registering are copied from the local model onto the new user, so
        // they reach the cloud with signUp.
        putUnlockLevels(user, UserDBControl.getInstanc().findUserDBModel());
        // Blocks until the account exists; a taken name or other refusal comes back as
        // AVException.
        user.signUp();
        return user;
    }

    public static void updateUser(AVUser user) throws AVException {
        user.save();
    }

    /**
     * 记录注册用户的登录：最后登录时间、连续登录天数、累计登录天数（按服务器日期）
     */
    public static void setLoginInfo() {
        AVUser user = AVUser.getCurrentUser();
        // Missing and anonymous users are skipped, so login days are counted only for registered
        // accounts.
        if (user == null || user.isAnonymous()) {
            return;
        }
        // Both the server time and the stored last login are turned into local day numbers by
        // dayNumber before they are compared.
        Date now = App.getInstance().getServerTime();
        Date last = user.getDate(User.LASTLOGINTIME);
        long today = dayNumber(now);
        // The counters change only on the first login of a day; later logins that day update only
        // LASTLOGINTIME. Example: last login on day 100 and now day 101 gives LANDINGDAYS + 1; now
        // day 103 resets it to 1; TOTALLOGINDAYS rises by one in both cases.
        if (last == null || dayNumber(last) != today) {
            // 昨天登录过则连续天数加一，否则重新从一开始
            boolean yesterday = last != null && dayNumber(last) == today - 1;
            user.put(User.LANDINGDAYS, yesterday ? user.getInt(User.LANDINGDAYS) + 1 : 1);
            user.put(User.TOTALLOGINDAYS, user.getInt(User.TOTALLOGINDAYS) + 1);
        }
        user.put(User.LASTLOGINTIME, now);
        // Saved in the background with no callback, so a failed save is not reported.
        user.saveInBackground();
        Debug.e("setLoginInfo landingDays=" + user.getInt(User.LANDINGDAYS));
    }

    private static long dayNumber(Date date) {
        long time = date.getTime();
        // Whole days since the epoch in the device's time zone, found by adding the zone offset
        // before dividing. With an offset of 28,800,000 ms and a time of 57,600,000 ms the sum is
        // 86,400,000, which is day 1; without the offset it would be day 0.
        return (time + TimeZone.getDefault().getOffset(time)) / DAY;
    }

    /**
     * 注册用户没有绑定手机号（第三方登录）
     */
    public static boolean checkUserIsThridParty() {
        AVUser user = AVUser.getCurrentUser();
        // A registered user with no phone number counts as a third-party login; no current user
        // gives false.
        return user != null && !user.isAnonymous() && TextUtils.isEmpty(user.getMobilePhoneNumber());
    }

    /**
     * 网页（论坛）改过用户信息后，重新读取用户并更新本地头像
     */
    public static void syncHtmlData(final AVUser user) {
        // The fetch runs in doInBack; heads are downloaded only after it succeeds, and a failure
        // is just printed.
        new NetAsyncTask(App.ctx, false) {
            @Override
            protected void doInBack() throws Exception {
                user.fetch();
            }

            @Override
            protected void onPost(Exception e) {
                if (e == null) {
                    downUserAndChildHead();
                } else {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * 邀请的好友
     */
    public static List<AVUser> getRelationUser(AVUser user) throws AVException {
        AVRelation<AVUser> relation = user.getRelation(User.RELATIONUSER);
        // Blocking form; the overload below runs the same query with a callback.
        return relation.getQuery().find();
    }

    public static void getRelationUser(AVUser user, FindCallback<AVUser> callback) {
        AVRelation<AVUser> relation = user.getRelation(User.RELATIONUSER);
        relation.getQuery().findInBackground(callback);
    }

    // -------------------------------------------孩子--------------------------------------------

    /**
     * 用户的第一个孩子，没有时为 null
     */
    public static AVChild getUserChild(AVUser user) throws AVException, IOException {
        AVRelation<AVChild> relation = user.getRelation(User.MYCHILDREN);
        // Blocking; no sort is set, so which child comes first is whatever the query returns
        // first.
        return relation.getQuery().getFirst();
    }

    public static void getUserChild(AVUser user, FindCallback<AVChild> callback) {
        AVRelation<AVChild> relation = user.getRelation(User.MYCHILDREN);
        // Returns every child, unlike the blocking form; downUserAndChildHead takes the first of
        // the list.
        relation.getQuery().findInBackground(callback);
    }

    /**
     * 保存孩子并加到当前用户的孩子里
     */
    public static void addChild(final AVChild child, final SaveCallback callback) {
        // The child is saved first and added to the current user's relation only after that save
        // succeeds; a failed child save goes straight to callback with the user unchanged, and
        // otherwise callback gets the result of the user save.
        child.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    callback.done(e);
                    return;
                }
                AVUser user = AVUser.getCurrentUser();
                AVRelation<AVChild> relation = user.getRelation(User.MYCHILDREN);
                relation.add(child);
                user.saveInBackground(callback);
            }
        });
    }

    public static void updateChild(AVChild child) throws AVException {
        child.save();
    }

    // -------------------------------------------头像--------------------------------------------

    /**
     * 上传当前用户的头像（同步调用）
     */
    public static void saveAvater(String path) throws AVException, IOException {
        AVUser user = AVUser.getCurrentUser();
        // Blocking: the file is uploaded, then set as HEAD and the user saved; a failure in either
        // step is thrown.
        AVFile file = AVFile.withAbsoluteLocalPath("userphoto.png", path);
        file.save();
        user.put(User.HEAD, file);
        user.save();
    }

    public static void saveAvater(AVUser user, String path, SaveCallback callback) throws IOException {
        saveHead(user, "userphoto.png", path, callback);
    }

    public static void saveChildAvater(AVChild child, String path, SaveCallback callback) throws IOException {
        saveHead(child, "childphoto.png", path, callback);
    }

    private static void saveHead(final AVObject owner, String name, String path, final SaveCallback callback)
            throws IOException {
        // An IOException from building the AVFile is thrown to the caller before any upload,
        // instead of reaching callback.
        final AVFile file = AVFile.withAbsoluteLocalPath(name, path);
        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    callback.done(e);
                    return;
                }
                // HEAD is set only after the upload succeeds, so the owner does not get a file
                // that failed to upload; an upload error goes straight to callback.
                owner.put(User.HEAD, file);
                owner.saveInBackground(callback);
            }
        });
    }

    /**
     * 用户和第一个孩子的头像保存到本地 userphoto.temp、childphoto.temp
     */
    public static void downUserAndChildHead() {
        AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            return;
        }
        // Each head is saved only when its HEAD file is set; the user's is saved here, the child's
        // once the background child query returns.
        if (user.getAVFile(User.HEAD) != null) {
            PhotoUtils.saveURLImage(user.getAVFile(User.HEAD).getUrl(), "userphoto.temp");
        }
        getUserChild(user, new FindCallback<AVChild>() {
            @Override
            public void done(List<AVChild> list, AVException e) {
                // A failed query or a user without children leaves childphoto.temp untouched.
                if (e == null && list.size() > 0 && list.get(0).getAVFile(User.HEAD) != null) {
                    PhotoUtils.saveURLImage(list.get(0).getAVFile(User.HEAD).getUrl(), "childphoto.temp");
                }
            }
        });
    }

    /**
     * 删除本地保存的头像（登出时）
     */
    public static void deleteHead() {
        // Delete results are ignored, so a head that was never saved is not an error.
        new File(PathUtils.getPhotoPath() + "userphoto.temp").delete();
        new File(PathUtils.getPhotoPath() + "childphoto.temp").delete();
    }

    // -------------------------------------------点赞--------------------------------------------

    /**
     * 当前用户是否喜欢这个视频：count 为 1 是喜欢，没有登录时为 0
     */
    public static void isLikeThisVideo(AVVideo video, CountCallback callback) {
        countLike(User.LIKEVIDEOS, video, callback);
    }

    public static void isLikeThisVideoPost(AVVideoPost post, CountCallback callback) {
        countLike(User.LIKEVIDEOPOSTS, post, callback);
    }

    /**
     * Counts entries of the user's relation whose objectId matches, so the count is 0 or 1;
     * without a current user the callback runs at once with 0 and no error.
     */
    private static void countLike(String key, AVObject object, CountCallback callback) {
        AVUser user = AVUser.getCurrentUser();
        if (user == null) {
            callback.done(0, null);
            return;
        }
        AVRelation<AVObject> relation = user.getRelation(key);
        relation.getQuery().whereEqualTo("objectId", object.getObjectId()).countInBackground(callback);
    }

    /**
     * @param isLike 点击之前的状态：true 取消喜欢，false 喜欢
     */
    public static void setLikeOrDislikeThisVideo(AVVideo video, boolean isLike, SaveCallback callback) {
        setLike(User.LIKEVIDEOS, video, isLike, callback);
    }

    public static void setLikeOrDislikeThisVideoPost(AVVideoPost post, boolean isLike, SaveCallback callback) {
        setLike(User.LIKEVIDEOPOSTS, post, isLike, callback);
    }

    private static void setLike(String key, AVObject object, boolean isLike, SaveCallback callback) {
        AVUser user = AVUser.getCurrentUser();
        // Without a current user the callback gets USER_DOESNOT_EXIST at once and nothing is
        // saved; otherwise the relation change travels with the user save.
        if (user == null) {
            callback.done(new AVException(AVException.USER_DOESNOT_EXIST, "没有登录"));
            return;
        }
        AVRelation<AVObject> relation = user.getRelation(key);
        if (isLike) {
            relation.remove(object);
        } else {
            relation.add(object);
        }
        user.saveInBackground(callback);
    }

    // -------------------------------------------纳币--------------------------------------------

    /**
     * 保存纳币记录并加到用户的 myDonutCoin 里；用户的其它改动一起保存
     */
    public static void addDonutCoinRecord(final AVUser user, final AVDonutCoin donutCoin, final SaveCallback callback) {
        // Order matters: the record is saved before the relation adds it, and callback gets the
        // result of the user save, so success means both the record and the user reached the
        // cloud.
        donutCoin.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    callback.done(e);
                    return;
                }
                AVRelation<AVDonutCoin> relation = user.getRelation(User.MY_DONUT_COIN);
                relation.add(donutCoin);
                user.saveInBackground(callback);
            }
        });
    }

    public static void getDonutCoinRecordByInfo(AVUser user, String coinInfo, FindCallback<AVDonutCoin> callback) {
        AVRelation<AVDonutCoin> relation = user.getRelation(User.MY_DONUT_COIN);
        // Matches coinInfo exactly over all dates; the method below narrows to a date range.
        relation.getQuery().whereEqualTo("coinInfo", coinInfo).findInBackground(callback);
    }

    /**
     * 按服务器日期查询：fromDay、toDay 是相对今天的天数，(0, 1) 为今天一整天
     */
    public static void getDonutCoinRecordByInfoOfToday(AVUser user, String coinInfo, int fromDay, int toDay,
                                                       FindCallback<AVDonutCoin> callback) {
        // Midnight of the server's current day, in the device's time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(App.getInstance().getServerTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();

        AVRelation<AVDonutCoin> relation = user.getRelation(User.MY_DONUT_COIN);
        // The 1 ms shifts make the range run from today + fromDay days to today + toDay days minus
        // 1 ms, both ends included; (0, 1) covers midnight to 23:59:59.999 today and (-1, 0)
        // covers yesterday.
        relation.getQuery()
                .whereEqualTo("coinInfo", coinInfo)
                .whereGreaterThan("changDate", new Date(today + fromDay * DAY - 1))
                .whereLessThanOrEqualTo("changDate", new Date(today + toDay * DAY - 1))
                .findInBackground(callback);
    }

    // -------------------------------------------兑换和分享--------------------------------------------
    // 与 UserDBControl 的同名方法对应，用于注册用户：先写云端的用户（纳币数、解锁状态）和纳币记录，成功后再写本地。
    // 用户先查：未注册用户在本地已经买下（UserDBControl）时，这里回 PURCHASE_NO_USER，而不是“已经兑换”。

    /**
     * 解锁全部级别；coinInfo 为 "解锁levelN"（纳币中心单个级别的一行）时只解锁第 N 级。
     * coins 是价格：UnitItemAcitvity40L 传正数，TaskListView2Adapter 传负的变化量，都按绝对值扣。
     */
    public static void purchaseUnitAll(int coins, String coinInfo, PurchaseCallback callback) {
        UserDBModel userDBModel = UserDBControl.getInstanc().findUserDBModel();
        // The default range is all six levels; coinInfo must not be null, as matches is called on
        // it.
        int from = 1, to = 6;
        if (coinInfo.matches("解锁level[1-6]")) {
            // The last character is the level digit: "解锁level4" gives from = to = 4. The pattern
            // allows a single digit 1–6, so any other text keeps the full range.
            from = to = coinInfo.charAt(coinInfo.length() - 1) - '0';
        }
        // The absolute value covers callers that pass the price with either sign: coins of -40 or
        // 40 both need 40.
        int needCoin = Math.abs(coins);
        // User, network and coin checks come before the already-bought test, so a user short of
        // coins is told PURCHASE_NOT_ENOUGH_COIN even for levels already owned.
        if (!checkCoin(App.ctx, userDBModel, needCoin, callback)) {
            return;
        }
        boolean all = true;
        // Already bought only if every level in the range is; one unbought level lets the purchase
        // go on and mark every unit of the whole range.
        for (int level = from; level <= to; level++) {
            all &= userDBModel.isBuyLevel(level);
        }
        if (all) {
            callback.failure(PURCHASE_ALREADY_BOUGHT);
            return;
        }
        // The in-memory model changes here; the database row is written only in purchase's success
        // callback.
        for (int level = from; level <= to; level++) {
            for (int unit = 1; unit <= 6; unit++) {
                userDBModel.buyUnit(level, unit);
            }
        }
        purchase(userDBModel, needCoin, coinInfo, callback);
    }

    public static void purchaseUnit(int level, int unit, int needCoin, PurchaseCallback callback) {
        UserDBModel userDBModel = UserDBControl.getInstanc().findUserDBModel();
        if (!checkCoin(App.ctx, userDBModel, needCoin, callback)) {
            return;
        }
        // Checks run in the same order as above: user, network, coins, then already bought.
        if (userDBModel.isBuyUnit(level, unit)) {
            callback.failure(PURCHASE_ALREADY_BOUGHT);
        } else {
            userDBModel.buyUnit(level, unit);
            // The text "解锁level2-unit5" for level 2, unit 5 becomes the coinInfo of the coin
            // record.
            purchase(userDBModel, needCoin, "解锁level" + level + "-unit" + unit, callback);
        }
    }

    public static void purchaseStoryBook(Context context, String title, int order, int needCoin,
                                         PurchaseCallback callback) {
        UserDBModel userDBModel = UserDBControl.getInstanc().findUserDBModel();
        // Unlike the unit purchases, ownership is tested first, so an owned book gives
        // PURCHASE_ALREADY_BOUGHT even without login or network.
        if (hasOrder(userDBModel.getHasBuyBookOrderUI(), order)) {
            callback.failure(PURCHASE_ALREADY_BOUGHT);
            return;
        }
        if (checkCoin(context, userDBModel, needCoin, callback)) {
            // The order is appended to the model's list; purchase then puts that list on the user
            // as HAS_BUY_BOOK_ORDER.
            userDBModel.setHasBuyBookOrderUI(addOrder(userDBModel.getHasBuyBookOrderUI(), order));
            purchase(userDBModel, needCoin, "解锁绘本：" + title, callback);
        }
    }

    /**
     * 分享解锁绘本；已经分享过的直接成功
     */
    public static void shareStoryBook(int order, final ShareCallback callback) {
        final AVUser user = AVUser.getCurrentUser();
        // Sharing needs a registered user but no coins and no network check.
        if (user == null || user.isAnonymous()) {
            callback.failure(PURCHASE_NO_USER);
            return;
        }
        final UserDBModel userDBModel = UserDBControl.getInstanc().findUserDBModel();
        // A book already shared succeeds at once without a cloud call.
        if (hasOrder(userDBModel.getHasShareBookOrderUI(), order)) {
            callback.done();
            return;
        }
        userDBModel.setHasShareBookOrderUI(addOrder(userDBModel.getHasShareBookOrderUI(), order));
        // Cloud first, database second: if the save fails the database keeps the old list and
        // PURCHASE_NETWORK_ERROR is reported.
        user.put(User.HAS_SHARE_BOOK_ORDER, userDBModel.getHasShareBookOrderUI());
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    e.printStackTrace();
                    callback.failure(PURCHASE_NETWORK_ERROR);
                } else {
                    UserDBControl.getInstanc().update(userDBModel);
                    callback.done();
                }
            }
        });
    }

    /**
     * Returns true only when a registered user is logged in, the network is up and the local coin
     * count covers needCoin; otherwise it has already reported the first failing check, in that
     * order. Example: 30 coins and needCoin 40 gives PURCHASE_NOT_ENOUGH_COIN.
     */
    private static boolean checkCoin(Context context, UserDBModel userDBModel, int needCoin, PurchaseCallback callback) {
        AVUser user = AVUser.getCurrentUser();
        if (user == null || user.isAnonymous()) {
            callback.failure(PURCHASE_NO_USER);
        } else if (!NetWorkUtils.theNetIsOK(context)) {
            callback.failure(PURCHASE_NETWORK_ERROR);
        } else if (userDBModel.getIntCoinNumber() < needCoin) {
            callback.failure(PURCHASE_NOT_ENOUGH_COIN);
        } else {
            return true;
        }
        return false;
    }

    /**
     * 扣纳币：用户（已改好解锁状态的 userDBModel）和纳币记录先存云端，成功后存本地
     */
    private static void purchase(final UserDBModel userDBModel, int needCoin, String coinInfo,
                                 final PurchaseCallback callback) {
        // Relies on checkCoin having passed, since the current user is used without a null test.
        // The lowered coin count, the unlock flags and the book orders are put on the user, and
        // nothing is sent until addDonutCoinRecord saves.
        AVUser user = AVUser.getCurrentUser();
        userDBModel.setCoinNumberUI(userDBModel.getIntCoinNumber() - needCoin);
        user.put(User.COIN_NUMBER, userDBModel.getIntCoinNumber());
        putUnlockLevels(user, userDBModel);
        user.put(User.HAS_BUY_BOOK_ORDER, userDBModel.getHasBuyBookOrderUI());

        final AVDonutCoin donutCoin = new AVDonutCoin();
        donutCoin.put("changDate", App.getInstance().getServerTime());
        // Stored as a negative change: needCoin 40 records -40.
        donutCoin.put("changNumber", -needCoin);
        donutCoin.put("coinInfo", coinInfo);
        addDonutCoinRecord(user, donutCoin, new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    e.printStackTrace();
                    callback.failure(PURCHASE_NETWORK_ERROR);
                    return;
                }
                // Local writes happen only after both cloud saves succeed, and the local coin
                // record copies the values just sent.
                UserDBControl.getInstanc().update(userDBModel);
                DonutCoinDBControl.getInstanc().save(new DonutCoinDBModel(donutCoin.getDate("changDate"),
                        donutCoin.getInt("changNumber"), donutCoin.getString("coinInfo")));
                callback.done();
            }
        });
    }

    /**
     * One flag per level 1–6, taken from the model; used at sign-up and on each purchase, so the
     * cloud user carries the local unlock state.
     */
    private static void putUnlockLevels(AVUser user, UserDBModel userDBModel) {
        user.put(User.IS_BUY_UNIT1, userDBModel.getIsBuyUnit1UI());
        user.put(User.IS_BUY_UNIT2, userDBModel.getIsBuyUnit2UI());
        user.put(User.IS_BUY_UNIT3, userDBModel.getIsBuyUnit3UI());
        user.put(User.IS_BUY_UNIT4, userDBModel.getIsBuyUnit4UI());
        user.put(User.IS_BUY_UNIT5, userDBModel.getIsBuyUnit5UI());
        user.put(User.IS_BUY_UNIT6, userDBModel.getIsBuyUnit6UI());
    }

    /** 绘本序号用,相隔，空串或 "0" 表示没有 */
    private static boolean hasOrder(String orders, int order) {
        // Exact match on comma-separated entries: "1,13" contains 13 but not 3; a null list
        // contains nothing.
        return orders != null && Arrays.asList(orders.split(",")).contains("" + order);
    }

    private static String addOrder(String orders, int order) {
        // An empty or "0" list is replaced rather than appended to: "0" plus 5 gives "5", "2" plus
        // 5 gives "2,5". Duplicates are not checked; callers test hasOrder first.
        if (orders == null || orders.length() == 0 || orders.equals("0")) {
            return "" + order;
        }
        return orders + "," + order;
    }

    /**
     * done follows success; failure gets one of the PURCHASE_ codes above.
     */
    public interface PurchaseCallback {
        void done();

        void failure(int state);
    }

    public interface ShareCallback {
        void done();

        void failure(int state);
    }
}
