/*
 * Stores the application context in a static field during onCreate.
 */
package com.izuiyou.common.base;

import android.app.Application;
import android.content.Context;

/**
 * Base of the app's Application: keeps the application context for code that has no other.
 */
public abstract class BaseApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The field is null until this runs, so static helpers that call getAppContext earlier get
        // null. Subclasses must call super.onCreate.
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
