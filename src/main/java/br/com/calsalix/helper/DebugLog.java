/*
 * Thin wrapper over android.util.Log. Messages go out at debug level and exceptions as full stack
 * traces at error level, both under the tag fixed at construction. The activity argument is not
 * kept.
 */
package br.com.calsalix.helper;

import android.app.Activity;
import android.util.Log;

/**
 * Writes to Android's log under the given name as tag.
 */
public final class DebugLog {

    private final String tag;

    public DebugLog(Activity activity) {
        this(activity, "FileTimestamp");
    }

    public DebugLog(Activity activity, String name) {
        this.tag = name;
    }

    public final void log(String message) {
        // String.valueOf turns a null message into the text "null", so it is logged instead of
        // rejected.
        Log.d(tag, String.valueOf(message));
    }

    public final void logException(Exception e) {
        Log.e(tag, Log.getStackTraceString(e));
    }
}
