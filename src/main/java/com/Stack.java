package com;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import TorsaTix.container.impl.NeoContext;

import java.util.List;

/**
 * The app's Application: the one place where the anti-cheat and TorsaTix SDKs, which have no
 * Context of their own, list installed packages and running processes.
 */
public class Stack extends Application {

    private static Stack instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        NeoContext.i.setContext(getApplicationContext());
    }

    /** Every installed package, with its signatures. */
    public static List<PackageInfo> getInstalledPackages() {
        return instance.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
    }

    public static List<RunningAppProcessInfo> getRunningAppProcesses() {
        ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningAppProcesses();
    }
}
