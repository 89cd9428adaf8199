/*
 * Robolectric tests that drive the course flow through its real screens on a landscape tablet
 * layout: opening a unit from the home screen, unlocking it with coins, downloading its pack, and
 * playing its steps, song and review. Each test puts the device, the local databases and the cloud
 * into a known state, then taps views and lets app time pass until the expected dialog, toast,
 * started intent or stored record appears. Unit screens are built through unitScreen, packs come
 * from pack or downloaded, and a loopback HTTP server stands in for the cloud file host. Most
 * waits go through until, which advances app time between checks.
 */
package com.ixleria.english.donutabc;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.download.DownLoadDBControl;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.base.BaseGameActivity;
import com.ixleria.english.donutabc.ui.dialog.CourseExchangeDialog40;
import com.ixleria.english.donutabc.ui.dialog.CourseReviewDialog;
import com.ixleria.english.donutabc.ui.dialog.CourseUnLockOkDialog;
import com.ixleria.english.donutabc.ui.dialog.MobileNetworkInUseDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.home.CourseUnitAdapterL40;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.ui.vip.CourseGameAcitvity;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;
import com.ixleria.english.donutabc.ui.vip.UnitItemAcitvity40L;
import com.ixleria.english.donutabc.ui.vip.VipVedioActivity;
import com.ixleria.english.donutabc.util.PathUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.ixleria.english.donutabc.Wait.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The qualifiers make Robolectric pick the 1024x768 landscape resources, so the tests see the
 * tablet layouts.
 */
@Config(qualifiers = "w1024dp-h768dp-land")
public class UnitJobsTest extends AppTest {
    /**
     * Entry path of the song inside every generated pack; the song test joins the same path to the
     * temp directory to find the file the player opens.
     */
    private static final String SONG = "res/pub_element/L1U1/song/hello.mp4";

    @Before
    public void catalogue() throws Exception {
        // The course catalogue is loaded before each test, because the unit screens and home tiles
        // read their units from it.
        CourseManager101.initFromJson();
    }

    @Test
    public void aUnitTileOnHomeOpensTheUnitScreenWithItsSteps() throws Exception {
        HomeActivity40L home = Robolectric.buildActivity(HomeActivity40L.class).setup().get();
        // Half a second of app time lets the home screen fill its unit tiles before one is looked
        // up by name.
        idle(500);
        tile(home, "Hello").performClick();
        idle(1000);
        Intent next = started(UnitItemAcitvity40L.class);

        UnitItemAcitvity40L unit = Robolectric.buildActivity(UnitItemAcitvity40L.class, next).setup().get();
        assertEquals("Hello", text(unit, R.id.current_unit40_name_en));
        // The unit screen shows nine step icons for this unit.
        assertEquals(9, all(unit, R.id.current_unit_item_icon).size());
        assertEquals("点击立即下载", text(unit, R.id.current_course40_down_info));
    }

    @Test
    public void aSignedUpUserUnlocksAUnitForFiftyCoinsKeptInTheCloud() throws Exception {
        // Signing up makes a cloud user, so the unlock below goes through the cloud, unlike the
        // anonymous unlock test.
        AVUser user = UserService.singUp("mum", "aA111111");
        user.put(User.COIN_NUMBER, 120);
        user.save();
        // Unit 2 of level 1 starts locked, so the screen offers the unlock instead of the
        // download.
        UnitItemAcitvity40L screen = unitScreen(1, 2).get();
        assertEquals("50纳币解锁本单元", text(screen, R.id.current_course40_down_info));

        Dialog exchange = exchange(screen);
        assertTrue(((TextView) exchange.findViewById(R.id.dialog_course_exchange_tip)).getText().toString().contains("你现在有120纳币"));
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CourseUnLockOkDialog);

        // The user is fetched again so the coin count comes from the cloud: 120 minus the 50 price
        // leaves 70, and the local user record must agree.
        user.fetch();
        assertEquals(70, user.getInt(User.COIN_NUMBER));
        assertEquals("110001", user.getString(User.IS_BUY_UNIT1));
        assertEquals(70, UserDBControl.getInstanc().findUserDBModel().getIntCoinNumber());
        assertEquals("点击立即下载", text(screen, R.id.current_course40_down_info));
    }

    @Test
    public void aBoughtUnitsPackDownloadsFromTheCloudRecordsUrl() throws Exception {
        byte[] pack = pack();
        // The cloud record now points at the loopback server, which serves these exact bytes.
        HttpServer server = cloudPack(pack);
        try {
            device(ConnectivityManager.TYPE_WIFI);
            UnitItemAcitvity40L screen = unitScreen(1, 1).get();
            tap(screen.findViewById(R.id.current_course40_down_icon));
            // The download layout is hidden once the download has finished.
            until(() -> screen.findViewById(R.id.activity_current_unit40_layout_down).getVisibility() == View.GONE);

            // The file on disk must have exactly the served length, so a partial or empty file
            // fails here.
            assertEquals(pack.length, new File(PathUtils.getUnitResPath(), "src_level_1_unit_1.donut").length());
            // Local state 5 is the same value the downloaded helper writes for a finished record.
            assertEquals(5, AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, "1_1").getLocalstate());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aStepTheEngineReportsDoneOpensTheNextOne() throws Exception {
        downloaded(1, 1);
        ActivityController<UnitItemAcitvity40L> controller = unitScreen(1, 1);
        List<View> steps = all(controller.get(), R.id.current_unit_item_icon);
        // The second icon starts nothing while step 2 is not yet done.
        tap(steps.get(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        tap(steps.get(0));
        Intent intent = started(CourseGameAcitvity.class);
        // The first icon opens step 2, so icon index and step number differ by two in this unit.
        assertEquals(2, intent.getIntExtra("step", 0));
        CourseGameAcitvity game = Robolectric.buildActivity(CourseGameAcitvity.class, intent).setup().get();
        idle(600);
        // Reports step 2 as done, as the game engine would, before the game is closed.
        CourseGameAcitvity.updateCourseProgress(1, 1, 2, 0, 80, 30);
        CourseGameAcitvity.callClickBack();
        assertTrue(game.isFinishing());

        // Pausing and resuming makes the unit screen go through resume again before the second
        // tap.
        controller.pause().resume();
        tap(steps.get(1));
        assertEquals(3, started(CourseGameAcitvity.class).getIntExtra("step", 0));
        ChildUnitDBModel progress = ChildUnitDBControl.getInstanc().findChildUnitByLevelAndUnit(1, 1);
        assertTrue(progress.isStepCompleted(2));
        assertEquals(3, progress.getCurrentStep());
    }

    @Test
    public void theUnitSongPlaysToItsEndThenTheNextStepOpens() throws Exception {
        downloaded(1, 1);
        // Steps 2 and 3 are marked done first, so the third icon opens step 4, the song, in the
        // video screen.
        CourseGameAcitvity.updateCourseProgress(1, 1, 2, 0, 0, 0);
        CourseGameAcitvity.updateCourseProgress(1, 1, 3, 0, 0, 0);
        UnitItemAcitvity40L screen = unitScreen(1, 1).get();
        tap(all(screen, R.id.current_unit_item_icon).get(2));
        Intent intent = started(VipVedioActivity.class);

        String song = new File(PathUtils.getTempPath(), SONG).getPath();
        // Registers the song with the shadow player as 3000 ms long with a 100 ms preparation
        // delay, so playback can reach its end and the video screen can move on to step 5.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song)),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        VipVedioActivity video = Robolectric.buildActivity(VipVedioActivity.class, intent).setup().get();
        // Waits until some activity is started, which happens only after the song has ended.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        Intent next = started(CourseGameAcitvity.class);
        assertEquals(5, next.getIntExtra("step", 0));
        assertTrue(video.isFinishing());
        assertTrue(ChildUnitDBControl.getInstanc().findChildUnitByLevelAndUnit(1, 1).isStepCompleted(4));
    }

    @Test
    public void theReviewTileOpensTheReviewGameOnceTheLevelIsBoughtAndDownloaded() throws Exception {
        UserDBModel user = UserDBControl.getInstanc().findUserDBModel();
        // Stores the purchase flag string for the level; together with the five downloaded packs
        // this lets the review open at once.
        user.setIsBuyUnit1UI("111111");
        UserDBControl.getInstanc().update(user);
        for (int unit = 1; unit <= 5; unit++) downloaded(1, unit);
        HomeActivity40L home = Robolectric.buildActivity(HomeActivity40L.class).setup().get();
        idle(500);
        tile(home, "Review").performClick();
        idle(300);

        Intent intent = started(CourseGameAcitvity.class);
        assertEquals(6, intent.getIntExtra("unit", 0));
        // The review opens as unit 6 at step 0; the default of -1 makes a missing step extra fail.
        assertEquals(0, intent.getIntExtra("step", -1));
        CourseGameAcitvity game = Robolectric.buildActivity(CourseGameAcitvity.class, intent).setup().get();
        idle(600);
        // searchPaths is private in BaseGameActivity, so it is read by reflection.
        Field paths = BaseGameActivity.class.getDeclaredField("searchPaths");
        paths.setAccessible(true);
        // One search path per downloaded pack, each pack path followed by '#'.
        assertEquals(5, ((List<?>) paths.get(game)).size());
        assertTrue(((List<?>) paths.get(game)).contains(PathUtils.getUnitResPath() + "src_level_1_unit_3.donut#"));
        CourseGameAcitvity.callClickBack();
        assertTrue(game.isFinishing());
    }

    @Test
    public void anAnonymousUnlockIsKeptOnTheDeviceWithoutAnAlreadyBoughtMessage() throws Exception {
        // No cloud user is signed up, so coins are set only in the local user record.
        coins(120);
        UnitItemAcitvity40L screen = unitScreen(1, 2).get();
        exchange(screen);
        idle(500);

        assertTrue(ShadowDialog.getLatestDialog() instanceof CourseUnLockOkDialog);
        UserDBModel user = UserDBControl.getInstanc().findUserDBModel();
        assertEquals(70, user.getIntCoinNumber());
        assertTrue(user.isBuyUnit(1, 2));
        // No toast at all is shown during this unlock.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnlockIsRefusedWithTooFewCoinsOrWithoutNetwork() throws Exception {
        // 30 coins is below the 50 price, so tapping the lock shows a toast and no exchange
        // dialog.
        coins(30);
        UnitItemAcitvity40L screen = unitScreen(1, 2).get();
        tap(screen.findViewById(R.id.current_course40_down_icon));
        idle(500);
        assertEquals("纳币不足，请先充值或赚取纳\n币。", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CourseExchangeDialog40);

        AVUser user = UserService.singUp("dad", "aA111111");
        user.put(User.COIN_NUMBER, 120);
        user.save();
        // With enough coins but no active network, the unlock stops at the network dialog and
        // neither cloud coins nor the local purchase change.
        device(-1);
        exchange(screen);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof NetworkUngelivableDialog);
        user.fetch();
        assertEquals(120, user.getInt(User.COIN_NUMBER));
        assertFalse(UserDBControl.getInstanc().findUserDBModel().isBuyUnit(1, 2));
    }

    @Test
    public void aDownloadWaitsForPermissionSpaceAndNetwork() throws Exception {
        UnitItemAcitvity40L screen = unitScreen(1, 1).get();
        View icon = screen.findViewById(R.id.current_course40_down_icon);
        // device has not been called yet, so the storage permission is missing and the first tap
        // only asks for it.
        tap(icon);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        device(-1);
        // Only 10 of 100000 blocks are free, which gives the low-space toast; the permission is
        // already granted by the device call above.
        ShadowStatFs.registerStats(PathUtils.getRootPath(), 100000, 10, 10);
        tap(icon);
        assertEquals("手机内存不足，建议您清理内存。", ShadowToast.getTextOfLatestToast());

        // With 50000 free blocks the space check passes and the tap reaches the network check.
        ShadowStatFs.registerStats(PathUtils.getRootPath(), 100000, 50000, 50000);
        tap(icon);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkUngelivableDialog);
        device(ConnectivityManager.TYPE_MOBILE);
        tap(icon);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MobileNetworkInUseDialog);
        // Neither refusal starts a download: the prompt is unchanged and no download record
        // exists.
        assertEquals("点击立即下载", text(screen, R.id.current_course40_down_info));
        assertNull(AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, "1_1"));
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndOffersTheDownloadAgain() throws Exception {
        // Without a pack the server has no handler, so the download request fails.
        HttpServer server = cloudPack(null);
        try {
            device(ConnectivityManager.TYPE_WIFI);
            UnitItemAcitvity40L screen = unitScreen(1, 1).get();
            tap(screen.findViewById(R.id.current_course40_down_icon));
            // The screen goes back to the download prompt once the failure is handled.
            until(() -> text(screen, R.id.current_course40_down_info).equals("点击立即下载"));

            assertFalse(new File(PathUtils.getUnitResPath(), "src_level_1_unit_1.donut").exists());
            // A failed download leaves its record in local state -1.
            assertEquals(-1, AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, "1_1").getLocalstate());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theTestStepKeepsTheBestStarCountShownOnTheUnitScreen() throws Exception {
        downloaded(1, 1);
        // Two results for the test step, reported with 2 and then with 1; the stored star count
        // must stay at the better one.
        CourseGameAcitvity.updateCourseProgress(1, 1, 10, 2, 70, 60);
        CourseGameAcitvity.updateCourseProgress(1, 1, 10, 1, 40, 60);
        UnitItemAcitvity40L screen = unitScreen(1, 1).get();
        // Three seconds let the screen finish drawing its stars.
        idle(3000);

        assertEquals(2, ChildUnitDBControl.getInstanc().getStarByLevelAndUnit(1, 1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.unit_item40_star1).getVisibility());
        // The second star uses lesson40_star2 and the third lesson40_star, matching a count of
        // two.
        assertEquals(R.drawable.lesson40_star2, star(screen, R.id.unit_item40_star2));
        assertEquals(R.drawable.lesson40_star, star(screen, R.id.unit_item40_star3));
    }

    @Test
    public void aPackWithoutASongSaysSoAndStillCountsTheStep() throws Exception {
        downloaded(1, 1);
        // Overwrites the downloaded pack with a zip that has one image entry and no song entry.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(PathUtils.getUnitResPath(), "src_level_1_unit_1.donut")));
        out.putNextEntry(new ZipEntry("res/pub_element/L1U1/game/a.png"));
        out.close();
        // Opens the song step directly, without going through the unit screen.
        Intent intent = new Intent().putExtra("level", 1).putExtra("unit", 1).putExtra("step", 4);
        VipVedioActivity video = Robolectric.buildActivity(VipVedioActivity.class, intent).setup().get();
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast appears first while the screen stays open; it closes within the next second.
        assertFalse(video.isFinishing());
        idle(1000);
        assertTrue(video.isFinishing());

        assertEquals("(T_T) 还没有上传本单元歌曲", ShadowToast.getTextOfLatestToast());
        assertTrue(ChildUnitDBControl.getInstanc().findChildUnitByLevelAndUnit(1, 1).isStepCompleted(4));
    }

    @Test
    public void theReviewTileAsksFirstWhileTheLevelIsNotAllDownloaded() throws Exception {
        HomeActivity40L home = Robolectric.buildActivity(HomeActivity40L.class).setup().get();
        idle(500);
        tile(home, "Review").performClick();
        idle(300);
        // Nothing has been downloaded here, so the review tile shows a dialog and starts no
        // activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CourseReviewDialog);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---------------------------------------------------------------------------------------

    private ActivityController<UnitItemAcitvity40L> unitScreen(int level, int unit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnitItemAcitvity40L.class);
        // The unit model comes from the unit manager, and the board colour is indexed by level -
        // 1, so level must be at least 1.
        intent.putExtra("unitdbmodel", AppService.getUnitManager().getUnitDBModelByLevelAndUnit(level, unit));
        intent.putExtra("color", CourseUnitAdapterL40.LEVEL_BOARD_COLOR[level - 1]);
        ActivityController<UnitItemAcitvity40L> controller = Robolectric.buildActivity(UnitItemAcitvity40L.class, intent).setup();
        // 1.5 seconds let the screen load the unit state before the caller reads its views.
        idle(1500);
        return controller;
    }

    /** The cloud record of level 1 unit 1, whose pack a loopback server serves (or, without a pack, answers 404). */
    private static HttpServer cloudPack(final byte[] pack) throws Exception {
        // Port 0 lets the system pick a free port, which is then written into the file URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        if (pack != null) server.createContext("/l1u1.donut", exchange -> {
            exchange.sendResponseHeaders(200, pack.length);
            OutputStream body = exchange.getResponseBody();
            body.write(pack);
            body.close();
        });
        server.start();
        AVUnit record = new AVUnit();
        record.put("level", 1);
        record.put("unit", 1);
        // The file metadata size is the pack length, or 3000 when there is no pack to serve.
        record.put("zipfile", new AVFile("l1u1.donut", "http://127.0.0.1:" + server.getAddress().getPort() + "/l1u1.donut",
                Collections.singletonMap("size", (Object) (pack == null ? 3000 : pack.length))));
        record.save();
        return server;
    }

    /**
     * Builds an in-memory zip with one 3000-byte entry of zeros at the song path.
     */
    private static byte[] pack() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry(SONG));
        out.write(new byte[3000]);
        out.closeEntry();
        out.close();
        return zip.toByteArray();
    }

    private static void coins(int number) {
        UserDBModel user = UserDBControl.getInstanc().findUserDBModel();
        user.setCoinNumberUI(number);
        UserDBControl.getInstanc().update(user);
    }

    private static int star(Activity activity, int id) {
        // Returns the resource id the star image's drawable was created from, so tests compare ids
        // instead of bitmaps.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A pack downloaded earlier: its file and its finished download record. */
    private static void downloaded(int level, int unit) throws Exception {
        byte[] pack = pack();
        File file = new File(PathUtils.getUnitResPath(), "src_level_" + level + "_unit_" + unit + ".donut");
        FileOutputStream out = new FileOutputStream(file);
        out.write(pack);
        out.close();
        // The record uses type 1 and the key "level_unit", the same key the download tests look
        // up, with its progress set to the full size.
        DownloadDBModel model = new DownloadDBModel(1, level + "_" + unit, "http://127.0.0.1/", file.getName(), file.getPath(), pack.length);
        model.setDownloadProgress(pack.length);
        model.setLocalstate(5);
        DownLoadDBControl.getInstance().save(model);
    }

    /** The device: storage permission, free space, and the given network (none when negative). */
    private static void device(int network) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 50000 free blocks of 100000 is enough to pass the storage check.
        ShadowStatFs.registerStats(PathUtils.getRootPath(), 100000, 50000, 50000);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device appear offline.
        shadowOf(cm).setActiveNetworkInfo(network < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                network, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps the lock, waits for the exchange dialog and taps its exchange button. */
    private static Dialog exchange(Activity screen) throws Exception {
        tap(screen.findViewById(R.id.current_course40_down_icon));
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CourseExchangeDialog40);
        Dialog exchange = ShadowDialog.getLatestDialog();
        // The click is not followed by idle, so the caller decides how long to wait for the
        // result.
        exchange.findViewById(R.id.dialog_course_exchange_btn).performClick();
        return exchange;
    }

    private static void tap(View view) {
        view.performClick();
        // Each tap is followed by 300 ms of app time so its handlers can run.
        idle(300);
    }

    /**
     * Returns the parent of the matching name label, so the click lands on the whole tile rather
     * than on the text.
     */
    private static View tile(Activity home, String name) {
        for (View v : all(home, R.id.home40l_course_unit_name_iv)) {
            if (((TextView) v).getText().toString().equals(name)) return (View) v.getParent();
        }
        // Fails the test at once when no tile has that name.
        throw new AssertionError("no tile " + name);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects every view with the id in the window's view tree, in depth-first order, so list
     * indexes follow layout order.
     */
    private static List<View> all(Activity activity, int id) {
        List<View> found = new ArrayList<View>();
        find(activity.getWindow().getDecorView(), id, found);
        return found;
    }

    /**
     * Checks the view itself before its children, which keeps parents ahead of their descendants
     * in the list.
     */
    private static void find(View view, int id, List<View> found) {
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), id, found);
    }

    /** Lets app time pass until the condition holds. */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Each check first advances 100 ms of app time, so conditions that depend on posted work
        // can become true.
        Wait.until(() -> {
            idle(100);
            return condition.call();
        });
    }
}
