package com.ralvenor.common.base.http;

/**
 * 服务器返回数据：{"status":int,"msg":string,"data":...,"sdk":...}
 */
public class ResponseData {

    private final int status;
    private final String msg;
    private final String data;
    private final String sdk;

    public ResponseData(int status, String msg, String data, String sdk) {
        this.status = status;
        this.msg = msg;
        this.data = data;
        this.sdk = sdk;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseData{status=" + status + ", msg='" + msg + "', data='" + data + "', sdk='" + sdk + "'}";
    }
}
