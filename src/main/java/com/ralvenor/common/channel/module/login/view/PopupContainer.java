package com.ralvenor.common.channel.module.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralvenor.common.utils.LayoutUtil;

/**
 * 账号下拉列表的弹出窗
 */
public class PopupContainer extends PopupWindow {

    private final ListView dropDown;

    public PopupContainer(Context context, int width, int height) {
        super(LayoutInflater.from(context).inflate(LayoutUtil.getIdByName("tzcomm_popup_container", "layout", context), null),
                width, height);
        dropDown = getContentView().findViewById(LayoutUtil.getIdByName("list_drop", "id", context));
    }

    public ListView getDropDown() {
        return dropDown;
    }
}
