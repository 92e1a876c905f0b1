package com.ralvenor.common.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.ralvenor.common.base.view.BaseDialog;
import com.ralvenor.common.utils.LayoutUtil;

/**
 * 网络异常弹窗：只有确定按钮，关闭后由调用方处理（退出游戏）
 */
public class NetErrDialog extends BaseDialog {

    public NetErrDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(LayoutUtil.getIdByName("tzcomm_dialog_net_err", "layout", getContext()));
        findViewById(LayoutUtil.getIdByName("net_err_btn", "id", getContext())).setOnClickListener(v -> dismiss());
    }
}
