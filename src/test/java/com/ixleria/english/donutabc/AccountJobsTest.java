/*
 * Robolectric tests that drive the start, onboarding and account screens through clicks and typed
 * text, then check the cloud user, the local user row and the settings. Before each test the
 * account service is started and a log handler is attached to its logger; the handler collects
 * each SMS code the service logs into the sms map, which tests poll before typing the code in.
 * Private helpers build screens, wait for the next started activity, write cloud records, make
 * accounts and turn service callbacks into strings that the waits can check.
 */
package com.ixleria.english.donutabc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.account.AccountStandIn;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.personalsetting.*;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.preference.TimePreferences;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.dialog.NetworkNotAvailableDialog;
import com.ixleria.english.donutabc.ui.dialog.UnBindingMobileDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.entry.*;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.ui.preference.MeActivity20;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static com.ixleria.english.donutabc.Wait.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4 (start and onboarding) and 40-44 (the account screens). */
public class AccountJobsTest extends AppTest {
    /**
     * The Robolectric application, whose shadow reports which activity a screen started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A concurrent map, since the handler may write while the test thread polls it.
     */
    private final Map<String, String> sms = new ConcurrentHashMap<String, String>();
    /** The SMS codes the account service "sent", by phone. */
    private final Handler smsLog = new Handler() {
        public void publish(LogRecord r) {
            // Records starting with SMS are split on spaces and colons; word 4 is stored as the
            // phone and word 5 as its code, and other records are ignored.
            String[] words = r.getMessage().split("[ :]+");
            if (r.getMessage().startsWith("SMS")) sms.put(words[4], words[5]);
        }

        // Nothing is buffered, so flush and close have nothing to do.
        public void flush() {
        }

        public void close() {
        }
    };

    @Before
    public void accountService() throws Exception {
        // The handler is added after the service starts, so every SMS record it logs from then on
        // reaches the sms map.
        AccountStandIn.start(0);
        Logger.getLogger("AccountStandIn").addHandler(smsLog);
    }

    @After
    public void stopListening() {
        // The logger outlives each test instance, so the handler is removed to keep one test's
        // handler from collecting the next test's codes.
        Logger.getLogger("AccountStandIn").removeHandler(smsLog);
    }

    @Test
    public void aLaterStartSyncsTheSignedInUserAndGoesStraightHome() throws Exception {
        // The first start runs splash, intro video, then the first personal-setting screen; with
        // 80 coins then saved on the cloud user, the second start brings them into the local row,
        // counts one landing day and goes from the video straight to home.
        open(EntrySplashActivity.class, EntryVedioActivity.class);
        open(EntryVedioActivity.class, PersonalSettingFirstActivity.class);
        AVUser user = UserService.singUp("Donut13900000001", "aA111111");
        user.put("coinnumber", 80);
        user.save();

        open(EntrySplashActivity.class, EntryVedioActivity.class);
        assertEquals(80, UserDBControl.getInstanc().findUserDBModel().getIntCoinNumber());
        assertEquals(1, cloudUser(user.getObjectId()).getInt(User.LANDINGDAYS));
        open(EntryVedioActivity.class, HomeActivity40L.class);
    }

    @Test
    public void theAgePickedIsPassedOnAndSkipGoesHome() throws Exception {
        // Clicking item 2 of the age grid must hand childAgeTag "3" to the theme screen, so the
        // tag is the position plus one.
        Activity age = screen(ChooseAgeActivity.class, null);
        idle(3000);
        GridView grid = (GridView) age.findViewById(R.id.chooseage_age_gv);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        click(age, R.id.chooseage_next_step);

        Intent theme = started(ChooseThemeActivity.class);
        assertEquals("3", theme.getStringExtra("childAgeTag"));
        // Skip on a fresh age screen goes straight home without the theme screen.
        click(screen(ChooseAgeActivity.class, null), R.id.chooseage_skip);
        started(HomeActivity40L.class);
    }

    @Test
    public void aSignedInUsersThemesAreSavedToTheUserAndHome() throws Exception {
        AVUser user = UserService.singUp("Donut13900000002", "aA111111");
        // With a user signed in, picking themes 2 and 5 must write the age tag and the joined tags
        // "2,5" to the cloud user and "2,5" to the local row.
        Activity themes = screen(ChooseThemeActivity.class, new Intent().putExtra("childAgeTag", "4"));
        click(themes, R.id.choosetheme_theme2_rl);
        click(themes, R.id.choosetheme_theme5_rl);
        click(themes, R.id.choosetheme_next_step);
        // Home is started only once the work behind next step ends, so the test waits for any
        // started activity before checking which.
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        started(HomeActivity40L.class);
        AVUser cloud = cloudUser(user.getObjectId());
        assertEquals("4", cloud.getString("childAgeTag"));
        assertEquals("2,5", cloud.getString("themeTypeTag"));
        assertEquals("2,5", UserDBControl.getInstanc().findUserDBModel().getThemeTypeTag());
    }

    @Test
    public void anAnonymousChildGetsAnAccountWithAnSmsCodeAfterTheThemes() throws Exception {
        // With nobody signed in, the theme screen leads to account creation instead of home.
        Activity themes = screen(ChooseThemeActivity.class, new Intent().putExtra("childAgeTag", "2"));
        click(themes, R.id.choosetheme_theme1_rl);
        click(themes, R.id.choosetheme_next_step);
        Intent next = started(CreateAccountActivity.class);

        Activity create = screen(CreateAccountActivity.class, next);
        type(create, R.id.createaccount_mobilePhoneEdit, "13900000003");
        click(create, R.id.createaccount_btn_get_authcode);
        // The code is typed only after the service has logged one for this phone.
        Wait.until(() -> sms.containsKey("13900000003"));
        type(create, R.id.createaccount_passwordEdit, "abc123");
        type(create, R.id.createaccount_et_authcode, sms.get("13900000003"));
        // The agreement box must be ticked or register is refused.
        click(create, R.id.createaccount_checkbox);
        click(create, R.id.createaccount_btn_register);
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        started(HomeActivity40L.class);
        AVUser cloud = cloudUser(AVUser.getCurrentUser().getObjectId());
        // The username is the phone with a Donut prefix, the intent's age and theme tags reach the
        // cloud user, and a log-in answer code of "0" shows the account exists on the account
        // service too.
        assertEquals("Donut13900000003", cloud.getUsername());
        assertEquals("13900000003", cloud.getMobilePhoneNumber());
        assertEquals("2", cloud.getString("childAgeTag"));
        assertEquals("1", cloud.getString("themeTypeTag"));
        assertEquals("0", login("13900000003", "abc123"));
    }

    @Test
    public void aParentLogsInWithPhoneAndPasswordAndGetsTheCloudCoins() throws Exception {
        // The account service knows this phone with abc123 while the cloud user has another
        // password; logging in with abc123 must still sign in that same cloud user and bring its
        // 120 coins to the device.
        account("13900000040", "abc123");
        AVUser user = UserService.singUp("Donut13900000040", "aA111111");
        user.setMobilePhoneNumber("13900000040");
        user.put("coinnumber", 120);
        user.save();
        // Logging out makes the log-in screen start with no current user.
        AVUser.logOut();

        Activity login = screen(EntryLoginActivity.class, null);
        type(login, R.id.login_et_phoneNumber, "13900000040");
        type(login, R.id.login_et_password, "abc123");
        click(login, R.id.login_btn_login);
        Wait.until(login::isFinishing);

        assertEquals(user.getObjectId(), AVUser.getCurrentUser().getObjectId());
        assertEquals(120, UserDBControl.getInstanc().findUserDBModel().getIntCoinNumber());
        // The phone and password used are kept in the settings for the next log-in.
        assertEquals("13900000040", SystemSettingHelper.getUserNameAndPWD()[0]);
        assertEquals("abc123", SystemSettingHelper.getUserNameAndPWD()[1]);
    }

    @Test
    public void aParentRegistersFromTheLoginScreen() throws Exception {
        Activity login = screen(EntryLoginActivity.class, null);
        // Register on the log-in screen opens the separate register screen.
        click(login, R.id.login_btn_register);
        Intent next = started(EntryRegisterActivity.class);

        Activity register = screen(EntryRegisterActivity.class, next);
        type(register, R.id.register_mobilePhoneEdit, "13900000041");
        click(register, R.id.register_btn_get_authcode);
        Wait.until(() -> sms.containsKey("13900000041"));
        type(register, R.id.register_passwordEdit, "abc123");
        type(register, R.id.register_et_authcode, sms.get("13900000041"));
        click(register, R.id.register_checkbox);
        click(register, R.id.register_btn_register);
        Wait.until(register::isFinishing);

        // Success shows a toast, and the new current user carries the phone both on the device and
        // in the cloud.
        assertTrue(ShadowToast.showedToast("注册成功"));
        assertEquals("13900000041", AVUser.getCurrentUser().getMobilePhoneNumber());
        assertEquals("13900000041", cloudUser(AVUser.getCurrentUser().getObjectId()).getMobilePhoneNumber());
        assertEquals("0", login("13900000041", "abc123"));
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCodeAndFilledIntoTheLogin() throws Exception {
        account("13900000042", "abc123");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity login = screen(EntryLoginActivity.class, null);
        type(login, R.id.login_et_phoneNumber, "13900000042");
        // The phone typed on the log-in screen is carried over, so it is never typed on the
        // find-password screen.
        click(login, R.id.login_forgetpassword_lay);
        Intent next = started(EntryFindPasswordByPhoneActivity.class);

        Activity find = screen(EntryFindPasswordByPhoneActivity.class, next);
        click(find, R.id.findpwd_btn_get_authcode);
        Wait.until(() -> sms.containsKey("13900000042"));
        type(find, R.id.findpwd_authcode_et, sms.get("13900000042"));
        type(find, R.id.findpwd_password_et, "xyz789");
        click(find, R.id.findpwd_btn_commit);
        Wait.until(find::isFinishing);

        // After the reset the service accepts the new password, and the log-in screen that the
        // find screen starts shows it already filled in.
        assertEquals("0", login("13900000042", "xyz789"));
        Activity again = screen(EntryLoginActivity.class, started(EntryLoginActivity.class));
        assertEquals("xyz789", text(again, R.id.login_et_password));
    }

    @Test
    public void aThirdPartyUserBindsAPhoneFromTheParentCentre() throws Exception {
        // A qq_ user counts as third party, so the parent centre opens with the binding prompt.
        AVUser user = UserService.singUp("qq_1234", "aA111111");
        Robolectric.buildActivity(MeActivity20.class).setup();
        idle(500);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnBindingMobileDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bindingmobile_btn).performClick();
        Intent next = started(EntryBindingMbileActivity2.class);

        Activity bind = screen(EntryBindingMbileActivity2.class, next);
        type(bind, R.id.bindingmobile_phone_et, "13900000044");
        click(bind, R.id.bindingmobile_btn_get_authcode);
        Wait.until(() -> sms.containsKey("13900000044"));
        type(bind, R.id.bindingmobile_authcode_et, sms.get("13900000044"));
        click(bind, R.id.bindingmobile_btn_commit);
        Wait.until(bind::isFinishing);

        assertEquals("13900000044", cloudUser(user.getObjectId()).getMobilePhoneNumber());
        // Once the phone is bound the user no longer counts as third party.
        assertFalse(UserService.checkUserIsThridParty());
    }

    @Test
    public void theFirstStartRegistersTheCloudUnitPacksAndAFailedSyncClosesTheApp() throws Exception {
        // Unit 2-3 gets a zip whose metadata holds a size of 2048; unit 0-9 gets a zip with no
        // metadata.
        unit(2, 3, new AVFile("u.zip", "http://127.0.0.1/u23.zip", Collections.<String, Object>singletonMap("size", 2048)));
        unit(0, 9, new AVFile("t.zip", "http://127.0.0.1/t.zip", null));
        open(EntrySplashActivity.class, EntryVedioActivity.class);
        // The first start must store the 2-3 pack under class 1 and type "2_3", with a file name
        // built from level and unit, the zip's URL and 2048 as its length, while unit 0-9 gets no
        // row.
        DownloadDBModel pack = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, "2_3");
        assertEquals("src_level_2_unit_3.donut", pack.getFileName());
        assertEquals("http://127.0.0.1/u23.zip", pack.getDownloadUrl());
        assertEquals(2048, pack.getFileLength());
        assertNull(AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, "0_9"));

        // After the first start is over and a unit with no zip file is added, the splash must
        // finish and, two seconds on, still have started no screen.
        SystemSettingHelper.setFirstIn(app, false);
        unit(3, 1, null);
        Activity splash = screen(EntrySplashActivity.class, null);
        Wait.until(splash::isFinishing);
        idle(2000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theThemeScreenWantsAThemeAndANetworkAndSkippingKeepsTheTagsOnTheDevice() throws Exception {
        AVUser user = UserService.singUp("Donut13900000005", "aA111111");
        Activity themes = screen(ChooseThemeActivity.class, new Intent().putExtra("childAgeTag", "5"));
        // Next with no theme picked only shows a toast asking for one.
        click(themes, R.id.choosetheme_next_step);
        assertEquals("请选择至少一个感兴趣的主题", ShadowToast.getTextOfLatestToast());
        // With no active network, next shows the no-network dialog and the cloud user's theme tags
        // stay unset.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(themes, R.id.choosetheme_theme1_rl);
        click(themes, R.id.choosetheme_next_step);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkNotAvailableDialog);
        assertNull(cloudUser(user.getObjectId()).getString("themeTypeTag"));

        AVUser.logOut();
        // An anonymous user skipping account creation keeps the intent's age and theme tags in the
        // local row.
        Activity create = screen(CreateAccountActivity.class, new Intent().putExtra("childAgeTag", "5").putExtra("themeTag", "3,4"));
        click(create, R.id.createaccount_skip);
        started(HomeActivity40L.class);
        assertEquals("5", UserDBControl.getInstanc().findUserDBModel().getChildAgeTag());
        assertEquals("3,4", UserDBControl.getInstanc().findUserDBModel().getThemeTypeTag());
    }

    @Test
    public void logInRefusesAWrongPasswordReportsNoServiceMakesAMissingCloudUserAndStopsABlockedOne() throws Exception {
        account("13900000045", "abc123");
        Activity login = screen(EntryLoginActivity.class, null);
        type(login, R.id.login_et_phoneNumber, "13900000045");
        // A wrong password for a known phone must bring the service's wrong-password toast.
        type(login, R.id.login_et_password, "abc999");
        click(login, R.id.login_btn_login);
        Wait.until(() -> ShadowToast.showedToast("用户名或密码错误"));

        String service = System.getProperty("ixleria.account.url");
        // Port 0 gets a free port and closing the socket at once leaves nothing listening there,
        // so requests to that URL fail to connect and must show the service-unavailable dialog.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        System.setProperty("ixleria.account.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        try {
            click(login, R.id.login_btn_login);
            Wait.until(() -> ShadowDialog.getLatestDialog() instanceof NetworkUngelivableDialog);
        } finally {
            // The service URL is restored in finally, so later steps and tests reach the service
            // again.
            System.setProperty("ixleria.account.url", service);
        }

        // With 30 coins in the local row and no cloud user for this phone, a good log-in must make
        // the cloud user and carry the 30 coins up.
        UserDBModel local = UserDBControl.getInstanc().findUserDBModel();
        local.setCoinNumberUI(30);
        UserDBControl.getInstanc().update(local);
        type(login, R.id.login_et_password, "abc123");
        click(login, R.id.login_btn_login);
        Wait.until(login::isFinishing);
        AVUser made = cloudUser(AVUser.getCurrentUser().getObjectId());
        assertEquals("13900000045", made.getMobilePhoneNumber());
        assertEquals(30, made.getInt("coinnumber"));

        // With REJECT set to -1 on the cloud user, the next log-in still goes home but must store
        // the blacklist flag.
        made.put(User.REJECT, -1);
        made.save();
        AVUser.logOut();
        Activity again = screen(EntryLoginActivity.class, null);
        type(again, R.id.login_et_phoneNumber, "13900000045");
        type(again, R.id.login_et_password, "abc123");
        click(again, R.id.login_btn_login);
        Wait.until(again::isFinishing);
        started(HomeActivity40L.class);
        assertTrue(SystemSettingHelper.getIsInBlacklist(app));
    }

    @Test
    public void smsCodesAreRefusedForATakenPhoneAWrongCodeAndAnUnknownAccount() throws Exception {
        account("13900000046", "abc123");
        Activity register = screen(EntryRegisterActivity.class, null);
        type(register, R.id.register_mobilePhoneEdit, "13900000046");
        click(register, R.id.register_btn_get_authcode);
        // A phone that already has an account gets no code, and the code button stays enabled for
        // another try.
        Wait.until(() -> ShadowToast.showedToast("该手机号已注册"));
        assertTrue(register.findViewById(R.id.register_btn_get_authcode).isEnabled());

        type(register, R.id.register_mobilePhoneEdit, "13900000047");
        click(register, R.id.register_btn_get_authcode);
        Wait.until(() -> sms.containsKey("13900000047"));
        type(register, R.id.register_passwordEdit, "abc123");
        // A code other than the one sent is typed: 111111 if the sent code is 000000, else 000000.
        type(register, R.id.register_et_authcode, "000000".equals(sms.get("13900000047")) ? "111111" : "000000");
        click(register, R.id.register_checkbox);
        click(register, R.id.register_btn_register);
        Wait.until(() -> ShadowToast.showedToast("验证码错误"));

        Activity find = screen(EntryFindPasswordByPhoneActivity.class, null);
        type(find, R.id.findpwd_phone_et, "13900000048");
        click(find, R.id.findpwd_btn_get_authcode);
        // A code request for a phone with no account must toast that the user does not exist and
        // leave nobody signed in.
        Wait.until(() -> ShadowToast.showedToast("该用户不存在"));
        assertNull(AVUser.getCurrentUser());
    }

    @Test
    public void homeAsksAThirdPartyUserToBindAPhoneOnceADay() throws Exception {
        UserService.singUp("qq_5678", "aA111111");
        ActivityController<HomeActivity40L> home = Robolectric.buildActivity(HomeActivity40L.class).setup();
        // Each pause and resume lets home decide whether to prompt: the first resume prompts once,
        // and after the bind button a second resume on the same day adds no prompt.
        home.pause().resume();
        idle(500);
        assertEquals(1, bindingPrompts());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bindingmobile_btn).performClick();
        started(EntryBindingMbileActivity2.class);

        home.pause().resume();
        idle(500);
        assertEquals(1, bindingPrompts());
        // 7 * 24 * 3600 * 1000L is one week in milliseconds; the L makes the last product long.
        // Moving the stored day back a week makes the next resume prompt again.
        TimePreferences.setTimeOfToDay(app, System.currentTimeMillis() - 7 * 24 * 3600 * 1000L);
        home.pause().resume();
        idle(500);
        assertEquals(2, bindingPrompts());
    }

    @Test
    public void theAccountFormsRejectWhatTheRulesForbid() throws Exception {
        Activity create = screen(CreateAccountActivity.class, null);
        // Each row is phone, password, code and the expected toast, and breaks one rule in form
        // order: ten digits, a 12 prefix, five characters, an underscore, a five-digit code; the
        // last row breaks only the unticked agreement.
        String[][] cases = {
                {"1390000000", "abc123", "123456", "手机号码格式不正确"},
                {"12900000000", "abc123", "123456", "手机号码格式不正确"},
                {"13900000050", "abc12", "123456", "密码长度为6-16位"},
                {"13900000050", "abc_123", "123456", "密码只能包含字母和数字"},
                {"13900000050", "abc123", "12345", "验证码为6位"},
                {"13900000050", "abc123", "123456", "请先阅读并同意服务协议"},
        };
        for (String[] c : cases) {
            type(create, R.id.createaccount_mobilePhoneEdit, c[0]);
            type(create, R.id.createaccount_passwordEdit, c[1]);
            type(create, R.id.createaccount_et_authcode, c[2]);
            click(create, R.id.createaccount_btn_register);
            // The message names the row's input, so a failing row is easy to find.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], ShadowToast.getTextOfLatestToast());
        }
        // No rejected form may start another screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ------------------------------------------------------------------------------------------

    private static <T extends Activity> T screen(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views exist and clicks
        // reach them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Builds the screen and lets app time pass until it starts the next one, which must be the given one. */
    private void open(Class<? extends Activity> screen, Class<?> next) throws Exception {
        screen(screen, null);
        // At most 200 rounds of idle(100) and a 5 ms real sleep, ending early once any activity
        // has been started; started() then checks that it is the expected one.
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            idle(100);
            Thread.sleep(5);
        }
        started(next);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static int bindingPrompts() {
        int n = 0;
        // Counts binding prompts among all dialogs shown during the test, not only those still
        // open.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof UnBindingMobileDialog) n++;
        return n;
    }

    private static void unit(int level, int unit, AVFile zip) throws Exception {
        AVUnit record = new AVUnit();
        record.put("level", level);
        record.put("unit", unit);
        // A null zip leaves the record with no zipfile field.
        if (zip != null) record.put("zipfile", zip);
        record.save();
    }

    private static AVUser cloudUser(String id) throws Exception {
        // Fetches the user by id from the cloud's _User class, so values come from the cloud and
        // not from the local current user.
        return new AVQuery<AVUser>("_User").get(id);
    }

    /** An account on the account service, made as the app makes it: SMS code, then register. */
    private void account(String phone, String password) throws Exception {
        String[] answer = new String[1];
        // Both the answer and the logged code are awaited, since the code is needed for the
        // register call.
        UserService.ixleriaSendAuthCodeToUser(phone, 2, null, callback(answer));
        Wait.until(() -> answer[0] != null && sms.containsKey(phone));
        // answer is reset so the next wait sees the register answer; sms.remove takes the code
        // out, so a later request for this phone waits for a new one.
        answer[0] = null;
        UserService.koolearnsingUp("Donut" + phone, password, phone, sms.remove(phone), callback(answer));
        Wait.until(() -> answer[0] != null);
    }

    /** The account service's answer code to a log-in. */
    private String login(String phone, String password) throws Exception {
        String[] answer = new String[1];
        UserService.ixleriaLogin(phone, password, callback(answer));
        Wait.until(() -> answer[0] != null);
        // The answer is JSON and its code field is returned: "0" for an accepted log-in in these
        // tests, "failed" when the request itself failed.
        return new JSONObject(answer[0]).getString("code");
    }

    /**
     * Both outcomes set answer[0], so a wait on it ends either way; the one-element array lets the
     * anonymous class hand its result back to the caller.
     */
    private static RequestCallBack<String> callback(final String[] answer) {
        return new RequestCallBack<String>() {
            public void onSuccess(ResponseInfo<String> info) {
                answer[0] = info.result;
            }

            public void onFailure(HttpException e, String msg) {
                answer[0] = "{\"code\":\"failed\"}";
            }
        };
    }
}
