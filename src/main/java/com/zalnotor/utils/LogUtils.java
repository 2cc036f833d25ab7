/*
 * Logs an exception at error level, tagged with the context's class name, or with "LogUtils"
 * without a context.
 */
package com.zalnotor.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {

    public static void log(Context context, Exception e) {
        Log.e(context == null ? "LogUtils" : context.getClass().getSimpleName(), Utils.getException(e), e);
    }
}
