/*
 * Reads the app's label and version name from the PackageManager through the activity given at
 * construction. A package that cannot be found gives an empty version rather than an exception.
 */
package br.com.calsalix.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * The application's label and version name.
 */
public final class PackageInfoHelper {

    private final Activity activity;

    public PackageInfoHelper(Activity activity) {
        this.activity = activity;
    }

    public final String getAppName() {
        return activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
    }

    public final String getAppVersion() {
        try {
            // Flags 0 ask only for the basic package info, which already includes versionName.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
