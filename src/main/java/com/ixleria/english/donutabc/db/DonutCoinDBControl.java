/*
 * Keeps the local ledger of donut-coin changes, one row per earn or spend, each with a date
 * (changDate), a signed amount and a text label (coinInfo). Read methods query that table through
 * the inherited dbutils and give null, 0 or false results when the database fails, because every
 * DbException is only printed. Weekly task rewards are keyed by label: the same builder yields
 * either a bare task name or one prefixed with the push week and theme title, so a record written
 * by addWeekTaskRecord is later found by the week-state checks. Day and week bounds are cut to
 * local midnight by formatting with yyyy-MM-dd and parsing back.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DonutCoinDBControl extends DBControl {

    /**
     * Holds the lazily created shared instance; other methods here also build fresh instances with
     * new.
     */
    private static DonutCoinDBControl instance;
    /**
     * Array slots used by getWeekTaskStateOfThisWeek1: video, speaking test, game and reading map
     * to slots 0 to 3 in that order, matching the labels 看视频, 练口语, 玩游戏 and 读故事. They are public
     * and non-final, so any caller can reassign them.
     */
    public static int DONUT_COIN_RECORD_INDEX_VIDEO = 0;
    public static int DONUT_COIN_RECORD_INDEX_AUDIOTEST = 1;
    public static int DONUT_COIN_RECORD_INDEX_GAME = 2;
    public static int DONUT_COIN_RECORD_INDEX_READ = 3;

    /**
     * 使用懒汉式单例模式
     */
    public static DonutCoinDBControl getInstanc() {
        // The first call creates the instance and later calls return that same object.
        if (instance == null)
            instance = new DonutCoinDBControl();
        return instance;
    }

    private DonutCoinDBControl() {
    }

    public List<DonutCoinDBModel> findDonutCoinDBModels() {
        // Stays null if the query throws, so callers must handle null as well as an empty list.
        List<DonutCoinDBModel> donutCoinDBModels = null;
        try {
            donutCoinDBModels = dbutils.findAll(Selector.from(DonutCoinDBModel.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return donutCoinDBModels;
    }

    public List<DonutCoinDBModel> findDonutCoinDBModelsByLimit(int limit) {
        List<DonutCoinDBModel> donutCoinDBModels = null;
        try {
            // The second orderBy argument asks for descending order, so the newest changDate rows
            // come first and limit keeps that many; limit 10 returns the ten latest changes.
            donutCoinDBModels = dbutils.findAll(Selector.from(DonutCoinDBModel.class).orderBy("changDate", true).limit(limit));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return donutCoinDBModels;
    }

    /**
     * Counts ledger rows, not coins: three records of +5, +10 and -50 give 3. A failed query
     * counts as 0.
     */
    public int getNumOfDonutCoin() {
        List<DonutCoinDBModel> donutCoinDBModels = null;
        try {
            donutCoinDBModels = dbutils.findAll(Selector.from(DonutCoinDBModel.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return donutCoinDBModels == null ? 0 : donutCoinDBModels.size();
    }

    public DonutCoinDBModel getDonutCoinDBModelByCoinInfo(String coinInfo) {
        DonutCoinDBModel donutCoinDBModel = null;
        try {
            // findFirst gives null when no row carries exactly this label.
            donutCoinDBModel = dbutils.findFirst(Selector.from(DonutCoinDBModel.class).where("coinInfo", "=", coinInfo));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return donutCoinDBModel;
    }

    public DonutCoinDBModel getDonutCoinDBModelByCoinInfoOfToday(String coinInfo) {
        Date date = new Date();
        // Formatting the device date and parsing it back drops the time of day, so 15:30 becomes
        // 00:00 of the same date in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date_str = sdf.format(date);

        // Used only if parsing fails: the server time then becomes the lower bound instead of
        // midnight.
        Date new_date = App.getInstance().getServerTime();
        try {
            new_date = sdf.parse(date_str);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }


        DonutCoinDBModel donutCoinDBModel = null;
        try {
            donutCoinDBModel = dbutils.findFirst(Selector.from(DonutCoinDBModel.class).where("coinInfo", "=", coinInfo)
                    .and(WhereBuilder.b("changDate", ">=", new_date)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return donutCoinDBModel;
    }

    /**
     * 本期任务尚未完成时添加一条记录
     */
    public void addWeekTaskRecord(int index) {
        // index must be 0, 1 or 2, since both arrays below have three slots. Labels take the form
        // 第N期: + theme title + -task, so push week 12 and title Animals give 第12期:Animals-看视频;
        // without a theme only the bare task name is used.
        String pushWeek = "第" + App.getInstance().getPushWeek() + "期:";
        String[] week_task_infos = new String[]{(App.getInstance().getNewEastTheme() == null ? "看视频" : pushWeek + App.getInstance().
                getNewEastTheme().getString("title") + "-看视频"),
                (App.getInstance().getNewEastTheme() == null ? "练口语" : pushWeek + App.getInstance().
                        getNewEastTheme().getString("title") + "-练口语"),
                (App.getInstance().getNewEastTheme() == null ? "玩游戏" : pushWeek + App.getInstance().
                        getNewEastTheme().getString("title") + "-玩游戏")};
        // Coin rewards per slot: 5 for video, 10 for speaking, 10 for the game.
        int[] week_task_nums = new int[]{5, 10, 10};

        // Reuses the label lookup, so a second call for a label that is already recorded adds no
        // row.
        boolean[] finish_state = new DonutCoinDBControl().getWeekTaskStateOfThisWeek();

        if (!finish_state[index]) {
            // Dated by server time, which the date filter in getWeekTaskStateOfThisWeek1 compares
            // against.
            DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(App.getInstance().getServerTime(), week_task_nums[index], week_task_infos[index]);
            DonutCoinDBControl donutCoinDBControl = new DonutCoinDBControl();
            donutCoinDBControl.save(donutCoinDBModel);
        }
    }

    /**
     * 按本期任务的记录名判断三项任务是否已完成
     */
    public boolean[] getWeekTaskStateOfThisWeek() {
        // Slot i turns true when any record carries the label for task i: 0 video, 1 speaking, 2
        // game. No date bound applies, so the week scope comes only from the push week in the
        // label; without a theme the bare label matches records from any week.
        boolean[] finish_state = new boolean[]{
                false, false, false};

        DonutCoinDBModel donutCoinDBModel1 = null;
        DonutCoinDBModel donutCoinDBModel2 = null;
        DonutCoinDBModel donutCoinDBModel3 = null;
        // One exception stops the remaining lookups, leaving their slots false.
        try {
            String pushWeek = "第" + App.getInstance().getPushWeek() + "期:";
            donutCoinDBModel1 = dbutils.findFirst(Selector.from(DonutCoinDBModel.class).where("coinInfo", "=", App.getInstance().getNewEastTheme() == null ? "看视频" : pushWeek + App.getInstance().
                            getNewEastTheme().getString("title") + "-看视频")
            );
            donutCoinDBModel2 = dbutils.findFirst(Selector.from(DonutCoinDBModel.class).where("coinInfo", "=", App.getInstance().getNewEastTheme() == null ? "练口语" : pushWeek + App.getInstance().
                            getNewEastTheme().getString("title") + "-练口语")
            );
            donutCoinDBModel3 = dbutils.findFirst(Selector.from(DonutCoinDBModel.class).where("coinInfo", "=", App.getInstance().getNewEastTheme() == null ? "玩游戏" : pushWeek + App.getInstance().
                            getNewEastTheme().getString("title") + "-玩游戏")
            );
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (donutCoinDBModel1 != null) {
            finish_state[0] = true;
        }
        if (donutCoinDBModel2 != null) {
            finish_state[1] = true;
        }
        if (donutCoinDBModel3 != null) {
            finish_state[2] = true;
        }
        return finish_state;
    }


    /**
     * 此处本周的起始只按照服务器时间去确定
     */
    public boolean[] getWeekTaskStateOfThisWeek1() {
        // Four slots, the fourth for reading, laid out as the DONUT_COIN_RECORD_INDEX constants.
        boolean[] finish_state = new boolean[]{
                false, false, false, false};

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(App.getInstance().getServerTime());
        // Calendar numbers Sunday 1 to Saturday 7; subtracting 1 and mapping Sunday's 0 to 7 gives
        // Monday 1 to Sunday 7. A Wednesday gives 3 and moves back 2 days; a Sunday gives 7 and
        // moves back 6.
        int day_of_week = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (day_of_week == 0)
            day_of_week = 7;
        // 回退到本周一
        c.add(Calendar.DAY_OF_YEAR, (day_of_week - 1) * -1);
        Date date = c.getTime();
        String date_str = sdf.format(date);

        // Starts as Monday at the server time of day. The round trip through yyyy-MM-dd turns it
        // into Monday 00:00, and it keeps the earlier value if parsing fails.
        Date new_date = new Date();
        new_date.setTime(c.getTimeInMillis());

        try {
            new_date = sdf.parse(date_str);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        DonutCoinDBModel donutCoinDBModel1 = null;
        DonutCoinDBModel donutCoinDBModel2 = null;
        DonutCoinDBModel donutCoinDBModel3 = null;
        DonutCoinDBModel donutCoinDBModel4 = null;
        // Each lookup needs both the week-and-theme label and a changDate at or after that Monday
        // midnight.
        try {
            String pushWeek = "第" + App.getInstance().getPushWeek() + "期:";
            donutCoinDBModel1 = dbutils.findFirst(Selector.from(DonutCoinDBModel.class).where("coinInfo", "=", App.getInstance().getNewEastTheme() == null ? "看视频" : pushWeek + App.getInstance().
                            getNewEastTheme().getString("title") + "-看视频"
                    ).and(WhereBuilder.b("changDate", ">=", new_date))
            );
            donutCoinDBModel2 = dbutils.findFirst(Selector.from(DonutCoinDBModel.class).where("coinInfo", "=", App.getInstance().getNewEastTheme() == null ? "练口语" : pushWeek + App.getInstance().
                            getNewEastTheme().getString("title") + "-练口语")
                    .and(WhereBuilder.b("changDate", ">=", new_date))
            );
            donutCoinDBModel3 = dbutils.findFirst(Selector.from(DonutCoinDBModel.class).where("coinInfo", "=", App.getInstance().getNewEastTheme() == null ? "玩游戏" : pushWeek + App.getInstance().
                            getNewEastTheme().getString("title") + "-玩游戏")
                    .and(WhereBuilder.b("changDate", ">=", new_date))
            );
            donutCoinDBModel4 = dbutils.findFirst(Selector.from(DonutCoinDBModel.class).where("coinInfo", "=", App.getInstance().getNewEastTheme() == null ? "读故事" : pushWeek + App.getInstance().
                            getNewEastTheme().getString("title") + "-读故事")
                    .and(WhereBuilder.b("changDate", ">=", new_date))
            );
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (donutCoinDBModel1 != null) {
            finish_state[0] = true;
        }
        if (donutCoinDBModel2 != null) {
            finish_state[1] = true;
        }
        if (donutCoinDBModel3 != null) {
            finish_state[2] = true;
        }
        if (donutCoinDBModel4 != null) {
            finish_state[3] = true;
        }

        if (finish_state[0])
            Debug.e("0000000=true");
        if (finish_state[1])
            Debug.e("1111111=true");
        if (finish_state[2])
            Debug.e("2222222=true");
        if (finish_state[3])
            Debug.e("3333333=true");
        return finish_state;
    }

    public List<DonutCoinDBModel> getAllRecord() {
        List<DonutCoinDBModel> donutCoinDBModels = null;
        try {
            donutCoinDBModels = dbutils.findAll(Selector.from(DonutCoinDBModel.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return donutCoinDBModels;
    }

    /**
     * Finds the record with this label whose changDate falls on the same calendar day as date. The
     * query fetches every row with the label from that day's midnight onward, then scans in
     * returned order and returns the first same-day row, so later days are passed over. Null means
     * none matched or the query failed.
     */
    public DonutCoinDBModel getDonutCoinDBModelByCoinInfoByDay(Date date, String coinInfo) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date_str = sdf.format(date);
        Date new_date = new Date();
        try {
            new_date = sdf.parse(date_str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        java.util.List<DonutCoinDBModel> donutCoinDBModels = null;
        try {
            donutCoinDBModels = dbutils.findAll(
                    Selector.from(DonutCoinDBModel.class).where("coinInfo", "=", coinInfo)
                            .and(WhereBuilder.b("changDate", ">=", new_date)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (donutCoinDBModels != null) {
            for (int i = 0; i < donutCoinDBModels.size(); i++) {
                DonutCoinDBModel model = donutCoinDBModels.get(i);
                if (isSameDate(model.getChangDate(), date)) {
                    return model;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Checks the four days before the server date, one per pass, for a 每日登录 record, so
     * loginFlag[0] is yesterday and loginFlag[3] is four days back.
     */
    public int getTodayLoginRewardNum() {
        boolean[] loginFlag = new boolean[]{false, false, false, false};
        DonutCoinDBControl donutCoinDBControl = new DonutCoinDBControl();
        for (int i = 0; i < loginFlag.length; i++) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
            Date dt = App.getInstance().getServerTime();
            Calendar rightNow = Calendar.getInstance();
            rightNow.setTime(dt);
            // Adding to DAY_OF_YEAR rolls across month and year ends, so one day before the 1st
            // lands on the last day of the previous month.
            rightNow.add(Calendar.DAY_OF_YEAR, -(i + 1));// 往前推 i+1 天
            Date dt1 = rightNow.getTime();
            DonutCoinDBModel donutCoinDBModel = donutCoinDBControl.getDonutCoinDBModelByCoinInfoByDay(dt1, "每日登录");
            if (donutCoinDBModel != null) {
                loginFlag[i] = true;
            }
        }

        if (!loginFlag[0] || !loginFlag[1] || !loginFlag[2] || !loginFlag[3]) {
        }
        return 3;
    }

    /**
     * Compares year, month and day of month in the default time zone, ignoring time of day; 23:59
     * and 00:01 of one date match.
     */
    private static boolean isSameDate(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        return isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    public void update(DonutCoinDBModel donutCoinDBModel) {
        try {
            dbutils.update(donutCoinDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new row on each call, so saving equal content twice gives two ledger entries.
     */
    public void save(DonutCoinDBModel donutCoinDBModel) {
        try {
            dbutils.save(donutCoinDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveAll(List<DonutCoinDBModel> list) {
        try {
            dbutils.saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            dbutils.deleteAll(DonutCoinDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping first discards every row before the table is created again from the model.
     */
    public void createNewTable() {
        try {
            dbutils.dropTable(DonutCoinDBModel.class);
            dbutils.createTableIfNotExist(DonutCoinDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 添加完成后回调
    public interface AddWeekTaskRecordCallback {
        void onSuccess();
    }


}
