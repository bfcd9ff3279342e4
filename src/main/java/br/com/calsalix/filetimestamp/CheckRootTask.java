/*
 * Checks for root access and touch behaviour on a background thread while a non-cancelable
 * progress dialog covers the activity: onPreExecute shows it, doInBackground runs checkRoot, and
 * onPostExecute dismisses it. checkRoot asks the shared TouchManager shell for root, runs a touch
 * test, and on arm64 may install the bundled touch binary and retest. Both results are saved
 * through TouchManager.util under the keys "root" and "touch", and the returned string is always
 * empty.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import br.com.calsalix.helper.AppUtils;
import br.com.calsalix.settings.ShellExecutor;

import java.io.FileOutputStream;
import java.io.InputStream;

public final class CheckRootTask extends AsyncTask<Void, Void, String> {

    private FileLogger logger;
    private Activity activity;
    private ProgressDialog progressDialog;
    private TouchManager touchManager;

    public CheckRootTask(Activity act) {
        activity = act;
        touchManager = new TouchManager(act);
        logger = new FileLogger(act, "MainActivityAsyncTask");
        logger.writeDebug("Inicializando");
    }

    @Override
    protected final String doInBackground(Void... params) {
        return this.checkRoot();
    }

    private String checkRoot() {
        try {
            logger.writeDebug("Iniciaando VerificaRootTestaTouch");
            boolean rootAccess = TouchManager.shell.isRoot();
            int touchResult = touchManager.testTouch(activity, false);
            // Because && binds tighter than ||, a forced local touch enters this branch whatever
            // the first result was; otherwise the branch needs a result of 99 with valueTooLarge
            // set.
            if(touchResult == 99 && touchManager.valueTooLarge || touchManager.isForceLocalTouch()) {
                // On arm64 devices, install the bundled touch binary if it is missing and retest
                if(Build.CPU_ABI.contains("arm64") && !AppUtils.fileExists(touchManager.getTouchPath())) {
                    try {
                        InputStream is = touchManager.activity.getResources().openRawResource(R.raw.touch);
                        FileOutputStream fos = new FileOutputStream(touchManager.getTouchPath());
                        byte[] buf = new byte[1024];
                        int len;
                        // read returns -1 at end of stream, which ends the loop, and only the len
                        // bytes actually read are written.
                        while((len = is.read(buf)) > 0) {
                            fos.write(buf, 0, len);
                        }
                        is.close();
                        fos.close();
                        // The file is written by the app process, then made executable through a
                        // root shell.
                        ShellExecutor.runCommands("su", new String[]{"chmod 755 " + touchManager.getTouchPath()});
                    } catch(Exception e) {
                    }
                    // Runs even if the copy or chmod threw, because the catch above ignores the
                    // error.
                    touchResult = touchManager.testTouch(activity, true);
                }
                if(Build.CPU_ABI.contains("arm64")) {
                    touchResult = touchManager.testTouch(activity, true);
                }
            }

            // Any exception above skips both saves and is only reported.
            TouchManager.util.saveBoolean("root", rootAccess);
            TouchManager.util.saveInt("touch", touchResult);
            return "";
        } catch (Exception e) {
            logger.reportException(e);
            return "";
        }
    }

    @Override
    protected final void onPostExecute(String result) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            logger.reportException(e);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        try {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.analisando_dispositivo));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            logger.reportException(e);
        }
    }
}
