/*
 * Checks what starting the app stores and shows, and that the root shell every job uses returns
 * long output in full.
 */
package br.com.calsalix.filetimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import br.com.calsalix.settings.ShellExecutor;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startAnalysesTheDeviceAndShowsTheNamesScreen() {
        MainActivity activity = TestSupport.startApp();

        SharedPreferences saved = activity.getSharedPreferences("pog", Context.MODE_PRIVATE);
        // Start's device analysis stores its findings in the pog preferences.
        assertTrue(saved.getBoolean("root", false));
        // GNU touch takes format 3, -d 2001-02-02T11:59:59.00
        assertEquals(3, saved.getInt("touch", 0));
        assertEquals("1.0", saved.getString("versao_teste", ""));
        // The first screen in the container is FragmentImage with tipo 1.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof FragmentImage);
        assertEquals(1, shown.getArguments().getInt("tipo"));
    }

    /** The root shell that every job runs through returns output beyond what a pipe holds. */
    @Test(timeout = 60000)
    public void rootShellReturnsOutputLongerThanAPipe() {
        List<String> output = ShellExecutor.runCommands("su", new String[] {"seq 1 30000", "echo fim >&2"});
        // seq prints 30000 lines and fim comes from stderr after them, so stderr joins the same
        // list: index 29999 holds 30000 and index 30000 holds fim.
        assertEquals(30001, output.size());
        assertEquals("30000", output.get(29999));
        assertEquals("fim", output.get(30000));
    }
}
