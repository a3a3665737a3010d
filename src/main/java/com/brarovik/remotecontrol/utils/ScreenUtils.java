/*
 * Captures the whole screen through hidden Android framework classes reached by reflection,
 * choosing the call by SDK level. The display resolution is read once, when the class loads, from
 * the window manager service and kept in a shared Point; screenshot uses it as the size for the
 * older capture calls. Each reflective step can fail on a given device: the initializer and the
 * SurfaceControl helpers log and carry on, leaving a size of 0,0 or returning null, while the
 * oldest path lets its exceptions reach the caller.
 */
package com.brarovik.remotecontrol.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;

import java.lang.reflect.Method;

public class ScreenUtils {
    private static final String TAG = "ScreenUtils";
    /**
     * Stays at 0,0 if the initializer fails; only the initializer writes it.
     */
    private static final Point sDisplaySize = new Point();//屏幕分辨率

    /*
     * 通过反射获取屏幕分辨率
     * */
    static {
        Method checkService = null;
        try {
            Class<?> serviceManagerClz = Class.forName("android.os.ServiceManager");
            checkService = serviceManagerClz.getMethod("checkService", String.class);
            checkService.setAccessible(true);
        } catch (Exception e) {
            Log.e(TAG, "static initializer: ", e);
        }

        String name = "android.view.IWindowManager$Stub";
        try {
            Class<?> windowManagerStub = Class.forName(name);
            Method asInterface = windowManagerStub.getDeclaredMethod("asInterface", IBinder.class);
            // If the ServiceManager lookup above failed, checkService is still null here, so this
            // call throws and the catch below leaves the size at 0,0.
            IBinder iBinder = (IBinder) checkService.invoke(null, "window");
            Log.w(TAG, "static initializer: " + iBinder);
            Object windowManager = asInterface.invoke(null, iBinder);
            // The default display is queried; the call fills sDisplaySize in place.
            Method getInitialDisplaySize = windowManager.getClass().getDeclaredMethod("getInitialDisplaySize", int.class, Point.class);
            getInitialDisplaySize.invoke(windowManager, Display.DEFAULT_DISPLAY, sDisplaySize);
            Log.e(TAG, sDisplaySize.toString());
        } catch (Exception e) {
            Log.e(TAG, "static initializer: ", e);
        }
    }

    /**
     * 获取屏幕分辨率
     *
     * @return 屏幕分辨率
     */
    public static Point getDisplaySize() {
        // Returns a copy so callers cannot change the shared size.
        return new Point(sDisplaySize.x, sDisplaySize.y);
    }

    public static Bitmap screenshot() throws Exception {
        Log.i(TAG, " + screenshot");
        Bitmap b = null;
        Point size = getDisplaySize();
        Log.d(TAG, "screen size = [{" + size + "}]");
        Class<?> surfaceClz = null;
        Method method = null;
        Log.i(TAG, "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        // Up to API 17 the capture method lives on Surface; this branch is not inside a try, so
        // its reflection errors are thrown out of screenshot.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            String name = "android.view.Surface";
            surfaceClz = Class.forName(name);
            method = surfaceClz.getDeclaredMethod("screenshot", int.class, int.class);
            b = (Bitmap) method.invoke(null, size.x, size.y);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            b = getScreenshot(size.x, size.y);
            Log.i(TAG, "Bitmap b is null?" + (b == null));
        } else {
            Log.i(TAG, " + sdk.version >= 28");
            Rect rect = new Rect();
            // From API 28 the seven-argument overload is used with an empty crop rect and zero
            // width, height, layers and rotation, so the display size read above is not passed on.
            b = getScreenshot(rect, 0, 0, 0, 0, false, 0);
            Log.i(TAG, " - sdk.version >= 28 Bitmap b == null?" + (b == null));
        }
        Log.i(TAG, " - screenshot : " + b);
        return b;
    }

    /*
     * SurfaceControl 方式截屏(android.view.SurfaceControl.screenshot(int, int))
     * */
    private static Bitmap getScreenshot(int width, int height) {
        try {
            Class<?> clazz = Class.forName("android.view.SurfaceControl");
            Method method = clazz.getDeclaredMethod("screenshot", int.class, int.class);
            method.setAccessible(true);
            // The method is static, so the Class object given as receiver is ignored by invoke.
            Object objBitmap = method.invoke(clazz, width, height);
            if (objBitmap instanceof Bitmap) {
                return (Bitmap) objBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * SurfaceControl 方式截屏(android.view.SurfaceControl.java)
     * */
    private static Bitmap getScreenshot(Rect sourceCrop, int width, int height,
                                        int minLayer, int maxLayer, boolean useIdentityTransform, int rotation) {
        try {
            Class<?> clazz = Class.forName("android.view.SurfaceControl");
            Method method = clazz.getMethod("screenshot",
                    Rect.class, int.class, int.class, int.class, int.class, boolean.class, int.class);
            Object objBitmap = method.invoke(clazz, sourceCrop, width, height, minLayer, maxLayer, useIdentityTransform, rotation);
            // A null or non-Bitmap result, or any exception, yields null.
            if (objBitmap instanceof Bitmap) {
                return (Bitmap) objBitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
