package com.galtenor.lbsdk.module;

/* 由 ModuleManager 实例化（需无参构造）并挂到注册表上的模块 */
public interface Module {

    void attach(ModuleRegistry registry);

    void initialize();

    void postInitialize();

    void onStart();
}
