package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * App-info helpers: the application context, the package, its installer and its version.
 */
public final class AdErrorFactory {
    private static volatile PackageInfo packageInfo;

    private AdErrorFactory() {
    }

    /** The application context, or ctx itself when it has none; null for null. */
    public static Context getAppContext(Context ctx) {
        if (ctx == null) return null;
        Context app = ctx.getApplicationContext();
        return app != null ? app : ctx;
    }

    public static Context resolveContext(Context ctx) {
        return getAppContext(ctx);
    }

    /** Reads the package info once, so later calls need no package manager. */
    public static void initialize(Context ctx) {
        packageInfo(ctx);
    }

    private static PackageInfo packageInfo(Context ctx) {
        if (packageInfo == null && ctx != null) {
            try {
                packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return packageInfo;
    }

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /** The installer's package name, or null when unknown. */
    public static String getInstallSource(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return pm.getInstallSourceInfo(ctx.getPackageName()).getInstallingPackageName();
            }
            return pm.getInstallerPackageName(ctx.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }

    /** versionName */
    public static String getVersion(Context ctx) {
        PackageInfo info = packageInfo(ctx);
        return info == null ? "" : info.versionName;
    }

    /** versionCode: it changes with each release. */
    public static int getAppVersion(Context ctx) {
        PackageInfo info = packageInfo(ctx);
        return info == null ? 0 : info.versionCode;
    }

    /** The versionCode stored with each event row and sent as "krbb". */
    public static int getVersionCode(Context ctx) {
        return getAppVersion(ctx);
    }
}
