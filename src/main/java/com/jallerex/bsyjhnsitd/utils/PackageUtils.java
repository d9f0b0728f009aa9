/*
 * Looks up PackageInfo through the Context's PackageManager, in one of three ways: for a fixed
 * companion package, for a name the caller passes, or for a package chosen by build flavor. Each
 * lookup catches NameNotFoundException, prints the stack trace and returns null, so callers must
 * null-check every result. No results are cached, so each call queries the PackageManager again.
 */
package com.jallerex.bsyjhnsitd.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jallerex.bsyjhnsitd.BuildConfig;

public class PackageUtils {

    /**
     * 功能：获取包的info
     * param: context
     */
        public static PackageInfo getpackageInfo(Context context) {
                PackageInfo info = null;
                try {
                        // Looks up the fixed package "com.jallerex.bsyinstall", not this app. Returns
                        // null if that package is not installed.
                        info =  context.getPackageManager().getPackageInfo("com.jallerex.bsyinstall",
                                0);
                } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                }

                return info;
        }


    /**
     * 功能：获取包的versionName
     * param: mPackageName 包名
     */
        public static String getVersion(Context context, String mPackageName) {
                // This stays null when the package is not installed, because the exception skips
                // the versionName read.
                String version = null;
                try {
                        PackageInfo info =  context.getPackageManager().getPackageInfo(mPackageName,
                                                                                                                                        0);
                        version =  info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                }

                return version;
        }

        /**
         * This overload ignores any caller input and picks the package name from
         * BuildConfig.FLAVOR. Flavors other than the two checked keep the initial name.
         */
        public static String getVersion(Context context) {
                String version = null;
                try {
                        String packageName = "com.test.bsyjhnsitd";
                        // The default and "psytopic" both query the test package name. Only
                        // "produce" maps to com.jallerex.bsyjhnsitd.
                        if ("psytopic".equals(BuildConfig.FLAVOR)) {
                                packageName = "com.test.bsyjhnsitd";
                        } else if ("produce".equals(BuildConfig.FLAVOR)) {
                                packageName = "com.jallerex.bsyjhnsitd";
                        }
                        // If the package chosen for this flavor is not installed on the device,
                        // the catch leaves version null.
                        PackageInfo info =  context.getPackageManager().getPackageInfo(packageName,
                                0);
                        version =  info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                }

                return version;
        }
}
