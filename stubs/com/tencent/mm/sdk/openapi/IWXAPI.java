// Stand-in for the WeChat SDK's IWXAPI: the app's handle on the WeChat client (the app only keeps it).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
