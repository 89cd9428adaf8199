/*
 * Wraps cloud SDK queries and saves for videos, their posts and video files. Most query methods
 * run in the background and, on success, post their result on the default EventBus as a
 * VideoPageEvent tagged with a code that subscribers switch on: 1 and 7 for all videos by
 * theme_id, 2 for a page of videos by order, 3 for one video wrapped in a list, 4 for a page of
 * posts, 5 for the top five posts, 6 for matching files and 8 for a post count. When a query
 * fails, nothing is posted. Some methods hand results to caller callbacks instead, and server
 * cloud functions recount likes.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.util.Debug;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VideoService {
    private static EventBus eventBus = EventBus.getDefault();
    public static void AVinit(Context context){
        // Registers the subclasses so typed queries return AVVideoPost and AVVideo instances; this
        // must run before the queries below.
        AVObject.registerSubclass(AVVideoPost.class);
        AVObject.registerSubclass(AVVideo.class);
    }

    /***
     * 获得这个视频的帖子（按置顶、点赞数、时间排序）
     */
    public static void getVideoPostsTable(AVVideo av,int limit,int skip){
        AVRelation<AVVideoPost> relation = av.getRelation("videoPosts");
        AVQuery<AVVideoPost> query = relation.getQuery();
        // Pinned posts come first, then the most liked, then the newest; ties on isTop fall to
        // likeNumber and then to createdAt.
        query.addDescendingOrder("isTop");
        query.addDescendingOrder("likeNumber");
        query.addDescendingOrder("createdAt");
        // Fetches each post's referenced user in the same request, so authors can be shown without
        // another query.
        query.include("userId");
        // Pages the ordered results; for example, limit 10 with skip 20 returns the 21st to 30th
        // posts.
        query.skip(skip);
        query.limit(limit);

        query.findInBackground(new FindCallback<AVVideoPost>() {
            public void done(List<AVVideoPost> videoPosts, AVException e) {
                if(e ==null)
                    eventBus.post(new VideoPageEvent<List<AVVideoPost>>(videoPosts, 4));
            }
        });
    }




    /***
     * 插入一个VideoPost到数据库
     */
    public static void postVideoPosts(final AVVideo video,final AVVideoPost post,
                                      final SaveCallback saveCallback){
        // The post is saved first so it has an objectId before it is added to the video's
        // relation. If this save fails, saveCallback receives the error.
        post.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException error) {
                if(error == null){
                    // The relation change is stored only when the video is saved, so saveCallback
                    // reports the result of this second save.
                    AVRelation<AVObject> relation = video.getRelation("videoPosts");
                    relation.add(post);
                    video.saveInBackground(saveCallback);

                }else {
                    error.printStackTrace();
                    if (saveCallback != null)
                        saveCallback.done(error);
                }
            }
        });
    }

    public static int updateLikeNum(AVVideo currentVideo, boolean isThumbUp) {
        // Works from the locally loaded count, so 5 becomes 6 on a thumb up and 4 otherwise; the
        // save has no callback, so the returned number does not depend on whether it succeeds.
        int num = currentVideo.getInt("likeNumber");
        if (isThumbUp){
            num++;
        }else {
            num--;
        }
        currentVideo.put("likeNumber",num);
        currentVideo.saveInBackground();
        return num;
    }


    /***
     * 获取评论数量
     */
    public static void getPostsNumber(AVVideo video){
        AVRelation<AVVideoPost> relation = video.getRelation("videoPosts");
        AVQuery<AVVideoPost> query = relation.getQuery();
        // Counts the related posts on the server without fetching them; the total is posted as an
        // Integer under code 8.
        query.countInBackground(new CountCallback() {
            public void done(int i, AVException e) {
                if(e == null)
                    eventBus.post(new VideoPageEvent<Integer>(i, 8));
            }
        });
    }

    public static void updateVideoPosts(String postId){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", postId);
        // Asks the server to recount this post's likes; with a null callback, the result and any
        // error are not seen here.
        AVCloud.callFunctionInBackground("countVideoPostsLikeNumber", params, null);
    }


    /***
     *得到热门评论
     */
    public static void getVideoPostsTOPHOT(AVVideo av){
        AVRelation<AVVideoPost> relation = av.getRelation("videoPosts");
        AVQuery<AVVideoPost> query = relation.getQuery();
        query.addDescendingOrder("isTop");
        query.addDescendingOrder("likeNumber");
        query.addDescendingOrder("createdAt");
        query.include("userId");

        /**设置限制五条**/
        query.limit(5);

        // Same order as getVideoPostsTable but only the first five, posted under code 5 instead of
        // 4 so subscribers can tell the lists apart.
        query.findInBackground(new FindCallback<AVVideoPost>() {
            public void done(List<AVVideoPost> videoPosts, AVException e) {
                if(e ==null)
                    eventBus.post(new VideoPageEvent<List<AVVideoPost>>(videoPosts, 5));
            }
        });
    }
    public static void getVideoTable(){
        Debug.print("getVideoTable start!");

        AVQuery<AVVideo> videoQuery = AVQuery.getQuery(AVVideo.class);
        // Ascending theme_id gives the videos in theme order, and include fetches each videoPath
        // object in the same request.
        videoQuery.orderByAscending("theme_id");
        videoQuery.include("videoPath");
        videoQuery.findInBackground(new FindCallback<AVVideo>() {
            public void done(List<AVVideo> videoList, AVException e) {
                // Posts only when the query succeeds, so subscribers of code 1 never receive a
                // null list.
                if(e == null)
                eventBus.post(new VideoPageEvent<List<AVVideo>>(videoList, 1));
            }
        });
    }

    public static void getVideoTableList(){
        Debug.print("getVideoTableList start!");

        AVQuery<AVVideo> videoQuery = AVQuery.getQuery(AVVideo.class);
        videoQuery.orderByAscending("theme_id");
        videoQuery.include("videoPath");
        // Same query as getVideoTable; only the event code, 7, differs, so the two results reach
        // subscribers as separate events.
        videoQuery.findInBackground(new FindCallback<AVVideo>() {
            public void done(List<AVVideo> videoList, AVException e) {
                if(e == null)
                eventBus.post(new VideoPageEvent<List<AVVideo>>(videoList, 7));
            }
        });
    }

    public static void getVideoDetailTable(){
        Debug.print("getVideoDetailTable start!");
        AVQuery<AVObject> detailQuery = AVQuery.getQuery("_File");
        // Matches only file entries named exactly video.mp4.
        detailQuery.whereEqualTo("name","video.mp4");

        detailQuery.findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    Debug.print("getVideoDetailTable done!");
                    // Code 6: code 1 is getVideoTable's List<AVVideo>, and these are files.
                    eventBus.post(new VideoPageEvent<List<AVObject>>(avObjects, 6));}
            }

        });
    }


    public static void getOneVideoByOrder(int order){
        AVQuery<AVVideo> videoQuery = AVQuery.getQuery(AVVideo.class);
        // Tries the network first and uses the local cache if the network request fails.
        videoQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        videoQuery.include("videoPath");
        videoQuery.whereEqualTo("order", order);
        // Takes the first video whose order equals the argument; wrapping it in a list gives code
        // 3 subscribers the same List type as the other video events. On error, the message is
        // logged and nothing is posted.
        videoQuery.getFirstInBackground( new GetCallback<AVVideo>() {
            public void done(AVVideo x, AVException e) {
                if(e == null) {
                    List<AVVideo> list = new LinkedList<AVVideo>();
                    list.add(x);
                    eventBus.post(new VideoPageEvent<List<AVVideo>>(list, 3));
                }else {
                    Debug.e(VideoService.class.getName(),e.getMessage());
                }
            }
        });
    }
    public static int videoCount() throws AVException {
        AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
        // Unlike the background queries here, this count blocks the calling thread and throws its
        // error to the caller.
        return query.count();
    }

    public static void resumeOneVideo() {

    }
    public static void getOneVideoById(String id){
        AVQuery<AVVideo> videoQuery = AVQuery.getQuery(AVVideo.class);
        videoQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        videoQuery.include("videoPath");
        // Looks the video up by objectId and posts it under code 3 like getOneVideoByOrder, so
        // subscribers get the same event from either lookup.
        videoQuery.getInBackground(id, new GetCallback<AVVideo>() {
            public void done(AVVideo x, AVException e) {
                if(e == null){
                    List<AVVideo> list = new LinkedList<AVVideo>();
                    list.add(x);

                    eventBus.post(new VideoPageEvent<List<AVVideo>>(list, 3));
                }else {
                    Debug.e(VideoService.class.getName(),e.getMessage());
                }
            }

        });
    }

    public static void updateVideo(String videoId){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", videoId);
        AVCloud.callFunctionInBackground("countVideoLikeNumber", params, null);
    }

    public static void getVideoTableWithLimit(int limit,int skip){
        AVQuery<AVVideo> videoQuery = AVQuery.getQuery(AVVideo.class);
        // Sorted by order rather than theme_id; limit 10 with skip 10 gives the second page.
        videoQuery.orderByAscending("order");
        videoQuery.setLimit(limit);
        videoQuery.skip(skip);
        videoQuery.include("videoPath");
        videoQuery.findInBackground(new FindCallback<AVVideo>() {
            public void done(List<AVVideo> videoList, AVException e) {
                if(e ==null)
                eventBus.post(new VideoPageEvent<List<AVVideo>>(videoList, 2));
            }
        });
    }

	public static void getVadioByTheme(AVTheme avTheme,FindCallback<AVVideo> callback){
        // With a null theme, no query runs and the callback is never called.
        if(avTheme!=null){
            AVRelation<AVVideo> relation = avTheme.getRelation("themeVideo");
            AVQuery<AVVideo> query=relation.getQuery();
            // Highest themeOrder comes first; the video and image path objects are fetched along
            // with each video, and results go to the caller's callback, not the event bus.
            query.orderByDescending("themeOrder");
            query.include("videoPath");
            query.include("andImagePath");
            query.findInBackground(callback);
        }
	}


    public static void getPostById(String id, GetCallback callback){
        // The result or error goes only to the caller's callback; no event is posted.
        AVQuery<AVVideoPost> postQuery = AVQuery.getQuery(AVVideoPost.class);
        postQuery.getInBackground(id,callback);
    }
}
