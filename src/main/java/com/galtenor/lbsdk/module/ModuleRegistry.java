package com.galtenor.lbsdk.module;

import android.content.Context;

/* 模块所挂的注册表：提供 Context，并按名字找到其他模块 */
public interface ModuleRegistry {

    Module getModule(String name);

    Context getContext();
}
