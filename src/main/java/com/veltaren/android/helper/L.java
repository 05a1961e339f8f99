/*
 * Logs under one tag; d runs String.format on its arguments, and e includes the stack trace.
 */
package com.veltaren.android.helper;

import android.util.Log;

public class L {

    private static final String TAG = "Veltaren";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, throwable.toString(), throwable);
    }
}
