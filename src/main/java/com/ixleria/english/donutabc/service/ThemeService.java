/*
 * Wraps AVOS Cloud queries and a coin-reward HTTP request for videos, video comments, themes and
 * theme types. Most asynchronous results go out as typed events on the shared default EventBus,
 * with an integer code that tells subscribers which query produced the list. findRecommendTheme
 * answers through an Android Handler instead, and postVideoPosts answers through the caller's
 * SaveCallback. The two coin methods act only when the app's current theme and newest theme have
 * the same objectId; they keep reward records in step between the user's "myDonutCoin" server
 * relation and the local DonutCoinDBControl store. reRecord supplies a descending sort by the
 * numeric "order" field that several queries share.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVThemeType;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.service.event.CurrentThemeEvent;
import com.ixleria.english.donutabc.service.event.ThemeEvent;
import com.ixleria.english.donutabc.service.event.ThemeTypeEvent;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.task.TaskEarnService;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeService {

    /**
     * One default bus is shared by every static method, so subscribers tell results apart by event
     * class and the code passed to its constructor.
     */
    private static EventBus eventBus = EventBus.getDefault();

    /**
     * Registers AVTheme as the subclass for its class, so queries built from AVTheme.class can
     * return typed AVTheme objects; this has to happen before those queries run.
     */
    public static void AVinit(Context ctx){
        AVObject.registerSubclass(AVTheme.class);
    }

    /**
     * 获取评论
     * @param avVideo
     * @param limit
     * @param skip
     */
    public static void getVideoPostsTable(AVVideo avVideo,int limit,int skip){
        // Comments are reached through the video's "videoPosts" relation, so only posts added to
        // that relation by postVideoPosts or elsewhere are found here.
        AVRelation<AVVideoPost> videoRelation = avVideo.getRelation("videoPosts");
        AVQuery<AVVideoPost> videoPostQuery = videoRelation.getQuery();
        videoPostQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        videoPostQuery.addDescendingOrder("createdAt");
        // Keeps only posts with likeNumber of zero or less, newest first; posts with likes come
        // from getVideoPostsTOPHOT, so the two lists do not overlap.
        videoPostQuery.whereLessThanOrEqualTo("likeNumber", 0);
        // skip and limit page through the list, e.g. limit 10 with skip 20 returns the third page
        // of ten.
        videoPostQuery.skip(skip);
        videoPostQuery.limit(limit);
        // Including the "userId" pointer fetches each author object along with the post.
        videoPostQuery.include("userId");
        videoPostQuery.findInBackground(new FindCallback<AVVideoPost>() {
            @Override
            public void done(List<AVVideoPost> list, AVException e) {
                if (e ==null){
                    // Code 4 marks a page of ordinary comments; on error nothing is posted, so a
                    // subscriber waiting for it gets no signal.
                    eventBus.post(new VideoPageEvent<>(list, 4));
                }
            }
        });

    }



    /**
     * Runs in two steps: the post is saved first, then added to the video's relation and the video
     * is saved. The post must be saved before the relation add, so that it exists on the server
     * when the video is saved; the caller's callback fires only after the second save.
     */
    public static void postVideoPosts(final AVVideo avVideo,final AVVideoPost avPost,final SaveCallback saveCallback){
        avPost.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null){
                    AVRelation<AVObject> videoPostRelation = avVideo.getRelation("videoPosts");
                    videoPostRelation.add(avPost);
                    avVideo.saveInBackground(saveCallback);

                }else{
                    // If the first save fails, the video is left untouched and the error is handed
                    // to the callback when one was given.
                    e.printStackTrace();
                    if (saveCallback != null) {
                        saveCallback.done(e);
                    }
                }
            }
        });

    }


    /**
     * 更新所选中评论的点赞数
     * @param id 评论的id AVVideoPost.getObjectId()
     */
    public static void updateVideoPosts(String id){
        // The like count is recomputed by the cloud function "countVideoPostsLikeNumber" on the
        // server; the null callback means the result and any error are ignored here.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        AVCloud.callFunctionInBackground("countVideoPostsLikeNumber", params, null);
    }

    /**
     * 获取热门评论
     * @param avVideo
     */
    public static void getVideoPostsTOPHOT(AVVideo avVideo){
        AVRelation<AVVideoPost> videoRelation = avVideo.getRelation("videoPosts");
        AVQuery<AVVideoPost> videoPostQuery = videoRelation.getQuery();
        videoPostQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // Hot comments are those with at least one like, newest first, with no paging, and they
        // are posted as code 5.
        videoPostQuery.whereGreaterThan("likeNumber", 0);
        videoPostQuery.addDescendingOrder("createdAt");
        videoPostQuery.include("userId");

        videoPostQuery.findInBackground(new FindCallback<AVVideoPost>() {
            @Override
            public void done(List<AVVideoPost> list, AVException e) {
                if (e ==null){
                    eventBus.post(new VideoPageEvent<>(list, 5));
                }
            }
        });

    }


    public static void getVideoTable(){
        Debug.print("getVideoTable start!");
        // Fetches all videos sorted by "theme_id" with the "videoPath" pointer included. This is
        // the only query here that posts its event even on error, with code 1 and whatever list
        // the callback got.
        AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
        query.orderByAscending("theme_id");
        query.include("videoPath");
        query.findInBackground(new FindCallback<AVVideo>() {
            @Override
            public void done(List<AVVideo> list, AVException e) {
                eventBus.post(new VideoPageEvent<>(list,1));
            }
        });
    }

    /**
     * Runs the same query as getVideoTable but posts code 7, and only when the query succeeds.
     */
    public static void getVideoTableList(){
        Debug.print("getVideoTableList start!");
        AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
        query.orderByAscending ("theme_id");
        query.include("videoPath");
        query.findInBackground(new FindCallback<AVVideo>() {
            @Override
            public void done(List<AVVideo> list, AVException e) {
                if (e==null){
                    eventBus.post(new VideoPageEvent<>(list,7));
                }
            }
        });
    }
    public static void getVideoDetailTable(){
        Debug.print("getVideoDetailTable start!");
        // Queries the built-in "_File" class for stored files named "video.mp4" and posts them as
        // code 6.
        AVQuery<AVObject> query = AVQuery.getQuery("_File");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.whereEqualTo("name", "video.mp4");

        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (e ==null){
                    Debug.print("getVideoDetailTable done!");
                    eventBus.post(new VideoPageEvent<>(list,6));
                }
            }
        });

    }

    /**
     * Looks up the first video whose "order" equals the argument and posts it as a one-element
     * list under code 3, the same code used by getOneVideoById. Failures are only logged.
     */
    public static void getOneVideoByOrder(int order){
        AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.include("videoPath");
        query.whereEqualTo("order", order);
        query.getFirstInBackground(new GetCallback<AVVideo>() {
            @Override
            public void done(AVVideo temp, AVException e) {
                if (e == null){
                    List<AVVideo>list = new LinkedList<>();
                    list.add(temp);
                    eventBus.post(new VideoPageEvent<>(list,3));

                }else{
                    Debug.e(ThemeService.class.getName(),e.getMessage());
                }
            }
        });

    }

    /**
     * A synchronous count of all videos that blocks the calling thread until the server answers
     * and throws AVException on failure.
     */
    public static int videoCount()throws AVException{
        AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
        return query.count();
    }



    /**
     * Fetches one video by objectId and posts it as a one-element list with code 3; failures are
     * logged and nothing is posted.
     */
    public static void getOneVideoById(String id){

        AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.include("videoPath");
        query.getInBackground(id, new GetCallback<AVVideo>() {
            @Override
            public void done(AVVideo temp, AVException e) {
                if (e == null){
                    List<AVVideo>list = new LinkedList<>();
                    list.add(temp);

                    eventBus.post(new VideoPageEvent<>(list,3));

                }else{
                    Debug.e(ThemeService.class.getName(), e.getMessage());

                }
            }
        });

    }


    /**
     * 更新视频点赞数
     * @param id
     */
    public static void updateVideo(String id){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        // Same pattern as updateVideoPosts, for the video's own like count: a fire-and-forget call
        // to a cloud function.
        AVCloud.callFunctionInBackground("countVideoLikeNumber", params, null);
    }

    public static void resumeOneVideo(){
    }

    /**
     * Pages through videos in ascending "order" and posts each page as code 2 on success.
     */
    public static  void getVideoTableWithLimit(int limit, int skip){

        AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
        query.orderByAscending("order");
        query.setLimit(limit);
        query.skip(skip);
        query.include("videoPath");

        query.findInBackground(new FindCallback<AVVideo>() {
            @Override
            public void done(List<AVVideo> list, AVException e) {
                if (e ==null){
                    eventBus.post(new VideoPageEvent<>(list,2));

                }
            }
        });
    }



    /**
     * 获取专辑信息
     */
    public static void  getTheme(int limit,int skip){
        // Pages through visible themes (isShow equal to the string "1"), highest orderNumber
        // first. The image and video pointers are included so subscribers get them already
        // fetched; success posts ThemeEvent code 1 with the list, failure posts code 2 with null.
        AVQuery<AVTheme> query = AVQuery.getQuery(AVTheme.class);
        query.orderByDescending("orderNumber");
        query.setLimit(limit);
        query.skip(skip);
        query.include("pageImgNew");
        query.include("pageImgShare");
        query.include("themeVideo");
        query.whereEqualTo("isShow","1");

        query.findInBackground(new FindCallback<AVTheme>() {
            @Override
            public void done(List<AVTheme> objects, AVException e) {
                if(e==null){
                    eventBus.post(new ThemeEvent<AVTheme>(objects, 1));
                    }else{
                    eventBus.post(new ThemeEvent<AVTheme>(null, 2));
                }
            }
        });
    }

   /**
    * Pulls the current user's server coin records for the newest theme into the local database,
    * then posts CurrentThemeEvent. If the current and newest themes differ, or either is null,
    * nothing runs and no event is posted.
    */
   public static void initCurrentThemeDate(final Context context){
       Debug.e("audioTestGameActivity======setAudioTestFinished");

           AVTheme mAVTheme = App.getInstance().getCurrentAVTheme();
           AVTheme mNewAVTheme = App.getInstance().getNewEastTheme();

           // Themes are compared by objectId, not by object identity.
           if (mAVTheme != null && mNewAVTheme!=null && mAVTheme.getObjectId().equals(mNewAVTheme.getObjectId())){
               Debug.e("setCurrentThemeFinished=============1");
               final String themeName = App.getInstance().getNewEastTheme().getString("title");
               // Builds the same "第N期:" prefix as setCurrentThemeFinished, so the coinInfo strings
               // built in the two methods match exactly.
               final String pushWeek = "第"+App.getInstance().getPushWeek()+"期:";
               new NetAsyncTask(context,false){
                   @Override
                   protected void doInBack() throws Exception {

                       DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
                       AVUser user = AVUser.getCurrentUser();
                        // For a null or anonymous user the background step does nothing, but
                        // onPost still posts the event.
                        if (user!=null && !user.isAnonymous()){
                            Debug.e("initCurrentThemeDate==注册用户===========1");
                            // fetch() is a blocking network call, which is allowed here because
                            // doInBack runs off the main thread.
                            user.fetch();

                            // These are the coin names for the speaking, game and video tasks of
                            // this week's theme; only server records whose coinInfo is in this
                            // list are fetched.
                            final String[]  coninInfos = new String[]{
                                    pushWeek+themeName+"-练口语",
                                    pushWeek+themeName+"-玩游戏",
                                    pushWeek+themeName+"-看视频"
                            };

                            AVRelation<AVDonutCoin> donutCoinRelation = user.getRelation("myDonutCoin");
                            AVQuery<AVDonutCoin> donutCoinQuery = donutCoinRelation.getQuery();
                            donutCoinQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
                            donutCoinQuery.whereContainedIn("coinInfo", Arrays.asList(coninInfos));
                            List<AVDonutCoin> lists = donutCoinQuery.find();
                            List<DonutCoinDBModel> saveArray = new ArrayList<DonutCoinDBModel>();
                            Debug.e("initCurrentThemeDate==注册用户===========1");
                            for (int i = 0,j=lists.size();i<j;i++){
                                AVDonutCoin donutcoin = lists.get(i);
                                String coninfo =  donutcoin.getString("coinInfo");
                                // Deduplicates against the local table by coinInfo, so running
                                // this again adds no second copy of a record already stored.
                                DonutCoinDBModel donutCoinInfo = donutCoinDBControl.getDonutCoinDBModelByCoinInfo(coninfo);
                                //如果数据库中没有
                                if (donutCoinInfo == null) {
                                    DonutCoinDBModel donutCoinInfo1 = new DonutCoinDBModel();
                                    // Records copied from the server are stored with showCoin set
                                    // to true, while new records written by
                                    // setCurrentThemeFinished start with it false.
                                    donutCoinInfo1.setShowCoin(true);
                                    donutCoinInfo1.setChangDate(donutcoin.getDate("changDate"));
                                    donutCoinInfo1.setCoinInfo(donutcoin.getString("coinInfo"));
                                    donutCoinInfo1.setChangNumber(donutcoin.getInt("changNumber"));
                                    saveArray.add(donutCoinInfo1);
                                    Debug.e("initCurrentThemeDate==注册用户==========="+donutcoin.getString("coinInfo"));
                                }
                            }
                            //保存到数据库中
                            donutCoinDBControl.saveAll(saveArray);
                            Debug.e("initCurrentThemeDate==注册用户===========donutcoin.getString(AVDonutCoin.COIN_INFO)");
                        }
                   }

                   // Runs whether or not doInBack threw, so subscribers are told the data step
                   // ended, not that it succeeded.
                   @Override
                   protected void onPost(Exception e) {
                           //已经初始化数据,发送通知
                       eventBus.post(new CurrentThemeEvent());
                        }
               }.execute();
           }
   }

    /**
     * 所有关于游戏部分的积分，都在这里进行。
     *
     */
    public static void setCurrentThemeFinished(final int witch){
        // Runs on a new thread because the registered-user path uses the blocking getFirst(). Any
        // exception, including one from an unexpected witch, is caught at the end and only
        // printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    Debug.e("audioTestGameActivity======setAudioTestFinished");
                    AVTheme mAVTheme = App.getInstance().getCurrentAVTheme();
                    AVTheme mNewAVTheme = App.getInstance().getNewEastTheme();
                    // Coin reward per task, indexed by witch. For example, witch 0 (video) earns 5
                    // and witch 3 (story) earns 10; the four together give 35, and witch must be 0
                    // to 3.
                    final int[] week_task_nums = {5, 10, 10, 10};//4小题，总共奖励35个纳币

                    if (mAVTheme != null && mNewAVTheme != null
                            && mAVTheme.getObjectId().equals(mNewAVTheme.getObjectId())) {
                        Debug.e("setCurrentThemeFinished=============1");
                        final DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
                        String taskName = null;
                        final String pushWeek = "第" + App.getInstance().getPushWeek() + "期:";
                        final String themeName = App.getInstance().getNewEastTheme().getString("title");

                        // Picks the coinInfo name for the finished task, for example witch 2 gives
                        // "第N期:<title>-玩游戏". The same string is the key for both the local and the
                        // server lookups.
                        switch (witch){
                            case 0:
                                taskName = pushWeek+themeName+"-看视频";
                                break;
                            case 1:
                                taskName = pushWeek+themeName+"-练口语";
                                break;
                            case 2:
                                taskName = pushWeek+themeName+"-玩游戏";
                                break;
                            case 3:
                                taskName = pushWeek+themeName+"-读故事";
                                break;
                        }

                        //这里的判断是这样的：
                        //1.如果是匿名用户，就不用检查服务器，直接储存纳币表，并把纳币加到本地用户的纳币数上。
                        //2.如果是注册用户，就访问服务器检查纳币表，如果服务器表中存在，那么什么也不做，如果服务器表中没有，就更新服务器中的纳币表(在所以没有错误的情况下)，然后在更新客户端的。

                        final AVUser user = AVUser.getCurrentUser();
                        // Anonymous or signed-out users are credited locally only, and only once
                        // per task name, because an existing local record skips both the save and
                        // the coin increase.
                        if (user == null || user.isAnonymous()) {
                            Debug.e("setCurrentThemeFinished==匿名用户===========1");
                            DonutCoinDBModel donutCoinInfo = donutCoinDBControl.getDonutCoinDBModelByCoinInfo(taskName);
                            if (donutCoinInfo == null) {
                                DonutCoinDBModel donutCoinInfo1 = new DonutCoinDBModel(App.getInstance().getServerTime(),week_task_nums[witch],taskName,false);
                                donutCoinDBControl.save(donutCoinInfo1);
                                UserDBControl userDBControl = UserDBControl.getInstanc();
                                UserDBModel userDBModel = userDBControl.findUserDBModel();
                                // Adds the reward to the stored local coin total, e.g. 40 coins
                                // plus 10 for a finished game task gives 50.
                                int coinNumber = userDBModel.getIntCoinNumber() + week_task_nums[witch];
                                userDBModel.setCoinNumberUI(coinNumber);
                                userDBControl.update(userDBModel);
                                Debug.e("setCurrentThemeFinished==匿名用户===========2");


                            }
                            Debug.e("setCurrentThemeFinished==匿名用户=====结束======1");
                            // The early return keeps the anonymous path from reaching the server
                            // code below.
                            return;
                        } else {

                            AVRelation<AVDonutCoin> donutCoinRelation = user.getRelation("myDonutCoin");
                            AVQuery<AVDonutCoin> donutCoinQuery = donutCoinRelation.getQuery();
                            donutCoinQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
                            donutCoinQuery.whereEqualTo("coinInfo", taskName);
                            // The server relation is queried with NETWORK_ONLY, so a cached answer
                            // cannot hide an existing award. Coins are requested only when no
                            // record with this task name is returned.
                            AVDonutCoin donutCoin = donutCoinQuery.getFirst();
                            // taskName is assigned more than once above, so a separate final copy
                            // is needed for the anonymous callback to capture it.
                            final String taskName_temp = taskName;
                            boolean isShowed = false;
                            // isShowed is always false, so records saved or updated after a
                            // successful request get showCoin false.
                            final int isShowed_temp = isShowed ? 1 : 0;
                            if (donutCoin == null) {
                                addRecordNew(week_task_nums[witch], taskName, user, new RequestCallBack<String>() {

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {

                                        try {
                                            Debug.e("responseInfo.result"+responseInfo.result);
                                            // The reply must be JSON with both "error" and
                                            // "changDate" keys; if either is missing, getString
                                            // throws, the catch prints it, and no local record is
                                            // written.
                                            JSONObject json = new JSONObject(responseInfo.result);
                                            Debug.printline(responseInfo.result);
                                            String error = json.getString("error");
                                            String changDate = json.getString("changDate");

                                            // After the server award succeeds, the local record is
                                            // created or, if one already exists, updated to
                                            // showCoin false, so the local table reflects the
                                            // award.
                                            final DonutCoinDBModel donutCoinInfo = donutCoinDBControl.getDonutCoinDBModelByCoinInfo(taskName_temp);
                                            if (donutCoinInfo == null) {
                                                DonutCoinDBModel donutCoinInfo2 = new DonutCoinDBModel(App.getInstance().getServerTime(),
                                                        week_task_nums[witch],taskName_temp,(isShowed_temp!=0));
                                                donutCoinDBControl.save(donutCoinInfo2);
                                            }else{
                                                donutCoinInfo.setShowCoin((isShowed_temp!=0));
                                                donutCoinDBControl.update(donutCoinInfo);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    // A failed HTTP request is silently dropped: no local record
                                    // is written, and the next call for this task will try the
                                    // server again.
                                    @Override
                                    public void onFailure(HttpException error, String msg) {

                                    }
                                });
                                Debug.e("setCurrentThemeFinished==注册用户======添加纳币=====2");

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }



    /**
     * Sends the coin change for one user to TaskEarnService.CHANG_COIN_URL and hands the raw
     * response to the given callback.
     */
    public static void addRecordNew(int changNumber, String coinInfo, AVUser user, RequestCallBack<String> requestCallBack) {
        RequestParams params = new RequestParams();
        String phone ;
        // 手机号不完整时用objectId代替
        if (user.getMobilePhoneNumber()!=null && user.getMobilePhoneNumber().length() >= 11){
            phone = user.getMobilePhoneNumber();
        }else{
            phone = user.getObjectId();
        }

        params.addBodyParameter("phone",phone);
        params.addBodyParameter("objectId",user.getObjectId());
        params.addBodyParameter("changNumber",changNumber+"");
        params.addBodyParameter("coinInfo",coinInfo);
        params.addBodyParameter("coinInfo2","");

        // The constructor argument sets a 10000 ms connection timeout, and the cache expiry is set
        // to 1000 ms.
        HttpUtils http = new HttpUtils(10000);
        http.configCurrentHttpCacheExpiry(1000);
        http.send(HttpRequest.HttpMethod.GET, TaskEarnService.CHANG_COIN_URL, params, requestCallBack);
    }


    /**
     * find theme by the relation of AVThemeType
     * AvThemeType.getRelation
     */
    public static void findThemeByThemeType(AVThemeType theme,final int index){
        // Loads the themes linked to this theme type through its "themeRelation" relation. index
        // is passed back in the event so the subscriber knows which type the list belongs to.
        AVRelation<AVTheme> relation = theme.getRelation("themeRelation");
        AVQuery<AVTheme> query = relation.getQuery();
        query.findInBackground(new FindCallback<AVTheme>() {
            @Override
            public void done(List<AVTheme> list, AVException e) {
                // Empty results and errors post nothing. Lists of more than two themes are sorted
                // by reRecord, and lists of one or two are posted in server order.
                if (e == null && list != null && list.size() > 0) {
                    if (list.size() > 2) {
                        List<AVTheme> newList = reRecord(list);
                        eventBus.post(new ThemeTypeEvent<AVTheme>(index, newList, 3));
                    } else {
                        eventBus.post(new ThemeTypeEvent<AVTheme>(index, list, 3));
                    }
                }
            }
        });
    }


    /**
     * 根据年龄标签和主题的typeTag查询推荐主题，结果通过handler返回
     * @param handler
     * @param age 年龄标签
     * @param themeType 主题的Type,输入多个主题用逗号分隔
     */
    public static void findRecommendTheme(final Handler handler, String age, String themeType) {
        Log.e("findRecommendTheme", "findRecommendTheme" + age + " " + themeType);

        // Each comma-separated type becomes its own typeTag query, e.g. "song,story" gives two
        // queries that are OR-ed together.
        String[] themeTypes = themeType.split(",");

        // 根据年龄段查询
        AVQuery<AVTheme> query5 = AVQuery.getQuery(AVTheme.class);
        query5.include("pageImgNew");
        query5.include("pageImgShare");
        query5.whereEqualTo("isShow", "1");
        query5.whereContains("ageTag", age);

        AVQuery<AVTheme> query4 = null;

        AVQuery<AVTheme>[] queries = new AVQuery[themeTypes.length];

        if (themeTypes != null && themeTypes.length > 0) {
            // 根据兴趣点查询
            for (int i = 0; i < themeTypes.length; i++) {
                AVQuery<AVTheme> query3 = AVQuery.getQuery(AVTheme.class);
                query3.include("pageImgNew");
                query3.include("pageImgShare");
                query3.whereContains("typeTag", themeTypes[i]);
                queries[i] = query3;
            }

            query4 = AVQuery.or(Arrays.asList(queries));

        }

        // The final filter is age AND (type1 OR type2 ...).
        AVQuery<AVTheme> mainQuery = AVQuery.and(Arrays.asList(query5, query4));

        mainQuery.addDescendingOrder("order");
        mainQuery.findInBackground(new FindCallback<AVTheme>() {
            @Override
            public void done(List<AVTheme> list, AVException e) {
                // On error no message is sent, so the handler must not wait for a reply. On
                // success msg.obj holds the list, sorted by reRecord when it has more than two
                // entries.
                if (e == null) {
                    Log.e("findInBackground", "findInBackground" + list.size());
                    Message msg = handler.obtainMessage();
                    if (list != null && list.size() > 2) {
                        msg.obj = reRecord(list);
                    } else {
                        msg.obj = list;
                    }
                    handler.sendMessage(msg);

                }
            }
        });
    }

    /**
     * Selection sort, highest numeric "order" first, e.g. orders "3","7","5" come out as 7, 5, 3.
     * It takes themes out of the given list one by one, so the caller's list is left empty. Every
     * "order" string must parse as an int, or Integer.parseInt throws.
     */
    public static List<AVTheme> reRecord(List<AVTheme> list) {
        Log.e("reRecord", "reRecord before====" + list.size());
        // AVTheme 重新排序，按照order从大到小
        List<AVTheme> new_list = new ArrayList<AVTheme>();

        while (list.size() > 0) {
            Log.e("reRecord", "reRecord while");
            AVTheme temp = null;
            for (int i = 0; i < list.size(); i++) {
                Log.e("reRecord", "reRecord i===" + i);
                if (temp == null) {
                    temp = list.get(i);
                } else {
                    // Only a strictly greater order replaces the current candidate, so among equal
                    // orders the earliest in the list is taken first.
                    if (Integer.parseInt(temp.getString("order")) < Integer.parseInt(list.get(i).getString("order"))) {
                        temp = list.get(i);
                    }
                }
            }
            if (temp != null) {
                // remove(Object) drops the first element equal to the chosen one; this shrinks the
                // list, so the while loop ends once every theme has been moved.
                list.remove(temp);
                new_list.add(temp);
            }
        }
        Log.e("reRecord", "reRecord after====" + new_list.size());
        for (int i = 0; i < new_list.size(); i++) {
            Log.e("aaaa", "reRecord" + new_list.get(i).getString("order"));
        }
        return new_list;
    }




}
