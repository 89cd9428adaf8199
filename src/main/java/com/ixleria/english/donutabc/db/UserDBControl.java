/*
 * Manages the local user row that holds the coin balance, unit unlock flags and lists of bought
 * and shared picture books. findUserDBModel starts every operation: it returns the newest user row
 * or creates and stores a default one. The purchase methods run in one order: load the user,
 * subtract the price, stop with failure if the balance would go negative, otherwise mark the item
 * bought, write the new balance, add a negative entry to the coin ledger through
 * DonutCoinDBControl and call done.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.Date;
import java.util.List;

public class UserDBControl extends DBControl {

    private static UserDBControl instance;

    private UserDBControl() {
    }

    /**
     * 使用懒汉式单例模式
     */
    public static UserDBControl getInstanc() {
        if (instance == null)
            instance = new UserDBControl();
        return instance;
    }

    public UserDBModel findUserDBModel() {
        UserDBModel userDBModel = null;
        try {
            // Descending id order returns the newest row when several exist.
            userDBModel = dbutils.findFirst(Selector.from(UserDBModel.class).orderBy("id", true));
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Also reached when the query throws, so a database error leads to a new default row being
        // saved.
        if (userDBModel == null) {
            // The user name is the device UID from AppUtils; the new user starts with zero coins
            // and empty book lists.
            String userName = AppUtils.getUID(App.ctx);
            userDBModel = new UserDBModel(userName, 1);
            userDBModel.setCoinNumberUI(0);

            userDBModel.setIsBuyUnit1UI("100001");
            userDBModel.setIsBuyUnit2UI("100001");
            userDBModel.setIsBuyUnit3UI("100001");
            userDBModel.setIsBuyUnit4UI("100001");
            userDBModel.setIsBuyUnit5UI("100001");
            userDBModel.setIsBuyUnit6UI("100001");

            userDBModel.setHasBuyBookOrderUI("");

            userDBModel.setHasShareBookOrderUI("");

            // saveBindingId writes the generated id back into the object, so later update calls on
            // it reach the stored row.
            save(userDBModel);
        }
        return userDBModel;
    }

    public int getNumOfUser() {
        List<UserDBModel> userDBModels = null;
        try {
            // The size of this list is the result; a failed query counts as 0.
            userDBModels = dbutils.findAll(UserDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (userDBModels != null)
            return userDBModels.size();
        else
            return 0;
    }

    public void update(UserDBModel userDBModel) {
        try {
            dbutils.update(userDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void save(UserDBModel userDBModel) {
        try {
            dbutils.saveBindingId(userDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            dbutils.deleteAll(UserDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops and recreates the user table, so the next findUserDBModel builds a fresh default user.
     */
    public void createNewTable() {
        try {
            dbutils.dropTable(UserDBModel.class);
            dbutils.createTableIfNotExist(UserDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Worked case: need_coin_number 300 with a balance of 500 leaves 200 and logs -300 as
     * 解锁6个单元课程, the unit count being need_coin_number / 50 with integer division. purchaseCallback
     * must be non-null when the balance is short, because failure is called without a null check.
     */
    public void purchaseUnitAll(final int need_coin_number, final PurchaseCallback purchaseCallback) {
        // 更新coin
        UserDBControl userDBControl = new UserDBControl();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        int coin_number = userDBModel.getIntCoinNumber();
        coin_number -= need_coin_number;
        if (coin_number < 0) {
            purchaseCallback.failure();
        } else {
            // 添加
            userDBModel.buyAll();
            userDBModel.setCoinNumberUI(coin_number);
            userDBControl.update(userDBModel);

            // 添加record
            int change_number = -need_coin_number;
            // Purchase entries use the device clock, while weekly task records use server time.
            Date change_date = new Date();
            DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
            DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(change_date, change_number, "解锁" + (need_coin_number / 50) + "个单元课程");
            donutCoinDBControl.save(donutCoinDBModel);

            if (purchaseCallback != null) {
                purchaseCallback.done();
            }
        }
    }


    /**
     * The balance drops by need_coin_number, but the ledger entry is -50 under a label naming
     * level and unit; level 2, unit 3 gives 解锁level2-unit3.
     */
    public void purchaseUnit(int level, int unit, final int need_coin_number, final PurchaseCallback purchaseCallback) {
        // 更新coin
        UserDBControl userDBControl = new UserDBControl();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        int coin_number = userDBModel.getIntCoinNumber();
        coin_number -= need_coin_number;
        if (coin_number < 0) {
            purchaseCallback.failure();
        } else {
            // 添加
            userDBModel.buyUnit(level, unit);
            userDBModel.setCoinNumberUI(coin_number);
            userDBControl.update(userDBModel);

            // 添加record
            String coin_info = "解锁level" + level + "-unit" + unit;
            Date change_date = new Date();
            DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
            DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(change_date, -50, coin_info);
            donutCoinDBControl.save(donutCoinDBModel);

            if (purchaseCallback != null) {
                purchaseCallback.done();
            }
        }
    }

    public void purchaseStoryBook(final String title, final int order, final int need_coin_number, final PurchaseCallback purchaseCallback) {
        // 更新coin
        UserDBControl userDBControl = new UserDBControl();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        int coin_number = userDBModel.getIntCoinNumber();
        coin_number -= need_coin_number;
        if (coin_number < 0) {
            purchaseCallback.failure();
        } else {
            // 添加
            String buyBookOrder = userDBModel.getHasBuyBookOrderUI();
            Debug.e("before buyBookOrder====" + buyBookOrder);
            // The order list is comma-separated, and null, empty or 0 count as empty: 0 with order
            // 3 gives 3, and 3 with order 7 gives 3,7. Nothing stops the same order being listed
            // twice.
            if (buyBookOrder == null || buyBookOrder.length() == 0 || buyBookOrder.equals("0")) {
                userDBModel.setHasBuyBookOrderUI("" + order);
                Debug.e("buyBookOrder====" + order);
            } else {
                userDBModel.setHasBuyBookOrderUI(buyBookOrder + "," + order);
                Debug.e("buyBookOrder====" + buyBookOrder + "," + order);
            }
            userDBModel.setCoinNumberUI(coin_number);
            userDBControl.update(userDBModel);

            // 添加record
            String coin_info = "解锁绘本：" + title;
            int change_number = -need_coin_number;
            Date change_date = new Date();
            DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
            DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(change_date, change_number, coin_info);
            donutCoinDBControl.save(donutCoinDBModel);

            if (purchaseCallback != null) {
                purchaseCallback.done();
            }
        }
    }

    /**
     * Adds the order to the shared list by the same rule as purchases, but spends no coins and
     * writes no ledger entry; only done is called on the callback.
     */
    public void shareStoryBook(final int order, final ShareCallback shareCallback) {
        UserDBControl userDBControl = new UserDBControl();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        // 添加
        String shareBookOrder = userDBModel.getHasShareBookOrderUI();
        if (shareBookOrder == null || shareBookOrder.length() == 0 || shareBookOrder.equals("0")) {
            userDBModel.setHasShareBookOrderUI("" + order);
        } else {
            userDBModel.setHasShareBookOrderUI(shareBookOrder + "," + order);
        }
        userDBControl.update(userDBModel);

        if (shareCallback != null) {
            shareCallback.done();
        }
    }

    /**
     * done reports a completed purchase; failure reports that the balance could not cover the
     * price.
     */
    public static interface PurchaseCallback {
        public void done();

        public void failure();
    }

    public static interface ShareCallback {
        public void done();

        public void failure();
    }


}
