package com.galtenor.lbsdk.reflect;

import com.galtenor.lbsdk.log.Logger;

import java.lang.reflect.Field;

/* 绑定到目标类某个字段的句柄；读取失败返回 null */
public class FieldHandle<T> {

    private final Field field;

    FieldHandle(Field field) {
        field.setAccessible(true);
        this.field = field;
    }

    @SuppressWarnings("unchecked")
    public T get(Object receiver) {
        try {
            return (T) field.get(receiver);
        } catch (Exception e) {
            Logger.logThrowable("FieldHandle", e);
            return null;
        }
    }
}
