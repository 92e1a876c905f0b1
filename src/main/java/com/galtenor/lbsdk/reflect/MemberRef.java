package com.galtenor.lbsdk.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/* 标在 MethodHandle 静态字段上：目标类里的方法名与参数类型，由 ReflectUtil.bindClass 绑定 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MemberRef {
    String name();

    Class<?>[] params() default {};
}
