package br.com.calsalix.filetimestamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as the launcher does, on this machine: AsyncTasks run on the calling thread, the
 * app's Android data folder exists, external storage is mounted and the waits are cut
 * (chkSemSleep).
 */
final class TestSupport {

    private TestSupport() {
    }

    static MainActivity startApp() {
        new File("/data/data/br.com.calsalix.filetimestamp").mkdirs();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("chkSemSleep", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new folder holding the named files, each with its name as content. */
    static File folder(String... names) throws IOException {
        File dir = java.nio.file.Files.createTempDirectory("fts").toFile();
        for (String name : names) {
            write(new File(dir, name), name.getBytes());
        }
        return dir;
    }

    static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /** The message of the newest alert dialog. */
    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
