package com.ct108.sdk.common;

public class HttpRequestFactory {

    public static IHttpRequest Create() {
        return new HttpRequest.CustomHttpRequest();
    }
}
