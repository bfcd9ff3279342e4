/*
 * Opens screens from the main menu of a freshly started app, or builds a screen's activity
 * directly, and checks what each one does. The one-file screen sets a file's time from its
 * date-time picker, the diagnostic screen saves its report, help loads a page from the assets, and
 * the file picker lists, filters and returns a path. The picker tests go through fileDialog(),
 * which fills the intent extras the picker reads, and names(), which reads the labels of the rows
 * it shows.
 */
package br.com.calsalix.filetimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import br.com.calsalix.pogfiledialog.AppResources;
import br.com.calsalix.pogfiledialog.FileDialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The screens the main menu opens: one file, diagnostic, help, and the app's file picker. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Starts the app, picks the item and idles so the screen is in place before its views are
     * read.
     */
    private static MainActivity open(int menuItem) {
        MainActivity activity = TestSupport.startApp();
        shadowOf(activity).clickMenuItem(menuItem);
        TestSupport.idle();
        return activity;
    }

    @Test
    public void oneFileGetsTheDateAndTimeShownInThePicker() throws Exception {
        MainActivity activity = open(R.id.menu_arquivo);
        File file = new File(TestSupport.folder("foto.jpg"), "foto.jpg");
        assertTrue(file.setLastModified(981115199000L)); // 2001
        EditText txtArquivo = activity.findViewById(R.id.txtArquivo);
        Button btnVerificar = activity.findViewById(R.id.btnVerificar);
        DateTimePicker picker = activity.findViewById(R.id.dateTimePicker);

        // A missing file: an alert, and nothing runs.
        txtArquivo.setText(file.getPath() + ".nao");
        btnVerificar.performClick();
        TestSupport.idle();
        assertEquals(activity.getString(R.string.msg_arq_nao_existe), TestSupport.alertMessage());
        // The button keeps its prompt text, showing that no date was applied.
        assertEquals(activity.getString(R.string.ajustar_data), btnVerificar.getText().toString());

        // Today, a new time; the seconds are left as the picker shows them.
        txtArquivo.setText(file.getPath());
        // Switches the picker to its time view before the hour and minute are set.
        picker.findViewById(R.id.SwitchToTime).performClick();
        TimePicker time = picker.findViewById(R.id.TimePicker);
        time.setHour(10);
        time.setMinute(20);
        // The seconds sit in a NumberPicker; its text field is the platform's numberpicker_input
        // view, found by name in the system resources.
        EditText seconds = secondsInput(picker.findViewById(R.id.numberPicker));
        int shown = Integer.parseInt(seconds.getText().toString());
        Calendar expected = Calendar.getInstance();
        // The expected time is today at 10:20 with the seconds the picker showed; the milliseconds
        // stay as now but drop out when the times are compared in seconds.
        expected.set(expected.get(Calendar.YEAR), expected.get(Calendar.MONTH),
                expected.get(Calendar.DAY_OF_MONTH), 10, 20, shown);
        assertAdjusted(activity, file, expected);

        // Then the seconds typed in and another day.
        seconds.requestFocus();
        seconds.setText("37");
        seconds.clearFocus();
        picker.findViewById(R.id.SwitchToDate).performClick();
        ((DatePicker) picker.findViewById(R.id.DatePicker)).updateDate(2015, Calendar.MARCH, 4);
        expected.set(2015, Calendar.MARCH, 4, 10, 20, 37);
        assertAdjusted(activity, file, expected);
    }

    private static EditText secondsInput(NumberPicker picker) {
        return picker.findViewById(Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
    }

    /**
     * Presses the button, then checks the file's new time to the second, the success alert, that
     * the button reads the date as dd/mm/yyyy hh:mm:ss (for example 04/03/2015 10:20:37), and that
     * the button is enabled again.
     */
    private static void assertAdjusted(Activity activity, File file, Calendar expected) {
        Button btnVerificar = activity.findViewById(R.id.btnVerificar);
        btnVerificar.performClick();
        TestSupport.idle();
        assertEquals(expected.getTimeInMillis() / 1000, file.lastModified() / 1000);
        assertEquals(activity.getString(R.string.msg_data_ajustada), TestSupport.alertMessage());
        assertEquals(String.format("%1$td/%1$tm/%1$tY %1$tH:%1$tM:%1$tS", expected), btnVerificar.getText().toString());
        assertTrue(btnVerificar.isEnabled());
    }

    @Test
    public void diagnosticShowsAndSavesItsReport() throws Exception {
        MainActivity activity = open(R.id.menu_diagnostico);
        File saved = new File(activity.getExternalFilesDir(null), "Diagnostic.txt");
        // The file is deleted first so the comparison reads this run's report and not an older
        // one.
        saved.delete();

        activity.findViewById(R.id.btnDiagnostico).performClick();
        TestSupport.idle();

        String report = ((TextView) activity.findViewById(R.id.textResult)).getText().toString();
        List<String> lines = Arrays.asList(report.split("\n"));
        // Both the Root line and the resultado_final line must end in ok.
        assertTrue(report, lines.contains("Root ok"));
        assertTrue(report, lines.contains(activity.getString(R.string.resultado_final) + " ok"));
        // The saved file must hold exactly the text shown on screen.
        assertEquals(report, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void helpLoadsItsPageFromTheAssets() throws Exception {
        MainActivity main = open(R.id.menu_ajuda);
        // The menu only starts the help activity, so it is built here from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityHelp.class.getName(), intent.getComponent().getClassName());

        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class, intent).setup().get();

        String url = intent.getStringExtra("url");
        WebView webView = help.findViewById(R.id.webView);
        assertEquals("file:///android_asset/" + url, shadowOf(webView).getLastLoadedUrl());
        // open throws when the asset is absent, so this also proves the page exists.
        assertNotNull(help.getAssets().open(url));
    }

    /**
     * pickFile chooses whether files or folders can be returned; an extension, when one is given,
     * becomes a one-item filter list.
     */
    private static ActivityController<FileDialog> fileDialog(File folder, boolean pickFile, String extension) {
        Intent intent = new Intent().putExtra(FileDialog.INITIAL_FOLDER_KEY, folder.getPath())
                .putExtra(FileDialog.CAN_SELECT_FOLDER_KEY, !pickFile)
                .putExtra(FileDialog.CAN_SELECT_FILE_KEY, pickFile);
        if (extension != null) {
            intent.putStringArrayListExtra(FileDialog.FILTER_EXTENSION_KEY, new ArrayList<>(Arrays.asList(extension)));
        }
        return Robolectric.buildActivity(FileDialog.class, intent).setup();
    }

    private static List<String> names(FileDialog dialog) {
        ListView list = dialog.getListView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built from the adapter and its label is read, so the names are what
            // the list would display.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(AppResources.Ids.TextView01);
            names.add(name.getText().toString());
        }
        return names;
    }

    @Test
    public void fileDialogListsFoldersThenFilteredFilesAndReturnsThePickedFile() throws Exception {
        File dir = TestSupport.folder("B.fts", "a.fts", "c.txt");
        new File(dir, "Zeta").mkdir();
        new File(dir, "alpha").mkdir();

        FileDialog dialog = fileDialog(dir, true, ".fts").get();
        // The parent entry comes first, then folders, then files, each group sorted without regard
        // to case; the .fts filter leaves out c.txt, so position 3 is a.fts.
        assertEquals(Arrays.asList("..", "alpha", "Zeta", "a.fts", "B.fts"), names(dialog));
        shadowOf(dialog.getListView()).performItemClick(3);

        ShadowActivity shadow = shadowOf(dialog);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The picked file's full path comes back under FILE_SELECTED_KEY.
        assertEquals(new File(dir, "a.fts").getPath(), shadow.getResultIntent().getStringExtra(FileDialog.FILE_SELECTED_KEY));

        FileDialog cancelled = fileDialog(dir, true, ".fts").get();
        // Cancel ends the picker with RESULT_CANCELED.
        cancelled.findViewById(AppResources.Ids.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void fileDialogEntersAFolderClimbsBackAndReturnsTheFolderShown() throws Exception {
        File dir = TestSupport.folder("c.txt");
        File alpha = new File(dir, "alpha");
        alpha.mkdir();
        TestSupport.write(new File(alpha, "x.jpg"), new byte[1]);

        FileDialog dialog = fileDialog(dir, false, null).get();
        assertEquals(Arrays.asList("..", "alpha", "c.txt"), names(dialog));
        // Position 1 is alpha, and clicking it enters the folder.
        shadowOf(dialog.getListView()).performItemClick(1);
        assertEquals(Arrays.asList("..", "x.jpg"), names(dialog));
        shadowOf(dialog.getListView()).performItemClick(1); // a file, but only folders can be picked
        assertFalse(dialog.isFinishing());

        // Back climbs to the parent instead of closing the picker.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("..", "alpha", "c.txt"), names(dialog));
        assertTrue(alpha.renameTo(new File(dir, "beta"))); // gone since it was listed: the dialog stays
        // The list still shows the old name at position 1, and after the click the list is
        // unchanged.
        shadowOf(dialog.getListView()).performItemClick(1);
        assertEquals(Arrays.asList("..", "alpha", "c.txt"), names(dialog));
        // btn returns the folder being shown.
        dialog.findViewById(AppResources.Ids.btn).performClick();

        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(dir.getPath(), shadowOf(dialog).getResultIntent().getStringExtra(FileDialog.FILE_SELECTED_KEY));
    }
}
