/*
 * Drives the save and restore screens end to end through a started app. It checks the .fts list
 * files on disk, the files' modification times, and the alerts and log the screens leave. Each
 * test builds a temp folder, dates its files with date(), starts the app, picks a screen with
 * open(), fills its fields and clicks, then calls TestSupport.idle() so the queued work finishes
 * before any assertion. Lists are read back sorted, and files the app hands out are read through
 * the content URIs its FileProvider gives, which readProvided checks against AUTHORITY. Times are
 * compared in whole seconds.
 */
package br.com.calsalix.filetimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 5 and 6: save a date list, restore dates from a list, and the restore screen's log dialog. */
@RunWith(RobolectricTestRunner.class)
public class SaveRestoreTest {

    /**
     * The authority every URI passed to readProvided must carry; a URI from any other provider
     * fails the test.
     */
    private static final String AUTHORITY = "br.com.calsalix.filetimestamp.provider";

    /**
     * Each test sets this from TestSupport.startApp before the open, field and text helpers run,
     * since all of them read views from it.
     */
    private MainActivity activity;

    @Before
    public void clearFileProviderCache() throws Exception {
        // The support FileProvider caches its paths statically; the external files dir changes per test.
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection has to lift access before the field can be read.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void saveWritesTheFolderDatesAndTheTappedPathOpensTheList() throws Exception {
        // a.txt and b.txt each hold their own name, and sub/c.txt gives the recursive save a
        // nested entry to write.
        File dir = TestSupport.folder("a.txt", "b.txt");
        new File(dir, "sub").mkdir();
        TestSupport.write(new File(dir, "sub/c.txt"), "c".getBytes());
        date(new File(dir, "a.txt"), "2003-05-06_07-08-09");
        date(new File(dir, "b.txt"), "2004-11-12_13-14-15");
        date(new File(dir, "sub/c.txt"), "2005-01-02_03-04-05");
        // Hidden files are off by default, and an entry that can't be listed is passed over.
        TestSupport.write(new File(dir, ".oculto.txt"), "o".getBytes());
        Files.createSymbolicLink(new File(dir, "sub/perdido").toPath(), new File(dir, "nada").toPath());
        activity = TestSupport.startApp();

        open(R.id.menu_salvar);
        field(R.id.txtDirOrigem).setText(dir.getPath());
        // Recursion is switched on here, and the expected list below includes sub/c.txt.
        activity.findViewById(R.id.chkSalvarRecursivo).performClick();
        activity.findViewById(R.id.btnSalvar).performClick();
        // The save runs as posted work, so the main looper is idled to let it finish and fill
        // textoPath.
        TestSupport.idle();

        // textoPath shows the path of the list just written.
        File list = new File(text(R.id.textoPath));
        assertEquals(activity.getExternalFilesDir(null), list.getParentFile());
        // A plain save ends in .fts; the .bkp.fts ending belongs to the backup a restore writes,
        // so it must not appear here.
        assertTrue(list.getName(), list.getName().endsWith(".fts") && !list.getName().endsWith(".bkp.fts"));
        // Each line is relative name;date in yyyy-MM-dd_HH-mm-ss, with no hash field because
        // chkHash was not set; .oculto.txt and the dangling link give no line.
        assertEquals(Arrays.asList("a.txt;2003-05-06_07-08-09", "b.txt;2004-11-12_13-14-15",
                "sub/c.txt;2005-01-02_03-04-05"), sortedLines(list));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardImagens2).getVisibility());

        // Tapping the path starts an ACTION_VIEW whose content URI must serve the same text as the
        // file on disk.
        activity.findViewById(R.id.textoPath).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(readProvided(view.getData()), new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void restoreSetsTheSavedDatesBackAfterWritingABackup() throws Exception {
        File dir = TestSupport.folder("a.txt", "b.txt");
        date(new File(dir, "a.txt"), "2001-03-04_05-06-07");
        date(new File(dir, "b.txt"), "2002-08-09_10-11-12");
        activity = TestSupport.startApp();
        // With chkHash on, each saved line gets a third field, the MD5 of the file's content.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("chkHash", true).commit();

        // The list comes from the save screen, hashes on.
        open(R.id.menu_salvar);
        field(R.id.txtDirOrigem).setText(dir.getPath());
        activity.findViewById(R.id.btnSalvar).performClick();
        TestSupport.idle();
        File list = new File(text(R.id.textoPath));
        // a.txt's content is the text a.txt, so its hash field equals md5("a.txt").
        assertEquals(Arrays.asList("a.txt;2001-03-04_05-06-07;" + md5("a.txt"),
                "b.txt;2002-08-09_10-11-12;" + md5("b.txt")), sortedLines(list));

        // The dates change, then the list puts them back.
        date(new File(dir, "a.txt"), "2010-01-01_00-00-00");
        // New dates, which the backup written before the restore must record.
        date(new File(dir, "b.txt"), "2010-01-01_00-00-01");
        open(R.id.menu_restaurar);
        field(R.id.txtArquivo).setText(list.getPath());
        field(R.id.txtDirDestino).setText(dir.getPath());
        // The restore writes the current dates to a backup, then applies the list.
        activity.findViewById(R.id.btnLoadSalvar).performClick();
        TestSupport.idle();

        // After a restore, textoPath shows the backup rather than the list.
        File backup = new File(text(R.id.textoPath));
        assertTrue(backup.getName(), backup.getName().endsWith(".bkp.fts"));
        // The backup holds the 2010 dates in place just before the restore, without hash fields.
        assertEquals(Arrays.asList("a.txt;2010-01-01_00-00-00", "b.txt;2010-01-01_00-00-01"), sortedLines(backup));
        assertEquals(seconds("2001-03-04_05-06-07"), new File(dir, "a.txt").lastModified() / 1000);
        assertEquals(seconds("2002-08-09_10-11-12"), new File(dir, "b.txt").lastModified() / 1000);
        // textoLog names the log written for this run.
        assertTrue(new File(text(R.id.textoLog)).isFile());
        // With both files restored, the alert is exactly proc_todos.
        assertEquals(activity.getString(R.string.proc_todos), TestSupport.alertMessage());
    }

    @Test
    public void restoreSkipsWrongHashesAndNamesOutsideTheFolderAndTheLogOpensAndShares() throws Exception {
        File root = TestSupport.folder("outside.txt");
        // The destination is a subfolder, so ../outside.txt in the list points at a real file
        // beside it.
        File dir = new File(root, "dest");
        dir.mkdir();
        for (String name : new String[] {"a.txt", "b.txt", "c.txt", "d.txt"}) {
            TestSupport.write(new File(dir, name), name.getBytes());
        }
        for (File file : new File[] {new File(root, "outside.txt"), new File(dir, "a.txt"),
                new File(dir, "b.txt"), new File(dir, "c.txt"), new File(dir, "d.txt")}) {
            // All five files start at one known date, so any file whose date changes shows which
            // lines were applied.
            date(file, "2010-01-01_00-00-00");
        }
        File list = new File(root, "list.fts");
        String when = "2001-03-04_05-06-07";
        // In order: c unhashed, a with its true hash, d unhashed after a hashed line, b with a
        // hash other than its content's MD5, a name that climbs out of dest, then a blank line.
        TestSupport.write(list, ("c.txt;" + when + "\n"
                + "a.txt;" + when + ";" + md5("a.txt") + "\n"
                + "d.txt;" + when + "\n"
                + "b.txt;" + when + ";00000000000000000000000000000000\n"
                + "../outside.txt;" + when + "\n\n").getBytes());
        activity = TestSupport.startApp();

        open(R.id.menu_restaurar);
        field(R.id.txtArquivo).setText(list.getPath());
        field(R.id.txtDirDestino).setText(dir.getPath());
        activity.findViewById(R.id.btnLoadSalvar).performClick();
        TestSupport.idle();

        // a.txt's hash matched, so it got the listed date.
        assertEquals(seconds(when), new File(dir, "a.txt").lastModified() / 1000);
        // b.txt's hash did not match, so its date was left alone.
        assertEquals(seconds("2010-01-01_00-00-00"), new File(dir, "b.txt").lastModified() / 1000);
        // c.txt's and d.txt's lines have no hash, so none is checked, even after a hashed line
        assertEquals(seconds(when), new File(dir, "c.txt").lastModified() / 1000);
        assertEquals(seconds(when), new File(dir, "d.txt").lastModified() / 1000);
        // ../outside.txt resolves outside dest, and its date is unchanged.
        assertEquals(seconds("2010-01-01_00-00-00"), new File(root, "outside.txt").lastModified() / 1000);
        String message = TestSupport.alertMessage();
        // The alert names both the hash error and the general error, and it lacks proc_todos
        // because not every line was applied.
        assertTrue(message, message.contains(activity.getString(R.string.msg_erro_hash)));
        assertTrue(message, message.contains(activity.getString(R.string.msg_erro)));
        assertFalse(message, message.contains(activity.getString(R.string.proc_todos)));

        // The log dialog: open and share hand the log out through the FileProvider.
        File log = new File(text(R.id.textoLog));
        String logText = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // The log records b.txt next to the hash-error text.
        assertTrue(logText, logText.contains("b.txt - " + activity.getString(R.string.msg_erro_hash_log)));
        activity.findViewById(R.id.textoLog).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the log's own path.
        assertEquals(log.getPath(), ((TextView) dialog.findViewById(R.id.textViewPath)).getText().toString());
        dialog.findViewById(R.id.buttonAbrirArquivo).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(logText, readProvided(view.getData()));
        dialog.findViewById(R.id.buttonShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent carries its URI in EXTRA_STREAM rather than as the intent's data.
        assertEquals(logText, readProvided((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));

        // With backups off, a file given as the folder finds none of the listed files.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("chkBackup", false).commit();
        field(R.id.txtDirDestino).setText(new File(dir, "a.txt").getPath());
        activity.findViewById(R.id.btnLoadSalvar).performClick();
        TestSupport.idle();
        message = TestSupport.alertMessage();
        // The alert reports a count of 4 followed by the proc_mais_dados text.
        assertTrue(message, message.contains("4 " + activity.getString(R.string.proc_mais_dados)));
    }

    /**
     * Idling after the click lets the chosen screen appear before its views are looked up.
     */
    private void open(int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        TestSupport.idle();
    }

    /**
     * The cast is unchecked, so the id must belong to an EditText on the screen now shown.
     */
    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fails unless the URI is a content URI of the app's provider, then returns its whole body
     * decoded as UTF-8.
     */
    private String readProvided(Uri uri) throws Exception {
        assertEquals("content", uri.getScheme());
        assertEquals(AUTHORITY, uri.getAuthority());
        // Not closed: closing the provider's stream needs java.io opened to Robolectric on Java 17.
        InputStream in = activity.getContentResolver().openInputStream(uri);
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Sorting makes the comparisons independent of the order in which the app wrote its entries.
     */
    private static List<String> sortedLines(File file) throws Exception {
        List<String> lines = Files.readAllLines(file.toPath());
        lines.sort(null);
        return lines;
    }

    /** Seconds since the epoch of a yyyy-MM-dd_HH-mm-ss date in the default time zone. */
    private static long seconds(String date) throws Exception {
        // Integer division drops any milliseconds, so the result can be compared with
        // lastModified() / 1000.
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").parse(date).getTime() / 1000;
    }

    private static void date(File file, String date) throws Exception {
        // setLastModified returns false when it cannot set the time; asserting on it stops a test
        // from running on the old date.
        assertTrue(file.setLastModified(seconds(date) * 1000));
    }

    private static String md5(String content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes())) {
            // %02x prints a byte's unsigned value as two lowercase digits, so -1 becomes ff and 10
            // becomes 0a; the 16-byte digest gives the 32 characters used in the list's hash
            // field.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
