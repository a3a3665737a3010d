/*
 * Robolectric tests of ApkUtils against shadowed package and activity managers. Each test first
 * seeds the shadows with packages, components or tasks, then checks what ApkUtils reports for
 * them. The cases cover name, version and icon lookup for an installed package, and the values
 * returned for an absent or null package. They also cover component lookup, the running-task
 * check, and icon loading from an APK file on disk.
 */
package com.brarovik.remotecontrol.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApkUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void installedAppIsFoundNamedAndVersioned() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.remote";
        info.versionCode = 42;
        info.versionName = "4.2";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Remote";
        // installPackage registers the PackageInfo with the shadow package manager, so the lookups
        // below find it; the label comes from nonLocalizedLabel, so no string resource is needed.
        shadowOf(context.getPackageManager()).installPackage(info);

        assertTrue(ApkUtils.exists(context, "com.example.remote"));
        assertEquals("Remote", ApkUtils.getName(context, "com.example.remote"));
        assertEquals(42, ApkUtils.getVersionCode(context, "com.example.remote"));
        assertEquals("4.2", ApkUtils.getVersionName(context, "com.example.remote"));
        assertNotNull(ApkUtils.getIconByPackageName(context, "com.example.remote"));
    }

    @Test
    public void absentAppGivesSentinels() {
        assertFalse(ApkUtils.exists(context, "com.example.absent"));
        // The cast selects the String overload of exists, since a bare null would be ambiguous
        // with the ComponentName overload.
        assertFalse(ApkUtils.exists(context, (String) null));
        // An absent package gives an empty name, -1 as version code, an empty version name and a
        // null icon instead of an exception.
        assertEquals("", ApkUtils.getName(context, "com.example.absent"));
        assertEquals(-1, ApkUtils.getVersionCode(context, "com.example.absent"));
        assertEquals("", ApkUtils.getVersionName(context, "com.example.absent"));
        assertNull(ApkUtils.getIconByPackageName(context, "com.example.absent"));
    }

    @Test
    public void onlyAServiceComponentExists() {
        ComponentName service = new ComponentName("com.example.remote", "com.example.remote.ControlService");
        ComponentName activity = new ComponentName("com.example.remote", "com.example.remote.MainActivity");
        shadowOf(context.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);

        assertTrue(ApkUtils.exists(context, service));
        // The activity is registered too, yet exists must report false for it, so
        // exists(ComponentName) is expected to match services only.
        assertFalse(ApkUtils.exists(context, activity));
    }

    @Test
    public void runningNeedsTopAndBaseActivityOfThePackage() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // In the first task the package is only the top activity; in the second it is both base
        // and top, and only that task makes isRunning true.
        shadowOf(am).setTasks(Arrays.asList(
                task("com.example.browser", "com.example.remote"),
                task("com.example.remote", "com.example.remote")));
        assertTrue(ApkUtils.isRunning(context, "com.example.remote"));

        // With only the mixed task left, the package is top but not base, so isRunning must be
        // false.
        shadowOf(am).setTasks(Arrays.asList(task("com.example.browser", "com.example.remote")));
        assertFalse(ApkUtils.isRunning(context, "com.example.remote"));
    }

    @Test
    public void iconOfAnApkFileOrTheDefault() {
        // The path is relative to the test's working directory, and the APK there is expected to
        // yield a GradientDrawable icon.
        Drawable icon = ApkUtils.getIcon(context, "target/icon-app.apk");
        assertTrue(icon instanceof GradientDrawable);

        // A missing file still gives a non-null icon that is not a GradientDrawable, so the
        // fallback is told apart from the APK's icon.
        Drawable fallback = ApkUtils.getIcon(context, "target/missing.apk");
        assertNotNull(fallback);
        assertFalse(fallback instanceof GradientDrawable);
    }

    /**
     * Only the package names of base and top matter to the checks; class names are the package
     * plus .Main.
     */
    private static ActivityManager.RunningTaskInfo task(String basePackage, String topPackage) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.baseActivity = new ComponentName(basePackage, basePackage + ".Main");
        info.topActivity = new ComponentName(topPackage, topPackage + ".Main");
        return info;
    }
}
