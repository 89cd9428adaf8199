/*
 * Exercises the app's services against local data. Each test seeds records, either as JSON files
 * under the files dir's avoscloud folder or as objects saved through AVObject, then calls one
 * service method. It waits for the EventBus event or callback that call produces and checks the
 * content it carries. The test registers itself on the default EventBus before each test and
 * unregisters after it. Its onEvent handlers append every HomePageEvent, MessageBoxEvent,
 * UpdateCoinEvent and VideoPageEvent to one shared list in arrival order, so the assertions read
 * that list by position.
 */
package com.ixleria.english.donutabc;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.ixleria.account.AccountStandIn;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.MessageService;
import com.ixleria.english.donutabc.service.PictureBookService;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.english.donutabc.service.event.MessageBoxEvent;
import com.ixleria.english.donutabc.service.event.UpdateCoinEvent;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.synchronization.SyncDonutCoin;
import com.ixleria.english.donutabc.synchronization.SyncUserCoin;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ServicesTest extends AppTest {
    /**
     * Filled only by the onEvent handlers, in arrival order. JUnit builds a new instance for each
     * test method, so every test starts with an empty list.
     */
    private final List<Object> events = new ArrayList<Object>();

    @Before
    public void subscribe() {
        // EventBus finds the onEvent methods here by name and parameter type. Without this call no
        // event reaches events, and the Wait.until conditions below would never hold.
        EventBus.getDefault().register(this);
    }

    @After
    public void unsubscribe() {
        // Keeps this instance from receiving events that later tests post on the shared default
        // bus.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus picks the overload by the posted event's class; each of the four only records the
     * event.
     */
    public void onEvent(HomePageEvent event) {
        events.add(event);
    }

    public void onEvent(MessageBoxEvent event) {
        events.add(event);
    }

    public void onEvent(UpdateCoinEvent event) {
        events.add(event);
    }

    public void onEvent(VideoPageEvent event) {
        events.add(event);
    }

    @Test
    public void videoFilesComeUnderTheirOwnCodeAndNotUnderTheVideoListsCode() throws Exception {
        File dir = new File(App.ctx.getFilesDir(), "avoscloud");
        dir.mkdirs();
        // A single _File record is seeded, and both service calls below read it.
        write(new File(dir, "_File.json"), "[{\"name\":\"video.mp4\",\"url\":\"http://127.0.0.1:9/video.mp4\"}]");
        VideoService.getVideoDetailTable();
        ThemeService.getVideoDetailTable();
        // Two calls give two events. Either may arrive first, since the test only checks that both
        // carry type 6.
        Wait.until(() -> events.size() == 2);
        assertEquals(6, ((VideoPageEvent) events.get(0)).getType());
        assertEquals(6, ((VideoPageEvent) events.get(1)).getType());
    }

    @Test
    public void aRecordPutIntoTheDataFolderIsWhatTheHomePageQueryReturns() throws Exception {
        File dir = new File(App.ctx.getFilesDir(), "avoscloud");
        dir.mkdirs();
        // The AndroidHomePage row refers to the Theme row through a Pointer with objectId t1. The
        // title assertion therefore shows that the pointer was resolved into the Theme's fields.
        write(new File(dir, "Theme.json"), "[{\"objectId\":\"t1\",\"title\":\"ABC\"}]");
        write(new File(dir, "AndroidHomePage.json"),
                "[{\"themeNew\":{\"__type\":\"Pointer\",\"className\":\"Theme\",\"objectId\":\"t1\"}}]");

        HomePageService.getNewTheme();
        Wait.until(() -> !events.isEmpty());

        AndroidHomePage page = (AndroidHomePage) ((HomePageEvent) events.get(0)).getObj();
        assertEquals("ABC", page.getAVObject("themeNew").getString("title"));
    }

    @Test
    public void theWeeklyBooksAreTheShownRecommendedOnesInTheirOrder() throws Exception {
        // Only orders 1 and 4 are both shown (isShow true) and recommended (isTuiJian 1), so two
        // books are expected. Order 2 has isTuiJian 0 and order 3 is not shown.
        book(1, true, 1, "Ben");
        book(2, true, 0, "Not recommended");
        book(3, false, 1, "Hidden");
        book(4, true, 2, "Anna");

        PictureBookService.findTuiJianPictureBook();
        Wait.until(() -> !events.isEmpty());

        List<?> list = ((HomePageEvent) events.get(0)).getList();
        assertEquals(2, list.size());
        // Anna, saved last and with order 4, is expected before Ben with order 1.
        assertEquals("Anna", ((AVObject) list.get(0)).getString("title"));
        assertEquals("Ben", ((AVObject) list.get(1)).getString("title"));
    }

    @Test
    public void messagesForThisUserAndForAllComeNewestFirst() throws Exception {
        // Of the three messages, the one with relationUserId u2 must be left out. The one saved
        // with a null relationUserId must be kept.
        message(1, null, "to all");
        message(3, "u1", "to u1");
        message(3, "u2", "to u2");

        MessageService.findMessage("u1");
        Wait.until(() -> !events.isEmpty());

        MessageBoxEvent event = (MessageBoxEvent) events.get(0);
        List<?> list = event.getmList();
        assertEquals(2, list.size());
        // "to u1" was saved after "to all", so it leads the newest-first list.
        assertEquals("to u1", ((AVObject) list.get(0)).getString("title"));
        assertEquals("to all", ((AVObject) list.get(1)).getString("title"));
    }

    @Test
    public void aUserSignsUpWithAnSmsCodeLogsInAndTheLogInIsRecorded() throws Exception {
        // The log handler below catches each AccountStandIn log line. It keeps the text after the
        // last ": " as the SMS code, which the sign-up step needs.
        AccountStandIn.start(0);
        final List<String> sms = new ArrayList<String>();
        Logger.getLogger("AccountStandIn").addHandler(new Handler() {
            public void publish(LogRecord r) {
                sms.add(r.getMessage().replaceAll(".*: ", ""));
            }

            public void flush() {
            }

            public void close() {
            }
        });
        final List<String> answers = new ArrayList<String>();
        // Each step waits for its own answer before the next one starts, because sign-up uses the
        // code captured from the log by this first step.
        UserService.ixleriaSendAuthCodeToUser("13800000001", 2, "mum", answer(answers));
        Wait.until(() -> answers.size() == 1);
        UserService.koolearnsingUp("mum", "abc123", "13800000001", sms.get(0), answer(answers));
        Wait.until(() -> answers.size() == 2);
        UserService.ixleriaLogin("mum", "abc999", answer(answers));
        Wait.until(() -> answers.size() == 3);
        UserService.ixleriaLogin("mum", "abc123", answer(answers));
        Wait.until(() -> answers.size() == 4);

        // answers[0], the send-code reply, is not checked. Sign-up (1) and the login with the
        // right password (3) must return code 0. The login with the wrong password (2) must return
        // a code that ixleriaResponseMSG knows.
        assertEquals("0", new JSONObject(answers.get(1)).getString("code"));
        String wrong = new JSONObject(answers.get(2)).getString("code");
        assertTrue(UserService.ixleriaResponseMSG.containsKey(wrong));
        assertEquals("0", new JSONObject(answers.get(3)).getString("code"));

        // This AVUser sign-up is separate from the account calls above. It becomes the current
        // user, and after setLoginInfo a fresh user has LANDINGDAYS 1.
        AVUser user = UserService.singUp("mum", "aA111111");
        assertEquals(user.getObjectId(), AVUser.getCurrentUser().getObjectId());
        UserService.setLoginInfo();
        assertEquals(1, AVUser.getCurrentUser().getInt(User.LANDINGDAYS));
    }

    @Test
    public void syncMovesLocalCoinRecordsUpAndTheCloudBalanceDown() throws Exception {
        AVUser user = UserService.singUp("dad", "aA111111");
        // One local coin record of 10 is saved. run() is called directly on this thread, so the
        // relation query right after it sees the upload.
        DonutCoinDBControl.getInstanc().save(new DonutCoinDBModel(new Date(), 10, "每日登录"));

        new SyncDonutCoin().run();
        List<AVDonutCoin> up = user.<AVDonutCoin>getRelation("myDonutCoin").getQuery().find();
        assertEquals(1, up.size());
        assertEquals("每日登录", up.get(0).getString("coinInfo"));

        // Now the direction reverses. The cloud balance becomes 230 and SyncUserCoin must copy it
        // into the local user row. onPost is overridden to collect the result, which the test
        // expects to be null.
        user.put("coinnumber", 230);
        user.save();
        final List<Exception> done = new ArrayList<Exception>();
        new SyncUserCoin(App.ctx, false) {
            protected void onPost(Exception e) {
                done.add(e);
            }
        }.execute();
        Wait.until(() -> !done.isEmpty());

        assertNull(done.get(0));
        assertEquals(230, UserDBControl.getInstanc().findUserDBModel().getIntCoinNumber());
        // The coin update must also be announced as the first recorded event.
        assertTrue(events.get(0) instanceof UpdateCoinEvent);
    }

    private static void book(int order, boolean shown, int recommended, String title) throws Exception {
        AVPictureBookList book = new AVPictureBookList();
        book.put("orderNumber", order);
        book.put("isShow", shown);
        book.put("isTuiJian", recommended);
        book.put("title", title);
        book.save();
    }

    /**
     * The 5 ms sleep after each save keeps the creation times apart, so the newest-first order can
     * be checked.
     */
    private static void message(int type, String userId, String title) throws Exception {
        AVMessage message = new AVMessage();
        message.put("type", type);
        message.put("relationUserId", userId);
        message.put("title", title);
        message.save();
        Thread.sleep(5);
    }

    /**
     * Both outcomes add to the same list, so a Wait on its size also ends on failure. A failure is
     * stored as "failure " plus the message.
     */
    private static RequestCallBack<String> answer(final List<String> answers) {
        return new RequestCallBack<String>() {
            public void onSuccess(ResponseInfo<String> info) {
                answers.add(info.result);
            }

            public void onFailure(HttpException e, String msg) {
                answers.add("failure " + msg);
            }
        };
    }
}
