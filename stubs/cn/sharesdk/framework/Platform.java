// Stand-in for ShareSDK's Platform: a sharing/log-in platform as on a device that has none of the
// platforms' client apps. showUser (third-party log-in) reports onError on the main thread with the
// client-missing exception the SDK uses (WeChat, QQ), or a plain Throwable for other platforms.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int SHARE_ACTION = 9;

    private final String name;
    private PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return db.token != null;
    }

    public void removeAccount(boolean removeCookie) {
        db = new PlatformDb();
    }

    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void showUser(String account) {
        Log.i("ShareSDK", name + ": log-in requested (sso " + (ssoDisabled ? "off" : "on") + "), no client on this device");
        final Throwable error = name.startsWith("Wechat") ? new WechatClientNotExistException()
                : name.startsWith("QQ") || name.equals("QZone") ? new QQClientNotExistException()
                : new Throwable(name + " authorization is not available on this device");
        final PlatformActionListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onError(Platform.this, ACTION_USER_INFOR, error);
                }
            });
        }
    }
}
