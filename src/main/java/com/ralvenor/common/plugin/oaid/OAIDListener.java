package com.ralvenor.common.plugin.oaid;

public interface OAIDListener {

    void onSuccess(String oaid);

    void onFail(String errMsg);
}
