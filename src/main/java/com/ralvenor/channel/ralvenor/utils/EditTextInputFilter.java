package com.ralvenor.channel.ralvenor.utils;

import android.text.InputFilter;
import android.widget.EditText;

/**
 * 输入框长度限制：手机号 11 位，密码 16 位
 */
public class EditTextInputFilter {

    public static void inputFilter11(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
    }

    public static void inputFilter16(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
    }

    /**
     * vivo 机型密码框改用普通文本输入（见调用处），输入法可打出中文，需一并过滤
     */
    public static void inputFilterVivo16(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), new ChineseInputFilter()});
    }
}
