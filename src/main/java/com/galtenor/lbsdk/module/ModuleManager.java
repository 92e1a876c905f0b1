package com.galtenor.lbsdk.module;

import android.content.Context;

import com.galtenor.lbsdk.log.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ModuleManager implements ModuleRegistry {

    private Context appContext;
    private Map<String, Module> modules;
    private boolean initialized;
    private boolean lifecycleDone;

    private Module instantiateModule(Class<? extends Module> moduleClass) {
        try {
            return moduleClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            Logger.logThrowable("ApplicationModule", e);
            return null;
        }
    }

    private void registerModule(String key, Module module) {
        if (modules == null) {
            modules = new LinkedHashMap();
        }
        modules.put(key, module);
    }

    private void initModules(Map<String, Module> existing) {
        Map<String, Class<? extends Module>> classes = getModuleClasses();
        int size = classes != null ? classes.size() : 0;
        if (size >= 1) {
            for (String key : classes.keySet()) {
                if (existing != null && existing.containsKey(key)) {
                    continue;
                }
                Module mod = instantiateModule(classes.get(key));
                registerModule(key, mod);
                mod.attach(this);
            }
        }
    }

    private void notifyAttached() {
        if (modules != null) {
            for (String key : modules.keySet()) {
                modules.get(key).attach(this);
            }
        }
    }

    @Override
    public Module getModule(String name) {
        if (modules != null) {
            return modules.get(name);
        }
        return null;
    }

    protected Map<String, Class<? extends Module>> getModuleClasses() {
        return null;
    }

    public void attach(Context context) {
        if (context != null) {
            appContext = context;
        }
        if (!initialized) {
            notifyAttached();
            initModules(modules);
            initialized = true;
        }
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    public void runLifecycle() {
        if (modules == null || lifecycleDone) {
            return;
        }
        for (Module mod : modules.values()) {
            mod.initialize();
        }
        for (Module mod : modules.values()) {
            mod.postInitialize();
        }
        for (Module mod : modules.values()) {
            mod.onStart();
        }
        lifecycleDone = true;
    }
}
