package com.ralvenor.common.callback;

/**
 * 通用回调
 */
public interface TzCallback<T> {

    void onSuccess(T data);

    void onFail(int code, String message);
}
