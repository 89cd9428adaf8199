/*
 * Builds and shows ShareSDK OnekeyShare dialogs for lesson videos, audio tracks, picture books,
 * achievements, invites, games, reading pages and forum posts, each with a title, text, link and
 * preview picture. Public entry points first gather data: the child's nickname through
 * UserService, or a cover or theme image downloaded with xUtils HttpUtils. They then hand off to a
 * builder overload that configures the dialog and shows it on App.ctx. Most entry points are gated
 * by two flags: isSharing on the single instance from getShareCenter, and a static canSharing that
 * a 2-second timer reopens. Every dialog listener clears isSharing on completion, error or cancel.
 * Pictures come from a shared temp folder, and the launcher icon is rewritten to ICON_IAMGE
 * whenever a picture file is missing.
 */
package com.ixleria.english.donutabc.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.task.TaskEarnService;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.openaphid.flip.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ShareCenter {

    /**
     * Set on the first getShareCenter call and reused after that. Because the constructor is
     * private, this object holds the only isSharing flag the share methods read and write.
     */
    public static ShareCenter _instance;
    /**
     * 是否在分享等待
     */
    private boolean isSharing = false;
    /**
     * Share-page link prefixes. Most end in a query key such as userid=, track_id=, videoid= or
     * order=, so callers append the raw value directly and may add more &key=value pairs. When the
     * appended user id is empty the link contains "userid=&", which the builders strip with
     * replace.
     */
    public static final String QINZIGAME_URL = "http://share.example/app/game_share.html?userid=";
    /**
     * 课程视频分享查看地址
     */
    public static final String VIDEO_URL = "http://share.example/app/video_shareNew.html?videoid=";
    public static final String APP_URL = "http://share.example/app/app_share.html?userid=";
    /**
     * 多纳绘本分享地址
     */
    public static final String SHARE_PICTUREBOOK_URL = "http://share.example/app/audioBookNew.html?userid=";
    public static final String INVITE_URL = "http://share.example/app/wx_signUp.html?userid=";
    /**
     * 创造英文用户分享地址
     */
    public static final String SHARE_CZYH_URL = "http://share.example/app/wx_englishShare.html?userid=";
    /**
     * shareAudioWithIcon appends the track id as given, so track 42 gives the prefix followed by
     * 42 with no further encoding.
     */
    public static final String AUDIO_URL = "http://share.example/app/audio_share.html?track_id=";
    /**
     * 成就分享查看地址
     */
    public static final String ACHIEVEMENT_URL = "http://share.example/app/share_achievement.html?userid=";
    /**
     * Takes a picture book's orderNumber rather than a user id; sharePictureBookUnlock appends it
     * directly.
     */
    public static final String UNLOCK_PICTUREBOOK_URL = "http://share.example/app/bookshareunlock.html?order=";
    /**
     * Used by both parent-child speaking shares: shareOnedayAudioTest adds parentScore and
     * childScore after the user id, and shareOnedayReading adds a single score.
     */
    public static final String ONEDAY_AUDIO_TEST_URL = "http://share.example/app/spoken_share.html?userid=";
    public static final String LEAN_SERVER = "http://share.example";
    /**
     * Passed to setSite and setSiteUrl in every dialog built here, together with the display name
     * on the next line.
     */
    public static final String SHAER_SITE = "http://site.example";
    public static final String SHAER_SITE_NAME = "多纳学英语";
    /**
     * File names inside PathUtils.getShareTempPath(). ICON_IAMGE holds the launcher icon written
     * by the no-argument saveShareIconTemp and is the fallback picture for most shares.
     * AUDIO_ICON_IAMGE holds the drawable written by saveShareIconTemp(int), so an audio share
     * does not overwrite the launcher copy.
     */
    public static final String ICON_IAMGE = "ic_launcher.png";
    public static final String AUDIO_ICON_IAMGE = "audio_icon.png";

    /**
     * Fixed target of saveShareImageTemp, so each download replaces the previous one. shareAudio
     * rebuilds this same path in its success callback.
     */
    public static final String SHARETEMPIMAGE = "shareTtempImage.png";
    public static final String SHARE_INVITE_TITLE1 = "《多纳学英语》注册送好礼！一大波儿童英语学习资源正在靠近！";
    public static final String SHARE_INVITE_TITLE2 = "快来领取50纳币！限量正版周边好礼等你来换！先到先得，手慢无！";
    public static final String SHARE_INVITE_TITLE3 = "孩子学英语，就用《多纳学英语》！";
    /**
     * Guard for shareVideo. It is reset to false when a gated video share starts and set to true
     * just before shareVideoByUserId runs, so the child lookup callback opens at most one dialog
     * per start.
     */
    public static boolean hasCallShareVideo = false;
    /**
     * Time-based gate shared by every caller. Each gated entry point sets it false and posts a
     * Runnable that sets it true after delay_time. The ungated methods (shareGame, shareApp with
     * an image, shareOnedayAudioTest, shareOnedayReading, shareH5Game, shareBBS, shareReading) and
     * the builders neither read nor change it.
     */
    private static boolean canSharing = true;
    public static final String READING_URL_TEST = "http://10.155.33.27:3000/app/audioBook.html?";
    /**
     * Unlike the other prefixes this one ends in '?', so shareReading writes the userid= key
     * itself before the value.
     */
    public static final String READING_URL = "http://share.example/app/audioBook.html?";
    public static final String READING_URL_NEIBU = "http://dev.share.example/app/audioBook.html?";

    /**
     * Milliseconds before canSharing reopens. Each gated call reads it when it posts its Runnable,
     * so a change affects only shares started afterwards.
     */
    private int delay_time = 2000;
    public static final String SHARE_INVITE_MSG1 = "我和宝贝在用《多纳学英语》，非常靠谱的儿童英语学习资源，现在注册还有纳币可以领。赶快来体验！";
    public static final String SHARE_INVITE_MSG2 = "《多纳学英语》送好礼啦！新东方权威出品，儿童英语学习必备，不要错过，快来领取。";
    /**
     * Paired by index with the three title templates below. The achievement shares draw one random
     * index and use it for both the title and the message.
     */
    public static final String SHARE_ACHIEVEMENT_MSG1 = "新东方多纳权威出品《多纳学英语》，动画儿歌故事亲子游戏口语宝宝英语学习启蒙神器。";
    public static final String SHARE_ACHIEVEMENT_MSG2 = "跟着《多纳学英语》，更系统、少拐弯，英语学习从0基础到听说读写全面进步，直达美国小学英语水平。";
    public static final String SHARE_ACHIEVEMENT_MSG3 = "英语听说读写技能全面覆盖，培养全方位英语能力，3-8岁宝宝英语学习启蒙神器。";

    /**
     * Title templates with a *** placeholder that the achievement shares replace with the child's
     * name; childName "Tom" puts Tom where *** stands. They are static and not final, so assigning
     * a new template changes every later achievement share.
     */
    public static String SHARE_ACHIEVEMENT_TITLE1 = "跟新东方名师一起学英语，我家***的英文水平UP UP UP↑";
    public static String SHARE_ACHIEVEMENT_TITLE2 = "我家***正在用《多纳学英语》，TA进步超快，赶快和宝贝一起加入我们吧！";
    public static String SHARE_ACHIEVEMENT_TITLE3 = "我家***获得了新东方多纳英语颁发的奖状，掌声在哪里？！";

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call; there is no locking around the null check.
     */
    public static ShareCenter getShareCenter() {
        if (_instance == null) {
            _instance = new ShareCenter();
        }

        return _instance;
    }

    /**
     * The only outside way to set or clear the in-progress flag. Clearing it reopens just this
     * gate; canSharing still waits for its own timer.
     */
    public void setIsSharing(boolean isSharing) {
        this.isSharing = isSharing;

    }

    /**
     * Reports only the in-progress flag. A gated share also needs canSharing to be true before it
     * starts.
     */
    public boolean getIsSharing() {

        return isSharing;
    }

    /**
     * Private, so every caller reaches the shared flag through getShareCenter.
     */
    private ShareCenter() {

    }

    /**
     * 加载分享图片
     */
    public void saveShareImageTemp(String url, RequestCallBack<File> listener) {

        // Writes to one fixed file, so each call replaces the last downloaded image. The
        // listener's callbacks decide what happens next, and the method itself returns before the
        // download finishes.
        String target = PathUtils.getShareTempPath() + SHARETEMPIMAGE;
        HttpUtils httpUtils = new HttpUtils();
        // The pool size is taken from DownloadManager.MAXDOWNLOADTHREAD, the same setting used by
        // every HttpUtils download in this class.
        httpUtils.configRequestThreadPoolSize(DownloadManager.MAXDOWNLOADTHREAD);
        httpUtils.download(url, target, listener);

    }

    /**
     * 存储分享中的ico
     */
    public void saveShareIconTemp() {
        // Decodes the launcher drawable and writes it as PNG to ICON_IAMGE, replacing any earlier
        // copy. A failure to open the file is only logged, which is why callers check
        // File.exists() again after calling this.
        Bitmap bitmap = BitmapFactory.decodeResource(App.ctx.getResources(), R.drawable.ic_launcher);
        File file = new File(PathUtils.getShareTempPath() + ICON_IAMGE);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);

            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is null only when opening the file failed. Closing it here on both paths
            // flushes the written bytes and releases the file.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    /**
     * Works like the launcher variant, but decodes the given drawable id and writes it to
     * AUDIO_ICON_IAMGE. This lets shareAudioWithIcon show a per-track picture while the launcher
     * copy stays intact.
     */
    public void saveShareIconTemp(int image_id) {

        Bitmap bitmap = BitmapFactory.decodeResource(App.ctx.getResources(), image_id);
        File file = new File(PathUtils.getShareTempPath() + AUDIO_ICON_IAMGE);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);


            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * audio课程分享
     */
    public void shareAudio(final Context context, final Handler handler, final String id, final String themeCoverImage, final String callback) {


        // Both gates must be open. isSharing is cleared by the platform callbacks, a failed
        // download or setIsSharing. canSharing is cleared here and reopened by the delayed
        // Runnable after delay_time (2000 ms). A second tap within 2 s is therefore ignored, even
        // if the first dialog is already closed.
        if (!isSharing && canSharing) {
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, normally the UI thread. The Runnable that reopens canSharing
            // then runs on that thread after delay_time. The same holds for every gated entry
            // point below.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            // Both flags are closed before the download starts, so taps made while the cover is
            // still loading are ignored.
            canSharing = false;
            isSharing = true;
            // The cover is downloaded first so the dialog gets a local file. The id argument is
            // later used as the share link itself.
            saveShareImageTemp(themeCoverImage, new RequestCallBack<File>() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    // Rebuilds the path given to saveShareImageTemp instead of reading it from
                    // responseInfo.
                    String imagepath = PathUtils.getShareTempPath() + SHARETEMPIMAGE;

                    // id becomes both the title link and the page link in shareAduio. The title
                    // and the text are the same fixed sentence here.
                    shareAduio(context, handler, id, "我正在玩多纳学英语双语版，来玩吧。", "我正在玩多纳学英语双语版，来玩吧。",
                            imagepath, callback);

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // Only isSharing is cleared on failure. canSharing reopens on its own timer,
                    // so a retry succeeds about 2 s after the first tap.
                    isSharing = false;
                    Utils.toast("初始化分享失败，查看网络是否连接正常");
                }
            });
        }

    }

    /**
     * audio课程分享
     */
    public void shareAudioWithIcon(final Context context, final Handler handler, final String audio_title, final int image_id, final String track_id, final String callback) {


        if (!isSharing && canSharing) {
            // The track id is appended as given, for example 42 gives AUDIO_URL followed by 42.
            String audio_url = AUDIO_URL + track_id;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;
            // The text starts as a fixed prefix and gets the title appended only when the title is
            // non-empty. A null or empty title leaves just the prefix.
            String text = "我在听";

            if(audio_title!=null&&audio_title.length()>0){
                text = "我在听"+audio_title;
            }

            String title = "我正在玩多纳学英语双语版，来玩吧。";
            String imagePath = PathUtils.getShareTempPath() + AUDIO_ICON_IAMGE;
            File file = new File(imagePath);
            // The icon is rewritten before the existence check, so the first branch is the usual
            // one. The else branch tries the write once more before giving up.
            saveShareIconTemp(image_id);
            if(file.exists()){
                shareAduio(context, handler, audio_url, title, text,
                        imagePath, callback);
            }else{
                saveShareIconTemp(image_id);
                if (file.exists()) {
                    shareAduio(context, handler, audio_url, title, text,
                            imagePath, callback);
                }else{
                    // If the icon still cannot be written, no dialog opens, so the in-progress
                    // flag is released here and the user sees a toast.
                    isSharing = false;
                    Utils.toast("初始化分享失败");
                }
            }
        }
    }

    /**
     * Builds and shows an audio share. id serves as both the title link and the page link, and
     * text serves as both message and comment. imagePath is set without an existence check, so
     * callers pass a file they have just written. Completion clears isSharing and calls
     * TaskEarnService.doEarnTask with TASK_EARN2 using the caller's context and handler. Error and
     * cancel only clear the flag; error also shows a hint.
     */
    public void shareAduio(final Context context, final Handler handler, final String id, final String title, final String text, final String imagePath, String callback) {

        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // Sina Weibo and WeChat Favorites are removed from the chooser. Every dialog in this class
        // hides these two, except the unlock share, which targets one platform directly.
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);

        oks.setTitle(title);
        oks.setTitleUrl(id);
        oks.setText(text);
        oks.setImagePath(imagePath);
        oks.setUrl(id);
        oks.setComment(text);
        oks.setSite(SHAER_SITE_NAME);
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // 分享失败
                Debug.e("onError==========");
                // The flag is cleared before anything else, so the gate reopens whatever the
                // error. The toast then depends on the exception type: WeChat missing or unable to
                // post to Moments, QQ missing, or a general client-or-network hint. Every listener
                // below uses the same mapping.
                isSharing = false;
                String filetext = "";
                if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof QQClientNotExistException) {
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                } else {
                    filetext = "检查你是否安装了客户端和网络连接是否正常!";
                }
                Utils.toast(filetext);
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                Debug.e("onComplete==========");
                // The flag is cleared before the reward call, so the gate is already open when
                // doEarnTask runs.
                isSharing = false;
                //分享完成 增纳币
              TaskEarnService.doEarnTask(context, handler, TaskEarnService.TASK_EARN2);

            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                // 取消分享
                Debug.e("onCancel==========");
                isSharing = false;
            }
        });
        // The dialog is shown with the application context App.ctx. The passed context is used
        // only for the reward call.
        oks.show(App.ctx);
    }

    /**
     * 课程视频分享(视频名称)
     *
     * @param context
     * @param handler
     * @param videoname 视频名称
     * @param id        视频id
     * @param callback
     */
    public void shareVideo(final Context context, final Handler handler, final String videoname, final String id, final String callback) {
        if (!isSharing && canSharing) {
            // Reset before the child lookup starts, so the callback for this share may call
            // shareVideoByUserId once.
            hasCallShareVideo = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;


            // With no signed-in user, the dialog opens at once with a default child name and an
            // empty user id. The builder later strips the empty id from the link.
            final AVUser user = AVUser.getCurrentUser();
            if (user == null) {
                Debug.e("user == null");
                shareVideoByUserId(context, handler, videoname, id, callback, "宝贝", "");
            } else {
                Debug.e("UserService.getUserChild");
                // The lookup is asynchronous. isSharing stays true until one of the dialog
                // listeners clears it, so a lookup that never calls back keeps the gate closed.
                UserService.getUserChild(user, new FindCallback<AVChild>() {
                    boolean share = false;

                    @Override
                    public void done(List<AVChild> list, AVException e) {
                        String name = "宝贝";
                        // Uses the first child's nickname only when the lookup succeeded and
                        // returned at least one child with a non-empty nickname. Otherwise the
                        // default name stays.
                        if (e == null && list.size() > 0) {
                            String temname = list.get(0).getString("nickname");
                            if (temname != null && !temname.equals("")) {
                                name = temname;
                            }
                        }

                        Debug.e("user != null");
                        // The static guard is checked and set before sharing, so a repeated done
                        // call for this start opens no second dialog. The user's object id is
                        // passed even when the child lookup failed.
                        if (!hasCallShareVideo) {
                            hasCallShareVideo = true;
                            shareVideoByUserId(context, handler, videoname, id, callback, name, user.getObjectId());
                        }
                    }
                });

            }
        }

    }

    /**
     * Puts the child's name and the video name into a fixed title sentence, then looks for a
     * preview picture. It tries the current theme's pageImgShare file, then pageImgNew, and
     * fetches it as a thumbnail into the theme icon temp path. A failed download, a theme with
     * neither file, or no current theme all fall back to the launcher icon path. The theme's order
     * field becomes themeorder in the link, and it is empty when there is no theme.
     */
    public void shareVideoByUserId(final Context context, final Handler handler, final String videoname, final String id, final String callback, String childName, final String userId) {


        final String title = "我和" + childName + "在上英文公开课《" + videoname + "》，给你留了个位置！快来吧！";

        Debug.e("shareVideoByUserId");

        // One shared file path for theme icons, so each theme download here or in the reading
        // shares replaces the previous picture.
        final String iconpath = PathUtils.getThemIconTempPath();//课程icon保存到多纳目录
        final AVTheme theme = App.getInstance().getCurrentAVTheme();
        if (theme != null) {
            AVFile file = theme.getAVFile("pageImgShare");
            if (file == null) {
                file = theme.getAVFile("pageImgNew");
            }
            if (file != null) {
                //请求网络图，如果网络异常，用本地
                String url = file.getThumbnailUrl(true, 100, 100);
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.configRequestThreadPoolSize(DownloadManager.MAXDOWNLOADTHREAD);
                httpUtils.download(url, iconpath, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        Debug.e("111111");
                        // Every route ends in the same 9-argument shareVideo with the fixed promo
                        // text. Only the image path and the theme order differ.
                        shareVideo(context, handler, userId, theme.getString("order"), id, title, "专业外教、中教老师亲授，超多精彩有趣的英文课程，尽在《多纳学英语》。", iconpath, callback);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                        Debug.e("22222");
                        shareVideo(context, handler, userId, theme.getString("order"), id, title, "专业外教、中教老师亲授，超多精彩有趣的英文课程，尽在《多纳学英语》。", imagePath, callback);
                    }
                });
            } else {
                String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                Debug.e("33333");
                shareVideo(context, handler, userId, theme.getString("order"), id, title, "专业外教、中教老师亲授，超多精彩有趣的英文课程，尽在《多纳学英语》。", imagePath, callback);
            }
        } else {
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            Debug.e("44444");
            // 没有当前主题时不带主题序号
            shareVideo(context, handler, userId, "", id, title, "专业外教、中教老师亲授，超多精彩有趣的英文课程，尽在《多纳学英语》。", imagePath, callback);
        }

    }

    /**
     * Builds the video dialog. The title link and the page link are the same URL. The picture is
     * attached only if its file exists. The listener clears isSharing on every outcome, and on
     * completion it also awards TASK_EARN2 like the audio share.
     */
    public void shareVideo(final Context context, final Handler handler, final String userId, final String orderNumber, final String id, final String title, final String text, final String imagePath, String callback) {

        Debug.e("shareVideo=======");

        // 未登录时去掉空的userid参数
        final String shareUrl = (VIDEO_URL + id + "&userid=" + userId + "&themeorder=" + orderNumber).replace("userid=&", "");
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);
        oks.setTitle(title);

        oks.setTitleUrl(shareUrl);

        oks.setText(text);
        // When the file is missing, the launcher icon is rewritten and the same path is checked
        // again. If the path is still absent, the dialog goes out without a picture. The later
        // builders repeat this check.
        File file = new File(imagePath);
        if (file.exists()) {
            oks.setImagePath(imagePath);
        } else {
            saveShareIconTemp();
            if (file.exists()) {
                oks.setImagePath(imagePath);
            }
        }
        oks.setUrl(shareUrl);
        oks.setComment(text);
        oks.setSite(SHAER_SITE_NAME);
        oks.setSiteUrl(SHAER_SITE);

        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // 分享失败
                Debug.e("shareVideo onError");
                isSharing = false;
                String filetext = "";
                if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof QQClientNotExistException) {
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                } else {
                    filetext = "检查你是否安装了客户端和网络连接是否正常!";
                }
                Utils.toast(filetext);
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                isSharing = false;
                Debug.e("shareVideo onComplete");
                //分享完成,增加纳币
                TaskEarnService.doEarnTask(context, handler, TaskEarnService.TASK_EARN2);

            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                // 取消分享
                Debug.e("shareVideo onCancel");
                isSharing = false;
            }
        });
        oks.show(App.ctx);

    }

    /**
     * 分享多纳小试题成绩
     *
     * @param parentScore
     * @param childscore
     */
    public void shareGame(final int parentScore, final int childscore) {
        //判断是否登陆
        final AVUser user = AVUser.getCurrentUser();
        // Only a signed-in, non-anonymous user triggers the child lookup. An absent or anonymous
        // user shares at once with the default name and no user id. This entry point does not
        // consult isSharing or canSharing, so each call opens its own dialog.
        if (user != null && !user.isAnonymous()) {
            final String id = user.getObjectId();
            UserService.getUserChild(user, new FindCallback<AVChild>() {
                boolean share = false;

                @Override
                public void done(List<AVChild> list, AVException e) {
                    String name = "宝贝";
                    String userid = "";
                    // The user id goes into the link only when the lookup succeeded with at least
                    // one child. Otherwise userid stays empty, and the builder strips the
                    // "userid=&" pair.
                    if (e == null && list.size() > 0) {
                        String temname = list.get(0).getString("nickname");
                        if (temname != null && !temname.equals("")) {
                            name = temname;
                        }
                        userid = id;
                    }

                    // share is a field of this one callback object, so a second done call on the
                    // same lookup is ignored.
                    if (!share) {
                        share = true;


                        String title = "我和" + name + "刚刚完成了单词大挑战！很有趣哦！一起来吧！";
                        String text = "好玩又有效的英文亲子游戏，帮你轻松创造家庭英语学习环境，提高孩子英语水平。快和我一起加入《多纳学英语》！";
                        // Example: user u1, child score 8 and parent score 9 give QINZIGAME_URL +
                        // "u1&childScore=8&parentScore=9".
                        String app_url = QINZIGAME_URL + userid + "&childScore=" + childscore + "&parentScore=" + parentScore;
                        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                        Debug.e("shareGame user!=null");
                        shareGame(title, text, imagePath, app_url);

                    }
                }
            });
        } else {
            String title = "我和宝贝刚刚完成了单词大挑战！很有趣哦！一起来吧！";
            String text = "好玩又有效的英文亲子游戏，帮你轻松创造家庭英语学习环境，提高孩子英语水平。快和我一起加入《多纳学英语》！";
            // With no user, the prefix is followed directly by &childScore, giving
            // "...userid=&childScore=…", which the builder turns into "...?childScore=…".
            String app_url = QINZIGAME_URL + "&childScore=" + childscore + "&parentScore=" + parentScore;
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            shareGame(title, text, imagePath, app_url);
            Debug.e("shareGame user==null");
        }


    }

    /**
     * 分享多纳小试题成绩
     */
    private void shareGame(final String title, final String text, final String imagePath, final String url) {
        // Builder for the game result. It strips an empty userid pair from both links and attaches
        // the launcher icon if it can be found or rewritten. The listener clears isSharing on
        // every outcome, but unlike the video and audio shares it gives no task reward.
        Debug.e("shareGame url = " + url);
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);

        oks.setTitle(title);

        oks.setTitleUrl(url.replace("userid=&", ""));

        oks.setText(text);
        File file = new File(imagePath);
        if (file.exists()) {
            oks.setImagePath(imagePath);
        } else {
            saveShareIconTemp();
            if (file.exists()) {
                oks.setImagePath(imagePath);
            }
        }
        oks.setUrl(url.replace("userid=&", ""));
        oks.setComment(text);
        oks.setSite(SHAER_SITE_NAME);
        oks.setSiteUrl(SHAER_SITE);

        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // 分享失败
                isSharing = false;
                String filetext = "";
                if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof QQClientNotExistException) {
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                } else {
                    filetext = "检查你是否安装了客户端和网络连接是否正常!";
                }
                Utils.toast(filetext);
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                isSharing = false;

            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                // 取消分享
                isSharing = false;
            }
        });
        oks.show(App.ctx);
    }

    /**
     * 多纳分享
     */
    public void shareApp(final Context context, final Handler handler, final String imagePath, String userid, boolean isUrl) {


        // Builder for the app recommendation. isUrl true hands imagePath to setImageUrl as a
        // remote address. isUrl false treats it as a local file, with the launcher icon as a last
        // resort. The listener clears the isSharing flag that the 3-argument overload set.
        OnekeyShare oks = new OnekeyShare();

        oks.setTheme(OnekeyShareTheme.CLASSIC);

        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);

        oks.setText("推荐一个超靠谱的App——多纳学英语。专业双语视频、海量英文儿歌、亲子口语练习，全都是免费哦！");
        if (isUrl) {
            oks.setImageUrl(imagePath);
        } else {
            File file = new File(imagePath);
            if (file.exists()) {
                oks.setImagePath(imagePath);
            } else {
                saveShareIconTemp();
                if (file.exists()) {
                    oks.setImagePath(imagePath);
                }
            }
        }
        oks.setComment("good gob!");
        oks.setSite(SHAER_SITE_NAME);
        oks.setSiteUrl(SHAER_SITE);

        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                isSharing = false;
                // 分享失败
                Debug.e("ShareApp onError", "ShareApp onError分享回调哈");
                String filetext = "";
                if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof QQClientNotExistException) {
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                } else {
                    filetext = "检查你是否安装了客户端和网络连接是否正常!";
                }
                Utils.toast(filetext);
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                isSharing = false;
                Debug.e("ShareApp onComplete", "ShareApp onComplete分享回调哈");

            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                // 取消分享
                isSharing = false;
                Debug.e("ShareApp onCancel", "ShareApp onCancel分享回调哈");
            }
        });
        oks.show(App.ctx);
        Debug.e("sharing");
        // The analytics event is counted when the dialog opens, not when sharing completes, so
        // cancelled shares are counted too.
        MobclickAgent.onEvent(App.ctx, "产品分享");
    }

    /**
     * 多纳分享
     */
    public void shareApp(final Context context, final Handler handler, final String userid) {
        // This flag is reset before the gate check, so it is cleared even when this call is
        // refused.
        TaskActivity.isShareCanceled = false;
        Debug.e("shareApp", "shareApp分享回调哈");

        if (canSharing) {
            Debug.e("canSharing======true");
        } else {
            Debug.e("canSharing======false");
        }
        if (!isSharing && canSharing) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;

            String s = APP_URL + userid;
            // The home-page record is fetched first. Only an appShareImage file with a non-empty
            // URL leads to a download into the theme icon temp path. A failed fetch, a missing
            // file, an empty URL or a failed download all share the launcher icon instead, and
            // every route passes isUrl false.
            HomePageService.getHomePageShareImage(new GetCallback<AndroidHomePage>() {
                @Override
                public void done(AndroidHomePage androidHomePage, AVException e) {
                    final String iconpath = PathUtils.getThemIconTempPath();//课程icon保存到多纳目录

                    if (e == null) {
                        AVFile file = androidHomePage.getAVFile("appShareImage");
                        if (file != null) {
                            String url = file.getUrl();
                            if (url != null && url.length() > 0) {


                                HttpUtils httpUtils = new HttpUtils();
                                httpUtils.configRequestThreadPoolSize(DownloadManager.MAXDOWNLOADTHREAD);
                                httpUtils.download(url, iconpath, new RequestCallBack<File>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<File> responseInfo) {
                                        Debug.e("111111");
                                        // The downloaded picture is a local file, so it goes to
                                        // the builder with isUrl false.
                                        shareApp(context, handler, iconpath, userid, false);
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                                        shareApp(context, handler, imagePath, userid, false);
                                        Debug.e("22222");
                                    }
                                });
                            } else {
                                String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                                shareApp(context, handler, imagePath, userid, false);
                            }
                        } else {
                            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                            shareApp(context, handler, imagePath, userid, false);
                        }
                    } else {
                        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                        shareApp(context, handler, imagePath, userid, false);
                    }

                }
            });

        }
    }

    /**
     * 分享绘本解锁
     */
    public void sharePictureBookUnlock(final Context context, final Handler handler, String imageUrl, final AVPictureBookList avPictureBookList, final String childName) {
        //解锁分享
        if (!isSharing && canSharing) {
            Debug.e("sharePictureBookUnlock");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;
            OnekeyShare oks = new OnekeyShare();
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            //关闭sso授权
            oks.disableSSOWhenAuthorize();

            oks.setPlatform(WechatMoments.NAME); //只分享到微信朋友圈

            // The title puts the child name and the book's name field into a fixed sentence.
            // avPictureBookList must be non-null, because its fields are read directly here and in
            // the links.
            String title = "我和" + childName + "正在读英文绘本《" + avPictureBookList.getString("name") + "》!快来加入我们吧!";
            oks.setTitle(title);
            // The link carries the book's orderNumber, for example 12 gives UNLOCK_PICTUREBOOK_URL
            // + 12. Title link and page link are the same.
            oks.setTitleUrl((UNLOCK_PICTUREBOOK_URL+avPictureBookList.getInt("orderNumber")).replace("userid=&", ""));
            oks.setText("超多正版免费绘本资源等你来拿！现在就跟我一起走进《多纳学英语》吧！");

            String fileName = "share_picturebook.png";
            // The cached photo for imageUrl is written to share_picturebook.png under the photo
            // path, replacing any earlier copy. sharePictureBook writes the same file name, and
            // the path is set without an existence check.
            PhotoUtils.saveBitmap(PathUtils.getPhotoPath(), fileName, PhotoUtils.getcachePhoto(imageUrl), true);
            oks.setImagePath(PathUtils.getPhotoPath() + "/" + fileName);
            oks.setUrl((UNLOCK_PICTUREBOOK_URL + avPictureBookList.getInt("orderNumber")).replace("userid=&", ""));
            oks.setComment("good gob!");
            oks.setSite(SHAER_SITE_NAME);
            oks.setSiteUrl(SHAER_SITE);
            oks.setCallback(new PlatformActionListener() {

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    // 分享失败
                    isSharing = false;
                    Debug.e("ShareApp onError", "ShareApp onError分享回调哈");
                    String filetext = "";
                    if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    } else if (arg2 instanceof QQClientNotExistException) {
                        filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                    } else {
                        filetext = "检查你是否安装了客户端和网络连接是否正常!";
                    }
                    Utils.toast(filetext);
                }

                @Override
                public void onComplete(Platform arg0, int arg1,
                                       HashMap<String, Object> arg2) {
                    isSharing = false;
                    Debug.e("ShareApp onComplete", "ShareApp onComplete分享回调哈");
                    // 分享完成
                    if (handler != null) {
                        // Message 0 tells the caller that the unlock share completed. Error and
                        // cancel send nothing, so the handler hears only of success.
                        handler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    // 取消分享
                    isSharing = false;
                    Debug.e("ShareApp onCancel", "ShareApp onCancel分享回调哈");
                }
            });
            oks.show(App.ctx);
            Debug.e("sharing");
            MobclickAgent.onEvent(App.ctx, "绘本分享");
        }

    }

    /**
     * 分享多纳绘本
     */
    public void sharePictureBook(final Handler handler, final AVPictureBookList avPictureBookList, String childName) {
        Debug.d(isSharing + "isSharing" + canSharing + "canSharing");
        if (!isSharing && canSharing) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);

            canSharing = false;
            isSharing = true;
            // Expects a signed-in user, because the object id is read straight from
            // AVUser.getCurrentUser() with no null check.
            String userId = AVUser.getCurrentUser().getObjectId();
            OnekeyShare oks = new OnekeyShare();
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.addHiddenPlatform("SinaWeibo");
            oks.addHiddenPlatform(WechatFavorite.NAME);
            // The three title variants share the child and book names. Random.nextInt(3) yields 0,
            // 1 or 2, so each index it draws is valid.
            String[] titles = new String[]{"我和" + childName + "制作了自己的故事书《" + avPictureBookList.getString("name") + "》，小伙伴们速来围观！", "我和" + childName + "正在《多纳学英语》制作自己的英文故事书！快来加入我们吧！",
                    "这是我家" + childName + "读的故事，如果你也喜欢，快来加入我们吧！"};

            int rand = new Random().nextInt(3);

            String title = titles[rand];
            oks.setTitle(title);
            // Example: user u1 and orderNumber 12 give SHARE_PICTUREBOOK_URL + "u1&id=12"; an
            // empty user id would be removed with its "&" by the replace.
            oks.setTitleUrl((SHARE_PICTUREBOOK_URL + userId + "&id=" + avPictureBookList.getInt("orderNumber")).replace("userid=&", ""));
			oks.setText("好东西就是要分享！快来下载《多纳学英语》，免费制作自己的英语故事书吧！");

            String fileName = "share_picturebook.png";
            // The book's image file URL is read without a null check, so the book must have an
            // image. The cached bitmap for that URL is saved under the shared
            // share_picturebook.png name.
            PhotoUtils.saveBitmap(PathUtils.getPhotoPath(), fileName, PhotoUtils.getcachePhoto(avPictureBookList.getAVFile("image").getUrl()), true);
            oks.setImagePath(PathUtils.getPhotoPath() + "/" + fileName);
            oks.setUrl((SHARE_PICTUREBOOK_URL + userId + "&id=" + avPictureBookList.getInt("orderNumber")).replace("userid=&", ""));
            oks.setComment("good gob!");
            oks.setSite(SHAER_SITE_NAME);
            oks.setSiteUrl(SHAER_SITE);

            oks.setCallback(new PlatformActionListener() {

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    // 分享失败
                    isSharing = false;
                    Debug.e("ShareApp onError", "ShareApp onError分享回调哈");
                    String filetext = "";
                    if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    } else if (arg2 instanceof QQClientNotExistException) {
                        filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                    } else {
                        filetext = "检查你是否安装了客户端和网络连接是否正常!";
                    }
                    Utils.toast(filetext);
                }

                @Override
                public void onComplete(Platform arg0, int arg1,
                                       HashMap<String, Object> arg2) {
                    // Completion, error and cancel all clear the flag and log; completion sends
                    // nothing to the handler.
                    isSharing = false;
                    Debug.e("ShareApp onComplete", "ShareApp onComplete分享回调哈");
                    if (handler != null) {
                    }
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    // 取消分享
                    isSharing = false;
                    Debug.e("ShareApp onCancel", "ShareApp onCancel分享回调哈");
                }
            });
            oks.show(App.ctx);
            Debug.e("sharing");
            MobclickAgent.onEvent(App.ctx, "绘本分享");
        }
    }

    /**
     * 邀请分享
     */
    public void shareInvite(final Context context, String userid) {
        Random r = new Random();

        String[] titles = new String[]{SHARE_INVITE_TITLE1, SHARE_INVITE_TITLE2, SHARE_INVITE_TITLE3};
        String[] msgs = new String[]{SHARE_INVITE_MSG1, SHARE_INVITE_MSG2};

        // The user id is appended as the last query value of the invite link.
        String invite_url = INVITE_URL + userid;
        if (canSharing) {
            Debug.e("canSharing======true");
        } else {
            Debug.e("canSharing======false");
        }
        if (!isSharing && canSharing) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;
            OnekeyShare oks = new OnekeyShare();
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.addHiddenPlatform("SinaWeibo");
            oks.addHiddenPlatform(WechatFavorite.NAME);
            oks.setTitle("快来领取英语课程和正版英文绘本！我给你留了个位置！");
            oks.setTitleUrl(invite_url.replace("userid=&", ""));
            oks.setText("专注儿童英语教育，帮助3000万家庭解决宝贝英语启蒙问题的神器，你一定不要错过！");
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            File file = new File(imagePath);
            // The launcher icon is attached if present or if it can be rewritten. Otherwise the
            // invite goes out without a picture.
            if (file.exists()) {
                oks.setImagePath(imagePath);
            } else {
                saveShareIconTemp();
                if (file.exists()) {
                    oks.setImagePath(imagePath);
                }
            }
            oks.setUrl(invite_url.replace("userid=&", ""));

            oks.setComment("我是测试评论文本");

            oks.setSite(SHAER_SITE_NAME);

            oks.setSiteUrl(SHAER_SITE);
            oks.setCallback(new PlatformActionListener() {

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    // 分享失败
                    isSharing = false;
                    Debug.e("ShareApp onError");
                    String filetext = "";
                    if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    } else if (arg2 instanceof QQClientNotExistException) {
                        filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                    } else {
                        filetext = "检查你是否安装了客户端和网络连接是否正常!";
                    }
                    Utils.toast(filetext);

                }

                @Override
                public void onComplete(Platform arg0, int arg1,
                                       HashMap<String, Object> arg2) {
                    isSharing = false;
                    Debug.e("ShareApp onComplete");
                    // The success toast uses the passed context, so that context must still be
                    // usable when the platform calls back after the user returns.
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    // 取消分享
                    isSharing = false;
                    Debug.e("ShareApp onCancel");
                }
            });

            oks.show(App.ctx);
            Debug.e("sharing");
            MobclickAgent.onEvent(App.ctx, "邀请分享");
        }


    }

    /**
     * 分享创造英文用户
     */
    public void shareAchievementCZYH(final Context context, String userid, String childName, String time1, String time2, String info) {
        // info is percent-encoded as UTF-8 before joining, so "a b&c" becomes "a+b%26c" and cannot
        // split the query. Java requires UTF-8 support, so the catch, which leaves info raw, is
        // not reached on a standard runtime.
        try {
            info = URLEncoder.encode(info, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The link is built before the gate check. userid, time1 and time2 go in as given, and
        // this link is used without the "userid=&" stripping that the other shares apply.
        final String shareStr = SHARE_CZYH_URL + userid + "&time1=" + time1 + "&time2=" + time2 + "&info=" + info;
        if (!isSharing && canSharing) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;
            OnekeyShare oks = new OnekeyShare();
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.addHiddenPlatform("SinaWeibo");
            oks.addHiddenPlatform(WechatFavorite.NAME);
            // time2 is shown as the number of study days in both title and text, so 30 reads as 30
            // days.
            oks.setTitle("我家" + childName + "已经在《多纳学英语》里学习了" + time2 + "天！你也来吧！");
            oks.setTitleUrl(shareStr);
            Debug.e("share url", "share url" + shareStr);
            oks.setText("我家" + childName + "用《多纳学英语》" + time2 + "天，英文水平提升超快，赶快和宝贝一起加入我们吧！");
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            File file = new File(imagePath);
            if (file.exists()) {
                oks.setImagePath(imagePath);
            } else {
                saveShareIconTemp();
                if (file.exists()) {
                    oks.setImagePath(imagePath);
                }
            }
            oks.setUrl(shareStr);

            oks.setComment("我是测试评论文本");

            oks.setSite(SHAER_SITE_NAME);
            oks.setSiteUrl(SHAER_SITE);
            oks.setCallback(new PlatformActionListener() {

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    // 分享失败
                    isSharing = false;
                    Debug.e("ShareApp onError");
                    String filetext = "";
                    if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    } else if (arg2 instanceof QQClientNotExistException) {
                        filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                    } else {
                        filetext = "检查你是否安装了客户端和网络连接是否正常!";
                    }
                    Utils.toast(filetext);

                }

                @Override
                public void onComplete(Platform arg0, int arg1,
                                       HashMap<String, Object> arg2) {
                    isSharing = false;
                    Debug.e("ShareApp onComplete");
                    // Same success toast as the invite share, again tied to the caller's context.
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    // 取消分享
                    isSharing = false;
                    Debug.e("ShareApp onCancel");
                }
            });

            oks.show(App.ctx);
            Debug.e("sharing");
            MobclickAgent.onEvent(App.ctx, "成就分享");
        }
    }

    /**
     * 分享成就 by成就index
     */
    public void shareAchievementByIndex(final Context context, String userid, String childName, final int achievementIndex) {
        Random r = new Random();

        // childName replaces *** in each template. String.replace throws NullPointerException for
        // a null replacement, so childName must be non-null.
        String[] titles = new String[]{SHARE_ACHIEVEMENT_TITLE1.replace("***", childName), SHARE_ACHIEVEMENT_TITLE2.replace("***", childName), SHARE_ACHIEVEMENT_TITLE3.replace("***", childName)};
        String[] msgs = new String[]{SHARE_ACHIEVEMENT_MSG1, SHARE_ACHIEVEMENT_MSG2, SHARE_ACHIEVEMENT_MSG3};

        // Example: achievementIndex 3 with user u1 gives ACHIEVEMENT_URL + "u1&key=2". An index of
        // 0 would send key=-1.
        final String achievement_url = ACHIEVEMENT_URL + userid + "&key=" + (achievementIndex - 1);//索引从0开始，成就index从1开始
        if (canSharing) {
            Debug.e("canSharing======true");
        } else {
            Debug.e("canSharing======false");
        }
        if (!isSharing && canSharing) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;
            OnekeyShare oks = new OnekeyShare();
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.addHiddenPlatform("SinaWeibo");
            oks.addHiddenPlatform(WechatFavorite.NAME);
            // One random index picks both the title and the message, keeping matching pairs; 1
            // pairs TITLE2 with MSG2.
            int rand = r.nextInt(3);
            oks.setTitle(titles[rand]);

            // With an empty user id, "...userid=&key=2" becomes "...?key=2".
            oks.setTitleUrl(achievement_url.replace("userid=&", ""));
            Debug.e("share url", "share url" + achievement_url);
            oks.setText(msgs[rand]);
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            File file = new File(imagePath);
            if (file.exists()) {
                oks.setImagePath(imagePath);
            } else {
                saveShareIconTemp();
                if (file.exists()) {
                    oks.setImagePath(imagePath);
                }
            }
            oks.setUrl(achievement_url.replace("userid=&", ""));

            oks.setComment("我是测试评论文本");

            oks.setSite(SHAER_SITE_NAME);
            oks.setSiteUrl(SHAER_SITE);
            oks.setCallback(new PlatformActionListener() {

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    // 分享失败
                    isSharing = false;
                    Debug.e("ShareApp onError");
                    String filetext = "";
                    if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    } else if (arg2 instanceof QQClientNotExistException) {
                        filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                    } else {
                        filetext = "检查你是否安装了客户端和网络连接是否正常!";
                    }
                    Utils.toast(filetext);

                }

                @Override
                public void onComplete(Platform arg0, int arg1,
                                       HashMap<String, Object> arg2) {
                    isSharing = false;
                    Debug.e("ShareApp onComplete");
                    // Success toast as in the other achievement and invite shares.
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    // 取消分享
                    isSharing = false;
                    Debug.e("ShareApp onCancel");
                }
            });

            oks.show(App.ctx);
            Debug.e("sharing");
            MobclickAgent.onEvent(App.ctx, "成就分享");
        }
    }

    /**
     * 分享成就 by成就名字
     */
    public void shareAchievement(final Context context, String userid, String childName, String achievementName) {
        Debug.e("shareAchievement","shareAchievement======");
        Random r = new Random();

        String[] titles = new String[]{SHARE_ACHIEVEMENT_TITLE1.replace("***", childName), SHARE_ACHIEVEMENT_TITLE2.replace("***", childName), SHARE_ACHIEVEMENT_TITLE3.replace("***", childName)};
        String[] msgs = new String[]{SHARE_ACHIEVEMENT_MSG1, SHARE_ACHIEVEMENT_MSG2, SHARE_ACHIEVEMENT_MSG3};

        // Same flow as shareAchievementByIndex, except that key is achievementName appended as
        // given rather than a zero-based number.
        final String achievement_url = ACHIEVEMENT_URL + userid + "&key=" + achievementName;
        if (canSharing) {
            Debug.e("canSharing======true");
        } else {
            Debug.e("canSharing======false");
        }
        if (!isSharing && canSharing) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSharing = true;
                }
            }, delay_time);
            canSharing = false;
            isSharing = true;
            OnekeyShare oks = new OnekeyShare();
            oks.setTheme(OnekeyShareTheme.CLASSIC);
            //关闭sso授权
            oks.disableSSOWhenAuthorize();
            oks.addHiddenPlatform("SinaWeibo");
            oks.addHiddenPlatform(WechatFavorite.NAME);
            // As in the index variant, one random draw keeps the title and message aligned.
            int rand = r.nextInt(3);
            oks.setTitle(titles[rand]);

            oks.setTitleUrl(achievement_url.replace("userid=&", ""));
            Debug.e("share url", "share url" + achievement_url);
            oks.setText(msgs[rand]);
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            File file = new File(imagePath);
            if (file.exists()) {
                oks.setImagePath(imagePath);
            } else {
                saveShareIconTemp();
                if (file.exists()) {
                    oks.setImagePath(imagePath);
                }
            }
            oks.setUrl(achievement_url.replace("userid=&", ""));

            oks.setComment("我是测试评论文本");

            oks.setSite(SHAER_SITE_NAME);
            oks.setSiteUrl(SHAER_SITE);
            oks.setCallback(new PlatformActionListener() {

                @Override
                public void onError(Platform arg0, int arg1, Throwable arg2) {
                    // 分享失败
                    isSharing = false;
                    Debug.e("ShareApp onError");
                    String filetext = "";
                    if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                        filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                    } else if (arg2 instanceof QQClientNotExistException) {
                        filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                    } else {
                        filetext = "检查你是否安装了客户端和网络连接是否正常!";
                    }
                    Utils.toast(filetext);

                }

                @Override
                public void onComplete(Platform arg0, int arg1,
                                       HashMap<String, Object> arg2) {
                    isSharing = false;
                    Debug.e("ShareApp onComplete");
                    // The toast relies on the caller's context, as in the other achievement share.
                    Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancel(Platform arg0, int arg1) {
                    // 取消分享
                    isSharing = false;
                    Debug.e("ShareApp onCancel");
                }
            });

            oks.show(App.ctx);
            Debug.e("sharing");
            MobclickAgent.onEvent(App.ctx, "成就分享");
        }
    }

    /*
    亲子口语对战分享
     */
    public void shareOnedayAudioTest(String childName, String userid, int chidscore, int parentscore) {

        Debug.e("score ===", chidscore + "+" + parentscore);

        int score = (chidscore + parentscore) / 2;
        String title_sub;
        String percent;
        if (score <= 9) {
            percent = "2%";
        } else if (score < 19) {
            percent = "13%";
        } else if (score < 29) {
            percent = "31%";
        } else if (score < 39) {
            percent = "43%";
        } else if (score < 49) {
            percent = "52%";
        } else if (score < 59) {
            percent = "67%";
        } else if (score < 69) {
            percent = "76%";
        } else if (score < 79) {
            percent = "83%";
        } else if (score < 89) {
            percent = "91%";
        } else if (score < 94) {
            percent = "94%";
        } else {
            percent = "99%";
        }
        String s = "";
        if (score <= 59) {
            title_sub = "剑桥大学附属幼儿园";
            s = "我和宝贝在《多纳学英语》亲子英文口语测评中努力练习，击败了全国" + percent + "的家庭，达到剑桥大学附属幼儿园水平。敢不敢来试试看？";
        } else if (score <= 79) {
            title_sub = "英国郊区广播站";
            s = "我和宝贝在《多纳学英语》亲子英文口语测评中配合默契，击败了全国" + percent + "的家庭，达到英国郊区广播站水平。敢不敢来挑战我们？！";
        } else  {
            title_sub = "哈佛学霸脱口秀";
            s = "我和宝贝在《多纳学英语》亲子英文口语测评中表现完美，超过了全国" + percent+ "的家庭，达到哈佛学霸脱口秀水平。够胆就来挑战我们吧！";
        }
        s = "我和宝贝的英语水平达到了"+title_sub+"水平，你呢？";

        // The link carries both raw scores. User u1, parent 80 and child 70 give
        // ONEDAY_AUDIO_TEST_URL + "u1&parentScore=80&childScore=70"; an empty user id is stripped
        // by the replace below.
        String url = ONEDAY_AUDIO_TEST_URL+userid+"&parentScore="+parentscore+"&childScore="+chidscore;
        Debug.e("url","===="+url);
        // This share runs without the two gates, but its listener still clears isSharing on every
        // outcome.
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);
        // The title names the child passed in; the score-based sentences above are not handed to
        // the dialog.
        oks.setTitle("我和"+childName+"刚刚完成了亲子口语对战！战况很激烈！");
        oks.setTitleUrl(url.replace("userid=&", ""));
        oks.setText("好玩又有效的英文亲子游戏，帮你轻松创造家庭英语学习环境，提高孩子英语水平。快和我一起加入《多纳学英语》！");
        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
        File file = new File(imagePath);
        if (file.exists()) {
            oks.setImagePath(imagePath);
        } else {
            saveShareIconTemp();
            if (file.exists()) {
                oks.setImagePath(imagePath);
            }
        }
        oks.setUrl(url.replace("userid=&", ""));

        oks.setComment("酷学多纳-新东方在线，爱学习的人都是酷酷的。");

        oks.setSite(SHAER_SITE_NAME);
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // 分享失败
                isSharing = false;
                String filetext = "";
                if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof QQClientNotExistException) {
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                } else {
                    filetext = "检查你是否安装了客户端和网络连接是否正常!";
                }
                Utils.toast(filetext);
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                isSharing = false;
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                // 取消分享
                isSharing = false;
            }
        });
        oks.show(App.ctx);
    }

    /*
    亲子口语对练分享
     */
    public void shareOnedayReading(String userid,int score) {
        // Downloads the current theme's pageImgNew thumbnail into the shared theme icon path and
        // shares with it. A failed download, a missing file or no current theme use the launcher
        // icon path instead.
        String iconpath = PathUtils.getThemIconTempPath();//课程icon保存到多纳目录
        AVTheme theme = App.getInstance().getCurrentAVTheme();
        if (theme != null) {
            AVFile file = theme.getAVFile("pageImgNew");
            if (file != null) {
                //请求网络图，如果网络异常，用本地
                String url = file.getThumbnailUrl(true, 100, 100);
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.configRequestThreadPoolSize(DownloadManager.MAXDOWNLOADTHREAD);
                httpUtils.download(url, iconpath, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // The anonymous callback captures userid and score directly, so they must
                        // stay unassigned in this method.
                        shareOnedayReading(userid, iconpath, score);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                        shareOnedayReading(userid, imagePath, score);
                    }
                });
            } else {
                String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                shareOnedayReading(userid, imagePath, score);
            }
        } else {
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            shareOnedayReading(userid, imagePath, score);
        }
    }

    /**
     * Uses a fixed title and text. User u1 with score 85 gives ONEDAY_AUDIO_TEST_URL +
     * "u1&score=85"; an empty user id turns the link into "...?score=85" after the replace.
     */
    public void shareOnedayReading(String userid, String imagePath, int score) {

        String title = "多纳学英语";
        String text = "亲子口语对练";


        String url = ONEDAY_AUDIO_TEST_URL+userid+"&score="+score;
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);
        oks.setTitle(title);
        oks.setTitleUrl(url.replace("userid=&", ""));
        oks.setText(text);
        // The passed picture is used if its file exists. Otherwise the launcher icon is rewritten
        // and the same path checked again.
        File file = new File(imagePath);
        if (file.exists()) {
            oks.setImagePath(imagePath);
        } else {
            saveShareIconTemp();
            if (file.exists()) {
                oks.setImagePath(imagePath);
            }
        }
        oks.setUrl(url.replace("userid=&", ""));

        oks.setComment("酷学多纳-新东方在线，爱学习的人都是酷酷的。");

        oks.setSite(SHAER_SITE_NAME);
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // 分享失败
                isSharing = false;
                String filetext = "";
                if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof QQClientNotExistException) {
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                } else {
                    filetext = "检查你是否安装了客户端和网络连接是否正常!";
                }
                Utils.toast(filetext);
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                isSharing = false;
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                // 取消分享
                isSharing = false;
            }
        });
        oks.show(App.ctx);
    }

    /**
     * Shares a URL built by the caller. Only an empty "userid=&" pair is removed; every other part
     * is used as given, with a fixed title and text.
     */
    public void shareH5Game(String userid, String url) {

        String title = "多纳学英语";
        String text = "多纳网页游戏";

        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);
        oks.setTitle(title);
        oks.setTitleUrl(url.replace("userid=&", ""));
        oks.setText(text);
        // Always the launcher icon. It is attached only if the file exists or can be rewritten.
        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
        File file = new File(imagePath);
        if (file.exists()) {
            oks.setImagePath(imagePath);
        } else {
            saveShareIconTemp();
            if (file.exists()) {
                oks.setImagePath(imagePath);
            }
        }
        oks.setUrl(url.replace("userid=&", ""));

        oks.setComment("酷学多纳-新东方在线，爱学习的人都是酷酷的。");

        oks.setSite(SHAER_SITE_NAME);
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // 分享失败
                isSharing = false;
                String filetext = "";
                if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof QQClientNotExistException) {
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                } else {
                    filetext = "检查你是否安装了客户端和网络连接是否正常!";
                }
                Utils.toast(filetext);
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                isSharing = false;
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                // 取消分享
                isSharing = false;
            }
        });
        oks.show(App.ctx);
    }

    /**
     * The caller supplies the link, title and text. The image choice depends only on imageUrl
     * being null.
     */
    public void shareBBS(String url, String title, String text, String imageUrl) {

        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);
        oks.setTitle(title);
        oks.setTitleUrl(url.replace("userid=&", ""));
        oks.setText(text);
        // A null imageUrl selects the local launcher icon. Any other value, including an empty
        // string, is passed as a remote image address.
        if (imageUrl == null) {
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            File file = new File(imagePath);
            if (file.exists()) {
                oks.setImagePath(imagePath);
            } else {
                saveShareIconTemp();
                if (file.exists()) {
                    oks.setImagePath(imagePath);
                }
            }
        } else {
            oks.setImageUrl(imageUrl);
        }

        oks.setUrl(url.replace("userid=&", ""));

        oks.setComment("酷学多纳-新东方在线，爱学习的人都是酷酷的。");

        oks.setSite(SHAER_SITE_NAME);
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // 分享失败
                isSharing = false;
                String filetext = "";
                if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof QQClientNotExistException) {
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                } else {
                    filetext = "检查你是否安装了客户端和网络连接是否正常!";
                }
                Utils.toast(filetext);
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                isSharing = false;
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                // 取消分享
                isSharing = false;
            }
        });
        oks.show(App.ctx);
    }

    /**
     * Builds the link from READING_URL, which ends in '?'. User u1 and theme t9 give READING_URL +
     * "userid=u1&id=t9", and an empty user id becomes "...?id=t9" after the replace.
     */
    public void shareReading(String userid, String username, String themeid, String themeTitle, String iconpath) {
        final String titleURL = READING_URL + "userid=" + userid + "&id=" + themeid;
        String[] titles = new String[]{"我和 " + username + " 制作了自己的故事书《" + themeTitle + "》，小伙伴们速来围观！",
                "我和 " + username + " 正在《多纳学英语》制作自己的英文故事书！快来加入我们吧！",
                "这是我家" + username + "读的故事，如果你也喜欢，快来加入我们吧！"};

        String comment = "←好东西就是要分享！快来免费下载《多纳学英语》，免费制作自己的英语故事书吧！";


        // The index must stay within 0 to 2 for the three titles; that range comes from
        // AppUtils.randInt(0, 2).
        int randTitleindex = AppUtils.randInt(0, 2);
        final String title = titles[randTitleindex];

        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.addHiddenPlatform("SinaWeibo");
        oks.addHiddenPlatform(WechatFavorite.NAME);
        oks.setTitle(title);
        oks.setTitleUrl(titleURL.replace("userid=&", ""));
        oks.setText(comment);
        // Unlike the other builders, a missing iconpath falls back to a different file. The
        // launcher icon is written to ICON_IAMGE, and that path is checked and used instead.
        File file = new File(iconpath);
        if (file.exists()) {
            oks.setImagePath(iconpath);
        } else {
            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
            saveShareIconTemp();
            if (new File(imagePath).exists()) {
                oks.setImagePath(imagePath);
            }
        }
        oks.setUrl(titleURL.replace("userid=&", ""));

        // The same sentence serves as both the message text and the comment.
        oks.setComment(comment);

        oks.setSite(SHAER_SITE_NAME);
        oks.setSiteUrl(SHAER_SITE);
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // 分享失败
                isSharing = false;
                String filetext = "";
                if (arg2 instanceof WechatClientNotExistException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof WechatTimelineNotSupportedException) {//微信版本过低或未安装微信
                    filetext = "目前您的微信版本过低或未安装微信，需要安装微信才能使用";
                } else if (arg2 instanceof QQClientNotExistException) {
                    filetext = "QQ 版本过低或者没有安装，需要升级或安装QQ才能使用！";
                } else {
                    filetext = "检查你是否安装了客户端和网络连接是否正常!";
                }
                Utils.toast(filetext);
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {

                isSharing = false;
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                // 取消分享
                isSharing = false;
            }
        });
        oks.show(App.ctx);
    }

    public void shareReading(final String userid, final String themeid, final String title) {

        // Looks up the current user's first child for the name, then fetches the theme thumbnail
        // as shareOnedayReading does before calling the 5-argument builder. The user is passed to
        // UserService.getUserChild as returned.
        AVUser user = AVUser.getCurrentUser();
        UserService.getUserChild(user, new FindCallback<AVChild>() {
            boolean share = false;


            @Override
            public void done(List<AVChild> list, AVException e) {
                String name = "宝贝";
                // Same rule as the other lookups: the first child's non-empty nickname, or the
                // default name when the lookup failed, was empty or had no nickname.
                if (e == null && list.size() > 0) {
                    String temname = list.get(0).getString("nickname");
                    if (temname != null && !temname.equals("")) {
                        name = temname;
                    }
                }

                // share guards this callback object, so the download and the dialog start at most
                // once per lookup.
                if (!share) {
                    share = true;
                    Debug.printline("ShareCenter::shareReading()");
                    String iconpath = PathUtils.getThemIconTempPath();//课程icon保存到多纳目录
                    // Copied into a final local so the download callbacks below can capture the
                    // chosen name.
                    final String finalname = name;
                    AVTheme theme = App.getInstance().getCurrentAVTheme();
                    if (theme != null) {
                        AVFile file = theme.getAVFile("pageImgNew");
                        if (file != null) {
                            //请求网络图，如果网络异常，用本地
                            String url = file.getThumbnailUrl(true, 100, 100);
                            HttpUtils httpUtils = new HttpUtils();
                            httpUtils.configRequestThreadPoolSize(DownloadManager.MAXDOWNLOADTHREAD);
                            httpUtils.download(url, iconpath, new RequestCallBack<File>() {
                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    shareReading(userid, finalname, themeid, title, iconpath);
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                                    shareReading(userid, finalname, themeid, title, imagePath);
                                }
                            });
                        } else {
                            String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                            shareReading(userid, finalname, themeid, title, imagePath);
                        }
                    } else {
                        String imagePath = PathUtils.getShareTempPath() + ICON_IAMGE;
                        shareReading(userid, finalname, themeid, title, imagePath);
                    }
                }
            }
        });
    }
}
