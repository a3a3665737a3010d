package com.brarovik.remotecontrol.utils;

import android.util.Log;

/**
 * Formats a message with String.format and writes it to android.util.Log at the named level.
 */
public class Logger {
    private static final String TAG = "RemoteControl";

    public static void error(String format, Object... args) {
        // A format that does not match args throws here, and nothing is logged.
        Log.e(TAG, String.format(format, args));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
