/*
 * Queries the backend's message store for the message box and returns results either through the
 * default EventBus, a caller's Handler or a caller's FindCallback. Every lookup combines
 * sub-queries on the "type" field. Type 1 has no recipient filter. Type 2 must also have
 * relationUserId equal to "android". Types 3 and 4 must match the given user id. The sub-queries
 * are OR-ed into one background find. AVinit must register AVMessage before any query so that
 * results are built as that subclass.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.service.event.MessageBoxEvent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class MessageService {

    /**
     * Shared by every EventBus-based lookup below, so subscribers registered on the default bus
     * receive all message-box results.
     */
    private static EventBus eventBus = EventBus.getDefault();

    /**
     * The context argument is not used; only the subclass registration happens here.
     */
    public static  void  AVinit(Context ctx){

        AVObject.registerSubclass(AVMessage.class);


    }


    /**
     * Loads the messages that need no user id (types 1 and 2) and reports them as a
     * MessageBoxEvent, newest first by createdAt.
     */
    public static void findMessage(){

        // Type 1 messages are taken with no relationUserId condition, so every type 1 record is
        // included.
        AVQuery<AVMessage> queryType1 = AVQuery.getQuery(AVMessage.class);
        queryType1.whereEqualTo("type",1);
        queryType1.orderByDescending("createdAt");


        // Type 2 is built as an AND of two single-condition queries: type == 2 and relationUserId
        // == "android".
        AVQuery<AVMessage> queryType2_1 = AVQuery.getQuery(AVMessage.class);
        queryType2_1.whereEqualTo("type",2);
        AVQuery<AVMessage> queryType2_2 = AVQuery.getQuery(AVMessage.class);
        queryType2_2.whereEqualTo("relationUserId","android");
        AVQuery<AVMessage> queryType2 = AVQuery.and(Arrays.asList(queryType2_1,queryType2_2));
        queryType2.orderByDescending("createdAt");


        // Combining with OR yields records that satisfy either branch, and the combined query gets
        // its own descending createdAt order.
        AVQuery<AVMessage> query5 = AVQuery.or(Arrays.asList(queryType1,queryType2));
        query5.orderByDescending("createdAt");

        query5.findInBackground(new FindCallback<AVMessage>() {
            @Override
            public void done(List<AVMessage> list, AVException e) {
                // A non-empty list is posted with code 3. An empty or null list and a query error
                // both post code 2 with a null list, so subscribers see one outcome for "nothing
                // to show".
                if(e==null){
                    if(list!=null&&list.size()>0){
                        eventBus.post(new MessageBoxEvent<AVMessage>(list,
                                3));
                    }else{
                        eventBus.post(new MessageBoxEvent<AVMessage>(null, 2));
                    }
                }else{
                    eventBus.post(new MessageBoxEvent<AVMessage>(null, 2));
                }
            }
        });
    }

    /**
     * Same query as the no-argument version, but the result goes to the given Handler. On an error
     * or an empty result nothing is sent at all.
     */
    public static void findMessage(final Handler messageGetSuccessHandler){


        AVQuery<AVMessage> queryType1 = AVQuery.getQuery(AVMessage.class);
        queryType1.whereEqualTo("type",1);
        queryType1.orderByDescending("createdAt");


        AVQuery<AVMessage> queryType2_1 = AVQuery.getQuery(AVMessage.class);
        queryType2_1.whereEqualTo("type",2);
        AVQuery<AVMessage> queryType2_2 = AVQuery.getQuery(AVMessage.class);
        queryType2_2.whereEqualTo("relationUserId","android");
        AVQuery<AVMessage> queryType2 = AVQuery.and(Arrays.asList(queryType2_1,queryType2_2));
        queryType2.orderByDescending("createdAt");


        AVQuery<AVMessage> query5 = AVQuery.or(Arrays.asList(queryType1,queryType2));
        query5.orderByDescending("createdAt");

        query5.findInBackground(new FindCallback<AVMessage>() {
            @Override
            public void done(List<AVMessage> list, AVException e) {
                if(e==null){
                    if(list!=null&&list.size()>0){
                        // obtainMessage ties the Message to this Handler. what = 3 and obj = the
                        // AVMessage list are what the receiving handleMessage must read.
                        Message msg = messageGetSuccessHandler.obtainMessage();
                        msg.what = 3;
                        msg.obj = list;
                        messageGetSuccessHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Extends the type 1/type 2 query with types 3 and 4 addressed to userid, and delivers a
     * non-empty result to the Handler as what = 3. Errors and empty results send nothing.
     */
    public static void findMessage(String userid,Handler messageGetSuccessHandler){


        AVQuery<AVMessage> queryType1 = AVQuery.getQuery(AVMessage.class);
        queryType1.whereEqualTo("type",1);
        queryType1.orderByDescending("createdAt");


        AVQuery<AVMessage> queryType2_1 = AVQuery.getQuery(AVMessage.class);
        queryType2_1.whereEqualTo("type",2);
        AVQuery<AVMessage> queryType2_2 = AVQuery.getQuery(AVMessage.class);
        queryType2_2.whereEqualTo("relationUserId","android");
        AVQuery<AVMessage> queryType2 = AVQuery.and(Arrays.asList(queryType2_1,queryType2_2));
        queryType2.orderByDescending("createdAt");


        // Types 3 and 4 each require relationUserId to equal the caller's userid, so messages for
        // other users are excluded.
        AVQuery<AVMessage> queryType3_1 = AVQuery.getQuery(AVMessage.class);
        queryType3_1.whereEqualTo("type",3);
        AVQuery<AVMessage> queryType3_2 = AVQuery.getQuery(AVMessage.class);
        queryType3_2.whereEqualTo("relationUserId",userid);
        AVQuery<AVMessage> queryType3 = AVQuery.and(Arrays.asList(queryType3_1,queryType3_2));
        queryType3.orderByDescending("createdAt");


        AVQuery<AVMessage> queryType4_1 = AVQuery.getQuery(AVMessage.class);
        queryType4_1.whereEqualTo("type",4);
        AVQuery<AVMessage> queryType4_2 = AVQuery.getQuery(AVMessage.class);
        queryType4_2.whereEqualTo("relationUserId",userid);
        AVQuery<AVMessage> queryType4 = AVQuery.and(Arrays.asList(queryType4_1,queryType4_2));
        queryType4.orderByDescending("createdAt");


        // The OR over four branches returns the union of global, "android" and user-specific
        // messages in one list.
        AVQuery<AVMessage> query5 = AVQuery.or(Arrays.asList(queryType1,queryType2,queryType3,queryType4));
        query5.orderByDescending("createdAt");

        // Copied into a final local because the anonymous callback can only capture final
        // variables.
        final Handler messageGetSuccessHandler_ = messageGetSuccessHandler;
        query5.findInBackground(new FindCallback<AVMessage>() {
            @Override
            public void done(List<AVMessage> list, AVException e) {
                if(e==null){
                    if(list!=null&&list.size()>0){
                        Message msg = messageGetSuccessHandler_.obtainMessage();
                        msg.what = 3;
                        msg.obj = list;
                        messageGetSuccessHandler_.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Runs the same four-branch query as the Handler variant but reports through the EventBus:
     * code 3 with the list when it is non-empty, and code 2 with null on an empty result or an
     * error.
     */
    public static void findMessage(String userid){

        AVQuery<AVMessage> queryType1 = AVQuery.getQuery(AVMessage.class);
        queryType1.whereEqualTo("type",1);
        queryType1.orderByDescending("createdAt");


        AVQuery<AVMessage> queryType2_1 = AVQuery.getQuery(AVMessage.class);
        queryType2_1.whereEqualTo("type",2);
        AVQuery<AVMessage> queryType2_2 = AVQuery.getQuery(AVMessage.class);
        queryType2_2.whereEqualTo("relationUserId","android");
        AVQuery<AVMessage> queryType2 = AVQuery.and(Arrays.asList(queryType2_1,queryType2_2));
        queryType2.orderByDescending("createdAt");


        AVQuery<AVMessage> queryType3_1 = AVQuery.getQuery(AVMessage.class);
        queryType3_1.whereEqualTo("type",3);
        AVQuery<AVMessage> queryType3_2 = AVQuery.getQuery(AVMessage.class);
        queryType3_2.whereEqualTo("relationUserId",userid);
        AVQuery<AVMessage> queryType3 = AVQuery.and(Arrays.asList(queryType3_1,queryType3_2));
        queryType3.orderByDescending("createdAt");


        AVQuery<AVMessage> queryType4_1 = AVQuery.getQuery(AVMessage.class);
        queryType4_1.whereEqualTo("type",4);
        AVQuery<AVMessage> queryType4_2 = AVQuery.getQuery(AVMessage.class);
        queryType4_2.whereEqualTo("relationUserId",userid);
        AVQuery<AVMessage> queryType4 = AVQuery.and(Arrays.asList(queryType4_1,queryType4_2));
        queryType4.orderByDescending("createdAt");


        AVQuery<AVMessage> query5 = AVQuery.or(Arrays.asList(queryType1,queryType2,queryType3,queryType4));
        query5.orderByDescending("createdAt");

        query5.findInBackground(new FindCallback<AVMessage>() {
            @Override
            public void done(List<AVMessage> list, AVException e) {
                if(e==null){
                    if(list!=null&&list.size()>0){
                        eventBus.post(new MessageBoxEvent<AVMessage>(list, 3));
                    }else{
                        eventBus.post(new MessageBoxEvent<AVMessage>(null, 2));
                    }
                }else{
                    eventBus.post(new MessageBoxEvent<AVMessage>(null, 2));
                }
            }
        });
    }

    /**
     * Runs the type 1/type 2 query with a reduced field set and passes the caller's callback
     * straight to the background find, so success and error handling are left to the caller.
     */
    public static  void checkHaveRed(FindCallback<AVMessage> callback){
        AVQuery<AVMessage> queryType1 = AVQuery.getQuery(AVMessage.class);
        // selectKeys limits the returned fields, so only "type" and "order" are fetched for these
        // records.
        queryType1.selectKeys(Arrays.asList("type","order"));//类型与权重
        queryType1.whereEqualTo("type",1);


        AVQuery<AVMessage> queryType2_1 = AVQuery.getQuery(AVMessage.class);
        queryType2_1.selectKeys(Arrays.asList("type","order","relationUserId"));
        queryType2_1.whereEqualTo("type",2);
        AVQuery<AVMessage> queryType2_2 = AVQuery.getQuery(AVMessage.class);
        queryType2_1.selectKeys(Arrays.asList("type","order","relationUserId"));
        queryType2_2.whereEqualTo("relationUserId","android");
        AVQuery<AVMessage> queryType2 = AVQuery.and(Arrays.asList(queryType2_1,queryType2_2));
        AVQuery<AVMessage> query5 = AVQuery.or(Arrays.asList(queryType1,queryType2));
        // Results are sorted by "order" descending rather than by creation time.
        query5.orderByDescending("order");
        query5.findInBackground(callback);

    }

    /**
     * Fetches the type 3 and type 4 messages whose relationUserId equals userid, returning only
     * haveRead, order and relationUserId. The caller's callback receives the list or the error
     * directly.
     */
    public static  void checkHaveRedWithUserid(String userid,FindCallback<AVMessage> callback){

        AVQuery<AVMessage> queryType3_1 = AVQuery.getQuery(AVMessage.class);
        queryType3_1.selectKeys(Arrays.asList("haveRead","order","relationUserId"));
        queryType3_1.whereEqualTo("type",3);
        AVQuery<AVMessage> queryType3_2 = AVQuery.getQuery(AVMessage.class);
        queryType3_2.selectKeys(Arrays.asList("haveRead","order","relationUserId"));
        queryType3_2.whereEqualTo("relationUserId",userid);
        AVQuery<AVMessage> queryType3 = AVQuery.and(Arrays.asList(queryType3_1,queryType3_2));
        AVQuery<AVMessage> queryType4_1 = AVQuery.getQuery(AVMessage.class);
        queryType4_1.selectKeys(Arrays.asList("haveRead","order","relationUserId"));
        queryType4_1.whereEqualTo("type",4);
        AVQuery<AVMessage> queryType4_2 = AVQuery.getQuery(AVMessage.class);
        queryType4_2.selectKeys(Arrays.asList("haveRead","order","relationUserId"));
        queryType4_2.whereEqualTo("relationUserId",userid);
        AVQuery<AVMessage> queryType4 = AVQuery.and(Arrays.asList(queryType4_1,queryType4_2));
        // No sort order is set on this combined query, so callers must not rely on the order of
        // the results.
        AVQuery<AVMessage> query8 = AVQuery.or(Arrays.asList(queryType3,queryType4));
        query8.findInBackground(callback);

    }

}
