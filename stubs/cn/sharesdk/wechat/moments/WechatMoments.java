// Stand-in for ShareSDK's WechatMoments platform: only its NAME is used (to pick or hide the platform).
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
