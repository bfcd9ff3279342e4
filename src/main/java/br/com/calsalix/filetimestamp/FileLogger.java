/*
 * Sends messages to two sinks: log appends newline-terminated text to logStream and, when settings
 * report debug enabled, repeats it to DebugLog prefixed with "FILELOG - ", while writeDebug and
 * reportException go to DebugLog alone. No shown constructor opens logStream, so it must be
 * assigned before log or close; otherwise their catch blocks only print a stack trace.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.util.Log;

import br.com.calsalix.helper.AppUtils;
import br.com.calsalix.helper.DebugLog;

import java.io.FileOutputStream;

public final class FileLogger {

    private DebugLog debugLog = null;
    FileOutputStream logStream;

    FileLogger(Activity activity) {
        this.debugLog = new DebugLog(activity);
        this.settings = new AppUtils(activity);
    }

    FileLogger(Activity activity, String name) {
        this.debugLog = new DebugLog(activity, name);
        this.settings = new AppUtils(activity);
    }

    private AppUtils settings;

    public final void close() {
        try {
            this.logStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void logException(Exception e) {
        this.log("Exception:");
        this.log(Log.getStackTraceString(e));
        this.log("-------------------------------------");
        e.printStackTrace();
    }

    public final void log(String message) {
        try {
            // The newline is added before the debug copy, so that copy ends with it too.
            message = message + "\n";
            this.logStream.write(message.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(this.settings.isDebugEnabled()) writeDebug("FILELOG - " + message);
    }

    public final void reportException(Exception e) {
        this.debugLog.logException(e);
    }

    public final void writeDebug(String message) {
        this.debugLog.log(message);
    }
}
