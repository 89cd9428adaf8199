/*
 * Coin centre with three tabs: 0 earn tasks, 1 course unlocking, 2 buying coins. showTab clamps
 * the index, marks the selected button, shows the coin count from the local user row and puts a
 * freshly built adapter for that tab into the one ListView. The same handler is passed to the
 * adapters and to TaskEarnService, and every message it gets ends in a redraw of the current tab,
 * so the row states are read again from the local database. The static share flags connect the
 * sharing flow with onResume, which claims the daily share reward once the user comes back.
 * UpdateCoinEvent refreshes only the count.
 */
package com.ixleria.english.donutabc.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.pad.R;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.event.UpdateCoinEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.bottom.ShareSuccessRewardDialog;
import com.ixleria.english.donutabc.ui.preference.SettingActivity;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/**
 * 纳币中心：0 免费得纳币（TaskListView3Adapter 做任务），1 解锁课程（TaskListView2Adapter），
 * 2 充值纳币（TaskListView1Adapter，第4行为兑换码）。
 */
public class TaskActivity extends BaseActivity implements View.OnClickListener {

    /** 点了“每日分享”一行，回到本页时领取分享奖励 */
    public static boolean isClickShare = false;
    /** 分享被取消时不发奖励；ShareCenter.shareApp 开始分享时清掉 */
    public static boolean isShareCanceled = false;

    /**
     * Intent key carrying the tab to open; it is read once in onCreate.
     */
    private static final String EXTRA_INDEX = "index";

    private Button[] tabs;
    private ListView task_lv;
    private TextView task_coin_tv;
    /**
     * Current tab. It is kept across onResume calls, so returning to the screen redraws the same
     * tab.
     */
    private int index = 0;

    /**
     * 打开纳币中心的第index页
     */
    public static void toTaskActivityByIndex(Activity activity, int index) {
        Intent intent = new Intent(activity, TaskActivity.class);
        // The index is not checked here; showTab maps anything outside 0..2 to 0.
        intent.putExtra(EXTRA_INDEX, index);
        activity.startActivity(intent);
    }

    /**
     * 适配器和TaskEarnService发来的消息：1 解锁成功，2 本地领取成功（arg1 为1000时是每日分享），
     * 4 领取完成或已经领过，5 资料不完整。
     */
    private Handler handler = new Handler() {
        // Messages 1, 2 with arg1 1000, and 5 each add feedback. Message 4 and any other value
        // only lead to the redraw at the end.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Debug.e("TaskActivity msg.what=" + msg.what);
            if (msg.what == 1) {
                Toast.makeText(TaskActivity.this, "解锁成功", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 2 && msg.arg1 == 1000) {
                new ShareSuccessRewardDialog(TaskActivity.this).show();
            } else if (msg.what == 5) {
                Toast.makeText(TaskActivity.this, "请先完善宝宝的头像、昵称和生日", Toast.LENGTH_LONG).show();
                // Missing child info sends the user to the settings page for it.
                SettingActivity.goSettingActivityFramActivity(TaskActivity.this, "childinfoFragment");
            }
            showTab(index);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        tabs = new Button[]{
                (Button) findViewById(R.id.task_tab0),
                (Button) findViewById(R.id.task_tab1),
                (Button) findViewById(R.id.task_tab2)};
        for (Button tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.task_back_btn).setOnClickListener(this);
        task_lv = (ListView) findViewById(R.id.task_lv);
        task_coin_tv = (TextView) findViewById(R.id.task_coin_tv);
        // Defaults to 0 when the extra is missing. Nothing is drawn here; the first showTab call
        // comes from onResume.
        index = getIntent().getIntExtra(EXTRA_INDEX, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("纳币中心");
        MobclickAgent.onResume(this);
        // 从分享回来：没有取消就领取每日分享的纳币
        if (isClickShare && !isShareCanceled) {
            // The click flag is cleared before earning, so a later resume cannot claim the reward
            // again. isShareCanceled is left unchanged here.
            isClickShare = false;
            TaskEarnService.doEarnTask(this, handler, TaskEarnService.TASK_EARN2);
        }
        // Redrawn on every resume, so rows bought or earned on other screens show their new state.
        showTab(index);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("纳币中心");
        MobclickAgent.onPause(this);
    }

    public void onEventMainThread(UpdateCoinEvent event) {
        showCoin();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.task_back_btn) {
            finish();
        } else if (id == R.id.task_tab0) {
            showTab(0);
        } else if (id == R.id.task_tab1) {
            showTab(1);
        } else if (id == R.id.task_tab2) {
            showTab(2);
        }
    }

    private void showCoin() {
        // The local user row is used without a null check, so it must exist while this screen is
        // shown; the "" + turns the int into text.
        task_coin_tv.setText("" + UserDBControl.getInstanc().findUserDBModel().getIntCoinNumber());
    }

    private void showTab(int i) {
        // For example, 5 or -1 becomes 0.
        index = (i < 0 || i > 2) ? 0 : i;
        for (int t = 0; t < tabs.length; t++) {
            tabs[t].setSelected(t == index);
        }
        showCoin();
        if (index == 0) {
            showEarnTasks();
        } else if (index == 1) {
            showUnlockCourses();
        } else {
            // The buy tab is fixed: four titles paired by position with four price labels, the
            // last row being code redemption.
            task_lv.setAdapter(new TaskListView1Adapter(this, this,
                    Arrays.asList("60纳币", "300纳币", "1080纳币", "兑换码兑换纳币"),
                    Arrays.asList("¥6", "¥30", "¥98", "兑换")));
        }
    }

    /**
     * 做任务赚纳币：只能领一次的任务查本地全部记录，每日任务查今天的记录
     */
    private void showEarnTasks() {
        DonutCoinDBControl coinDB = DonutCoinDBControl.getInstanc();
        boolean netOK = NetWorkUtils.theNetIsOK(this);
        boolean[] weekTask = coinDB.getWeekTaskStateOfThisWeek();
        // Seven rows in display order. Rows 0 and 1 count as done if there is a record from today.
        // Row 2 is done only when all three weekly tasks of this week are done. Rows 3, 4 and 6
        // are done if any record of them exists. Row 5 is never marked done.
        boolean[] done = {
                coinDB.getDonutCoinDBModelByCoinInfoOfToday(TaskListView3Adapter.INFO_EARN_COIN1) != null,
                coinDB.getDonutCoinDBModelByCoinInfoOfToday(TaskListView3Adapter.INFO_EARN_COIN2) != null,
                weekTask[0] && weekTask[1] && weekTask[2],
                coinDB.getDonutCoinDBModelByCoinInfo(TaskListView3Adapter.INFO_EARN_COIN4) != null,
                coinDB.getDonutCoinDBModelByCoinInfo(TaskListView3Adapter.INFO_EARN_COIN5) != null,
                false,
                coinDB.getDonutCoinDBModelByCoinInfo(TaskListView3Adapter.INFO_EARN_COIN7) != null};
        List<Integer> states = new ArrayList<Integer>();
        for (boolean d : done) {
            // Example with no network: a done row shows EARN_STATE_GETED, and every other row
            // shows EARN_STATE_NETNOTOK instead of EARN_STATE_NOTGETED.
            states.add(d ? TaskListView3Adapter.EARN_STATE_GETED
                    : (netOK ? TaskListView3Adapter.EARN_STATE_NOTGETED : TaskListView3Adapter.EARN_STATE_NETNOTOK));
        }
        List<Integer> icons = Arrays.asList(R.drawable.task_earn_icon1, R.drawable.task_earn_icon2,
                R.drawable.task_earn_icon3, R.drawable.task_earn_icon4, R.drawable.task_earn_icon5,
                R.drawable.task_earn_icon6, R.drawable.task_earn_icon7);
        List<String> titles = Arrays.asList(TaskListView3Adapter.INFO_EARN_COIN1, TaskListView3Adapter.INFO_EARN_COIN2,
                "本期任务", TaskListView3Adapter.INFO_EARN_COIN4, TaskListView3Adapter.INFO_EARN_COIN5,
                TaskListView3Adapter.INFO_EARN_COIN6, TaskListView3Adapter.INFO_EARN_COIN7);
        // Kept final so the callback below can change entry 5 in place.
        final List<String> tips = new ArrayList<String>(Arrays.asList(
                coinTip(TaskListView3Adapter.CHANGE_NUMBER_EARN_COIN1), coinTip(TaskListView3Adapter.CHANGE_NUMBER_EARN_COIN2),
                coinTip(TaskListView3Adapter.CHANGE_NUMBER_EARN_COIN3), coinTip(TaskListView3Adapter.CHANGE_NUMBER_EARN_COIN4),
                coinTip(TaskListView3Adapter.CHANGE_NUMBER_EARN_COIN5), coinTip(TaskListView3Adapter.CHANGE_NUMBER_EARN_COIN6),
                coinTip(TaskListView3Adapter.CHANGE_NUMBER_EARN_COIN7)));
        final TaskListView3Adapter adapter = new TaskListView3Adapter(this, this, icons, titles, tips, states, handler);
        task_lv.setAdapter(adapter);
        // 邀请奖励以服务器配置为准
        HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
            @Override
            public void done(AndroidHomePage androidHomePage, AVException e) {
                if (e == null && androidHomePage != null && androidHomePage.getInt("inviteCoin") != 0) {
                    tips.set(5, coinTip(androidHomePage.getInt("inviteCoin")));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private String coinTip(int coin) {
        // For example, coinTip(60) returns "+60纳币".
        return "+" + coin + "纳币";
    }

    /**
     * 第0行解锁全部级别（1080纳币），第n行解锁Level n（180纳币）；已解锁的行状态为1
     */
    private void showUnlockCourses() {
        UserDBModel user = UserDBControl.getInstanc().findUserDBModel();
        List<Integer> icons = new ArrayList<Integer>();
        List<String> titles = new ArrayList<String>();
        List<Integer> states = new ArrayList<Integer>();
        boolean all = true;
        // Rows for levels 1 to 6 come first. all stays true only if every level is bought.
        for (int level = 1; level <= 6; level++) {
            icons.add(R.drawable.task_unlock_level);
            titles.add("解锁Level " + level + "全部课程");
            states.add(user.isBuyLevel(level) ? 1 : 0);
            all &= user.isBuyLevel(level);
        }
        // The "all levels" row is inserted at position 0 after the loop. Example: with levels 1–5
        // bought and 6 not, rows 1–5 get state 1, row 6 gets 0, and row 0 gets 0. Each list ends
        // with seven entries.
        icons.add(0, R.drawable.task_unlock_all);
        titles.add(0, "解锁Level 1-6全部课程");
        states.add(0, all ? 1 : 0);
        task_lv.setAdapter(new TaskListView2Adapter(this, handler, this, icons, titles, states));
    }
}
