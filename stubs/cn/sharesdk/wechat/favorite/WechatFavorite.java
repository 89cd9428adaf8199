// Stand-in for ShareSDK's WechatFavorite platform: only its NAME is used (to pick or hide the platform).
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
    public static final String NAME = "WechatFavorite";
}
