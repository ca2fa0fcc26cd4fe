/*
 * Starts two other installed apps and reports each failure as a LauncherException. The numeric
 * code tells whether the package is absent, its version is too old, or no activity answers the
 * intent. The first app is opened by an intent action carrying the drone serial under the uuid
 * extra, after install and version checks. The second is opened through its package's launch
 * intent.
 */
package com.ralranix.agri.operation.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public final class ExternalAppLauncher {

    private static final String PACKAGE_NAME_FIRMWARE_CENTER = "com.xair.firmwarecenter";
    private static final String ACTIVITY_NAME_FIRMWARE_CENTER = "com.xair.firmwarecenter.ProductActivity";
    private static final String PACKAGE_NAME_XA_STORE = "com.xair.xamarket2";

    public static void launchFirmwareCenter(Context context, String droneSn) throws LauncherException {
        try {
            // When the package is missing, getPackageInfo throws NameNotFoundException, which the
            // catch turns into NO_PACKAGE. An installed versionCode below 17 gives LOW_VERSION
            // before any intent is built.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(PACKAGE_NAME_FIRMWARE_CENTER, 1);
            if (packageInfo.versionCode < 17) {
                throw new LauncherException(LauncherException.LOW_VERSION);
            }
            // The activity name string is used as the intent action. resolveActivity then checks
            // that something handles it, so startActivity is called only for a resolved intent.
            Intent intent = new Intent(ACTIVITY_NAME_FIRMWARE_CENTER);
            intent.putExtra("uuid", droneSn);
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                throw new LauncherException(LauncherException.NO_ACTIVITY);
            } else {
                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new LauncherException(LauncherException.NO_PACKAGE, e);
        }
    }

    public static void launchXAMarket(Context context) throws LauncherException {
        // A null launch intent becomes NO_PACKAGE, whether the package is missing or has no
        // launcher entry.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME_XA_STORE);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            throw new LauncherException(LauncherException.NO_PACKAGE);
        }
    }

    public static class LauncherException extends Exception {
        public static final int NO_ACTIVITY = 401;
        public static final int NO_PACKAGE = 400;
        public static final int LOW_VERSION = 402;

        private int mErrorCode;

        public int getErrorCode() {
            return mErrorCode;
        }

        public LauncherException(int code, Throwable throwable) {
            super(String.format(Locale.getDefault(), "Launcher App Exception(code: %d)", code), throwable);
            mErrorCode = code;
        }

        public LauncherException(int code) {
            super(String.format(Locale.getDefault(), "Launcher App Exception(code: %d)", code));
            mErrorCode = code;
        }
    }
}
