/*
 * Robolectric tests that walk a parent through the week's open class. week() saves a video, a
 * theme that links to it and the home page record that points at that theme, so it must run before
 * every other helper. loadWeek() then has the app pick that week up. videoScreen() and hub() open
 * the two screens the tests drive. pack() adds a speaking or game pack to the theme and serves its
 * zip from a loopback HttpServer, which is created on the first call and stopped by stopServer
 * after each test. Assertions read the local coin total and coin records, achievements, the text
 * logged under the OnekeyShare tag, toasts, dialogs and the counters saved in the cloud.
 */
package com.ixleria.english.donutabc;

import android.content.Intent;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.app.Dialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.audiotest.AudioTestGameActivity;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.bbs.JavaScriptinterface;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVGameTest;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.game.GameTestGameActivity;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.VideoPlayControlService;
import com.ixleria.english.donutabc.ui.video.PostsInputDialog;
import com.ixleria.english.donutabc.takephoto.CameraActivity;
import com.ixleria.english.donutabc.takephoto.CameraShowActivity;
import com.ixleria.english.donutabc.theme.OpenCourseActivity;
import com.ixleria.english.donutabc.ui.dialog.CurrentThemeAddCoinDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.video.VideoActivityNew;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.ixleria.english.donutabc.Wait.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenClassJobsTest extends AppTest {
    /**
     * The video's AVFile points here. The first test registers media info under this same URL with
     * ShadowMediaPlayer, so the shadow player reports a 10000 ms clip for this source.
     */
    private static final String VIDEO_URL = "http://127.0.0.1:9/week12.mp4";
    /**
     * Filled by week(). Later helpers put these two objects into intents and add packs to the
     * theme's relations, so week() must run first.
     */
    private AVTheme theme;
    private AVVideo video;
    /**
     * Stays null until pack() runs. stopServer uses that to skip tests that never serve a pack.
     */
    private HttpServer server;
    /**
     * The action Robolectric gives the intent it records when an activity asks for runtime
     * permissions. Tests compare the next started intent's action with it to see that a permission
     * request was made.
     */
    private static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    /** The week's records, as the cloud holds them: a theme, its video, and the home page pointing at it. */
    private void week() throws Exception {
        coins(); // the local user row, as the app's start makes it before anything earns coins
        video = new AVVideo();
        video.put("name", "Colors");
        // The file is only a name and a URL. Nothing is uploaded, and the player gets the URL as
        // its data source.
        video.put("videoPath", new AVFile("week12.mp4", VIDEO_URL, null));
        video.save();
        theme = new AVTheme();
        theme.put("title", "Colors");
        theme.put("name", "Colors");
        theme.put("bbsUrl", "http://forum.example/thread/12");
        // The relation is what ties the video to the theme. The theme is saved after it, so the
        // relation is stored too.
        theme.getRelation("themeVideo").add(video);
        theme.save();
        // getFirst must return a home page record that already exists, otherwise the put below
        // fails on null. The newest week is read from this record.
        AndroidHomePage page = AVQuery.getQuery(AndroidHomePage.class).getFirst();
        page.put("themeNew", theme);
        // The week number and the theme name together make the prefix of the coin record keys that
        // record() looks up, for example "第12期:Colors-".
        page.put("pushWeek", 12);
        page.save();
    }

    /** What the start does: the newest week, from the home page record. */
    private static void loadWeek() throws Exception {
        // Starts loading the newest theme from the home page record. The wait below returns once
        // the app holds a non-null theme, so callers can open screens that read it.
        App.getInstance().setNewEastTheme();
        Wait.until(() -> App.getInstance().getNewEastTheme() != null);
    }

    /** The video screen for this week's video, as the home panel opens it. */
    private VideoActivityNew videoScreen() throws Exception {
        loadWeek();
        // The screen gets the video and its theme as intent extras, the same way the home panel
        // passes them.
        Intent intent = new Intent(App.ctx, VideoActivityNew.class).putExtra(VideoActivityNew.AV_VIDEO, video)
                .putExtra(VideoActivityNew.AV_THEME, theme);
        // setup() runs create, start and resume, so the returned screen is already showing.
        return Robolectric.buildActivity(VideoActivityNew.class, intent).setup().get();
    }

    /** A week's pack (speaking test or game), its zip served on loopback. */
    private void pack(AVObject test, String fileKey, String relation) throws Exception {
        // Only the first call in a test builds the server. A second call adds another pack served
        // by the same server and zip.
        if (server == null) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            // The zip has a single entry, game.json, whose body is "{}". The tests only check that
            // a non-empty file arrives, not what the game does with it.
            ZipOutputStream out = new ZipOutputStream(zip);
            out.putNextEntry(new ZipEntry("game.json"));
            out.write("{}".getBytes());
            out.close();
            final byte[] bytes = zip.toByteArray();
            // Port 0 lets the system choose a free port. The chosen port is read back when the
            // pack's URL is built below.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Every path under "/" gets the same bytes, so the "/p.zip" path in the pack's URL is
            // never checked.
            server.createContext("/", exchange -> {
                // The length is sent up front, so the response is a fixed-length body rather than
                // a chunked one.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            server.start();
        }
        // The tests expect 7 back as the game's "level" extra and inside the local pack name, as
        // in speaking_7.donut or playing_7.donut.
        test.put("order", 7);
        test.put("name", "Colors battle");
        // The file key depends on the pack type. Callers pass "zipFileNew" for an AVAudioTest and
        // "zipfile" for an AVGameTest.
        test.put(fileKey, new AVFile("p.zip", "http://127.0.0.1:" + server.getAddress().getPort() + "/p.zip", null));
        test.save();
        // The theme is saved again after the link is added, so any unsaved puts on the theme are
        // stored now as well, such as gameIndex in the game test.
        theme.getRelation(relation).add(test);
        theme.save();
    }

    @After
    public void stopServer() {
        // stop(0) closes the server at once, without waiting for open exchanges to finish.
        if (server != null) server.stop(0);
    }

    /** The week's hub, as the video screen's back button opens it once the start has loaded the week. */
    private ActivityController<OpenCourseActivity> hub() throws Exception {
        loadWeek();
        // Storage is granted up front, so a tap on the hub goes straight to the pack. A test that
        // wants the permission request revokes it after this call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(App.ctx, OpenCourseActivity.class).putExtra(OpenCourseActivity.AV_THEME, theme)
                .putExtra(OpenCourseActivity.AV_VIDEO, video);
        ActivityController<OpenCourseActivity> hub = Robolectric.buildActivity(OpenCourseActivity.class, intent).setup();
        // Gives the hub's loading work on the main looper time to finish before the test taps
        // anything.
        idle(100);
        return hub;
    }

    /** Taps a hub button and waits for the screen it opens once its pack is in. */
    private static Intent tapAndFollow(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        // follow waits as well, because the hub starts the next screen only after the pack has
        // downloaded.
        return follow(from);
    }

    private static Intent follow(Activity from) throws Exception {
        // Each round advances the looper 100 ms and then peeks without taking. The intent is taken
        // only once it is there, so a later follow or getNextStartedActivity still sees any
        // intents queued after it.
        Wait.until(() -> {
            idle(100);
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    private static int coins() {
        // Reads the coin total from the local user row, not from the cloud. The waits poll it
        // until the award has been written.
        return UserDBControl.getInstanc().findUserDBModel().getIntCoinNumber();
    }

    private static DonutCoinDBModel record(String task) {
        // Coin records are keyed by week, theme name and task label. For example, task "看视频" looks
        // up "第12期:Colors-看视频".
        return DonutCoinDBControl.getInstanc().getDonutCoinDBModelByCoinInfo("第12期:Colors-" + task);
    }

    @Test
    public void theLatestClassVideoPlaysToItsEndAndEarnsTheWeeksVideoCoins() throws Exception {
        week();
        final HomeActivity40L home = Robolectric.buildActivity(HomeActivity40L.class).setup().get();
        // The tap sits inside the wait and is repeated each round with 1100 ms of looper time
        // between tries. The panel only opens the video once the home screen has loaded the week,
        // and an earlier tap starts nothing.
        Wait.until(() -> {
            home.findViewById(R.id.home40_currenopenclass_layout).performClick();
            idle(1100);
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoActivityNew.class.getName(), intent.getComponent().getClassName());

        // Tells the shadow player that this URL is a 10000 ms clip, so playback can reach its end
        // on looper time alone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO_URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Only create() is run on the service. Its binder is then handed to the application
        // shadow, so the activity's bindService call connects to this instance.
        ServiceController<VideoPlayControlService> service = Robolectric.buildService(VideoPlayControlService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(null, service.get().onBind(null));
        VideoActivityNew activity = Robolectric.buildActivity(VideoActivityNew.class, intent).setup().get();
        SurfaceView surface = activity.findViewById(R.id.videoview);
        // Robolectric creates no real surface, so every callback registered on the fake holder is
        // told by hand that the surface exists. Without this the player never gets a surface to
        // draw on.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Leaves time for the service connection and for preparing the media.
        idle(3000);
        activity.findViewById(R.id.btn_play).performClick();
        idle(100);
        // After the first tap the image view over the video is expected to be visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoimageview).getVisibility());
        // The second tap plays the clip. With the 3000 ms already spent and the 8000 ms below,
        // 11000 ms of looper time is more than the 10000 ms clip, so the end of the video is
        // reached.
        activity.findViewById(R.id.btn_play).performClick();
        idle(8000);
        // 5 is the reward for watching the video. The user row started at zero coins.
        Wait.until(() -> coins() == 5);

        assertEquals(5, record("看视频").getChangNumber());
        // Finishing the video also raises the cloud view counter by one.
        assertEquals(1, AVQuery.getQuery(AVVideo.class).get(video.getObjectId()).getInt("viewNumberNew"));
    }

    @Test
    public void theVideoIsSharedWithItsLinkAndLikedOnceLoggedIn() throws Exception {
        week();
        VideoActivityNew activity = videoScreen();
        activity.findViewById(R.id.btn_play).performClick(); // before the player service has connected
        idle(100);

        activity.findViewById(R.id.current_video_share).performClick();
        // A share earns 3 coins.
        Wait.until(() -> coins() == 3);
        // The existing comment already says why this pause is needed. The share text is read from
        // the first message logged under the OnekeyShare tag.
        idle(2000); // the share gate opens again
        String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
        // The shared link carries the video's object id.
        assertTrue(shared, shared.contains("video_shareNew.html?videoid=" + video.getObjectId()));
        assertTrue(shared, shared.contains("我和宝贝在上英文公开课《Colors》"));

        activity.findViewById(R.id.current_video_like_btn).performClick();
        // Button -1 is the positive button. A guest who taps like is offered a login instead of a
        // like.
        assertEquals("去登录", ShadowAlertDialog.getLatestAlertDialog().getButton(-1).getText().toString());
        // Signing up leaves "mum" as the current user, so the next tap on like goes through.
        AVUser user = UserService.singUp("mum", "aA111111");
        activity.findViewById(R.id.current_video_like_btn).performClick();
        // The like count shown on the screen becomes "1" once the like has been saved.
        Wait.until(() -> "1".equals(((TextView) activity.findViewById(R.id.zan_number)).getText().toString()));

        // The like is stored in two places: as a relation on the user and as the video's
        // likeNumber counter.
        assertEquals(1, user.getRelation(User.LIKEVIDEOS).getQuery().count());
        assertEquals(1, AVQuery.getQuery(AVVideo.class).get(video.getObjectId()).getInt("likeNumber"));
    }

    @Test
    public void aCommentIsReadPostedAndLiked() throws Exception {
        week();
        AVUser dad = UserService.singUp("dad", "aA111111");
        // The seeded comment, by another user, starts with 2 likes. After the like below, the test
        // expects 3.
        post("Nice song", dad, 2);
        AVUser user = UserService.singUp("mum", "aA111111");
        final VideoActivityNew activity = videoScreen();
        final ListView list = activity.findViewById(R.id.post_listview);
        // The list must show exactly the seeded comment before anything is posted.
        Wait.until(() -> list.getChildCount() == 1 && "Nice song".equals(text(list.getChildAt(0), R.id.posts_view_context)));

        activity.findViewById(R.id.postsview_inputbanner).performClick();
        // The input banner opens a PostsInputDialog. The test types into its fields directly and
        // presses its send button.
        PostsInputDialog dialog = (PostsInputDialog) ShadowDialog.getLatestDialog();
        dialog.postsContext.setText("We sang it too");
        dialog.sendBtn.performClick();
        // The total becomes 2: the seeded comment plus the one just sent.
        Wait.until(() -> "2".equals(text(activity.getWindow().getDecorView(), R.id.postsview_posts_number)));
        AVVideoPost mine = AVQuery.getQuery(AVVideoPost.class).whereEqualTo("context", "We sang it too").getFirst();
        // The new comment is saved with the signed-in user as its userId.
        assertEquals(user.getObjectId(), mine.getAVUser("userId").getObjectId());

        // The first row still holds the seeded comment, whose like count goes from 2 to 3.
        list.getChildAt(0).findViewById(R.id.posts_view_like_btn).performClick();
        Wait.until(() -> "3".equals(text(list.getChildAt(0), R.id.posts_view_like_btn)));
        // Liking a comment also adds it to the user's LIKEVIDEOPOSTS relation.
        assertEquals(1, user.getRelation(User.LIKEVIDEOPOSTS).getQuery().count());
    }

    @Test
    public void theWeeksHubShowsTheThemeAndWhichTasksHaveEarnedCoins() throws Exception {
        week();
        loadWeek();
        // Marks the video task done without playing anything, which awards 5 coins. The hub should
        // then show the task as earned.
        ThemeService.setCurrentThemeFinished(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_VIDEO);
        Wait.until(() -> coins() == 5);
        VideoActivityNew player = videoScreen();
        // The back button on the video screen starts the hub. The test builds the hub from that
        // intent.
        player.findViewById(R.id.current_btn_back1).performClick();
        OpenCourseActivity hub = Robolectric.buildActivity(OpenCourseActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        // Opening the hub with an earned task shows CurrentThemeAddCoinDialog.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CurrentThemeAddCoinDialog);

        View root = hub.getWindow().getDecorView();
        assertEquals("Colors", text(root, R.id.open_course_title));
        // The hub shows the coins earned this week, which come only from the video task here.
        assertEquals("5", text(root, R.id.open_course_coin_text));
        // The finished video task's label and the unfinished speaking task's label are expected in
        // two different colours.
        assertEquals(Color.parseColor("#742c06"), ((TextView) hub.findViewById(R.id.open_course_class_text)).getCurrentTextColor());
        assertEquals(Color.parseColor("#804338"), ((TextView) hub.findViewById(R.id.open_course_tospeak_text)).getCurrentTextColor());
        // Showing the dialog marks the video coin record as shown.
        assertTrue(record("看视频").isShowCoin());

        Intent next = tapAndFollow(hub, R.id.open_course_video_img);
        // The hub's video button opens the same video again.
        assertEquals(video.getObjectId(), ((AVVideo) next.getParcelableExtra(VideoActivityNew.AV_VIDEO)).getObjectId());
    }

    @Test
    public void aSpeakingBattleGetsItsPackAndTheEnginesResultEarnsCoinsAndAShare() throws Exception {
        week();
        pack(new AVAudioTest(), "zipFileNew", "themeAudioTest");
        OpenCourseActivity hub = hub().get();
        // Storage is revoked after the hub is built, so the tap asks for the permission instead of
        // going straight to the game.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first intent the tap starts is the permission request, not the game.
        assertEquals(PERMISSIONS, tapAndFollow(hub, R.id.open_course_tospeaking).getAction());
        String[] asked = shadowOf(hub).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked); // the user allows storage
        // Robolectric does not deliver permission results, so the test hands the request code and
        // a grant to the hub itself. The hub then carries on and starts the game.
        hub.onRequestPermissionsResult(shadowOf(hub).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent intent = follow(hub);
        assertEquals(AudioTestGameActivity.class.getName(), intent.getComponent().getClassName());
        // The level is the pack's order, 7.
        assertEquals(7, intent.getIntExtra("level", 0));
        // The zip path points at a local file that holds the served bytes.
        assertTrue(new File(intent.getStringExtra("zippath")).length() > 0);

        AudioTestGameActivity game = Robolectric.buildActivity(AudioTestGameActivity.class, intent).setup().get();
        // The game screen logs under the Cocos2dxActivity tag which engine method it would call.
        // The test reads that log to see that the speaking test was started.
        idle(600);
        assertTrue(ShadowLog.getLogsForTag("Cocos2dxActivity").get(0).msg.contains("startAudioTest(int, java.lang.String)"));
        // This stands for the engine reporting that the test is over. The 10 coins it awards bring
        // the total to 10.
        AudioTestGameActivity.setAudioTestFinished();
        Wait.until(() -> coins() == 10);
        assertEquals(10, record("练口语").getChangNumber());
        // Achievement 6 is counted once for the finished speaking battle.
        assertEquals(1, AchievementDBControl.getInstanc().findAchievementByIndex(6).getIsAchievementCompletedNum());
        // The first score is the child's and the second the parent's: 80 and 70 become
        // childScore=80 and parentScore=70 in the shared link.
        AudioTestGameActivity.sendMSG_openShareAudioTest(80, 70);
        idle(100);
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains("spoken_share.html?parentScore=70&childScore=80"));
        AudioTestGameActivity.callClickBack();
        // Going back finishes the game screen.
        assertTrue(game.isFinishing());
    }

    @Test
    public void aParentChildGameGetsItsPackAndTheEnginesResultEarnsCoinsAndAShare() throws Exception {
        week();
        // This put is not saved here. pack() saves the theme after adding the pack, which stores
        // gameIndex as well.
        theme.put("gameIndex", 2);
        pack(new AVGameTest(), "zipfile", "themeGameTest");
        Intent intent = tapAndFollow(hub().get(), R.id.open_course_togame);
        assertEquals(GameTestGameActivity.class.getName(), intent.getComponent().getClassName());
        // The local pack for a game is named playing_<order>.donut, here playing_7.donut.
        assertTrue(intent.getStringExtra("zippath").endsWith("playing_7.donut"));

        GameTestGameActivity game = Robolectric.buildActivity(GameTestGameActivity.class, intent).setup().get();
        idle(600);
        // The game reads the theme's gameIndex into a static field, so the value put above comes
        // back as 2.
        assertEquals(2, GameTestGameActivity.gameIndex);
        GameTestGameActivity.setGameFinished();
        Wait.until(() -> coins() == 10);
        assertEquals(10, record("玩游戏").getChangNumber());
        // The finished game is counted once under achievement 9.
        assertEquals(1, AchievementDBControl.getInstanc().findAchievementByIndex(9).getIsAchievementCompletedNum());
        // Here too the first score is the child's: 60 and 90 become childScore=60 and
        // parentScore=90.
        GameTestGameActivity.sendMSG_openShareGame(60, 90);
        idle(100);
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains("game_share.html?childScore=60&parentScore=90"));
        GameTestGameActivity.callClickBack();
        assertTrue(game.isFinishing());
    }

    @Test
    public void beforeTheFirstBattleTheCameraScreenAsksForPhotosAndWithoutACameraAppBackLeadsToTheGame() throws Exception {
        week();
        pack(new AVAudioTest(), "zipFileNew", "themeAudioTest");
        // With a user signed in, the speaking button leads to the photo screen before the battle,
        // not straight to the game.
        UserService.singUp("mum", "aA111111");
        // Camera is granted up front, so the tap does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = tapAndFollow(hub().get(), R.id.open_course_tospeaking);
        CameraShowActivity show = Robolectric.buildActivity(CameraShowActivity.class, intent).setup().get();

        show.findViewById(R.id.camerashow_ok).performClick();
        show.findViewById(R.id.camerashow_child_default_head).performClick();
        // Tapping the child's default head starts a camera screen for a result. The test builds
        // that screen from the recorded intent.
        Intent camera = shadowOf(show).getNextStartedActivityForResult().intent;
        CameraActivity cameraScreen = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        // With no camera available, the camera screen shows a toast and ends with RESULT_CANCELED.
        assertEquals("没有可用的相机", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cameraScreen).getResultCode());
        // Robolectric does not send the result back on its own, so the test delivers the cancel to
        // the photo screen.
        shadowOf(show).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // With no photo taken, the OK button is hidden.
        assertEquals(View.INVISIBLE, show.findViewById(R.id.camerashow_ok).getVisibility());

        // Back goes on to the speaking game, with speaking_7.donut as its pack.
        show.onBackPressed();
        Intent game = shadowOf(show).getNextStartedActivity();
        assertEquals(AudioTestGameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getStringExtra("zippath").endsWith("speaking_7.donut"));
        // Skipping the photos leaves achievement 11 unrecorded.
        assertNull(AchievementDBControl.getInstanc().findAchievementByIndex(11));
    }

    @Test
    public void aSignedInUserWithoutAChildIsNotLeftBehindTheUploadSpinner() throws Exception {
        week();
        pack(new AVAudioTest(), "zipFileNew", "themeAudioTest");
        UserService.singUp("mum", "aA111111");
        Intent intent = tapAndFollow(hub().get(), R.id.open_course_tospeaking);
        CameraShowActivity show = Robolectric.buildActivity(CameraShowActivity.class, intent).setup().get();
        show.findViewById(R.id.camerashow_ok).performClick();
        // Each head is tapped in turn, and a tiny PNG is returned as that head's camera result.
        for (int head : new int[]{R.id.camerashow_child_default_head, R.id.camerashow_user_default_head}) {
            show.findViewById(head).performClick();
            // The file is named after the view id, so the two heads get two separate files in the
            // cache directory.
            File photo = new File(show.getCacheDir(), head + ".png");
            FileOutputStream out = new FileOutputStream(photo);
            // The image is 8 by 8 pixels, encoded as PNG at quality 100 and written to the file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // a plain path: Robolectric's default (legacy) graphics cannot decode a file:// Uri
            Intent taken = new Intent().setData(Uri.parse(photo.getPath()));
            // The camera intent recorded for this head is answered with RESULT_OK and the photo's
            // path as the data.
            shadowOf(show).receiveResult(shadowOf(show).getNextStartedActivityForResult().intent, Activity.RESULT_OK, taken);
        }
        show.findViewById(R.id.camerashow_ok).performClick();
        // The user has no child in this test. The upload dialog must still close after OK is
        // pressed.
        Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theWeeksReviewOpensTheThreadWithTheUsersCookieAndThePageRepliesAndSharesThroughTheBridge() throws Exception {
        week();
        AVUser user = UserService.singUp("mum", "aA111111");
        // The review button opens the theme's bbsUrl in the forum screen.
        Intent intent = tapAndFollow(hub().get(), R.id.open_course_tohuigu);
        BBSActivity bbs = Robolectric.buildActivity(BBSActivity.class, intent).setup().get();
        WebView web = bbs.findViewById(R.id.activity_context);
        String url = "http://forum.example/thread/12";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The forum page gets the signed-in user's object id through the donutuser cookie for that
        // URL.
        assertEquals("donutuser=" + user.getObjectId(), CookieManager.getInstance().getCookie(url));

        // The page's bridge object is found under the name "Android". Its methods are called here
        // the way page script would call them.
        JavaScriptinterface page = (JavaScriptinterface) shadowOf(web).getJavascriptInterface("Android");
        // A "title|text" string is shared with the thread URL plus "?share=true".
        page.share("Our song|We sang Colors");
        idle(100);
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains("url=" + url + "?share=true"));
        // A string with no separator is shared too, so the log now has 2 entries.
        page.share("Our song");
        idle(100);
        assertEquals(2, ShadowLog.getLogsForTag("OnekeyShare").size());
        // The argument string is kept as it is and passed back to the page in the sendPost call
        // below.
        page.showKeyboard("Tom|42");
        idle(100);
        Dialog keyboard = ShadowDialog.getLatestDialog();
        ((EditText) keyboard.findViewById(R.id.bbs_keyboard_et)).setText("Lovely!");
        keyboard.findViewById(R.id.bbs_keyboard_send).performClick();
        // Sending calls the page's sendPost with the bridge's argument, the typed text and an
        // empty third argument.
        assertEquals("javascript:sendPost(\"Tom|42\",\"Lovely!\",\"\")", shadowOf(web).getLastLoadedUrl());
        // When the page reports success, the screen shows a toast and closes the keyboard dialog.
        page.postSuccess();
        idle(100);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertFalse(keyboard.isShowing());
    }

    @Test
    public void aWeekWhoseThreeTasksAreDoneCountsOnceTowardTheThemeAchievements() throws Exception {
        week();
        loadWeek();
        // Finishing the video gives 5 coins, and finishing the speaking test adds 10, for 15.
        ThemeService.setCurrentThemeFinished(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_VIDEO);
        Wait.until(() -> coins() == 5);
        ThemeService.setCurrentThemeFinished(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_AUDIOTEST);
        Wait.until(() -> coins() == 15);
        ActivityController<OpenCourseActivity> hub = hub();
        idle(3000);
        // The hub is in the background when the third task finishes, so it has to pick up the
        // change when it comes back.
        hub.pause().stop();
        // Finishing the game adds 10 more: 5 + 10 + 10 = 25.
        ThemeService.setCurrentThemeFinished(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_GAME);
        Wait.until(() -> coins() == 25);
        // Bringing the hub back to the foreground should refresh its coin text and record the week
        // as complete.
        hub.restart().start().resume();

        Wait.until(() -> { // app time passes while the background sync and the coin dialog finish
            idle(100);
            return "25".equals(text(hub.get().getWindow().getDecorView(), R.id.open_course_coin_text))
                    && AchievementDBControl.getInstanc().findAchievementByIndex(5) != null;
        });
        // With all three tasks done, achievement 5 is counted exactly once.
        assertEquals(1, AchievementDBControl.getInstanc().findAchievementByIndex(5).getIsAchievementCompletedNum());
    }

    @Test
    public void theHubSaysWhyATaskCannotStart() throws Exception {
        week();
        // The theme is not saved after this put, but the hubs below are built from this theme
        // object, whose bbsUrl is now empty.
        theme.put("bbsUrl", "");
        // No pack was added to this week, so the speaking button only shows a toast.
        hub().get().findViewById(R.id.open_course_tospeaking).performClick();
        idle(2000);
        assertEquals("本期练口语环节尚未开启，敬请期待。", ShadowToast.getTextOfLatestToast());
        // A new hub is built for each button. With an empty bbsUrl the review button shows its own
        // toast.
        hub().get().findViewById(R.id.open_course_tohuigu).performClick();
        idle(2000);
        assertEquals("暂无帖子资源，敬请期待", ShadowToast.getTextOfLatestToast());
        OpenCourseActivity hub = hub().get();
        // Setting no active network makes the game button show the no-network dialog.
        shadowOf(hub.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        hub.findViewById(R.id.open_course_togame).performClick();
        idle(2000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkUngelivableDialog);
        // No screen was started for the game.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void thePhotoStepNeedsCameraAndStoragePermission() throws Exception {
        week();
        pack(new AVAudioTest(), "zipFileNew", "themeAudioTest");
        UserService.singUp("mum", "aA111111");
        OpenCourseActivity hub = hub().get();
        hub.findViewById(R.id.open_course_tospeaking).performClick();
        // Signed in and going to the photo step, the hub first asks for permissions. The test
        // waits for that request.
        Wait.until(() -> {
            idle(100);
            return shadowOf(hub).getLastRequestedPermission() != null;
        });
        // Camera is refused and storage allowed, which is enough to fail the whole request.
        hub.onRequestPermissionsResult(shadowOf(hub).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        // The only intent in the queue is the permission request. The assert below shows that
        // nothing follows it.
        assertEquals(PERMISSIONS, shadowOf(hub).getNextStartedActivity().getAction());
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void aCommentNeedsALoginSomeTextAndANetwork() throws Exception {
        week();
        VideoActivityNew activity = videoScreen();
        activity.findViewById(R.id.postsview_inputbanner).performClick();
        // A guest who taps the input banner gets a login prompt, not the input dialog.
        assertEquals("还没有登录，登录后可以评论 ^-^!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        UserService.singUp("mum", "aA111111");
        activity.findViewById(R.id.postsview_inputbanner).performClick();
        PostsInputDialog dialog = (PostsInputDialog) ShadowDialog.getLatestDialog();
        // Sending with empty text shows a toast and saves nothing.
        dialog.sendBtn.performClick();
        assertEquals("不想说点什么吗？", ShadowToast.getTextOfLatestToast());
        dialog.postsContext.setText("Hi");
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Pressing done on the keyboard sends the same way the button does. With no network it
        // shows a toast.
        dialog.postsContext.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
        // None of the three tries saved a comment.
        assertEquals(0, AVQuery.getQuery(AVVideoPost.class).count());
    }

    /**
     * Saves a comment on this week's video by the given user with a preset like count, then adds
     * it to the video's videoPosts relation. The comment list is loaded through that relation.
     */
    private void post(String text, AVUser by, int likes) throws Exception {
        AVVideoPost post = new AVVideoPost();
        post.put("context", text);
        post.put("videoId", video);
        post.put("userId", by);
        post.put("likeNumber", likes);
        post.save();
        video.getRelation("videoPosts").add(post);
        video.save();
    }

    /**
     * Reads a TextView's text. Fails if the id is missing or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
