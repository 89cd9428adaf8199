/*
 * The Application subclass initialises the cloud SDK, registers the AVObject subclasses, sets the
 * coin service address from a system property, and tracks activities through lifecycle callbacks.
 * The activity list feeds cloaseAppActivity. resumedActivityName is set on resume and cleared on
 * pause. The theme fields and pushWeek are filled asynchronously by setNewEastTheme(), which
 * fetches the home-page record, so they stay null or 0 until that callback has run. The static
 * instance and ctx are set in onCreate and are null before the Application is created.
 */
package com.ixleria.english.donutabc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.entity.avobject.AVAchievement;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVAnnounce;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVDevices;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVDonutOrder;
import com.ixleria.english.donutabc.entity.avobject.AVGameTest;
import com.ixleria.english.donutabc.entity.avobject.AVInviteRecord;
import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookReading;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVThemeType;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.entity.avobject.AVUpdateInfo;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.task.TaskEarnService;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The application: sets up the cloud SDK, keeps the newest and current weekly theme, the push
 * week and the open activities.
 */
public class App extends Application {
    /** 全局的 application context */
    public static Context ctx;
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static App instance;

    // Placeholder keys of the cloud app; the local object store does not check them.
    private static final String AV_APP_ID = "donutabc-app-id";
    private static final String AV_APP_KEY = "donutabc-app-key";

    /**
     * Activities created and not yet destroyed, in creation order.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    private String resumedActivityName;

    /** 最新一期开课 */
    private AVTheme newEastTheme;
    /** 当前显示的开课 */
    private AVTheme currentAVTheme;
    /** 最新一期的期数 */
    private int pushWeek;
    /**
     * Passed to setServerTimeHttpCallback; onSuccess runs on the main thread.
     */
    public interface SetServerTimeSuccessCallback {
        void onSuccess();
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ctx = this;
        // Runs first in onCreate, before any AVObject or AVUser use elsewhere in the app.
        AVOSCloud.initialize(this, AV_APP_ID, AV_APP_KEY);
        // A new AVObject subclass needs a line here as well, so that fetched objects of its class
        // are built as that subclass; setNewEastTheme's cast of "themeNew" to AVTheme relies on
        // this.
        registerAVObjects();
        // 纳币服务: the address the host gives in ixleria.coin.url (the coin stand-in sets it), else loopback
        TaskEarnService.CHANG_COIN_URL = System.getProperty("ixleria.coin.url", "http://127.0.0.1:8766/commen/coin");
        // Callbacks registered on the Application receive the lifecycle of every activity in the
        // process.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivityName = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Between one activity's pause and the next one's resume, getResumedActivityName
                // returns null.
                resumedActivityName = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing on destroy keeps finished activities from being held and finished twice
                // by cloaseAppActivity.
                activities.remove(activity);
            }
        });
    }

    /**
     * Registers 23 classes, one line each.
     */
    private void registerAVObjects() {
        AVObject.registerSubclass(AVAchievement.class);
        AVObject.registerSubclass(AVActivityLinking.class);
        AVObject.registerSubclass(AVAds.class);
        AVObject.registerSubclass(AVAnnounce.class);
        AVObject.registerSubclass(AVAudioTest.class);
        AVObject.registerSubclass(AVChild.class);
        AVObject.registerSubclass(AVDevices.class);
        AVObject.registerSubclass(AVDonutCoin.class);
        AVObject.registerSubclass(AVDonutOrder.class);
        AVObject.registerSubclass(AVGameTest.class);
        AVObject.registerSubclass(AVInviteRecord.class);
        AVObject.registerSubclass(AVMessage.class);
        AVObject.registerSubclass(AVPictureBookList.class);
        AVObject.registerSubclass(AVPictureBookReading.class);
        AVObject.registerSubclass(AVRadioXMLY.class);
        AVObject.registerSubclass(AVResultReport.class);
        AVObject.registerSubclass(AVTheme.class);
        AVObject.registerSubclass(AVThemeType.class);
        AVObject.registerSubclass(AVUnit.class);
        AVObject.registerSubclass(AVUpdateInfo.class);
        AVObject.registerSubclass(AVVideo.class);
        AVObject.registerSubclass(AVVideoPost.class);
        AVObject.registerSubclass(AndroidHomePage.class);
    }

    /** Class name of the activity in front, or null while none is resumed. */
    public String getResumedActivityName() {
        return resumedActivityName;
    }

    /** 关闭应用的所有界面 */
    public void cloaseAppActivity() {
        // Finishing can lead to onActivityDestroyed removing entries from the list, so the loop
        // walks a copy.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    /** 清理临时文件 */
    public void cleanTemp() {
        AppUtils.deleteDir(PathUtils.getTempPath(), false);
    }

    /** 关闭游戏引擎: stops what the game screens left playing. */
    public static void finishedTheGameEngine() {
        Cocos2dxHelper.stopAllEffects();
    }

    /**
     * 服务器时间. There is no time server here, so the device clock gives it.
     */
    public Date getServerTime() {
        // Builds a new Date on each call, so the value follows the device clock and no offset is
        // stored.
        return new Date();
    }

    /** Takes the server time, then calls back on the main thread. */
    public void setServerTimeHttpCallback(final SetServerTimeSuccessCallback callback) {
        // Posting means onSuccess runs on a later pass of the main loop, after this method has
        // returned, even when it is called on the main thread. A null callback fails only when the
        // posted task runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /** 获取最新一期开课: the "themeNew" of the home page record, with its push week. */
    public void setNewEastTheme() {
        // Returns at once; the fields below change later, inside the callback.
        HomePageService.getNewThemeForTask(new GetCallback<AndroidHomePage>() {
            @Override
            public void done(AndroidHomePage page, AVException e) {
                // On an error or with no record, the theme fields and week keep their old values.
                if (e != null || page == null) {
                    Debug.e("setNewEastTheme", "no home page record: " + e);
                    return;
                }
                AVTheme theme = (AVTheme) page.getAVObject("themeNew");
                if (theme != null) {
                    setNewEastTheme(theme);
                    // newEastTheme is replaced each time, but currentAVTheme is only filled while
                    // it is still null. A theme already chosen through setCurrentAVTheme therefore
                    // stays.
                    if (currentAVTheme == null) {
                        currentAVTheme = theme;
                    }
                    // Only updated when the record has a theme. getInt gives 0 when the field is
                    // absent.
                    pushWeek = page.getInt("pushWeek");
                }
            }
        });
    }

    public void setNewEastTheme(AVTheme theme) {
        newEastTheme = theme;
    }

    public AVTheme getNewEastTheme() {
        return newEastTheme;
    }

    public AVTheme getCurrentAVTheme() {
        return currentAVTheme;
    }

    public void setCurrentAVTheme(AVTheme theme) {
        currentAVTheme = theme;
    }

    public int getPushWeek() {
        return pushWeek;
    }

    public void setPushWeek(int week) {
        pushWeek = week;
    }

    /** 设置显示购买 vip: called once the home screen has loaded its data; nothing shows it here yet. */
    public void setShowBuy() {
    }
}
