package vip.shishuo;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    /** True until the first play after launch: that play must hand the history list to AudioServer. */
    public static boolean logEnabled = true;
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
