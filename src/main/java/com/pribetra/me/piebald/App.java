package com.pribetra.me.piebald;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the classes that are called without one.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
