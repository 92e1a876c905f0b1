package com.ralvenor.channel.ralvenor.base.view;

import com.ralvenor.common.base.http.ResponseData;

/**
 * 界面层接口：presenter 通过它显示加载框并回传请求结果
 */
public interface IView {

    void showLoading();

    void dismissLoading();

    void onPresentError(int requestCode, String message);

    void onPresentSuccess(int requestCode, ResponseData responseData);
}
