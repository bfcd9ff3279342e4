/*
 * Helpers shared by the screens and tasks. The instance methods rely on the Activity given to the
 * constructor: they read and write preferences through store(), show alerts and toasts on that
 * activity, resolve URIs through its content resolver, and place files in its external files
 * folder. The static methods need no context: they cover strict date parsing and formatting with
 * SimpleDateFormat, existence checks, line counting, and a check for non-ASCII text. Every save
 * commits synchronously.
 */
package br.com.calsalix.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Stored values in the private preferences file "pog", dialogs, date formats and file helpers
 * shared by the screens and tasks.
 */
public final class AppUtils {

    /**
     * Both fields hold the same activity; context is only a second reference to it, typed as
     * Context.
     */
    public Context context;
    public Activity activity;

    public AppUtils(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    /**
     * Looked up anew on each call. Every load and save goes through this one file, which is
     * separate from the default preferences read by isDebugEnabled.
     */
    private SharedPreferences store() {
        return activity.getSharedPreferences("pog", Context.MODE_PRIVATE);
    }

    public final void saveBoolean(String key, boolean value) {
        // commit writes to disk before returning, so the next load reads the new value.
        store().edit().putBoolean(key, value).commit();
    }

    public final boolean loadBoolean(String key, boolean defaultValue) {
        return store().getBoolean(key, defaultValue);
    }

    public final void saveInt(String key, int value) {
        store().edit().putInt(key, value).commit();
    }

    public final int loadInt(String key) {
        // A missing key reads as 0, so a stored 0 cannot be told apart from no value at all.
        return store().getInt(key, 0);
    }

    public final void saveLong(String key, long value) {
        store().edit().putLong(key, value).commit();
    }

    public final void saveString(String key, String value) {
        store().edit().putString(key, value).commit();
    }

    public final String loadString(String key, String defaultValue) {
        return store().getString(key, defaultValue);
    }

    public final boolean isDebugEnabled() {
        // Reads the app's default preferences, not the pog file used by the load and save methods.
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("chkDebug", false);
    }

    public final void showAlert(int title, int message) {
        showDialog(activity.getString(title), activity.getString(message));
    }

    public final void showAlert(int title, String message) {
        showDialog(activity.getString(title), message);
    }

    public final void showDialog(String title, String message) {
        // The OK button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    public final void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Strict parse of the whole text; null when it doesn't match the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // With leniency off, out-of-range values such as month 13 or 30 February fail and give
        // null instead of rolling over into a later date.
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter is built for each call and uses the default locale and time zone.
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatNow(String pattern) {
        return formatDate(new Date(), pattern);
    }

    public static String formatDateTime(Date date) {
        // Month first: 1 February 2016 at 13:05:09 gives 02/01/2016 13:05:09.
        return formatDate(date, "MM/dd/yyyy HH:mm:ss");
    }

    /**
     * Day first, to the second; the date takes the first 10 characters. Null gives "".
     */
    public final String getFormattedDate(Date date) {
        // For example, 1 February 2016 at 13:05:09 gives 01/02/2016 13:05:09.
        return date == null ? "" : formatDate(date, "dd/MM/yyyy HH:mm:ss");
    }

    /**
     * True only for 14 digits that form a real yyyyMMddHHmmss date and time.
     */
    public static boolean isValidDateTime(String text) {
        // For example, 20160102115959 passes; 20160230120000 has 14 digits but fails the strict
        // parse; 2016-01-02 fails the digit pattern before any parsing is tried.
        return text != null && text.matches("\\d{14}") && parseDate(text, "yyyyMMddHHmmss") != null;
    }

    public static boolean fileExists(String path) {
        // A null path gives false instead of an exception, and an existing folder counts as
        // existing.
        return path != null && new File(path).exists();
    }

    public final boolean writeFile(String path, String text) {
        try {
            FileOutputStream output = new FileOutputStream(path);
            // The text is encoded in the platform's default charset, and an existing file is
            // overwritten, not appended to.
            output.write(text.getBytes());
            output.close();
            return true;
        } catch (Exception e) {
            // Any failure, such as a missing folder, is reported only as false.
            return false;
        }
    }

    public final boolean writeExternalFile(String name, String text) {
        // The name is resolved inside the app's own external files folder.
        return writeFile(new File(activity.getExternalFilesDir(null), name).getPath(), text);
    }

    public final boolean deleteRecursive(File file) {
        // Children are deleted first, because File.delete fails on a folder that is not empty;
        // listFiles gives null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // Only the top file's result is returned; a child that could not be removed makes this
        // final delete fail as well.
        return file.delete();
    }

    /**
     * Counts the lines that readLine returns. On a read error the trace is printed and the count
     * so far is returned, so a missing file gives 0.
     */
    public static int countLines(String path) {
        int count = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            while (reader.readLine() != null) {
                count++;
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public static String[] listToArray(List<String> list) {
        return list.toArray(new String[0]);
    }

    public static boolean isExternalStorageMounted() {
        // Read-only storage has its own state constant, so it counts as not mounted here.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The file path behind a file: or content: URI, or "" when there is none.
     */
    public final String getPathFromUri(Uri uri) {
        if (uri == null) {
            return "";
        }
        // file: URIs carry the path directly, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = "";
        try {
            // For any other scheme the content resolver is asked for the DATA column, and only the
            // first row is used.
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                // No row, or a null value, leaves the path empty.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * True when the text holds any non-ASCII character, such as an accented letter.
     */
    public static boolean hasAccents(String text) {
        for (int i = 0; i < text.length(); i++) {
            // Any char above 127 counts, whether a symbol or a letter from any script. A null text
            // throws.
            if (text.charAt(i) > 127) {
                return true;
            }
        }
        return false;
    }
}
