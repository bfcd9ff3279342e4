/*
 * Runs a self-test on a background thread, builds a plain-text report and shows it in the
 * activity's result view. The report gathers device, clock, settings and root details. It then
 * writes a test file in the app's data directory and, through su, runs touch commands for the
 * expected dates held by TouchManager, comparing the file's resulting modification day with each
 * expected day. If any attempt passed, the saved touch mode is also tried on a file under /sdcard
 * and on one in the external files directory. Every line goes through appendLog, which grows the
 * report and writes the debug log, and the finished report is saved as Diagnostic.txt.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import br.com.calsalix.helper.AppUtils;
import br.com.calsalix.settings.ShellExecutor;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Executa o diagnóstico.
 */
public final class DiagnosticTask extends AsyncTask {

    private AppUtils storage;
    private ShellExecutor shell;
    private Activity activity;
    private TouchManager touchManager;
    private FileLogger logger;
    private ProgressDialog progressDialog;
    /**
     * Expected date strings taken from TouchManager and indexed by test number; they are parsed as
     * MM/dd/yyyy HH:mm:ss and compared by their first ten characters.
     */
    private String[] dates;
    /**
     * Accumulated report text; appendLog adds to it, and runDiagnostic saves and returns it.
     */
    private String log = "";

    /**
     * All helpers are built from the given activity, which is also used later for strings, the
     * package manager and the result view.
     */
    public DiagnosticTask(final Activity activity) {
        this.activity = activity;
        storage = new AppUtils(this.activity);
        shell = new ShellExecutor();
        touchManager = new TouchManager(this.activity);
        logger = new FileLogger(this.activity);

        dates = touchManager.expectedDates;
    }

    /**
     * Runs every step in sequence on the calling thread, blocking on shell commands and one-second
     * sleeps, and returns the full report text.
     */
    private String runDiagnostic() {

        logger.writeDebug("Iniciando Diagnóstico.");

        // Data atual
        Date date = new Date();
        String dateText = storage.getFormattedDate(date);
        // The header records maker, model, Android release and CPU ABI so that the report
        // identifies the device.
        appendLog(activity.getString(R.string.iniciando_teste) + "...\n" + Build.MANUFACTURER + "/" + Build.MODEL + " Android " + Build.VERSION.RELEASE + "\n" + Build.CPU_ABI);

        appendLog("");
        appendLog(dateText + "\n" + date.toString() + "\n" + date.getTime());
        appendLog("");
        appendLog(touchManager.getAppName() + " - " + activity.getString(R.string.versao) + " " + touchManager.getVersionName());
        appendLog("");

        // Versão do embutido
        if (AppUtils.fileExists(touchManager.getTouchPath())) {
            appendLog("Embeded Touch ok\n");
        }

        // Configurações
        appendLog(activity.getString(R.string.action_settings));
        appendLog("Hash - " + touchManager.isHashEnabled());
        appendLog("sdcard - " + touchManager.isSdcardEnabled());
        appendLog("Hidden - " + touchManager.isHiddenEnabled());
        appendLog("Analise - " + touchManager.isAlwaysTest());
        appendLog("Backup - " + touchManager.isBackupEnabled());
        appendLog("Debug - " + touchManager.isDebugEnabled());
        appendLog("No sleep - " + touchManager.isSleepDisabled());
        appendLog("Embeded Touch - " + touchManager.isForceLocalTouch());
        appendLog("Busybox Touch - " + touchManager.isForceBusybox());
        appendLog("Old - " + touchManager.isForceOldVersion());
        // Shows the last saved touch test result, using the given default texts when nothing has
        // been stored yet.
        appendLog("\nTest touch: " + storage.loadString("data_teste", "00/00/0000") + " - v" + storage.loadString("versao_teste", "0"));

        // Gera arquivo de teste
        String file = "/data/data/" + activity.getPackageName() + "/teste.tst";
        appendLog(activity.getString(R.string.criando_arquivo) + "...");
        logger.writeDebug(file);

        storage.writeFile(file, "test data");
        File localFile = new File(file);
        // Records the timestamp the file has before any touch command runs, as a baseline in the
        // report.
        Date newDate = new Date(localFile.lastModified());
        appendLog(storage.getFormattedDate(new Date(localFile.lastModified())) + "\n" + newDate.toString() + "\n" + localFile.lastModified());
        appendLog("");

        // The saved touch mode is read before the tests; it is printed after the final result and
        // reused as mode and dates index for the card tests.
        int touchType = TouchManager.getTouchMode();
        logger.writeDebug("Diferença lida nas preferências");
        appendLog("Dif: " + TouchManager.getSavedDifference());
        appendLog("");

        appendLog(activity.getString(R.string.verificadno_root) + "...");
        if (shell.isRoot()) {
            appendLog("Root ok");
        } else {
            appendLog("Root " + activity.getString(R.string.falhou));
        }

        // Parallel arrays of superuser package names and display names; only the package names are
        // read, and the loop below expects each array to hold six entries.
        String[] suPackages = {
                "eu.devnorth.supersu",
                "eu.devnorth.supersu.pro",
                "com.deveast.android.su",
                "com.deveast.android.su.elite",
                "com.devwest.superuser",
                "com.bitcubate.superuser.pro",
        };
        String[] suNames = {
                "SuperSU by DevNorth",
                "SuperSU PRO by DevNorth",
                "Superuser by DevSouth",
                "Superuser Elite by DevSouth",
                "Superuser by ClockworkMod",
                "Superuser X by Sam Sample",
        };
        // A package that is not installed raises NameNotFoundException, which goes only to the
        // debug log, so the report lists installed packages only.
        for (int count = 0; count < 6; count++) {
            try {
                PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(suPackages[count], 0);
                appendLog(suPackages[count] + " - V. " + packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                logger.writeDebug("Pacote " + suPackages[count] + " não encontrado");
            }
        }

        appendLog("");

        appendLog(activity.getString(R.string.verificadno_parametros) + "...");
        // Runs touch's help through su so the report shows which options this device's touch
        // accepts; the busybox variant follows.
        final List<String> result = ShellExecutor.runCommands("su", new String[]{"touch -help"});
        for (String s : result) {
            appendLog(s);
        }

        appendLog("");

        appendLog(activity.getString(R.string.verificadno_parametros) + " Busybox...");
        final List<String> resultTouchHelp = ShellExecutor.runCommands("su", new String[]{"busybox touch -help"});
        for (String s : resultTouchHelp) {
            appendLog(s);
        }

        appendLog("");
        appendLog(activity.getString(R.string.iniciando_teste) + "...\n" + activity.getString(R.string.ao_menos_um));
        appendLog("");
        boolean passed = false;
        // Tries modes 1 to maxTests with matching expected dates; every mode runs even after one
        // passes, and a single pass is enough for the final result.
        for (int count = 1; count <= touchManager.maxTests; count++) {
            appendLog(activity.getString(R.string.teste) + " " + String.valueOf(count));
            String command;
            // For example, if dates[1] were "01/15/2010 12:00:00", the command would be built for
            // that date in mode 1 on the test file.
            command = touchManager.buildCommand(AppUtils.parseDate(dates[count], "MM/dd/yyyy HH:mm:ss"), count, file);

            final List<String> resultSu = ShellExecutor.runCommands("su", new String[]{command});
            for (String s : resultSu) {
                appendLog(s);
            }

            File fileTest = new File(file);
            Date newDateTest = new Date(fileTest.lastModified());
            String resultDate = storage.getFormattedDate(newDateTest);
            // Only the date part is compared: substring(0, 10) of "01/15/2010 12:00:00" is
            // "01/15/2010", so a result on the right day passes even if the time differs.
            appendLog(activity.getString(R.string.data) + ": " + resultDate + " - " + activity.getString(R.string.esperada) + ": " + dates[count].substring(0, 10) + "\n" + newDateTest.toString() + "\n" + newDateTest.getTime());

            if (resultDate.contains(dates[count].substring(0, 10))) {
                // Passou
                appendLog(activity.getString(R.string.teste) + " " + String.valueOf(count) + " ok \n");
                passed = true;
            } else {
                appendLog(activity.getString(R.string.teste) + " " + String.valueOf(count) + " " + activity.getString(R.string.falhou) + "\n");
                // Tenta o próximo até completar a lista
            }
        }

        // Tenta agora com o Busybox
        logger.writeDebug("Testando com Busybox");
        // Busybox attempts use count + 10 as both mode and dates index, so dates needs at least
        // maxTests + 11 entries.
        for (int count = 1; count <= touchManager.maxTests; count++) {
            appendLog(activity.getString(R.string.teste) + " " + String.valueOf(count + 10));
            String command;
            command = touchManager.buildCommand(AppUtils.parseDate(dates[count + 10], "MM/dd/yyyy HH:mm:ss"), count + 10, file);

            final List<String> resultSu = ShellExecutor.runCommands("su", new String[]{command});
            for (String s : resultSu) {
                appendLog(s);
            }

            File fileTest = new File(file);
            Date newDateTest = new Date(fileTest.lastModified());
            String resultDate = storage.getFormattedDate(newDateTest);
            appendLog(activity.getString(R.string.data) + ": " + resultDate + " - " + activity.getString(R.string.esperada) + ": " + dates[count + 10].substring(0, 10) + "\n" + newDateTest.toString() + "\n" + newDateTest.getTime());

            if (resultDate.contains(dates[count + 10].substring(0, 10))) {
                // Passou
                appendLog(activity.getString(R.string.teste) + " " + String.valueOf(count + 10) + " ok \n");
                passed = true;
            } else {
                appendLog(activity.getString(R.string.teste) + " " + String.valueOf(count + 10) + " " + activity.getString(R.string.falhou) + "\n");
                // Tenta o próximo até completar a lista
            }
        }

        // Testar o embeded touch 64 bits
        if (passed == false && AppUtils.fileExists(touchManager.getTouchPath()) || touchManager.isForceLocalTouch() == true) {
            appendLog(activity.getString(R.string.iniciando_teste) + " 64 bits...");
            for (int count = 1; count <= touchManager.maxTests; count++) {
                appendLog(activity.getString(R.string.teste) + " " + String.valueOf(count));
                String command;
                // The mode is count + 60, while the expected date stays dates[count], so results
                // are compared with the same dates as the first loop.
                command = touchManager.buildCommand(AppUtils.parseDate(dates[count], "MM/dd/yyyy HH:mm:ss"), count + 60, file);

                final List<String> resultSu = ShellExecutor.runCommands("su", new String[]{command});
                for (String s : resultSu) {
                    appendLog(s);
                }
                File fileTest = new File(file);
                Date newDateTest = new Date(fileTest.lastModified());
                String resultDate = storage.getFormattedDate(newDateTest);
                appendLog(activity.getString(R.string.data) + ": " + resultDate + " - " + activity.getString(R.string.esperada) + ": " + dates[count].substring(0, 10) + "\n" + newDateTest.toString() + "\n" + newDateTest.getTime());
                if (resultDate.contains(dates[count].substring(0, 10))) {
                    // Passou
                    appendLog(activity.getString(R.string.teste) + " " + String.valueOf(count) + " ok \n");
                    passed = true;
                } else {
                    appendLog(activity.getString(R.string.teste) + " " + String.valueOf(count) + " " + activity.getString(R.string.falhou) + "\n");
                    // Tenta o próximo até completar a lista
                }
            }
        }

        appendLog("");
        // Mostra o resultado depois dos testes
        if (passed) {
            appendLog(activity.getString(R.string.resultado_final) + " ok");
        } else {
            appendLog(activity.getString(R.string.resultado_final) + " " + activity.getString(R.string.falhou));
        }

        appendLog(activity.getString(R.string.tipo) + " " + String.valueOf(touchType));
        appendLog("");

        // Card tests run only after some attempt passed, with the saved touchType used as both
        // mode and dates index.
        if (passed) {
            // Testes no cartão
            appendLog(activity.getString(R.string.teste) + " A: " + activity.getString(R.string.criando_arquivo) + " /sdcard...");
            logger.writeDebug("/sdcard/filetimestamp.fts");
            try {
                if (AppUtils.fileExists("/sdcard")) {
                    storage.writeFile("/sdcard/filetimestamp.fts", "test data");
                    localFile = new File("/sdcard/filetimestamp.fts");
                    // Runs the saved mode on the card file; its timestamp is checked later in the
                    // wait loop.
                    final List<String> resultSu = ShellExecutor.runCommands("su", new String[]{touchManager.buildCommand(AppUtils.parseDate(dates[touchType], "MM/dd/yyyy HH:mm:ss"), touchType, "/sdcard/filetimestamp.fts")});
                    for (String s : resultSu) {
                        appendLog(s);
                    }
                } else {
                    appendLog("SDCARD error");
                    logger.writeDebug("SDCARD não existe");
                }
            } catch (Exception e) {
                appendLog("Error \n");
                logger.reportException(e);
            }

            try {
                appendLog(activity.getString(R.string.teste) + " B: " + activity.getString(R.string.criando_arquivo) + " API...");
                File localFile2 = null;
                try {
                    // Test B writes through the API into the external files directory and then
                    // touches that file by its full path.
                    storage.writeExternalFile("filetimestamp2.fts", "teste data");
                    localFile2 = new File(activity.getExternalFilesDir(null), "filetimestamp2.fts");
                    appendLog(localFile2.getPath());
                    final List<String> resultSu2 = ShellExecutor.runCommands("su", new String[]{touchManager.buildCommand(AppUtils.parseDate(dates[touchType], "MM/dd/yyyy HH:mm:ss"), touchType, localFile2.getPath())});
                    for (String s : resultSu2) {
                        appendLog(s);
                    }
                } catch (Exception e) {
                    appendLog("Error \n");
                    logger.reportException(e);
                }

                // Conta até conferir se foi modificado corretamente ou não
                // para os dois arquivos
                for (int count = 0; count < 20; count++) {
                    // Polls once per second for up to 20 rounds; setting count to 21 ends the loop
                    // after the current sleep, once each existing test file shows the expected
                    // day.
                    logger.writeDebug("Testando arquivos SDCARD: Round " + String.valueOf(count));

                    // Branches on which test files exist, so a file that could not be created does
                    // not block a match on the other one.
                    if (AppUtils.fileExists("/sdcard/filetimestamp.fts") && AppUtils.fileExists(localFile2.getPath())) {
                        logger.writeDebug("Os dois arquivos SDCARD existem");
                        logger.writeDebug("Arquivo A: " + storage.getFormattedDate(new Date(localFile.lastModified())) + " Esperado: " + dates[touchType].substring(0, 10) + "---- Arquivo B: " + storage.getFormattedDate(new Date(localFile2.lastModified())) + " Esperado: " + dates[touchType].substring(0, 10));
                        // Se os dois arquivos contém o resultado esperado
                        if (storage.getFormattedDate(new Date(localFile.lastModified())).contains(dates[touchType].substring(0, 10)) && storage.getFormattedDate(new Date(localFile2.lastModified())).contains(dates[touchType].substring(0, 10))) {
                            logger.writeDebug("Igual");
                            count = 21;
                        }
                    } else if (AppUtils.fileExists("/sdcard/filetimestamp.fts")) {
                        logger.writeDebug("Apenas o arquivo do Teste A existe");
                        logger.writeDebug("Arquivo A: " + storage.getFormattedDate(new Date(localFile.lastModified())) + " Esperado: " + dates[touchType].substring(0, 10));
                        if (storage.getFormattedDate(new Date(localFile.lastModified())).contains(dates[touchType].substring(0, 10))) {
                            count = 21;
                        }
                    } else if (AppUtils.fileExists(localFile2.getPath())) {
                        logger.writeDebug("Apenas o arquivo do Teste B existe");
                        logger.writeDebug("Arquivo B: " + storage.getFormattedDate(new Date(localFile2.lastModified())) + " Esperado: " + dates[touchType].substring(0, 10));
                        if (storage.getFormattedDate(new Date(localFile2.lastModified())).contains(dates[touchType].substring(0, 10))) {
                            count = 21;
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        logger.reportException(e);
                    }
                }
                // Mostra resultados
                if (AppUtils.fileExists("/sdcard/filetimestamp.fts")) {
                    appendLog("");
                    appendLog(activity.getString(R.string.teste) + " A: ");
                    Date newDateTest = new Date(localFile.lastModified());
                    appendLog(activity.getString(R.string.data) + ": " + storage.getFormattedDate(newDateTest) + " - " + activity.getString(R.string.esperada) + ": " + dates[touchType].substring(0, 10) + "\n" + newDateTest.toString() + "\n" + newDateTest.getTime() + "\n");
                    // Deleta arquivo teste
                    logger.writeDebug("Deletando arquivo A");
                    // Logs the boolean returned by delete, so a failed deletion shows as false.
                    logger.writeDebug(String.valueOf(localFile.delete()));
                }

                if (AppUtils.fileExists(localFile2.getPath())) {
                    appendLog(activity.getString(R.string.teste) + " B:");
                    Date newDateTest = new Date(localFile2.lastModified());
                    appendLog(activity.getString(R.string.data) + ": " + storage.getFormattedDate(newDateTest) + " - " + activity.getString(R.string.esperada) + ": " + dates[touchType].substring(0, 10) + "\n" + newDateTest.toString() + "\n" + newDateTest.getTime());
                    // Deleta arquivo teste
                    logger.writeDebug("Deletando arquivo B");
                    logger.writeDebug(String.valueOf(localFile2.delete()));
                }
            } catch (Exception e) {
                appendLog("");
                // Pega os dados do throwable (e) e salva no log.
                appendLog(Log.getStackTraceString(e));
                logger.reportException(e);
            }
        } else {
            logger.writeDebug("Não vai testar os arquivos no SDCARD porque não funcionou");
        }
        appendLog("");
        appendLog("Var:");

        try {
            logger.writeDebug("EXTERNAL_STORAGE");
            // System.getenv returns null for an unset variable, and appendLog writes that as Null.
            appendLog(System.getenv("EXTERNAL_STORAGE"));
            logger.writeDebug("SECONDARY_STORAGE");
            appendLog(System.getenv("SECONDARY_STORAGE"));
        } catch (Exception e) {
            appendLog("SD Detect Exception \n");
            logger.reportException(e);
        }

        appendLog("");
        appendLog("");
        appendLog(activity.getString(R.string.log_salvo_em) + ": " + activity.getExternalFilesDir(null));
        // The report is saved before it is returned, so the saved file holds the same text that
        // the activity will show.
        storage.writeExternalFile("Diagnostic.txt", log);
        return this.log;
    }

    // Adiciona uma linha ao log do diagnóstico
    private void appendLog(final String text) {
        // A null line is replaced by the text Null, so the report and the debug log get the same
        // word.
        String newText = text;
        if (newText == null) {
            newText = "Null";
        }
        log += newText + "\n";
        logger.writeDebug(newText);
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Runs on the AsyncTask worker thread; the returned report string is passed to
        // onPostExecute.
        return runDiagnostic();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // doInBackground only ever returns the report String, so this cast always matches.
        final String resultado = (String) result;
        ((TextView) activity.findViewById(R.id.textResult)).setText(resultado);
        // Dismisses the dialog created in onPreExecute, which AsyncTask runs before
        // doInBackground.
        progressDialog.dismiss();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.processando));
        // The dialog cannot be cancelled, so the user cannot dismiss it while the blocking tests
        // run.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
