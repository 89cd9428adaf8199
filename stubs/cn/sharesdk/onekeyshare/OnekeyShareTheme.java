// Stand-in for OnekeyShare's theme enum.
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
