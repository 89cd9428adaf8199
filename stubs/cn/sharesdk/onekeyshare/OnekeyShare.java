// Stand-in for ShareSDK's OnekeyShare: show() shares without a chooser screen. The platform is
// the one given by setPlatform, otherwise the first chooser platform not hidden (Wechat,
// WechatMoments, WechatFavorite, QQ, QZone, SinaWeibo). What would be shared is written to the log
// (tag "OnekeyShare") and the callback gets onComplete on the main thread, as after a user shares.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private static final List<String> CHOOSER = Arrays.asList(
            "Wechat", "WechatMoments", "WechatFavorite", "QQ", "QZone", "SinaWeibo");

    private final Map<String, String> content = new LinkedHashMap<>();
    private final List<String> hidden = new ArrayList<>();
    private String platform;
    private PlatformActionListener callback;

    /**
     * Ignored in this stub, unlike ShareSDK's OnekeyShare, which uses the theme to style its share
     * screen.
     */
    public void setTheme(OnekeyShareTheme theme) {
    }

    /**
     * Does nothing in this stub; ShareSDK's OnekeyShare instead turns off client single sign-on
     * for the authorization a share may need.
     */
    public void disableSSOWhenAuthorize() {
    }

    public void addHiddenPlatform(String name) {
        hidden.add(name);
    }

    public void setPlatform(String name) {
        platform = name;
    }

    public void setTitle(String title) {
        content.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        content.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        content.put("text", text);
    }

    public void setImagePath(String imagePath) {
        content.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        content.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        content.put("url", url);
    }

    public void setComment(String comment) {
        content.put("comment", comment);
    }

    public void setSite(String site) {
        content.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        content.put("siteUrl", siteUrl);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        String name = platform;
        for (int i = 0; name == null && i < CHOOSER.size(); i++) {
            if (!hidden.contains(CHOOSER.get(i))) {
                name = CHOOSER.get(i);
            }
        }
        final Platform target = ShareSDK.getPlatform(context, name);
        Log.i("OnekeyShare", "share to " + name + ": " + content);
        final PlatformActionListener listener = callback;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(target, Platform.SHARE_ACTION, new HashMap<String, Object>());
                }
            });
        }
    }
}
