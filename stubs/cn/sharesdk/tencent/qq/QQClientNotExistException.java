// Stand-in for ShareSDK's QQClientNotExistException: reported when the QQ client is missing.
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Throwable {
}
