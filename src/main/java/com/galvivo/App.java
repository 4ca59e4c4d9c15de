package com.galvivo;

import android.app.Application;

import app.drawable.AppContext;

/**
 * 应用入口：初始化全局上下文。
 */
public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }
}
