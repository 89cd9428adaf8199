// Stand-in for xUtils 2.x HttpRequest: only its HttpMethod enum is used (the request methods HttpUtils.send supports).
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
