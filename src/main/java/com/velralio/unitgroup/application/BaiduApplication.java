/*
 * Initializes the Baidu map SDK with the application context as soon as this Application is
 * created.
 */
package com.velralio.unitgroup.application;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

public class BaiduApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(this);
    }
}
