package com.ralvenor.channel.ralvenor.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 账号输入过滤：不允许输入中文
 */
public class ChineseInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (SDKUtils.stringHasChinese(source.subSequence(start, end).toString())) {
            return "";
        }
        return null;
    }
}
