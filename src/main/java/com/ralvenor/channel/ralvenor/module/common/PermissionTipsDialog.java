package com.ralvenor.channel.ralvenor.module.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralvenor.channel.ralvenor.base.view.BaseDialog;
import com.ralvenor.common.utils.LayoutUtil;

/**
 * 申请权限时在系统弹窗上方说明该权限的用途（字符串 tzsdk_permission_tips_ + 权限名）
 */
public class PermissionTipsDialog extends BaseDialog {

    private final TextView tipsView;

    public PermissionTipsDialog(Activity activity) {
        super(activity);
        View root = LayoutInflater.from(tzContext).inflate(LayoutUtil.getIdByName("tzsdk_permission_tips_view", "layout", tzContext), null);
        setContentView(root);
        tipsView = root.findViewById(LayoutUtil.getIdByName("tv_permission_tips", "id", tzContext));
    }

    public void show(String permission) {
        String name = permission.substring(permission.lastIndexOf('.') + 1);
        tipsView.setText(LayoutUtil.getStringByName("tzsdk_permission_tips_" + name, tzContext));
        show();
    }
}
