/*
 * Drives HomeActivity40L under Robolectric to check what the home screen does at launch and on
 * taps. It covers filling the hub from cloud records, the bulletin, update, shut-down and
 * blacklist dialogs, the sign-up and daily coin rewards, leaving with the back key, the course
 * intro and the message box. Each test saves cloud records first and then calls home(), which
 * builds the activity and idles it. restart() destroys the screen and clears the recorded dialogs,
 * so settings and cloud data carry over to the next launch while on-screen state does not. The
 * network type is set through the ConnectivityManager shadow, and a loopback HttpServer plays the
 * coin service and the update download, recording every request it gets in asked.
 */
package com.ixleria.english.donutabc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAnnounce;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVUpdateInfo;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UpdateService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.task.TaskEarnService;
import com.ixleria.english.donutabc.ui.dialog.BlackListDialog;
import com.ixleria.english.donutabc.ui.dialog.BulletinBoardDialog1;
import com.ixleria.english.donutabc.ui.dialog.BulletinBoardDialog2;
import com.ixleria.english.donutabc.ui.dialog.MobileNetworkInUseDialog;
import com.ixleria.english.donutabc.ui.dialog.ShutDownDialog;
import com.ixleria.english.donutabc.ui.dialog.VersionUpdateDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.LoginSuccessRewardDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.RegisterSuccessRewardDialog;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.ui.preference.CourseIntroActivity;
import com.ixleria.english.donutabc.ui.preference.MessageBoxActivity;
import com.ixleria.english.donutabc.ui.preference.MessageBoxDialog;
import com.ixleria.english.donutabc.ui.view.BadgeView;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;
import com.ixleria.english.donutabc.util.MusicUtil;
import com.ixleria.english.donutabc.util.PathUtils;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.ixleria.english.donutabc.Wait.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs: the hub, startup notices, the daily reward, exit, course intro, message box. */
public class HomeJobsTest extends AppTest {
    /**
     * Its shadow records the activities and services the app starts, which the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that restart() and close() can take the current home screen through pause, stop and
     * destroy.
     */
    private ActivityController<HomeActivity40L> controller;
    /**
     * Set only by serve. close() stops it when a test started one.
     */
    private HttpServer server;
    /**
     * Raw query strings of the server's requests, in arrival order. The coin tests read the first
     * one and count them.
     */
    private final List<String> asked = new ArrayList<String>();

    @Before
    @After
    public void noOutsideCoinService() {
        // Runs both before and after each test. The static coin URL points at a loopback address,
        // so tests that never call coinService reach no outside server, and a URL set by one test
        // does not leak into the next.
        TaskEarnService.CHANG_COIN_URL = "http://127.0.0.1:9/commen/coin";
    }

    @After
    public void close() {
        // Null when a test never opened home, as in the message box screen test.
        if (controller != null) controller.pause().stop().destroy();
        if (server != null) server.stop(0);
    }

    @Test
    public void theHubShowsCoinsCoursesBooksTheLatestClassAndPlaysMusic() throws Exception {
        // Course data is set up before home opens, so the course views checked below have
        // something to show.
        CourseManager101.initFromJson();
        // The signed-up user's balance of 37 is the number the score label must show.
        saved(signUp("mum", "13800000001"), "coinnumber", 37);
        // A 600 by 400 photo is written to the child photo path. The avatar checked below is 300
        // wide, so home scales it rather than showing it as saved.
        FileOutputStream photo = new FileOutputStream(PathUtils.getPhotoPath() + "childphoto.temp");
        Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        photo.close();
        // The theme is saved on its own first and then set on the shipped home page record,
        // together with the gift name.
        saved(homePage(), "themeNew", saved(new AVTheme(), "title", "Colours week"), "AdsIconName", "福利");
        // Four shown books. The arguments are recommendation, lock, order and name. The hub must
        // pick Big Bear as the current story and show lock marks on the first and third slots.
        book(5, 0, 1, "Big Bear");
        book(1, 1, 7, "Locked");
        book(2, 0, 8, "Free");
        book(3, 2, 9, "Shared later");
        // Every media source reports a length of 60000 ms and no preparation delay, so the
        // shadowed player can start the background music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));

        HomeActivity40L home = home();

        assertEquals("37", text(home, R.id.home_usersscore_tv));
        ImageView avatar = (ImageView) home.findViewById(R.id.home40_me_icon);
        assertEquals(300, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        assertEquals(6, ((ViewGroup) home.findViewById(R.id.home_course_list)).getChildCount());
        assertEquals("Big Bear", text(home, R.id.home40l_current_story_limit_title));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home40l_current_story_lock_r1).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home40l_current_story_lock_r3).getVisibility());
        assertEquals("福利", text(home, R.id.home40_gift_name));
        assertEquals("Colours week", App.getInstance().getNewEastTheme().getString("title"));
        // MusicUtil keeps its player in a private field. Reflection reads it here to check that
        // the music is playing.
        Field player = MusicUtil.class.getDeclaredField("player");
        player.setAccessible(true);
        assertTrue(((android.media.MediaPlayer) player.get(MusicUtil.getInstance(home))).isPlaying());

        UserDBModel local = UserDBControl.getInstanc().findUserDBModel();
        // Marks books 4 and 9 as shared in the local user. Order 9 is the book with lock value 2,
        // and once it is shared the third lock mark must turn invisible.
        local.setHasShareBookOrderUI("4,9");
        UserDBControl.getInstanc().update(local);
        // Pausing and resuming, then idling, makes home re-read the user without a full restart.
        controller.pause().resume();
        idle(100);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.home40l_current_story_lock_r3).getVisibility());
    }

    @Test
    public void aNewBulletinShowsOnceAndAgainOnlyWhileNotTickedOff() throws Exception {
        // A type 1 bulletin with number 3. The | in its text must show as a line break, as the
        // check below expects.
        announce(saved(new AVAnnounce(), "type", 1, "AnnounceNo", 3, "text1", "Closed|on Monday", "btnTitle", "知道了"));
        // An update record exists, but the bulletin is still the dialog expected on top at launch.
        saved(new AVUpdateInfo(), AVUpdateInfo.VERSION_PAID, 57);

        home();
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board instanceof BulletinBoardDialog1);
        assertEquals("Closed\non Monday", text(board, R.id.dialog_notice_text1_tv));
        // Closing with the button alone leaves the bulletin unticked, so the next launch shows it
        // again.
        board.findViewById(R.id.dialog_notice_btn).performClick();
        assertFalse(board.isShowing());

        restart();
        board = ShadowDialog.getLatestDialog();
        assertTrue(board instanceof BulletinBoardDialog1 && board.isShowing());
        // Clicking the box first ticks the bulletin off. The same button then closes it for good,
        // and the third launch shows no dialog at all.
        board.findViewById(R.id.dialog_notice_box).performClick();
        board.findViewById(R.id.dialog_notice_btn).performClick();

        restart();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anImageBulletinsButtonOpensTheForumUnlessTheForumIsShutDown() throws Exception {
        // This linking record supplies the forum URL that the opened forum screen must carry in
        // its url extra.
        saved(new AVActivityLinking(), "urlType", 1, "webUrl", "http://127.0.0.1:9/bbs");
        AndroidHomePage page = announce(saved(new AVAnnounce(), "type", 2, "AnnounceNo", 4, "btnTitle", "去社区"));
        // While the forum is flagged as shut down, the image bulletin's button only shows a toast
        // and leaves the board open.
        saved(page, "showBBSFlag1", true, "bbsShutDown", true);

        home();
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board instanceof BulletinBoardDialog2);
        board.findViewById(R.id.dialog_notice2_btn).performClick();
        assertEquals("程序员哥哥正在对社区进行维护...敬请期待 ", ShadowToast.getTextOfLatestToast());
        assertTrue(board.isShowing());

        saved(page, "bbsShutDown", false);
        SystemSettingHelper.setNoticeNum(app, 2);
        restart();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice2_btn).performClick();
        // The forum screen's start is read only after idling lets the click's posted work run.
        idle(100);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BBSActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/bbs", open.getStringExtra("url"));
    }

    @Test
    public void aNewerVersionIsDownloadedOverWifiAndOpenedForInstall() throws Exception {
        // The served body. The file opened for install must hold exactly these bytes.
        byte[] apk = "new version".getBytes("UTF-8");
        // Version 58 with a download URL on the loopback server, which makes the update dialog
        // appear at launch.
        saved(new AVUpdateInfo(), AVUpdateInfo.VERSION_PAID, 58, AVUpdateInfo.DOWN_URL_PAID, serve(apk) + "/new.apk");
        // The notice counter starts at 1, and the finished update moves it to 2, as checked below.
        SystemSettingHelper.setNoticeNum(app, 1);
        network(ConnectivityManager.TYPE_WIFI);

        home();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof VersionUpdateDialog);
        update.findViewById(R.id.dialog_version_update_btn).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        // The shadow only records the started service. The test builds UpdateService from that
        // intent and runs its start command itself.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        // The download runs in the background, so the test waits until it starts the install
        // activity.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The download count on the cloud update record is now 1.
        assertEquals(1, AVQuery.getQuery(AVUpdateInfo.class).getFirst().getInt(AVUpdateInfo.DOWNNUMBER_PAID));
        assertEquals(2, SystemSettingHelper.getNoticeNum(app));

        // On the second launch, with the counter back at 1, the button starts no service. It opens
        // the file already downloaded for install.
        SystemSettingHelper.setNoticeNum(app, 1);
        restart();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_version_update_btn).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void anUpdateAsksFirstOnMobileDataAndNeedsANetwork() throws Exception {
        // Nothing listens at this URL. Only the start of the service is checked, not the download.
        saved(new AVUpdateInfo(), AVUpdateInfo.VERSION_PAID, 58, AVUpdateInfo.DOWN_URL_PAID, "http://127.0.0.1:9/new.apk");
        SystemSettingHelper.setNoticeNum(app, 1);
        network(ConnectivityManager.TYPE_MOBILE);
        home();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_version_update_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof MobileNetworkInUseDialog);
        assertNull(shadowOf(app).getNextStartedService());
        // On mobile data the update service starts only once this dialog is confirmed.
        ask.findViewById(R.id.dialog_mobile_network_inuse_btn).performClick();
        assertEquals(UpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        SystemSettingHelper.setNoticeNum(app, 1);
        restart();
        // With no active network the update button opens the no-network dialog instead.
        network(-1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_version_update_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkUngelivableDialog);
    }

    @Test
    public void aShutDownNoticeOnlyLetsTheUserLeave() throws Exception {
        // Sets the shut-down flag on the shipped home page record.
        saved(homePage(), "ShutDown", true);
        HomeActivity40L home = home();
        Dialog shutDown = ShadowDialog.getLatestDialog();
        assertTrue(shutDown instanceof ShutDownDialog);
        // Back does not dismiss the notice. Only its button closes it, and that finishes home.
        shutDown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shutDown.isShowing());
        shutDown.findViewById(R.id.dialog_shutdown_btn).performClick();
        idle(100);
        assertTrue(home.isFinishing());
    }

    @Test
    public void aBlacklistedAccountIsStoppedOnlineAndLaterOffline() throws Exception {
        // A REJECT value of -1 on the account brings up the blacklist dialog and stores the
        // blacklist state in settings.
        saved(signUp("bad", "13800000003"), User.REJECT, -1);
        HomeActivity40L home = home();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BlackListDialog);
        assertTrue(SystemSettingHelper.getIsInBlacklist(app));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_black_list_btn).performClick();
        assertTrue(home.isFinishing());

        // Logged out and offline, the account can no longer be checked online. The dialog must
        // still come back on the next launch.
        AVUser.logOut();
        network(-1);
        restart();
        assertTrue(ShadowDialog.getLatestDialog() instanceof BlackListDialog);
    }

    @Test
    public void onTheSignUpDayTheUserGetsFiftyCoinsFromTheCoinService() throws Exception {
        // The loopback coin service must be running before home opens so that the sign-up reward
        // request reaches it.
        coinService();
        signUp("mum", "13800000001");
        HomeActivity40L home = home();
        // The reward request runs in the background, and the reward dialog appears once it is
        // answered.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof RegisterSuccessRewardDialog);
        idle(100);

        // The request starts with the user's phone and asks for a change of 50.
        assertTrue(asked.get(0).startsWith("phone=13800000001&") && asked.get(0).contains("changNumber=50"));
        // The reward is also stored locally as a coin record, found by its coin-info text.
        assertEquals(50, DonutCoinDBControl.getInstanc().getDonutCoinDBModelByCoinInfo("注册多纳账号").getChangNumber());
        assertEquals("50", text(home, R.id.home_usersscore_tv));
    }

    @Test
    public void onLaterDaysTheLoginRewardComesOncePerDayWhenTheCoinServiceAnswers() throws Exception {
        // Writes the local cloud store by hand: a current user created well before today with 10
        // coins, so this launch is not the sign-up day.
        File dir = new File(app.getFilesDir(), "avoscloud");
        write(new File(dir, "_User.json"), "[{\"objectId\":\"gran1\",\"username\":\"gran\",\"mobilePhoneNumber\":\"13800000002\","
                + "\"coinnumber\":10,\"createdAt\":\"2016-05-01T08:00:00.000Z\"}]");
        write(new File(dir, "currentUser.json"), "{\"objectId\":\"gran1\"}");
        HomeActivity40L home = home();
        // With the coin URL on a closed loopback port the reward fails, a toast reports it and the
        // balance stays at 10.
        Wait.until(() -> ShadowToast.showedToast("获取纳币失败，请重新尝试。"));
        assertEquals("10", text(home, R.id.home_usersscore_tv));

        coinService();
        // Now the service answers, so this launch pays the login reward of 3: 10 + 3 = 13.
        home = restart();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof LoginSuccessRewardDialog);
        idle(100);
        assertTrue(asked.get(0).contains("changNumber=3"));
        assertEquals("13", text(home, R.id.home_usersscore_tv));

        AVUser user = AVUser.getCurrentUser();
        // A coin record with this coin-info text, dated now, is linked to the user. The next
        // launch then sends no reward request, and asked keeps its single entry.
        user.getRelation(User.MY_DONUT_COIN).add(saved(new AVDonutCoin(), "coinInfo", "每日登录", "changDate", new Date()));
        user.save();
        restart();
        assertEquals(1, asked.size());
    }

    @Test
    public void backTwiceThenConfirmClosesTheApp() throws Exception {
        HomeActivity40L home = home();
        // This makes the first back press show only the toast. The second press opens the exit
        // confirmation.
        HomeActivity40L.exitdialogtime = 0; // opened long ago
        back(home);
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        back(home);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button cancels and home keeps running. Another back press, soon after,
        // opens the dialog again, and the positive button finishes home.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(home.isFinishing());
        back(home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theCourseIntroductionOpensFromHomeAndClosesWithItsBackButton() throws Exception {
        HomeActivity40L home = home();
        home.findViewById(R.id.home40l_lesson_detail_btn).performClick();
        idle(500);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseIntroActivity.class.getName(), intent.getComponent().getClassName());
        // The shadow only records the intent home started, so the test builds the intro screen
        // from that intent to check its title and back button.
        CourseIntroActivity intro = Robolectric.buildActivity(CourseIntroActivity.class, intent).setup().get();
        assertEquals("课程介绍", text(intro.getWindow().getDecorView(), R.id.courseintro_title));
        intro.findViewById(R.id.courseintro_btn_back).performClick();
        idle(500);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void closingHomeTakesItsCourseTilesOffTheEventBus() throws Exception {
        CourseManager101.initFromJson();
        HomeActivity40L home = home();
        // Each course tile keeps an object in its tag that home registers on the default EventBus.
        // Destroying home must unregister it, or it would keep receiving events.
        Object tile = ((GridView) home.findViewById(R.id.home40l_course_level_layout)).getChildAt(0).getTag();
        assertTrue(EventBus.getDefault().isRegistered(tile));
        restart();
        assertFalse(EventBus.getDefault().isRegistered(tile));
    }

    @Test
    public void theMessageBoxListsNewsAndReadingItClearsTheBadge() throws Exception {
        // A type 1 message with order 5 and no user id, so it is not tied to any account.
        message(1, 5, null, "Level 2 is here");
        HomeActivity40L home = home();
        View badge = badge(home);
        assertEquals(View.VISIBLE, badge.getVisibility());

        home.findViewById(R.id.home_tomessage_btn).performClick();
        idle(500);
        MessageBoxDialog box = (MessageBoxDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) box.findViewById(R.id.message_box_list);
        View row = list.getChildAt(0);
        assertEquals("Level 2 is here", text(row, R.id.stretchy_content));
        // Opening the row raises the stored highest read order to this message's 5. Closing the
        // box then hides the badge.
        row.findViewById(R.id.spread_textview).performClick();
        assertEquals(5, SystemSettingHelper.getMessageBoxMaxOrder(app));
        box.findViewById(R.id.messagebox_close).performClick();
        idle(100);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void withNoMessagesTheMessageBoxScreenClosesItsLoading() throws Exception {
        // No messages are saved. After idling, the screen's loading dialog must already be
        // dismissed.
        Robolectric.buildActivity(MessageBoxActivity.class).setup();
        idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anUnreadPersonalMessageShowsTheBadgeUntilReadAndOfflineTheBoxDoesNotOpen() throws Exception {
        AVUser user = signUp("dad", "13800000004");
        // A type 3 message tied to this user's id, unread.
        message(3, 1, user.getObjectId(), "Your prize");
        HomeActivity40L home = home();
        assertEquals(View.VISIBLE, badge(home).getVisibility());

        home.findViewById(R.id.home_tomessage_btn).performClick();
        idle(500);
        Dialog box = ShadowDialog.getLatestDialog();
        ((ListView) box.findViewById(R.id.message_box_list)).getChildAt(0).findViewById(R.id.spread_textview).performClick();
        // Opening the personal message saves haveRead as true on its cloud record.
        assertTrue(AVQuery.getQuery(AVMessage.class).whereEqualTo("relationUserId", user.getObjectId()).getFirst().getBoolean("haveRead"));
        box.findViewById(R.id.messagebox_close).performClick();
        idle(1000);

        // Offline, the message button opens the no-network dialog instead of the box.
        network(-1);
        home.findViewById(R.id.home_tomessage_btn).performClick();
        idle(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkUngelivableDialog);
    }

    // ---- helpers ----

    private HomeActivity40L home() throws Exception {
        // setup runs create, start and resume. The idle of 1500 ms gives launch work time to
        // finish before the activity is handed back.
        controller = Robolectric.buildActivity(HomeActivity40L.class).setup();
        idle(1500);
        return controller.get();
    }

    /** Leaves home and starts it again, as on the next launch. */
    private HomeActivity40L restart() throws Exception {
        controller.pause().stop().destroy();
        // Clearing the recorded dialogs makes getLatestDialog report only what the next launch
        // shows, or null when it shows none.
        ShadowDialog.reset();
        return home();
    }

    private void back(HomeActivity40L home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** type -1: no network at all. */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of the given type, or no active network at all for a negative type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String text(Object parent, int id) {
        // Looks up the text under a dialog's or an activity's window, or under a plain view.
        View root = parent instanceof Dialog ? ((Dialog) parent).getWindow().getDecorView()
                : parent instanceof Activity ? ((Activity) parent).getWindow().getDecorView() : (View) parent;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static BadgeView badge(HomeActivity40L home) {
        // The badge is the last child of the frame that holds the message button.
        ViewGroup frame = (ViewGroup) home.findViewById(R.id.home_tomessage_btn).getParent();
        return (BadgeView) frame.getChildAt(frame.getChildCount() - 1);
    }

    /** Signs up as the app's account screen does: the user has a phone number. */
    private static AVUser signUp(String name, String phone) throws Exception {
        // Every test account gets the same password. The phone number is set and saved afterwards.
        AVUser user = UserService.singUp(name, "aA111111");
        user.setMobilePhoneNumber(phone);
        user.save();
        return user;
    }

    /** Puts the key/value pairs into the cloud record and saves it. */
    private static <T extends AVObject> T saved(T record, Object... pairs) throws Exception {
        // Keys sit at even positions, each followed by its value. The record is saved once, after
        // every pair is set.
        for (int i = 0; i < pairs.length; i += 2) record.put((String) pairs[i], pairs[i + 1]);
        record.save();
        return record;
    }

    /** The server's home page record (the store ships one). */
    private static AndroidHomePage homePage() throws Exception {
        // Takes the first home page record, the one the store ships with.
        return AVQuery.getQuery(AndroidHomePage.class).getFirst();
    }

    private static AndroidHomePage announce(AVAnnounce announce) throws Exception {
        AndroidHomePage page = homePage();
        // Adds the bulletin to the page's AnnounceData relation, then saves the page.
        page.getRelation("AnnounceData").add(announce);
        return saved(page);
    }

    private static void book(int tuiJian, int lock, int order, String name) throws Exception {
        // Every book is shown; only the recommendation, lock, order and name vary.
        saved(new AVPictureBookList(), "isShow", true, "isTuiJian", tuiJian, "isLock", lock, "orderNumber", order, "name", name);
    }

    private static void message(int type, int order, String userId, String text) throws Exception {
        // Every message starts unread.
        saved(new AVMessage(), "type", type, "order", order, "relationUserId", userId, "haveRead", false, "text", text);
    }

    /** Plays the coin service on loopback: it records each request and answers success. */
    private void coinService() throws Exception {
        TaskEarnService.CHANG_COIN_URL = serve(null) + "/commen/coin";
    }

    /** Starts a loopback server that answers with the given bytes, or as the coin service when null. */
    private String serve(final byte[] body) throws Exception {
        // Port 0 picks a free port, and the returned base URL carries the chosen one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Appending "" turns a missing query into the text null, so the list never gets a null
            // element.
            asked.add(exchange.getRequestURI().getRawQuery() + "");
            // Without a body it answers as the coin service does: error "0" and the current time
            // as the change date.
            byte[] answer = body != null ? body : ("{\"error\":\"0\",\"changDate\":\"" + new Date().toGMTString() + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
