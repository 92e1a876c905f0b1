package com.galtenor.lbsdk.network;

/* 一次 GET 的结果：responseCode 为 -1 表示没有拿到响应；response 为 200 时的响应体 */
public class HttpResult {

    public int responseCode;
    public String response;
}
