/*
 * Drives the task, coin, achievement, exchange, payment and invite screens end to end under
 * Robolectric. Each test signs up a user where the case needs one, seeds local DB rows or cloud
 * objects, and builds the activities. It then clicks views found by id and checks dialogs, toasts,
 * started intents, local DB values and the cloud user. Most tests reach TaskActivity through
 * openTaskCentre, and they tap list rows through a row view inflated fresh from the adapter. Coin
 * tests choose the success or failure path by setting the static TaskEarnService.CHANG_COIN_URL to
 * a CoinStandIn URL or to local port 1, and each sets it itself.
 */
package com.ixleria.english.donutabc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.coin.CoinStandIn;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.achieve.*;
import com.ixleria.english.donutabc.db.*;
import com.ixleria.english.donutabc.db.model.*;
import com.ixleria.english.donutabc.entity.avobject.*;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.pad.wxapi.WXPayDialog;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.task.*;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.LoginSuccessRewardDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.RegisterSuccessRewardDialog;
import com.ixleria.english.donutabc.ui.home.HomeActivity40L;
import com.ixleria.english.donutabc.ui.preference.MeActivity20;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;

import static com.ixleria.english.donutabc.Wait.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TaskJobsTest extends AppTest {

    // ---- job 31: see achievements ----
    @Test
    public void theTrophyOpensTheAchievementsWithEarnedAndPendingOnes() throws Exception {
        // One local certificate row and one achievement row are seeded. The 4 here matches the 4
        // in the progress text expected from the pending-trophy dialog below.
        AchievementLCDBControl.getInstanc().save(new AchievementLCDBModel(1, 1));
        AchievementDBControl.getInstanc().save(new AchievementDBModel(8, 4));
        ActivityController<HomeActivity40L> home = Robolectric.buildActivity(HomeActivity40L.class).setup();
        home.get().findViewById(R.id.home40_achivement).performClick();
        idle(400);
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // Only the started intent is used after this line, so home is torn down before the
        // achievements page is built.
        home.pause().stop().destroy();
        assertEquals(AchievementActivityL_new.class.getName(), next.getComponent().getClassName());

        AchievementActivityL_new page = Robolectric.buildActivity(AchievementActivityL_new.class, next).setup().get();
        AdapterView<?> certificates = page.findViewById(R.id.achievement_new_lv1);
        // performItemClick needs a row view, so one is inflated from the adapter. Certificate row
        // 0 must open the completed dialog, and trophy row 2 the not-completed one.
        certificates.performItemClick(certificates.getAdapter().getView(0, null, certificates), 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogCompletedJiangZhuang);
        AdapterView<?> trophies = page.findViewById(R.id.achievement_new_lv2);
        trophies.performItemClick(trophies.getAdapter().getView(2, null, trophies), 2, 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogAchievementNotCompleted);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前进度：4/10"));
    }

    // ---- job 32: earn achievements and see them announced on home ----
    @Test
    public void aFinishedUnitEarnsItsCertificateAnnouncedOnHome() throws Exception {
        AVUser user = UserService.singUp("mum", "aA111111");
        // Two finished child-unit rows are saved. Home must then mark achievement index 3
        // complete, both locally and in the cloud AchievementRelation, and leave index 4 with no
        // local row.
        ChildUnitDBControl.getInstanc().save(new ChildUnitDBModel(1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 1, 7, 3, 1));
        ChildUnitDBControl.getInstanc().save(new ChildUnitDBModel(1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 2, 7, 3, 2));
        // isShowing is a static flag shared across tests, so it is cleared before home is built.
        DialogCompleteAchievement_new.isShowing = false;
        ActivityController<HomeActivity40L> c = Robolectric.buildActivity(HomeActivity40L.class).setup();
        // Window focus is given by hand, as on a device. Each poll then moves the main looper on
        // by 200 ms until the announce dialog shows.
        c.get().onWindowFocusChanged(true);
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return ShadowDialog.getLatestDialog() instanceof DialogCompleteAchievement_new;
        });
        assertEquals(1, AchievementLCDBControl.getInstanc().findAchievementByIndex(3).getIsComplete());
        AVAchievement cloud = user.<AVAchievement>getRelation("AchievementRelation").getQuery().getFirst();
        assertEquals(3, cloud.getInt("index"));
        assertNull(AchievementLCDBControl.getInstanc().findAchievementByIndex(4));
        ShadowDialog.getLatestDialog().dismiss();
        c.pause().stop().destroy();
    }

    // ---- job 33: earn donut coins by tasks ----
    @Test
    public void theRegisterTaskEarnsFiftyCoinsThroughTheCoinService() throws Exception {
        // start(0) returns the URL that becomes the coin endpoint, so the register reward is
        // granted through it.
        TaskEarnService.CHANG_COIN_URL = CoinStandIn.start(0);
        AVUser user = UserService.singUp("mum", "aA111111");
        TaskActivity task = openTaskCentre(R.id.parents_totask2_ll);
        // Row 3 of the earn list is the register task. Its 50 coins must show up in five places:
        // the local user coins, a local coin record under its coinInfo, the cloud coinnumber, the
        // page's coin text and the row button's text.
        tapRow(task, 3, R.id.task_listview3_item_btn);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof RegisterSuccessRewardDialog);

        assertEquals(50, UserDBControl.getInstanc().findUserDBModel().getIntCoinNumber());
        assertEquals(50, DonutCoinDBControl.getInstanc().getDonutCoinDBModelByCoinInfo("注册多纳账号").getChangNumber());
        assertEquals(50, user.fetch().getInt("coinnumber"));
        assertEquals("50", ((TextView) task.findViewById(R.id.task_coin_tv)).getText().toString());
        assertEquals("已领取", rowButton(task, 3, R.id.task_listview3_item_btn).getText().toString());
    }

    // ---- job 34: unlock a level with coins ----
    @Test
    public void aLevelIsUnlockedForOneHundredEightyCoins() throws Exception {
        UserService.singUp("mum", "aA111111");
        // Row 2 unlocks level 2. 200 coins minus the 180 price leaves 20, both locally and on the
        // cloud user, and level 3 stays locked.
        setCoins(200);
        TaskActivity task = openTaskCentre(R.id.parents_totask0_ll);
        tapRow(task, 2, R.id.task_listview2_item_btn);
        confirm();
        Wait.until(() -> ShadowToast.showedToast("解锁成功"));
        UserDBModel after = UserDBControl.getInstanc().findUserDBModel();
        assertEquals(20, after.getIntCoinNumber());
        assertTrue(after.isBuyLevel(2));
        assertFalse(after.isBuyLevel(3));
        assertEquals(20, AVUser.getCurrentUser().fetch().getInt("coinnumber"));
        assertEquals("已购买", rowButton(task, 2, R.id.task_listview2_item_btn).getText().toString());
    }

    // ---- job 35: redeem an exchange code ----
    @Test
    public void anExchangeCodeIsRefusedWhileTheCloudFunctionIsMissing() throws Exception {
        UserService.singUp("mum", "aA111111");
        TaskActivity task = openTaskCentre(R.id.parents_totask1_ll);
        // Row 3 of the spend list starts ExchangeCodeActivity. An empty code gets a prompt right
        // away, with no wait. A filled code ends in a failure message that names exchangeCode, and
        // the coins stay at 0.
        tapRow(task, 3, R.id.task_listview1_item_btn);
        Intent next = shadowOf(task).getNextStartedActivity();
        ExchangeCodeActivity page = Robolectric.buildActivity(ExchangeCodeActivity.class, next).setup().get();
        TextView msg = page.findViewById(R.id.exchangecode_dialog_msg);
        page.findViewById(R.id.exchange_code_ok_btn).performClick();
        assertEquals("请输入兑换码", msg.getText().toString());

        ((TextView) page.findViewById(R.id.exchangecode_editText)).setText("DONUT-2016");
        page.findViewById(R.id.exchange_code_ok_btn).performClick();
        Wait.until(() -> msg.getText().toString().startsWith("兑换失败"));
        assertTrue(msg.getText().toString().contains("exchangeCode"));
        assertEquals(0, UserDBControl.getInstanc().findUserDBModel().getIntCoinNumber());
    }

    // ---- job 36: buy coins with WeChat Pay / Alipay ----
    @Test
    public void buyingCoinsGrantsNothingWithoutAPayment() throws Exception {
        UserService.singUp("mum", "aA111111");
        TaskActivity task = openTaskCentre(R.id.parents_totask1_ll);
        // Tapping row 0 shows no dialog and starts no activity, even after the looper idles.
        tapRow(task, 0, R.id.task_listview1_item_btn);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(task).getNextStartedActivity());

        final boolean[] paid = {false};
        // The dialog is built directly with fixed values. Its pay button must run the listener and
        // close the dialog without changing the local coins.
        WXPayDialog pay = new WXPayDialog(task, "60纳币", "60纳币", "6", "60", "13800000001", "", "", "A0001", "");
        pay.setClickLisenler(() -> paid[0] = true);
        pay.show();
        assertTrue(texts(pay.getWindow().getDecorView()).contains("A0001"));
        pay.findViewById(R.id.dialog_wxpay_gopay_btn).performClick();
        assertTrue(paid[0]);
        assertFalse(pay.isShowing());
        assertEquals(0, UserDBControl.getInstanc().findUserDBModel().getIntCoinNumber());
    }

    // ---- job 37: invite a friend by QR code ----
    @Test
    public void theInvitePageListsInvitedFriendsAndSharesTheInvite() throws Exception {
        // The friend is linked to the user through relationUser, and the home page's inviteCoin is
        // set to 50. The invite page must then show the 50-coin earned text and list the friend.
        AVUser friend = UserService.singUp("friend", "aA111111");
        friend.put("mobilePhoneNumber", "13800000009");
        friend.put("plaform", "web邀请注册");
        friend.put("coinnumber", 80);
        friend.save();
        AVUser user = UserService.singUp("mum", "aA111111");
        user.getRelation("relationUser").add(friend);
        user.save();
        AndroidHomePage page = AVQuery.getQuery(AndroidHomePage.class).getFirst();
        page.put("inviteCoin", 50);
        page.save();

        MeActivity20 me = Robolectric.buildActivity(MeActivity20.class).setup().get();
        ((ListView) me.findViewById(R.id.parents_center_lv)).performItemClick(null, 1, 1);
        Intent next = shadowOf(me).getNextStartedActivity();
        InviteFriend_qr invite = Robolectric.buildActivity(InviteFriend_qr.class, next).setup().get();
        TextView earned = invite.findViewById(R.id.invite_get_coin);
        Wait.until(() -> earned.getText().toString().equals("您已获得50纳币奖励"));
        ListView friends = invite.findViewById(R.id.invite_friends_lv);
        View row = friends.getAdapter().getView(0, null, friends);
        // Only the first three and last three digits stay visible: 13800000009 becomes
        // 138*****009.
        assertEquals("138*****009", ((TextView) row.findViewById(R.id.invite_friend_item_phone)).getText().toString());

        // The log is cleared so the OnekeyShare entry checked next comes from this click. Its
        // first message must carry the user's objectId.
        ShadowLog.clear();
        invite.findViewById(R.id.invitefriendnew_invite).performClick();
        Wait.until(() -> !ShadowLog.getLogsForTag("OnekeyShare").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.contains(user.getObjectId()));
        idle(2000);
    }

    // ---- job 38: claim an invite reward (old flow) ----
    @Test
    public void tenFriendsWhoUseTheAppEarnARewardClaimedByPost() throws Exception {
        AVUser user = UserService.singUp("mum", "aA111111");
        // Ten friends with 60 coins each are linked through relationUser. Each is saved, changed,
        // then saved again 2 ms later. With ten such friends the reward button must pass
        // inviteLevel 1 to the reward form.
        for (int i = 0; i < 10; i++) {
            AVObject friend = new AVObject("_User");
            friend.save();
            Thread.sleep(2);
            friend.put("coinnumber", 60);
            friend.save();
            user.getRelation("relationUser").add(friend);
        }
        user.save();
        InviteFriendNewActivity invite = Robolectric.buildActivity(InviteFriendNewActivity.class).setup().get();
        Wait.until(() -> invite.findViewById(R.id.invitefriendnew_rl_invite1).getVisibility() == View.VISIBLE);
        invite.findViewById(R.id.invitefriendnew_get_reward_btn).performClick();
        Intent next = shadowOf(invite).getNextStartedActivity();
        assertEquals(1, next.getIntExtra("inviteLevel", 0));

        RewardGetActivity form = Robolectric.buildActivity(RewardGetActivity.class, next).setup().get();
        // An empty form is refused with a toast. Once name, phone and address are filled, saving
        // finishes the activity, stores an AVInviteRecord with the address and sets the cloud
        // inviteLevel to 1.
        form.findViewById(R.id.reward_get_save).performClick();
        assertEquals("请您填写完整信息。", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.reward_get_name_text)).setText("Li Na");
        ((TextView) form.findViewById(R.id.reward_get_phone_text)).setText("13800000001");
        ((TextView) form.findViewById(R.id.reward_get_address_text)).setText("1 Garden Road");
        form.findViewById(R.id.reward_get_save).performClick();
        Wait.until(form::isFinishing);

        AVInviteRecord record = AVQuery.getQuery(AVInviteRecord.class).getFirst();
        assertEquals("1 Garden Road", record.getString("address"));
        assertEquals(1, AVUser.getCurrentUser().fetch().getInt("inviteLevel"));
    }

    // ---- rules, branches and error paths ----
    @Test
    public void coinTasksNeedAnAccountAMarketAndTheCoinServiceAndPayOnce() throws Exception {
        // With no user signed up, the register task shows UnLoginDialog instead of paying.
        TaskActivity task = openTaskCentre(R.id.parents_totask2_ll);
        tapRow(task, 3, R.id.task_listview3_item_btn);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnLoginDialog);

        AVUser user = UserService.singUp("mum", "aA111111");
        // checkActivities(true) makes startActivity fail when no activity resolves the intent.
        // That is what makes the market task in row 4 show its no-market toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapRow(task, 4, R.id.task_listview3_item_btn);
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
        // With port 1 as the coin URL the claim fails and the retry toast shows.
        TaskEarnService.CHANG_COIN_URL = "http://127.0.0.1:1/commen/coin";
        tapRow(task, 3, R.id.task_listview3_item_btn);
        Wait.until(() -> ShadowToast.showedToast("获取纳币失败，请重新尝试。"));

        // A cloud coin record for the register task already exists. So even with a working coin
        // service the claim adds nothing: local and cloud coins both stay 0.
        AVDonutCoin earlier = new AVDonutCoin();
        earlier.put("coinInfo", "注册多纳账号");
        earlier.put("changNumber", 50);
        user.getRelation("myDonutCoin").add(earlier);
        user.save();
        TaskEarnService.CHANG_COIN_URL = CoinStandIn.start(0);
        tapRow(task, 3, R.id.task_listview3_item_btn);
        idle(500);
        assertEquals(0, UserDBControl.getInstanc().findUserDBModel().getIntCoinNumber());
        assertEquals(0, user.fetch().getInt("coinnumber"));
    }

    @Test
    public void theProfileTaskPaysOnlyForAChildWithHeadNicknameAndBirthday() throws Exception {
        TaskEarnService.CHANG_COIN_URL = CoinStandIn.start(0);
        AVUser user = UserService.singUp("mum", "aA111111");
        AVChild child = new AVChild();
        child.put("nickname", "Tom");
        child.put("head", new AVFile("head.png", "http://127.0.0.1/head.png", null));
        // With a 1900-01-01 birthday the tap pays nothing. It shows a toast and starts the child
        // info screen with tofragment set to childinfoFragment.
        child.put("birthday", new SimpleDateFormat("yyyy-MM-dd").parse("1900-01-01"));
        child.save();
        user.getRelation("myChildren").add(child);
        user.save();
        TaskActivity task = openTaskCentre(R.id.parents_totask2_ll);
        tapRow(task, 6, R.id.task_listview3_item_btn);
        Wait.until(() -> shadowOf(task).peekNextStartedActivity() != null);
        assertEquals("请先完善宝宝的头像、昵称和生日", ShadowToast.getTextOfLatestToast());
        assertEquals("childinfoFragment", shadowOf(task).getNextStartedActivity().getStringExtra("tofragment"));

        // After a real birthday is saved, the same row pays 10 coins.
        child.put("birthday", new SimpleDateFormat("yyyy-MM-dd").parse("2012-05-01"));
        child.save();
        idle(2000);
        tapRow(task, 6, R.id.task_listview3_item_btn);
        Wait.until(() -> ShadowToast.showedToast("领取成功"));
        assertEquals(10, UserDBControl.getInstanc().findUserDBModel().getIntCoinNumber());
    }

    @Test
    public void aDailyLoginRewardThatFailedCanBeClaimedAgain() throws Exception {
        UserService.singUp("mum", "aA111111");
        // The first claim fails at port 1. After the switch to CoinStandIn the same row pays and
        // shows LoginSuccessRewardDialog, so a failed claim leaves the task open.
        TaskEarnService.CHANG_COIN_URL = "http://127.0.0.1:1/commen/coin";
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class).setup().get();
        tapRow(task, 0, R.id.task_listview3_item_btn);
        Wait.until(() -> ShadowToast.showedToast("获取纳币失败，请重新尝试。"));
        TaskEarnService.CHANG_COIN_URL = CoinStandIn.start(0);
        idle(2500);
        tapRow(task, 0, R.id.task_listview3_item_btn);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof LoginSuccessRewardDialog);
    }

    @Test
    public void theWeeksVideoTaskStaysOnTheListWhileTheWeekHasNoVideo() throws Exception {
        UserService.singUp("mum", "aA111111");
        // The newest theme gets no video. Tapping row 2 must then leave the task page open.
        AVTheme theme = new AVTheme();
        theme.put("title", "Colors");
        theme.save();
        AndroidHomePage page = AVQuery.getQuery(AndroidHomePage.class).getFirst();
        page.put("themeNew", theme);
        page.save();
        App.getInstance().setNewEastTheme();
        Wait.until(() -> App.getInstance().getNewEastTheme() != null);
        TaskActivity task = Robolectric.buildActivity(TaskActivity.class).setup().get();
        tapRow(task, 2, R.id.task_listview3_item_btn);
        idle(500);
        assertFalse(task.isFinishing());
    }

    @Test
    public void theDailyShareEarnsThreeCoinsOnReturnFromSharing() throws Exception {
        TaskEarnService.CHANG_COIN_URL = CoinStandIn.start(0);
        UserService.singUp("mum", "aA111111");
        // The controller is kept so the page can be paused and resumed after the share log
        // appears. The resume leads to 3 coins, recorded under today's share coinInfo.
        ActivityController<TaskActivity> c = Robolectric.buildActivity(TaskActivity.class).setup();
        ShadowLog.clear();
        tapRow(c.get(), 1, R.id.task_listview3_item_btn);
        Wait.until(() -> !ShadowLog.getLogsForTag("OnekeyShare").isEmpty());
        c.pause().resume();
        Wait.until(() -> DonutCoinDBControl.getInstanc().getDonutCoinDBModelByCoinInfoOfToday("每日分享") != null);
        assertEquals(3, UserDBControl.getInstanc().findUserDBModel().getIntCoinNumber());
        idle(2000);
    }

    @Test
    public void unlockingNeedsAnAccountAndEnoughCoinsAndTheSetUnlocksEveryLevel() throws Exception {
        // With no account, the unlock fails with a retry toast even though 1100 coins are set.
        setCoins(1100);
        TaskActivity task = openTaskCentre(R.id.parents_totask0_ll);
        tapRow(task, 1, R.id.task_listview2_item_btn);
        confirm();
        idle(100);
        assertEquals("解锁失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        UserService.singUp("mum", "aA111111");
        // Signed in, 1000 coins are too few for row 0 but 1100 are enough and leave 20, so the set
        // costs 1080. Levels 1 to 6 all become bought, and row 4's button is disabled.
        setCoins(1000);
        tapRow(task, 0, R.id.task_listview2_item_btn);
        assertEquals("请购买或赚取更多纳币再来兑换吧", ShadowToast.getTextOfLatestToast());
        setCoins(1100);
        tapRow(task, 0, R.id.task_listview2_item_btn);
        confirm();
        Wait.until(() -> ShadowToast.showedToast("解锁成功"));
        UserDBModel after = UserDBControl.getInstanc().findUserDBModel();
        assertEquals(20, after.getIntCoinNumber());
        for (int level = 1; level <= 6; level++) assertTrue(after.isBuyLevel(level));
        assertFalse(rowButton(task, 4, R.id.task_listview2_item_btn).isEnabled());
    }

    @Test
    public void exchangeAndRechargeAskForAnAccountAndANetwork() throws Exception {
        // Built with no intent and no user, the exchange page shows UnLoginDialog.
        ExchangeCodeActivity exchange = Robolectric.buildActivity(ExchangeCodeActivity.class).setup().get();
        ((TextView) exchange.findViewById(R.id.exchangecode_editText)).setText("DONUT-2016");
        exchange.findViewById(R.id.exchange_code_ok_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnLoginDialog);

        UserService.singUp("mum", "aA111111");
        TaskActivity task = openTaskCentre(R.id.parents_totask1_ll);
        // Clearing the active network makes both the exchange button and the recharge row 1 show
        // NetworkUngelivableDialog.
        shadowOf((ConnectivityManager) task.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        exchange.findViewById(R.id.exchange_code_ok_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkUngelivableDialog);
        ShadowDialog.getLatestDialog().dismiss();
        tapRow(task, 1, R.id.task_listview1_item_btn);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkUngelivableDialog);
    }

    @Test
    public void invitesNeedAnAccountAServerRewardAndTenFriendsPerLevel() throws Exception {
        // Without an account the invite row only toasts and starts nothing.
        MeActivity20 me = Robolectric.buildActivity(MeActivity20.class).setup().get();
        ((ListView) me.findViewById(R.id.parents_center_lv)).performItemClick(null, 1, 1);
        assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(me).getNextStartedActivity());

        AVUser user = UserService.singUp("mum", "aA111111");
        // This test sets no home page inviteCoin. Both opening the page and tapping its invite
        // button must show the server failure toast.
        InviteFriend_qr qr = Robolectric.buildActivity(InviteFriend_qr.class).setup().get();
        Wait.until(() -> ShadowToast.showedToast("服务器获取失败，请重新尝试"));
        ShadowToast.reset();
        qr.findViewById(R.id.invitefriendnew_invite).performClick();
        Wait.until(() -> ShadowToast.showedToast("服务器获取失败，请重新尝试"));

        // Three linked users give text starting with 150 coins, which is 50 each, and a count of
        // friends still missing. Below ten friends the reward button only toasts.
        for (int i = 0; i < 3; i++) user.getRelation("relationUser").add(new AVUser());
        user.save();
        InviteFriendNewActivity invite = Robolectric.buildActivity(InviteFriendNewActivity.class).setup().get();
        TextView info = invite.findViewById(R.id.invitefriendnew_invite1_invite_info_txt);
        Wait.until(() -> info.getText().toString().contains("还差"));
        assertTrue(info.getText().toString().startsWith("您已邀请3人，奖励纳币150个"));
        invite.findViewById(R.id.invitefriendnew_get_reward_btn).performClick();
        assertEquals("你还不能领取奖励哦，快去邀请更多好友吧！", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----
    private static TaskActivity openTaskCentre(int rowId) {
        // Clicks the given row in MeActivity20 and builds TaskActivity from the intent that click
        // started. In these tests totask0 pairs with task_listview2_item_btn, totask1 with
        // listview1 and totask2 with listview3.
        MeActivity20 me = Robolectric.buildActivity(MeActivity20.class).setup().get();
        me.findViewById(rowId).performClick();
        Intent next = shadowOf(me).getNextStartedActivity();
        return Robolectric.buildActivity(TaskActivity.class, next).setup().get();
    }

    /** Confirms the price dialog that the unlock row shows once the server time is taken. */
    private static void confirm() {
        // The 100 ms idle lets the dialog appear first; then only its positive button is pressed.
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void setCoins(int coins) {
        // Only the local user row changes; the cloud coinnumber is left as it is.
        UserDBModel local = UserDBControl.getInstanc().findUserDBModel();
        local.setCoinNumberUI(coins);
        UserDBControl.getInstanc().update(local);
    }

    private static TextView rowButton(Activity activity, int row, int buttonId) {
        ListView list = activity.findViewById(R.id.task_lv);
        // Inflates a fresh view for the row with no convertView, so the button is not the one on
        // screen. Its click still runs the row's handler, and its text reflects the adapter's
        // current state.
        return list.getAdapter().getView(row, null, list).findViewById(buttonId);
    }

    private static void tapRow(Activity activity, int row, int buttonId) {
        rowButton(activity, row, buttonId).performClick();
    }

    private static String texts(View view) {
        StringBuilder s = new StringBuilder();
        // Every TextView's text, hidden ones included, is followed by '|', so a single contains
        // check can search the whole tree.
        if (view instanceof TextView) s.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return s.toString();
    }
}
