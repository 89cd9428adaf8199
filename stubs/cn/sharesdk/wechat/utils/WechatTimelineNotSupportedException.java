// Stand-in for ShareSDK's WechatTimelineNotSupportedException: reported when the WeChat client can't do the action.
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Throwable {
}
