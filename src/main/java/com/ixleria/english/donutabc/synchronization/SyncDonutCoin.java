/*
 * Reconciles a registered user's coin history between the cloud relation and the local table as a
 * set difference on a composite key. doSync reads both sides and fills toServer and toDataBase;
 * the two save methods, which run calls after it, only drain those lists. The user field doubles
 * as a flag: when it is null, doSaveToServer does nothing.
 */
package com.ixleria.english.donutabc.synchronization;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.util.Debug;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 纳币记录同步规则<br>
 * 本地有、云端（用户的 myDonutCoin）没有的记录上传到云端；云端有、本地没有的记录存入本地。
 * 记录按 coinInfo 与 changDate 区分。只同步已注册用户，余额不在这里改。
 */
public class SyncDonutCoin extends SyncInterface {

    private AVUser user;
    private List<DonutCoinDBModel> toServer = new ArrayList<DonutCoinDBModel>();
    private List<DonutCoinDBModel> toDataBase = new ArrayList<DonutCoinDBModel>();

    @Override
    protected void doSync() throws Exception {
        user = AVUser.getCurrentUser();
        if (user == null || user.isAnonymous()) {
            // Clearing user here for anonymous accounts is what makes the later upload step skip
            // as well.
            user = null;
            return;
        }
        AVRelation<AVDonutCoin> relation = user.getRelation("myDonutCoin");
        AVQuery<AVDonutCoin> query = relation.getQuery();
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
        // Only the first 1000 cloud records are read and compared; any beyond that count take no
        // part in the key sets below.
        query.limit(1000);
        List<AVDonutCoin> cloudCoins = query.find();
        List<DonutCoinDBModel> localCoins = DonutCoinDBControl.getInstanc().findDonutCoinDBModels();
        // A null result from the table is treated as empty, so every cloud record is then queued
        // for download.
        if (localCoins == null) localCoins = new ArrayList<DonutCoinDBModel>();

        Set<String> cloudKeys = new HashSet<String>();
        for (AVDonutCoin coin : cloudCoins) {
            cloudKeys.add(key(coin.getString("coinInfo"), coin.getDate("changDate")));
        }
        Set<String> localKeys = new HashSet<String>();
        for (DonutCoinDBModel model : localCoins) {
            String key = key(model.getCoinInfo(), model.getChangDate());
            localKeys.add(key);
            if (!cloudKeys.contains(key)) toServer.add(model);
        }
        for (AVDonutCoin coin : cloudCoins) {
            if (!localKeys.contains(key(coin.getString("coinInfo"), coin.getDate("changDate")))) {
                // Besides the two key fields, only changNumber is copied from the cloud record.
                DonutCoinDBModel model = new DonutCoinDBModel(coin.getDate("changDate"),
                        coin.getInt("changNumber"), coin.getString("coinInfo"));
                // 已在别处领过的纳币，不再播放加币动画
                model.setShowCoin(true);
                toDataBase.add(model);
            }
        }
        Debug.printline("同步纳币记录 上传" + toServer.size() + " 下载" + toDataBase.size());
    }

    @Override
    protected void doSaveToServer() throws Exception {
        if (user == null || toServer.isEmpty()) return;
        AVRelation<AVDonutCoin> relation = user.getRelation("myDonutCoin");
        for (DonutCoinDBModel model : toServer) {
            AVDonutCoin coin = new AVDonutCoin();
            coin.put("changDate", model.getChangDate());
            coin.put("coinInfo", model.getCoinInfo());
            coin.put("changNumber", model.getChangNumber());
            // Each coin is saved first so the relation has a stored object to point to; the links
            // themselves are written only by user.save after the loop.
            coin.save();
            relation.add(coin);
        }
        user.save();
    }

    @Override
    protected void doSaveToDataBase() throws Exception {
        // saveAll is called only when there is something to store; the balance is left untouched.
        if (!toDataBase.isEmpty()) DonutCoinDBControl.getInstanc().saveAll(toDataBase);
    }

    private static String key(String coinInfo, Date changDate) {
        // Dates compare to the millisecond: info "x" at 1000 ms gives "x|1000", and a null date
        // gives "x|0".
        return coinInfo + "|" + (changDate == null ? 0 : changDate.getTime());
    }
}
