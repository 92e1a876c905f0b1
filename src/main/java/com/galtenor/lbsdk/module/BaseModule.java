package com.galtenor.lbsdk.module;

import android.content.Context;

/* 模块基类：记住所挂的注册表，由它取 Context 与其他模块；生命周期钩子默认不做事 */
public class BaseModule implements Module {

    private ModuleRegistry registry;

    @Override
    public void attach(ModuleRegistry registry) {
        this.registry = registry;
    }

    public Context getContext() {
        return registry.getContext();
    }

    public Module getModule(String name) {
        return registry.getModule(name);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void postInitialize() {
    }

    @Override
    public void onStart() {
    }
}
