// Stand-in for ShareSDK's WechatClientNotExistException: reported when the WeChat client can't do the action.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {
}
