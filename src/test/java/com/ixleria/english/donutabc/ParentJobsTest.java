/*
 * Robolectric tests for the parents' area opened from the home screen, and for the home screen's
 * gift icon and game centre. Each test builds its data first: cloud records through UserService
 * and AVObject saves, local rows through DbUtils and the download manager, and StatFs or network
 * state through shadows. It then opens the screen, taps rows and buttons, and checks toasts,
 * dialogs, stored fields and started intents. Started intents are taken from the application
 * shadow's queue, so open(), nextActivity() and nextScreen() each remove the oldest one and must
 * be called in the order screens start. The file's own idle() moves the main looper forward in 100
 * ms steps.
 */
package com.ixleria.english.donutabc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.donutactivity.ViewDetailsActivity;
import com.ixleria.english.donutabc.download.DownloadCourseActivity20;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.packgame.ParkGameActivity;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.resultreport.HistoryScoreRadarView;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.ui.preference.AboutUsActivity;
import com.ixleria.english.donutabc.ui.preference.MeActivity20;
import com.ixleria.english.donutabc.ui.preference.SettingActivity;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.plugins.moreapp.MoreActivity;
import com.lidroid.xutils.DbUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H › parents (MeActivity20) and where it leads; H's welfare icon and game centre. */
public class ParentJobsTest extends AppTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long DAY = 86400000L;

    @Test
    public void theParentCentreReportsProgressAndTheAverageOfTheLastFiveTests() throws Exception {
        AVUser user = signIn();
        AVChild child = new AVChild();
        child.put("nickname", "Lily");
        // Adding the child runs in the background. The wait returns once the cloud query finds it.
        UserService.addChild(child, null);
        Wait.until(() -> UserService.getUserChild(user) != null);
        DbUtils db = DbUtils.create(App.ctx, "donutabc.db");
        // The oldest report, six days back, has lower scores. Only the five newer reports should
        // count, and since they are all the same, their average equals their values.
        db.save(new ResultReportDBModel(new Date(System.currentTimeMillis() - 6 * DAY), 20, 50, 50, 50, 50, 50));
        for (int day = 5; day >= 1; day--) {
            db.save(new ResultReportDBModel(new Date(System.currentTimeMillis() - day * DAY), 80, 60, 70, 40, 50, 90));
        }
        // Two course rows: 6 + 3 = 9 units, 40 + 20 = 60 words and 12 + 6 = 18 sentence patterns,
        // which are the numbers the summary text below expects.
        db.save(new ChildCourseDBModel(1, 6, 40, 12));
        db.save(new ChildCourseDBModel(2, 3, 20, 6));

        HomeActivity40L home = Robolectric.buildActivity(HomeActivity40L.class).setup().get();
        idle(1000);
        home.findViewById(R.id.home40_game_parents).performClick();
        idle(500);
        MeActivity20 me = open(MeActivity20.class);
        idle(500);

        // The number of days is 1 for a child added during this test.
        assertTrue(text(me, R.id.xxjd_tip).matches("Lily在.*来到《多纳学英语》，至今已经在多纳的陪伴下学习了1天。"));
        assertEquals("Lily一共完成了9个单元的学习，共包含60个核心词汇，18个核心句型，还有27个单元未学习", text(me, R.id.xxjd_summary));
        // The radar holds the five-report averages in its own order: the third, sixth, fourth,
        // fifth, second and first score of each report.
        assertArrayEquals(new int[]{70, 90, 40, 50, 60, 80},
                ((HistoryScoreRadarView) me.findViewById(R.id.radarView)).getScoresOfItems());
        assertTrue(text(me, R.id.result_report_bottom_text).contains("的实际应用能力较强，基础阅读能力较弱"));
    }

    @Test
    public void aGuestIsAskedToRegisterAndSentToLogInInsteadOfProfilesOrLogout() throws Exception {
        // No one is signed in, so the centre opens with an UnLoginDialog and guest text.
        MeActivity20 me = parentCentre();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnLoginDialog);
        assertTrue(text(me, R.id.xxjd_tip).startsWith("您尚未注册登录"));
        assertTrue(text(me, R.id.result_report_bottom_text).startsWith("您的孩子至今尚未完成任意单元或级别的完整测试"));

        // For a guest, the child's icon leads to the login screen.
        me.findViewById(R.id.child1_icon_iv).performClick();
        assertEquals(EntryLoginActivity.class.getName(), nextScreen());
        // Row 9 is the logout row. A guest gets the UnLoginDialog again.
        row(me, 9);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnLoginDialog);
    }

    @Test
    public void theParentChangesAvatarNicknameAndGender() throws Exception {
        final AVUser user = signIn();
        parentCentre().findViewById(R.id.me_parent_name_tv).performClick();
        SettingActivity setting = open(SettingActivity.class);
        idle(200);

        setting.findViewById(R.id.icon_iv).performClick();
        // Item 1 of the avatar dialog starts a picker for a result, which the next lines answer
        // with a local PNG.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        File picture = new File(App.ctx.getFilesDir(), "pick.png");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
        ShadowActivity screen = shadowOf(setting);
        // The picked image comes back as a file Uri. The screen then starts a crop for a result.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // Copies the picture to the path the crop intent named as EXTRA_OUTPUT, so the screen
        // finds a cropped file once RESULT_OK arrives.
        Files.copy(picture.toPath(), new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
        screen.receiveResult(crop, Activity.RESULT_OK, null);
        // The new avatar is uploaded and saved as the user's "head" file.
        Wait.until(() -> stored(user).getAVFile("head") != null);

        ((EditText) setting.findViewById(R.id.fragment_user_info_et)).setText("Lily妈妈");
        // The mother icon sets gender 1.
        setting.findViewById(R.id.fragment_user_info_sex_ll_mather_ll_iv).performClick();
        setting.findViewById(R.id.fragment_user_info_btn_save).performClick();
        Wait.until(() -> stored(user).getInt("gender") == 1);
        // The nickname is saved in the same request as the gender.
        assertEquals("Lily妈妈", stored(user).getString("nickname"));
        Wait.until(() -> ShadowToast.showedToast("保存成功"));
    }

    @Test
    public void aProfileIsNotSavedWithoutANicknameWithoutAChangeOrOffline() throws Exception {
        AVUser user = signIn();
        // A saved nickname of "mum" is what the unchanged check below compares with.
        user.put("nickname", "mum");
        user.save();
        parentCentre().findViewById(R.id.me_parent_icon_iv).performClick();
        SettingActivity setting = open(SettingActivity.class);
        idle(200);
        EditText name = (EditText) setting.findViewById(R.id.fragment_user_info_et);
        View save = setting.findViewById(R.id.fragment_user_info_btn_save);

        // Each attempt shows a different refusal: empty name, no change, then no network.
        name.setText("");
        save.performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        name.setText("mum");
        save.performClick();
        assertEquals("没有修改信息，不需要提交", ShadowToast.getTextOfLatestToast());
        offline();
        name.setText("dad");
        save.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkUngelivableDialog);
        idle(200);
        // None of the three attempts changed the stored nickname.
        assertEquals("mum", stored(user).getString("nickname"));
    }

    @Test
    public void theChildGetsADefaultProfileThenANewNameBirthdayAndGender() throws Exception {
        AVUser user = signIn();
        parentCentre().findViewById(R.id.child1_name).performClick();
        SettingActivity setting = open(SettingActivity.class);
        // A user with no child gets a default child profile. The wait returns once its default
        // nickname is shown.
        Wait.until(() -> text(setting, R.id.fragment_child_info_nickname_nickname_et).equals("宝贝"));

        ((EditText) setting.findViewById(R.id.fragment_child_info_nickname_nickname_et)).setText("Lily");
        setting.findViewById(R.id.fragment_child_info_birthday_nickname_et).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (2012, 2, 5) is 5 March 2012, stored as "2012-03-05".
        picker.updateDate(2012, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // The father icon sets the child's gender to 0.
        setting.findViewById(R.id.fragment_child_info_sex_ll_father_ll_iv).performClick();
        setting.findViewById(R.id.fragment_child_info_btn_save).performClick();
        Wait.until(() -> UserService.getUserChild(user).getInt("gender") == 0);

        AVChild child = UserService.getUserChild(user);
        assertEquals("Lily", child.getString("nickname"));
        assertEquals("2012-03-05", new SimpleDateFormat("yyyy-MM-dd").format(child.getDate("birthday")));
    }

    @Test
    public void theChildsAgeAndThemesAreChangedAndStoredForTheUser() throws Exception {
        AVUser user = signIn();
        Dialog themes = chooseAgeFourAndThemes(parentCentre());
        // Picking themes 2 and 5 stores them as the comma-joined tag "2,5".
        themes.findViewById(R.id.choosetheme_theme2_rl).performClick();
        themes.findViewById(R.id.choosetheme_theme5_rl).performClick();
        themes.findViewById(R.id.choosetheme_next_step).performClick();
        Wait.until(() -> !themes.isShowing());

        assertEquals("恭喜您设置成功，请前往【更多精彩主题】查看。", ShadowToast.getTextOfLatestToast());
        // Grid position 3 in the age dialog is stored as age tag "4".
        assertEquals("4", stored(user).getString("childAgeTag"));
        assertEquals("2,5", stored(user).getString("themeTypeTag"));
        // The theme tag is also written to the local user row.
        assertEquals("2,5", UserDBControl.getInstanc().findUserDBModel().getThemeTypeTag());
    }

    @Test
    public void offlineNeitherThemesNorLogoutGoThrough() throws Exception {
        AVUser user = signIn();
        MeActivity20 me = parentCentre();
        offline();
        Dialog themes = chooseAgeFourAndThemes(me);
        // Next with no theme picked only shows a toast.
        themes.findViewById(R.id.choosetheme_next_step).performClick();
        assertEquals("请选择至少一个感兴趣的主题", ShadowToast.getTextOfLatestToast());
        themes.findViewById(R.id.choosetheme_theme1_rl).performClick();
        themes.findViewById(R.id.choosetheme_next_step).performClick();
        // With one theme picked but no network, the dialog stays open and nothing is saved.
        assertTrue(themes.isShowing());
        assertNull(stored(user).getString("themeTypeTag"));

        row(me, 9);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_confirm_btn).performClick();
        // Offline, logout is refused with a toast and the user stays signed in.
        assertEquals("为防止数据丢失，请联网后退出", ShadowToast.getTextOfLatestToast());
        assertEquals(user.getObjectId(), AVUser.getCurrentUser().getObjectId());
    }

    @Test
    public void deletingAllDownloadedCoursesAndClearingTheCacheFreeTheirFiles() throws Exception {
        // Loads the course list and units so the downloads screen can match pack files to courses.
        CourseManager101.initFromJson();
        AppService.getUnitManager().initFromDB();
        File pack = downloadedCourse("1_1");
        // The test expects this pack not to appear in the grid; the name notBought marks it as a
        // course the user has not bought.
        File notBought = downloadedCourse("2_3");
        MeActivity20 me = parentCentre();
        row(me, 2);
        DownloadCourseActivity20 courses = open(DownloadCourseActivity20.class);
        GridView grid = (GridView) courses.findViewById(R.id.gridview_layout);
        // Only the 1_1 course is listed, and its name is Hello.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Hello", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.name)).getText().toString());

        courses.findViewById(R.id.download_course_deleteall_btn).performClick();
        courses.findViewById(R.id.delete_all).performClick();
        assertEquals("全部课程，请慎重。", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clear_text)).getText().toString());
        // Confirms the clear dialog. Deleting everything removes both pack files, including the
        // one not shown in the grid.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_clear_download_btn).performClick();
        Wait.until(() -> grid.getAdapter().getCount() == 0);
        assertFalse(pack.exists());
        assertFalse(notBought.exists());
        // The cleared download row is kept with local state -1, not deleted.
        assertEquals(-1, AppService.getDownloadManager().getDownloadDBControl().getDownloadDBModelByClazzAndType(1, "1_1").getLocalstate());

        File poster = new File(PathUtils.getThemePath(), "poster.png");
        assertTrue(poster.createNewFile());
        // Row 8 clears the cache, which includes files under the theme path.
        row(me, 8);
        Wait.until(() -> ShadowToast.showedToast("清理完成"));
        assertFalse(poster.exists());
    }

    @Test
    public void theEyeProtectionLimitFeedbackMoreProductsAboutUsAndVersionAreOneTapAway() throws Exception {
        MeActivity20 me = parentCentre();
        row(me, 4);
        // Item 2 of the eye-protection dialog sets the limit to 30 minutes.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals("30", SystemSettingHelper.getLimitTime(App.ctx));
        // A new centre is built so its list reads the saved limit into the row's summary.
        ListView list = (ListView) parentCentre().findViewById(R.id.parents_center_lv);
        assertEquals("30分钟", ((TextView) list.getAdapter().getView(4, null, list)
                .findViewById(R.id.fragment_me_item_summary)).getText().toString());

        row(me, 5);
        // Row 5 starts a mail intent with ACTION_SENDTO and a mailto address.
        Intent mail = nextActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        row(me, 6);
        assertEquals(MoreActivity.class.getName(), nextScreen());
        row(me, 7);
        assertEquals(AboutUsActivity.class.getName(), nextScreen());
        // Row 10 shows a dialog with the version name.
        row(me, 10);
        assertEquals("版本名称：4.3", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_version_info_version_name_tv)).getText().toString());
    }

    @Test
    public void loggingOutSignsTheUserOutAndClearsTheLocalLearningData() throws Exception {
        signIn();
        // A local course row exists before logout. The assert below shows logout removes it.
        DbUtils.create(App.ctx, "donutabc.db").save(new ChildCourseDBModel(1, 6, 40, 12));
        MeActivity20 me = parentCentre();
        row(me, 9);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_confirm_btn).performClick();
        idle(200);

        // After confirming logout, no user is current, the centre is finishing and the local
        // course row is gone.
        assertNull(AVUser.getCurrentUser());
        assertTrue(me.isFinishing());
        assertNull(ChildCourseDBControl.getInstanc().findChildCouseByLevel(1));
    }

    @Test
    public void theWelfareAdOpensItsDetailsAndItsButtonOpensTheWebPageForThisUser() throws Exception {
        AVUser user = signIn();
        AVAds ad = new AVAds();
        ad.put("describe", "纳粉福利");
        ad.put("publishType", 0);
        ad.put("newType", 0);
        ad.put("name", "领取福利");
        ad.put("image", new AVFile("ad.png", "http://127.0.0.1:9/ad.png", null));
        // The link has three placeholders. The assert below shows them filled with the user's
        // object id, "android" and the ad's describe text.
        ad.put("hrefUrl_paid", "http://127.0.0.1:9/gift?userid=#1&plated=#2&whfrom=#3");
        ad.save();
        // With the forum flags off, the gift icon opens the welfare ad's details screen.
        tapGift(false);
        Button button = (Button) open(ViewDetailsActivity.class).findViewById(R.id.view_details_btn);
        assertEquals("领取福利", button.getText().toString());
        button.performClick();
        DonutActivity web = open(DonutActivity.class);

        assertEquals("http://127.0.0.1:9/gift?userid=" + user.getObjectId() + "&plated=android&whfrom=纳粉福利",
                shadowOf((WebView) web.findViewById(R.id.donut_webview)).getLastLoadedUrl());
    }

    @Test
    public void aMailAdWithoutALinkClosesItsLoadingAndItsButtonWritesTheMail() throws Exception {
        AVAds ad = new AVAds();
        ad.put("publishType", 0);
        ad.put("describe", "纳粉福利");
        // The ad has type 4 and no hrefUrl_paid link. Its details screen must still close its
        // loading dialog, and its button writes a mail.
        ad.put("newType", 4);
        ad.put("name", "反馈");
        ad.put("image", new AVFile("ad.png", "http://127.0.0.1:9/ad.png", null));
        ad.save();
        tapGift(false);
        ViewDetailsActivity details = open(ViewDetailsActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        Wait.until(() -> !loading.isShowing());
        details.findViewById(R.id.view_details_btn).performClick();
        assertEquals(Intent.ACTION_SENDTO, nextActivity().getAction());
    }

    @Test
    public void theForumUnderMaintenanceStaysClosedAndOfflineTheIconOnlyWarns() throws Exception {
        AVActivityLinking link = new AVActivityLinking();
        // A forum link of urlType 2 is saved for the forum test.
        link.put("urlType", 2);
        link.put("webUrl", "http://127.0.0.1:9/bbs");
        link.save();
        // With both forum flags on, the gift icon shows the maintenance toast and opens nothing.
        View gift = tapGift(true);
        assertEquals("程序员哥哥正在对社区进行维护...敬请期待 ", ShadowToast.getTextOfLatestToast());

        offline();
        idle(1000);
        // Offline, the same icon only shows the no-network dialog.
        gift.performClick();
        idle(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkUngelivableDialog);
        assertNull(nextActivity());
    }

    @Test
    public void theGameCentreDownloadsItsPackThenOpensTheGame() throws Exception {
        final byte[] zip = zip();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /unit.donut is served. The unit's zipfile points at it on the chosen port.
        server.createContext("/unit.donut", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
        try {
            AVUnit unit = new AVUnit();
            unit.put("level", 1);
            unit.put("unit", 1);
            unit.put("zipfile", new AVFile("unit.donut", "http://127.0.0.1:" + server.getAddress().getPort() + "/unit.donut", null));
            unit.save();
            // 50000 free blocks is enough room for the download to start.
            HomeActivity40L home = gameCentreHome(50000);
            home.findViewById(R.id.home40_game_center).performClick();
            idle(500);
            // Confirms the mobile-network dialog, so the download of the unit pack starts.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mobile_network_inuse_btn).performClick();
            Wait.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            ParkGameActivity game = open(ParkGameActivity.class);
            idle(600);
            // The static back call finishes the game screen.
            ParkGameActivity.callClickBack();

            assertTrue(game.isFinishing());
            // After a full download the row's local state is 5, the same state downloadedCourse()
            // writes for a finished pack.
            assertEquals(5, AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, "1_1").getLocalstate());
        } finally {
            // The server is stopped even when an assert fails, since this test does not use an
            // @After method.
            server.stop(0);
        }
    }

    @Test
    public void theGameCentreNeedsRoomAndANetworkButNotASecondDownload() throws Exception {
        // With only 100 free blocks, the centre refuses with a low-memory toast.
        HomeActivity40L home = gameCentreHome(100);
        View centre = home.findViewById(R.id.home40_game_center);
        centre.performClick();
        idle(1000);
        assertEquals("手机内存不足，建议您清理内存。", ShadowToast.getTextOfLatestToast());

        // Now there is room, but offline the centre shows the no-network dialog and starts
        // nothing.
        ShadowStatFs.registerStats(PathUtils.getRootPath(), 100000, 50000, 50000);
        offline();
        centre.performClick();
        idle(1000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkUngelivableDialog);
        assertNull(nextActivity());

        // Once the pack is marked downloaded, the centre opens the game even though the network is
        // still off.
        downloadedCourse("1_1");
        centre.performClick();
        idle(1000);
        assertEquals(ParkGameActivity.class.getName(), nextScreen());
    }

    /** H with a latest theme whose home page shows the forum (closed) or the welfare ad; taps the gift. */
    private static View tapGift(boolean forum) throws Exception {
        // Saves a theme and makes it the home page's newest one, with both forum flags set to the
        // argument.
        AVTheme theme = new AVTheme();
        theme.put("title", "Animals");
        theme.save();
        AndroidHomePage page = AVQuery.getQuery(AndroidHomePage.class).getFirst();
        page.put("themeNew", theme);
        page.put("showBBSFlag2", forum);
        page.put("bbsShutDown", forum);
        page.save();
        View gift = Robolectric.buildActivity(HomeActivity40L.class).setup().get().findViewById(R.id.home40_gift_icon);
        // The icon gets a tag once the home screen has read the home page. Only then does a tap
        // know which way to go.
        Wait.until(() -> gift.getTag() != null);
        idle(1000);
        gift.performClick();
        idle(500);
        return gift;
    }

    private static HomeActivity40L gameCentreHome(int freeBlocks) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 100000 blocks in total, with the given number free and available.
        ShadowStatFs.registerStats(PathUtils.getRootPath(), 100000, freeBlocks, freeBlocks);
        HomeActivity40L home = Robolectric.buildActivity(HomeActivity40L.class).setup().get();
        idle(1000);
        return home;
    }

    private static Dialog chooseAgeFourAndThemes(MeActivity20 me) {
        row(me, 0);
        Dialog age = ShadowDialog.getLatestDialog();
        ((GridView) age.findViewById(R.id.chooseage_age_gv)).performItemClick(null, 3, 3);
        age.findViewById(R.id.chooseage_next_step).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static AVUser signIn() throws Exception {
        AVUser user = UserService.singUp("mum", "aA111111");
        // The phone number is set before the save, so the saved user carries it.
        user.setMobilePhoneNumber("13800000001");
        user.save();
        return user;
    }

    private static AVUser stored(AVUser user) throws Exception {
        // Fetches the user again from the cloud, so the asserts see saved values rather than this
        // object's fields.
        return AVQuery.getQuery(AVUser.class).get(user.getObjectId());
    }

    private static File downloadedCourse(String type) throws Exception {
        // The pack file is named src_<type>.donut under the unit resource path and filled with 100
        // zero bytes.
        File pack = new File(PathUtils.getUnitResPath(), "src_" + type + ".donut");
        Files.write(pack.toPath(), new byte[100]);
        DownloadManager manager = AppService.getDownloadManager();
        // Registers the file with the download manager as class 1 and this type. The row is then
        // set to state 5 and updated, the state a finished download has.
        DownloadDBModel model = manager.isCanDownThisDownloadInfo("http://127.0.0.1:9/" + type, 1, type,
                pack.getName(), pack.getPath(), pack.length());
        model.setLocalstate(5);
        manager.getDownloadDBControl().update(model);
        return pack;
    }

    private static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream and finishes the zip, leaving one empty entry named
        // game.json.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("game.json"));
        }
        return bytes.toByteArray();
    }

    private static void offline() {
        ConnectivityManager network = (ConnectivityManager) App.ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app's network checks report offline.
        shadowOf(network).setActiveNetworkInfo(null);
    }

    private static MeActivity20 parentCentre() throws Exception {
        // Builds the parents' centre and gives its loading 500 ms of looper time.
        MeActivity20 me = Robolectric.buildActivity(MeActivity20.class).setup().get();
        idle(500);
        return me;
    }

    private static void row(MeActivity20 me, int position) {
        ((ListView) me.findViewById(R.id.parents_center_lv)).performItemClick(null, position, position);
    }

    /** Builds the activity the app started last, which must be of the given class. */
    private static <T extends Activity> T open(Class<T> screen) {
        // Takes the oldest started intent. Fails if the queue is empty or the intent targets
        // another class.
        Intent intent = nextActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent nextActivity() {
        // Removes and returns the next queued intent, or null when the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String nextScreen() {
        return nextActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) throws Exception {
        // Steps run ms / 100 times in integer division: idle(250) advances 200 ms, and values
        // under 100 advance nothing. The 5 ms real sleep each step gives background threads time
        // to post their results to the looper.
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }
}
