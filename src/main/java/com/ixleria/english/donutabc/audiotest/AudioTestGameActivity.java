/*
 * Runs a native speaking-test game screen and bridges it to Android. onCreate reads the intent's
 * level, title and zip path, then posts a delayed start message to the MyHandler instance. On the
 * GL thread, that handler adds the zip path as a search path and calls the native startAudioTest.
 * The static methods reach the live screen only through the static activity and handler fields, so
 * they work only between onCreate and onDestroy. A finished test logs analytics, marks the theme
 * record done and increments achievement 6. Sharing looks up the signed-in user's first child
 * nickname before passing the scores to ShareCenter.
 */
package com.ixleria.english.donutabc.audiotest;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.anthonycr.grant.PermissionsManager;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.chivox.RecordManagerCS;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseGameActivity;
import com.ixleria.english.donutabc.umeng.UmengStatistics;
import com.ixleria.english.donutabc.util.Debug;
import com.langdi.jni.RecordManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AudioTestGameActivity extends BaseGameActivity {

    /**
     * Points at the live screen from onCreate until callClickBack or onDestroy clears it; static
     * callers such as callClickBack and setAudioTestFinished act through it.
     */
    private static AudioTestGameActivity audioTestGameActivity = null;
    private String TAG = "AudioTestGameActivity";
    public static MyHandler myHandler = null;
    /**
     * Static so that setAudioTestFinished can report it; each onCreate overwrites it with the
     * intent's title.
     */
    private static String title;

    private static AVResultReport resultReport = null;

    /**
     * Reset by every openShareAudioTest call and set by the first child-lookup callback, so one
     * lookup shares at most once.
     */
    private static boolean isShareAudioTestGame = false;

    /**
     * Turns off touch on the GL view, tears down the engine and finishes the screen. Nulling the
     * reference makes a second call do nothing; onDestroy then sees null and still clears the
     * shared handler.
     */
    public static void callClickBack() {
        Debug.printline("callClickBack");
        if (audioTestGameActivity != null) {
            Cocos2dxGLSurfaceView.getInstance().setCanTouch(false);
            App.finishedTheGameEngine();
            audioTestGameActivity.finish();
            audioTestGameActivity = null;
            Debug.printline("callClickBack");
        }
    }

    /**
     * Scores travel in arg1 and arg2 and the share runs on myHandler's thread. This needs the
     * screen between onCreate and onDestroy, because myHandler is null outside that span.
     */
    public static void sendMSG_openShareAudioTest(int childscore, int parentScore) {
        Debug.e("sendMSG_openShareAudioTest:" + childscore + " " + parentScore);

        Message msg = new Message();

        msg.what = MyHandler.MSG_SHARE_AUDIOTEST;
        msg.arg1 = childscore;
        msg.arg2 = parentScore;

        myHandler.sendMessage(msg);
    }


    /**
     * Like the share sender, this needs myHandler to be non-null; the browser is opened on the
     * handler's thread, not the caller's.
     */
    public static void sendMSG_openLessonBrowser() {
        myHandler.sendEmptyMessage(MyHandler.MSG_OPEN_LESSON_BROWSER);
    }

    public static void sendMSG_openCurrentTheme() {

    }

    public static void updateSpeakGameTime(int childTime, int parentTime, int resultTime) {

    }

    /**
     * Runs after a test completes and uses the static activity as the analytics context, so it
     * expects the screen to still be alive.
     */
    public static void setAudioTestFinished() {
        //statistics donust avatar get coin
        MobclickAgent.onEvent(audioTestGameActivity, "speakall_getcoin");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("openClassName", title);
        MobclickAgent.onEvent(audioTestGameActivity, "OpenClass_speak", map);

        // Marks the audio-test slot of the current theme's coin record as finished.
        ThemeService.setCurrentThemeFinished(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_AUDIOTEST);
        Debug.e("setAudioTestFinished", "完成一次练口语任务");

        // 成就：练口语次数加一（成就索引 6）
        AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
        // Achievement 6 counts completed speaking tests. The first completion saves a new record
        // with a count of 1. Later ones load the record, add one and update it, so a count of 3
        // becomes 4.
        AchievementDBModel mAchievementDBModel = achievementDBControl.findAchievementByIndex(6);
        if (mAchievementDBModel == null) {
            mAchievementDBModel = new AchievementDBModel(6, 1);
            achievementDBControl.save(mAchievementDBModel);
        } else {
            mAchievementDBModel.setIsAchievementCompletedNum(mAchievementDBModel.getIsAchievementCompletedNum()
                    + 1);
            achievementDBControl.update(mAchievementDBModel);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        UmengStatistics.getInstance();
        // Touches the statistics and recording singletons up front, and the recorder built by
        // RecordManagerCS gets this activity as its context before the game starts.
        RecordManager.getInstance();

        RecordManagerCS.getInstance();
        RecordManagerCS.getInstance().setActivityContext(this);

        audioTestGameActivity = this;

        Intent intent = getIntent();
        // level falls back to 1 when the extra is missing; zippath and title may be null.
        int level = intent.getIntExtra("level", 1);
        String zippath = intent.getStringExtra("zippath");
        title = intent.getStringExtra("title");
        // The parameters travel as msg.obj to MSG_START_GAME, which rebuilds them on the handler's
        // side.
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        bundle.putString("title", title);
        bundle.putString("zippath", zippath);

        // Created inside onCreate, so its messages are handled on the main thread; static senders
        // post to this instance.
        myHandler = new MyHandler();

        Message msg = Message.obtain();
        msg.what = MyHandler.MSG_START_GAME;
        msg.obj = bundle;
        // The game starts 500 ms after onCreate through the handler rather than inside onCreate
        // itself.
        myHandler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here matches the one in onPause, so each resume/pause pair times
        // the same page.
        MobclickAgent.onPageStart("口语对战");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("口语对战");
        MobclickAgent.onPause(this);
    }

    public void onEventMainThread(NoneEvent noneEvent) {

    }

    @Override
    protected void onDestroy() {
        // Only the registered screen, or a screen when none is registered, clears the shared
        // state. An older instance being destroyed therefore cannot wipe a newer instance's
        // handler. Removing callbacks drops any pending start or share message.
        if (audioTestGameActivity == null || audioTestGameActivity == this) {
            if (myHandler != null) {
                myHandler.removeCallbacksAndMessages(null);
                myHandler = null;
            }
            audioTestGameActivity = null;
        }
        super.onDestroy();
    }

    /**
     * With no user or an anonymous user, the share goes out at once with the default name and an
     * empty user id. Otherwise the user's children are fetched. The first child's non-empty
     * nickname replaces the default name; an error or an empty list keeps the default.
     */
    public void openShareAudioTest(final int chidscore, final int parentscore) {

        isShareAudioTestGame = false;

        final String userid = "";
        String childName = "宝贝";
        AVUser user = AVUser.getCurrentUser();
        if (user == null || user.isAnonymous() == true) {

            ShareCenter mShareCenter = ShareCenter.getShareCenter();
            mShareCenter.shareOnedayAudioTest(childName, userid, chidscore, parentscore);
        } else {
            user.getObjectId();
            UserService.getUserChild(user, new FindCallback<AVChild>() {
                @Override
                public void done(List<AVChild> list, AVException e) {
                    String name = "宝贝";
                    if (e == null && list.size() > 0) {
                        String temname = list.get(0).getString("nickname");
                        if (temname != null && !temname.equals("")) {
                            name = temname;
                        }
                    }
                    // Only the first delivery of this callback for the current share shares,
                    // because the flag stays true until the next openShareAudioTest call resets
                    // it.
                    if (isShareAudioTestGame == false) {
                        isShareAudioTestGame = true;
                        ShareCenter mShareCenter = ShareCenter.getShareCenter();
                        mShareCenter.shareOnedayAudioTest(name, user.getObjectId(), chidscore, parentscore);
                    }

                }
            });
        }
    }

    // 回调用户的修改结果
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Debug.i("EnglishCourse", "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        // Forwards the result to PermissionsManager so its pending permission requests receive
        // their answers.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * An inner class, so it can call the activity's runOnGLThread, startActivity and
     * openShareAudioTest directly.
     */
    class MyHandler extends Handler {
        public static final int MSG_START_GAME = 1;
        public static final int MSG_SHARE_AUDIOTEST = 3;

        public static final int CLOSE_ENGINE = 4;
        public static final int MSG_OPEN_LESSON_BROWSER = 5;

        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {
                case MSG_START_GAME:
                    Bundle b = (Bundle) msg.obj;
                    final int level = b.getInt("level");
                    final String title = b.getString("title");
                    // A "#" is appended before the path becomes a search path, so "/a/b.zip"
                    // becomes "/a/b.zip#".
                    final String zipPath = b.getString("zippath") + "#";
                    Debug.v(TAG, "startAudioTest : " + title + "zipPath: " + zipPath);
                    // Both steps run on the GL thread in this order, so the search path is in
                    // place before the native game starts loading.
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            addSearchPath(zipPath);
                            startAudioTest(level, title);
                        }
                    });
                    break;
                // This case only logs.
                case CLOSE_ENGINE:
                    Debug.v(TAG, "finishedTheGameEngine");
                    break;
                case MSG_SHARE_AUDIOTEST:
                    Debug.v(TAG, "MSG_SHARE_AUDIOTEST");
                    int childscore = msg.arg1;
                    int parentscore = msg.arg2;
                    // The share analytics event is recorded before the share flow begins.
                    MobclickAgent.onEvent(audioTestGameActivity, "share_speaksum");

                    openShareAudioTest(childscore, parentscore);
                    break;
                case MSG_OPEN_LESSON_BROWSER:
                    Uri uri = Uri.parse("http://www.lessons.example/product/47195_1.html");
                    // Hands the page to whatever app handles ACTION_VIEW for the URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    break;

            }
        }
    }

    /**
     * Implemented in native code; the MSG_START_GAME handler calls it on the GL thread after
     * adding the search path.
     */
    public static native void startAudioTest(int level, String title);
}
