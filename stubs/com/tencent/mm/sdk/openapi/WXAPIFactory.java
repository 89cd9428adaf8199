// Stand-in for the WeChat SDK's WXAPIFactory, as on a device without WeChat: the handle it makes
// does nothing, so nothing can be paid through it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
        };
    }
}
