/*
 * Hosts every screen in one container and replaces the fragment there on each menu choice;
 * settings and help open as separate activities. On first creation it shows the name-mask images
 * screen, and after a recreation the fragment manager restores the previous fragment instead. Each
 * start compares the stored versao_teste with the app's version and runs CheckRootTask when they
 * differ or when isAlwaysTest is true, then saves the date and the version. It also serves as the
 * Callback of every FragmentImage attached to it.
 */
package br.com.calsalix.filetimestamp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import br.com.calsalix.helper.AppUtils;

/**
 * Launcher: one container that the menu switches between the screens, and the device analysis at
 * start.
 */
public class MainActivity extends FragmentActivity implements Callback {

    /**
     * No purchase can be made, so it stays false (unpaid).
     */
    public static boolean isPremium = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Skipped on recreation, because the container already holds the restored fragment and
        // replacing it would discard that fragment's state.
        if (savedInstanceState == null) {
            showImages(1);
        }

        // The analysis runs on every start while chkTestarSempre is on, else once per version.
        TouchManager touchManager = new TouchManager(this);
        AppUtils utils = new AppUtils(this);
        String version = touchManager.getVersionName();
        // The date and version are saved right after execute is called, so the check is not
        // repeated on the next start unless the version changes or isAlwaysTest is on.
        if (touchManager.isAlwaysTest() || !version.equals(utils.loadString("versao_teste", ""))) {
            new CheckRootTask(this).execute();
            // Stored as day/month/year text, e.g. 05/03/2016.
            utils.saveString("data_teste", AppUtils.formatNow("dd/MM/yyyy"));
            utils.saveString("versao_teste", version);
        }
    }

    /**
     * tipo 1 dates the images by their names, 2 by their EXIF data.
     */
    private void showImages(int tipo) {
        Bundle arguments = new Bundle();
        arguments.putInt("tipo", tipo);
        Fragment fragment = new FragmentImage();
        fragment.setArguments(arguments);
        show(fragment);
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment is in the container, and the transaction is not added
        // to the back stack, so Back leaves the activity instead of returning to the previous
        // screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Set on attach rather than in showImages, so a FragmentImage restored after recreation
        // gets the callback too.
        if (fragment instanceof FragmentImage) {
            ((FragmentImage) fragment).callback = this;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The two images entries differ only in the tipo argument; every other screen is
            // created without arguments.
            case R.id.menu_imagens:
                showImages(1);
                return true;
            case R.id.menu_exif:
                showImages(2);
                return true;
            case R.id.menu_salvar:
                show(new FragmentSave());
                return true;
            case R.id.menu_restaurar:
                show(new FragmentLoad());
                return true;
            case R.id.menu_arquivo:
                show(new FragmentFile());
                return true;
            case R.id.menu_diagnostico:
                show(new FragmentDiagnostic());
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, ActivityPreferencias.class));
                return true;
            case R.id.menu_ajuda:
                // The url extra tells the help activity which page to load.
                startActivity(new Intent(this, ActivityHelp.class).putExtra("url", "ajuda.html"));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called by the premium buttons: opens the app's page in the store.
     */
    @Override
    public void onFinished() {
        try {
            // Uses the market scheme with this package's id; when no activity can handle that URI,
            // an alert is shown instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            new AppUtils(this).showAlert(R.string.atencao, R.string.msg_aplicativo_nao_encontrado);
        }
    }
}
