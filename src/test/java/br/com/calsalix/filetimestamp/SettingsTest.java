/*
 * Reaches settings through the intent the main menu starts, then drives preferences with tap(),
 * which clicks a preference and idles. The quantity test types values through enterQtde and
 * presses OK; the tap-count test checks which tap first starts another screen; the hidden screen,
 * built directly, creates its test files under /sdcard/DCIM/teste and then deletes them.
 */
package br.com.calsalix.filetimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, reached from the main menu, and the hidden and debug screens its taps open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The menu only starts the activity, which is then built from that intent so it runs as it was
     * launched.
     */
    private static ActivityPreferencias openSettings() {
        MainActivity main = TestSupport.startApp();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPreferencias.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityPreferencias.class, intent).setup().get();
    }

    private static void tap(PreferenceActivity activity, String key) {
        // performClick needs the screen the preference sits on.
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
        TestSupport.idle();
    }

    /** Types the value in txtQtde's dialog and presses OK. */
    private static void enterQtde(ActivityPreferencias activity, String value) {
        EditTextPreference txtQtde = (EditTextPreference) activity.findPreference("txtQtde");
        tap(activity, "txtQtde");
        txtQtde.getEditText().setText(value);
        ((AlertDialog) txtQtde.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void quantityOutside1To200GoesBackTo100WithAWarning() {
        ActivityPreferencias activity = openSettings();
        EditTextPreference txtQtde = (EditTextPreference) activity.findPreference("txtQtde");

        // A value below the range, a value above it and an empty value are all refused.
        for (String wrong : new String[] {"0", "201", ""}) {
            enterQtde(activity, wrong);
            assertTrue(wrong, ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(wrong, activity.getString(R.string.pref_qtde_arquivos_min_max), TestSupport.alertMessage());
            // Both the preference and the stored value go back to 100.
            assertEquals(wrong, "100", txtQtde.getText());
            assertEquals(wrong, "100", PreferenceManager.getDefaultSharedPreferences(activity).getString("txtQtde", ""));
        }

        enterQtde(activity, "150");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // only the closed entry dialog
        assertEquals("150", PreferenceManager.getDefaultSharedPreferences(activity).getString("txtQtde", ""));
    }

    @Test
    public void sixthTapOnHashOpensTheHiddenScreenAndFourthOnSdcardTheDebugScreen() {
        ActivityPreferencias activity = openSettings();
        // Taps one to five start nothing, and each tap also toggles the checkbox.
        for (int i = 1; i <= 5; i++) {
            tap(activity, "chkHash");
            assertNull("tap " + i, shadowOf(activity).getNextStartedActivity());
        }
        tap(activity, "chkHash");
        assertEquals(ActivityPreferenciasOcultas.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        for (int i = 1; i <= 3; i++) {
            tap(activity, "chkSdcard");
            assertNull("tap " + i, shadowOf(activity).getNextStartedActivity());
        }
        // The fourth chkSdcard tap opens the debug screen.
        tap(activity, "chkSdcard");
        Intent debugIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPreferenciasDebug.class.getName(), debugIntent.getComponent().getClassName());

        // The debug screen has a switch for each key the code reads.
        ActivityPreferenciasDebug debug = Robolectric.buildActivity(ActivityPreferenciasDebug.class, debugIntent).setup().get();
        for (String key : new String[] {"chkDebug", "chkSemSleep", "chkForcarTouchLocal", "chkForcarBusybox",
                "chkForcarOldVersion", "chkLimitFiles"}) {
            assertTrue(key, debug.findPreference(key) instanceof CheckBoxPreference);
        }
    }

    @Test
    public void hiddenScreenCreatesAndRemovesTheTestFiles() {
        // The hidden screen writes into /sdcard/DCIM/teste, so the parent folder must exist.
        new File("/sdcard/DCIM").mkdirs();
        File folder = new File("/sdcard/DCIM/teste");
        PreferenceActivity activity = Robolectric.buildActivity(ActivityPreferenciasOcultas.class).setup().get();

        tap(activity, "buttonCreateTestFiles");
        assertEquals(activity.getString(R.string.sucesso), TestSupport.alertMessage());
        // Sample names from each button's set are checked rather than full listings.
        assertTrue(new File(folder, "IMG_20160102_115959.txt").isFile());
        assertTrue(new File(folder, "received_1466263332973.txt").isFile());

        tap(activity, "buttonCreateTestFilesError");
        assertEquals(activity.getString(R.string.sucesso), TestSupport.alertMessage());
        assertTrue(new File(folder, "IMG_20161402_115959.txt").isFile());
        assertTrue(new File(folder, "20160313_21121\u00e9.txt").isFile());

        tap(activity, "buttonCreateTestFilesX"); // 3000 files, well under a second here
        assertEquals(activity.getString(R.string.sucesso), TestSupport.alertMessage());
        assertTrue(new File(folder, "IMG_20170101000001.txt").isFile());
        assertTrue(new File(folder, "IMG_20170101005000.txt").isFile());

        tap(activity, "buttonClearTestFiles");
        // Clearing removes the folder itself, not only the files in it.
        assertFalse(folder.exists());
    }
}
