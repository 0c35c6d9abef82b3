/*
 * Passes the application context to the project's Log.configure when the application is created,
 * before any activity starts, and holds a tag string and firmware version numbers as constants.
 */
package com.dormeto.donga;

import android.app.Application;

import com.dormeto.donga.log.Log;

public class MyApplication extends Application {

    public static final String TAG_NUM = "Cohort_HealthCenter_1.1.5";
    public static final int FIRMWARE_MAJOR_VERSION = 0;
    public static final int FIRMWARE_MINOR_VERSION = 16;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.configure(getApplicationContext());

    }
}
