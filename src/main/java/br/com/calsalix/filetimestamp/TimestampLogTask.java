/*
 * Reads a list file of "name;date[;hash]" lines and sets the date of each listed file under a
 * directory through commands run by ShellExecutor with "su", writing a report to a new log file in
 * the app's external files directory. processLogFile runs in the background: it validates each
 * line, queues an echo and a touchManager command per file, runs them in batches, waits, compares
 * each file's new modification date with the expected one, and hands mismatches to reprocessFiles
 * for a second pass. The lists of names, paths and dates are parallel, filled in the same order
 * and read back by index. Phase flags shared with TimestampLogProgressRunnable retitle the
 * progress dialog, and onPostExecute compares counts against the directory to choose between a
 * success alert and a divergence report.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calsalix.ads.AdLoader;
import br.com.calsalix.helper.AppUtils;
import br.com.calsalix.helper.FileHasher;
import br.com.calsalix.settings.ShellExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TimestampLogTask extends AsyncTask {
    /**
     * Path of the list that is read; directory is the base that each listed name is joined to.
     */
    private String logFile;
    private String directory;
    private Context context;
    /**
     * Package-private, as are progressDialog and dialogs, so TimestampLogProgressRunnable can
     * reach them.
     */
    Activity activity;
    /**
     * Passed to buildCommand and rebuildCommand, and written to the log at the start.
     */
    private int type;

    ProgressDialog progressDialog;
    AppUtils dialogs;
    private TouchManager touchManager;
    private FileLogger logger;

    /**
     * Each of these three flags, when set, turns the final summary into a divergence report.
     */
    private boolean hashMismatch;
    private boolean accentError;
    private boolean hasError;
    private int errorTitle;
    private int errorMessage;

    private AdLoader adLoader;

    /**
     * Holds two entries per file, an echo and then the date command; it is sent to the shell once
     * it reaches twice batchSize.
     */
    private List<String> commands;
    /**
     * names, paths, lastModifiedDates and expectedDates get one entry per queued file in the same
     * order, so index k refers to the same file in all four.
     */
    private List<String> names;
    private List<String> paths;
    private List<String> lastModifiedDates;
    private List<String> expectedDates;

    /**
     * Parallel lists of the files whose date did not match, with the expected date and the date
     * actually found.
     */
    private List<String> reprocessPaths;
    private List<String> reprocessExpectedDates;
    private List<String> reprocessObtainedDates;
    /**
     * Starts as the bare log name and is replaced by the full path, which onPostExecute shows.
     */
    private String logPath;

    private FileHasher fileHasher = new FileHasher();
    private ShellExecutor shellExecutor = new ShellExecutor();
    /**
     * Counts existing files, including those whose hash did not match and accented paths;
     * onPostExecute compares it with the files found on disk.
     */
    private int processedCount = 0;
    private int notFoundCount = 0;
    /**
     * Cleared by the cancel listener or by a shell error during reprocessing; it ends the read
     * loop and skips the later phases.
     */
    private boolean running = true;
    /**
     * The default is replaced by touchManager.getTestQuantity() in onPreExecute, before the
     * background work starts.
     */
    private int batchSize = 100;
    /**
     * These three flags are raised by the background thread and cleared by
     * TimestampLogProgressRunnable after it retitles the dialog.
     */
    boolean imagesPending = false;
    boolean imagesValidating = false;
    boolean reprocessing = false;

    private int progress = 0;

    public TimestampLogTask(Activity activity, Context context,
                            String directory, String logFile, int type) {

        this.logFile = logFile;
        this.directory = directory;
        this.context = context;
        this.activity = activity;
        this.type = type;

        this.progressDialog = new ProgressDialog(this.context);
        this.dialogs = new AppUtils(this.activity);
        this.touchManager = new TouchManager(this.activity);
        this.logger = new FileLogger(this.activity);
        this.adLoader = new AdLoader(activity);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return processLogFile();
    }

    // Wraps text in single quotes so the shell takes it literally.
    private static String shellQuote(String text) {
        // Each embedded quote closes the quoting, adds an escaped quote and reopens; example: it's
        // becomes 'it'\''s'.
        return "'" + text.replace("'", "'\\''") + "'";
    }

    // Tells whether a relative name from the log refers to a parent directory.
    private static boolean escapesDirectory(String name) {
        // Only whole ".." segments count: "a/../b.jpg" is rejected, while "..b.jpg" is not.
        for (String segment : name.split("/")) {
            if (segment.equals("..")) {
                return true;
            }
        }
        return false;
    }

    private String processLogFile() {
        String name = "";
        String hash = "";
        String path = "";
        boolean hasHash = false;
        Date newDate = null;

        this.hashMismatch = false;
        this.accentError = false;
        this.hasError = false;
        this.errorTitle = 0;
        this.errorMessage = 0;

        try {
            // Example: directory "/sdcard/DCIM" gives a log named with the current time formatted
            // by R.string.mascara_data, then ".sdcard.DCIM.log".
            this.logPath = this.directory.replace("/", ".");
            this.logPath =
                    AppUtils.formatNow(
                            activity.getString(R.string.mascara_data))
                            + logPath + ".log";

            File newFile = new File(context.getExternalFilesDir(null),
                    this.logPath);

            FileOutputStream outputStream = new FileOutputStream(newFile);
            this.logPath = newFile.getPath();

            // The logger writes its log entries to this stream from here on.
            logger.logStream = outputStream;
            BufferedReader bufferedReader = new BufferedReader(new FileReader(
                    this.logFile));

            // The dialog maximum is the line count of the list, so each line read is one step.
            int count = AppUtils.countLines(this.logFile);
            progressDialog.setMax(count);
            logger.log(activity.getString(R.string.log_inicio_proc) + " " + this.directory);

            logger.log(activity.getString(R.string.tipo) + " "
                    + String.valueOf(this.type));

            this.commands = new ArrayList<>();
            this.names = new ArrayList<>();
            this.paths = new ArrayList<>();

            this.lastModifiedDates = new ArrayList<>();
            this.expectedDates = new ArrayList<>();

            this.reprocessPaths = new ArrayList<>();
            this.reprocessExpectedDates = new ArrayList<>();
            this.reprocessObtainedDates = new ArrayList<>();

            this.progress = 0;

            // The non-short-circuit & evaluates both sides; a cancel stops the loop before the
            // next line is read.
            while (bufferedReader.ready() & this.running) {
                String textLine = bufferedReader.readLine();
                logger.writeDebug(textLine);

                if (textLine.startsWith("#")) {
                    logger.writeDebug("Comentario");
                } else {
                    // The separator is escaped for the regex, and String.split drops trailing
                    // empty fields, so "a.jpg;date;" gives two fields and no hash.
                    String[] values = textLine.split("\\;");

                    if (values.length > 1) {
                        name = values[0];
                        newDate = AppUtils.parseDate(values[1],
                                activity.getString(R.string.mascara_data));

                        // Each line says for itself whether its file is checked against a hash.
                        hasHash = values.length == 3;
                        // A line with four or more fields gets no hash check.
                        if (hasHash) {
                            hash = values[2];
                        }

                        // Avoids a double slash: with name a.jpg, both "/sdcard/DCIM/" and
                        // "/sdcard/DCIM" give "/sdcard/DCIM/a.jpg". An empty directory string
                        // throws here and is caught below as an unexpected error.
                        if (this.directory.substring(this.directory.length() - 1,
                                this.directory.length()).equals("/")) {
                            path = this.directory + name;
                        } else {
                            path = this.directory + "/" + name;
                        }

                        // Names with a ".." segment are rejected before any file check; they set
                        // hasError but do not count as processed.
                        if (escapesDirectory(name)) {
                            this.hasError = true;
                            logger.log(name + " - " + activity.getString(R.string.msg_erro));
                            this.publishProgress(new Integer[]{this.progress++});
                        } else if (!AppUtils.hasAccents(path)) {
                            if (AppUtils.fileExists(path)) {
                                // Counted before the hash check, so files with a mismatched hash
                                // are included too.
                                this.processedCount++;

                                if (hasHash) {
                                    String currentHash = FileHasher.hashFile(path);

                                    // The hashes are compared as exact strings.
                                    if (currentHash.equals(hash)) {
                                        // The echo goes before the command, so the shell output
                                        // shows which name each command belongs to.
                                        commands.add("echo "
                                                + shellQuote(name
                                                + ": "
                                                + activity
                                                .getString(R.string.processando)));
                                        commands.add(
                                                this.touchManager.buildCommand(
                                                        newDate,
                                                        this.type, path));
                                        this.names.add(name);
                                        // The file's date before any change, kept for the report.
                                        this.lastModifiedDates
                                                .add(this.dialogs
                                                        .getFormattedDate(new Date(
                                                                new File(path)
                                                                        .lastModified())));
                                        this.expectedDates.add(AppUtils
                                                .formatDate(
                                                        newDate,
                                                        activity.getString(R.string.mascara_data)));
                                        this.paths.add(path);
                                    } else {
                                        // The current hash is computed again for the log message.
                                        logger.log(name + " - "
                                                + activity.getString(R.string.msg_erro_hash_log) + " "
                                                + FileHasher.hashFile(path)
                                                + " - "
                                                + activity.getString(R.string.msg_erro_hash_2) + " "
                                                + hash + "\n");
                                        this.publishProgress(new Integer[]{this.progress++});
                                        hashMismatch = true;
                                    }
                                } else {
                                    commands.add("echo "
                                            + shellQuote(name
                                            + ": "
                                            + activity
                                            .getString(R.string.processando)));
                                    commands.add(
                                            this.touchManager.buildCommand(
                                                    newDate, this.type,
                                                    path));
                                    this.names.add(name);
                                    this.lastModifiedDates
                                            .add(this.dialogs
                                                    .getFormattedDate(new Date(
                                                            new File(path)
                                                                    .lastModified())));
                                    this.expectedDates
                                            .add(AppUtils.formatDate(newDate,
                                                    activity.getString(R.string.mascara_data)));
                                    paths.add(path);
                                }

                                // Example: with batchSize 100, the commands run at 200 entries,
                                // which is 100 files. Only the command list is cleared; the
                                // parallel lists keep growing for the check that follows.
                                if (commands.size() >= this.batchSize * 2) {
                                    logger.log("\n\n" + activity.getString(R.string.novo_lote) + "\n");
                                    String[] temp = AppUtils.listToArray(this.commands);
                                    commands.clear();
                                    List<String> output = ShellExecutor.runCommands("su",
                                            temp);
                                    for (String textLine2 : output) {
                                        logger.log(textLine2);
                                        // This marker in the shell output aborts the whole run;
                                        // onPostExecute then shows R.string.msg_erro_255.
                                        if (textLine2.contains("Process Error in shell")) {
                                            this.errorTitle = R.string.erro;
                                            this.errorMessage = R.string.msg_erro_255;
                                            logger.close();
                                            bufferedReader.close();
                                            return null;
                                        }
                                    }
                                }
                            } else {
                                this.notFoundCount++;
                                logger.log(name + " - "
                                        + activity.getString(R.string.msg_arq_nao_encontrado));
                                this.publishProgress(new Integer[]{this.progress++});
                            }
                        } else {
                            this.processedCount++;
                            this.accentError = true;
                            logger.log(name + " - " + activity.getString(R.string.log_erro_acento));
                            this.publishProgress(new Integer[]{this.progress++});
                        }
                    } else {
                        // Lines with fewer than two fields are only logged.
                        logger.log(textLine + " - "
                                + activity.getString(R.string.msg_falta_separadores) + " "
                                + String.valueOf(values.length) + " " + activity.getString(R.string.separadores));
                        this.publishProgress(new Integer[]{this.progress++});
                    }
                }

                // Each line read adds one step here, on top of any step its branch already
                // published.
                this.publishProgress(new Integer[]{this.progress++});
            }

            // Skipped after a cancel, so nothing queued is run and no check is made.
            if (this.running) {
                String[] temp = AppUtils.listToArray(this.commands);
                String[] lastModified = AppUtils
                        .listToArray(this.lastModifiedDates);
                String[] expected = AppUtils
                        .listToArray(this.expectedDates);
                String[] filePaths = AppUtils.listToArray(this.paths);

                // Runs the rest of the queue, which may be empty. The list is not cleared here;
                // reprocessFiles clears it before reusing it.
                List<String> output = ShellExecutor.runCommands("su", temp);
                for (String textLine2 : output) {
                    logger.log(textLine2);
                    if (textLine2.contains("Process Error in shell")) {
                        this.errorTitle = R.string.erro;
                        this.errorMessage = R.string.msg_erro_255;
                        logger.close();
                        bufferedReader.close();
                        return null;
                    }

                }

                logger.log("\n"
                        + activity
                        .getString(R.string.arquivos_processados));

                // Ten steps of one second each, unless touchManager disables the sleep, come
                // before the dates are read back; imagesPending retitles the dialog for this wait.
                this.imagesPending = true;
                this.progressDialog.setMax(10);
                this.progressDialog.setProgress(0);

                for (int k = 0; k < 10; k++) {
                    try {
                        this.publishProgress(new Integer[]{k});
                        if (!this.touchManager.isSleepDisabled()) {
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        logger.logException(e);
                    }
                }

                int recCount = 0;
                this.imagesValidating = true;
                this.progressDialog.setMax(this.processedCount);
                this.progressDialog.setProgress(0);
                progress = 0;

                // recCount walks the arrays in step with names, relying on the parallel-list
                // order.
                for (String fileName : names) {

                    File file = new File(filePaths[recCount]);
                    newDate = AppUtils.parseDate(expected[recCount],
                            activity.getString(R.string.mascara_data));

                    logger.log(fileName
                            + " - "
                            + activity.getString(R.string.data_original)
                            + lastModified[recCount]
                            + " - "
                            + activity.getString(R.string.data_esperada)
                            + this.dialogs.getFormattedDate(newDate)
                            + " - "
                            + activity.getString(R.string.data_nova)
                            + this.dialogs.getFormattedDate(new Date(file
                            .lastModified())));

                    // Formatted strings are compared, so differences that getFormattedDate does
                    // not show are ignored.
                    if (!this.dialogs.getFormattedDate(newDate).equals(
                            this.dialogs.getFormattedDate(new Date(file
                                    .lastModified())))) {
                        logger.log(activity.getString(R.string.msg_sera_reprocessado)+"\n");
                        this.reprocessPaths.add(filePaths[recCount]);
                        this.reprocessExpectedDates.add(expected[recCount]);
                        // The obtained date is stored with R.string.mascara_data so reprocessFiles
                        // can parse it back.
                        this.reprocessObtainedDates.add(AppUtils
                                .formatDate(new Date(file.lastModified()),
                                        activity.getString(R.string.mascara_data)));
                    }
                    recCount++;
                    this.publishProgress(new Integer[]{this.progress++});
                }

                reprocessFiles();
                // A shell error while reprocessing has already closed the log.
                if (this.errorMessage != 0) {
                    bufferedReader.close();
                    return null;
                }

                logger.log("\n"
                        + activity.getString(R.string.sucesso));
            }

            logger.close();
            bufferedReader.close();

        } catch (Exception e) {
            this.errorTitle = R.string.erro;
            this.errorMessage = R.string.msg_erro_nao_previsto;
            logger.logException(e);
        }

        return null;
    }

    /**
     * Sends the mismatched files to the shell again through rebuildCommand, using the same
     * batching and the same wait as the first pass, then only logs the dates found; there is no
     * third check.
     */
    private void reprocessFiles() {
        String path;
        Date expected;
        Date obtained;
        int recCount;

        if (this.reprocessPaths.size() > 0) {
            logger.log("\n\n" + activity.getString(R.string.msg_reprocessando_arquivos));

            // Commands from the last first-pass batch are still in the list; clearing it keeps
            // them from running again.
            this.commands.clear();

            String[] temp = AppUtils.listToArray(this.reprocessPaths);
            String[] expectedDates = AppUtils.listToArray(this.reprocessExpectedDates);
            String[] obtainedDates = AppUtils.listToArray(this.reprocessObtainedDates);
            recCount = 0;
            this.reprocessing = true;
            this.progressDialog.setMax(this.reprocessPaths.size());
            this.progressDialog.setProgress(0);

            // Iterates over reprocessPaths only for the count and reads the arrays by recCount.
            for (Object fileName : this.reprocessPaths) {
                path = temp[recCount];
                logger.writeDebug(path + " - Esperada: " + expectedDates[recCount]
                        + " -  Obtida:" + obtainedDates[recCount]);
                logger.writeDebug("");

                this.commands.add("echo "
                        + shellQuote(path
                        + ": "
                        + activity.getString(R.string.processando)));

                expected = AppUtils.parseDate(expectedDates[recCount], activity.getString(R.string.mascara_data));
                obtained = AppUtils.parseDate(obtainedDates[recCount], activity.getString(R.string.mascara_data));

                // rebuildCommand receives both the expected date and the date actually obtained.
                this.commands
                        .add(this.touchManager.rebuildCommand(expected,
                                obtained, this.type,
                                path));

                // Publishes the index first and then increments it, so the first step shows 0.
                this.publishProgress(new Integer[]{recCount++});

                if (this.commands.size() >= this.batchSize * 2) {
                    logger.log("\n"
                            + activity.getString(R.string.novo_lote)
                            + "\n");
                    String[] temp2 = AppUtils.listToArray(this.commands);
                    this.commands.clear();
                    List<String> output = ShellExecutor.runCommands("su", temp2);

                    for (String textLine2 : output) {
                        logger.log(textLine2);
                        if (textLine2.contains("Process Error in shell")) {
                            this.errorTitle = R.string.erro;
                            this.errorMessage = R.string.msg_erro_255;
                            logger.close();
                            // running is cleared so that processLogFile, seeing errorMessage set,
                            // stops without logging success.
                            this.running = false;
                            return;
                        }
                    }
                }
            }

            // Runs the rest of the reprocess queue, which may hold fewer than a full batch.
            String[] temp2 = AppUtils.listToArray(this.commands);
            List<String> output = ShellExecutor.runCommands("su", temp2);
            for (String textLine2 : output) {
                logger.log(textLine2);
                if (textLine2.contains("Process Error in shell")) {
                    this.errorTitle = R.string.erro;
                    this.errorMessage = R.string.msg_erro_255;
                    logger.close();
                    this.running = false;
                    return;
                }
            }

            this.imagesPending = true;

            this.progressDialog.setMax(10);
            this.progressDialog.setProgress(0);

            for (int i2 = 0; i2 < 10; i2++) {
                try {
                    this.publishProgress(new Integer[]{i2});
                    if (!this.touchManager.isSleepDisabled()) {
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }

            logger.log("\n"
                    + activity.getString(R.string.arquivos_processados));

            recCount = 0;
            this.imagesValidating = true;
            this.progressDialog.setMax(temp.length);
            this.progressDialog.setProgress(0);
            this.progress = 0;

            // The second pass only logs the expected and new dates; mismatches here change no
            // counter or flag.
            for (String reprocessPath : this.reprocessPaths) {
                File reprocessedFile = new File(temp[recCount]);
                expected = AppUtils.parseDate(expectedDates[recCount],
                        activity.getString(R.string.mascara_data));

                logger.log(reprocessPath + " - " + activity.getString(R.string.data_esperada)
                        + this.dialogs.getFormattedDate(expected) + " - " +
                        activity.getString(R.string.data_nova)
                        + this.dialogs.getFormattedDate(new Date(reprocessedFile.lastModified()))
                        + "\n");

                this.publishProgress(new Integer[]{this.progress++});
                recCount++;
            }
        }
    }

    @Override
    protected final void onPostExecute(Object result) {

        TextView txtLog = (TextView) activity.findViewById(R.id.textoLog);
        TextView txtMessage1 = (TextView) activity.findViewById(R.id.texto1);
        TextView txtMessage2 = (TextView) activity.findViewById(R.id.texto2);

        this.progressDialog.dismiss();
        txtLog.setText(this.logPath);
        txtMessage1.setVisibility(View.VISIBLE);
        txtMessage2.setVisibility(View.VISIBLE);

        CardView cardPath = (CardView) activity.findViewById(R.id.cardImagens2);
        CardView cardLog = (CardView) activity.findViewById(R.id.cardImagens3);
        cardPath.setVisibility(View.VISIBLE);
        cardLog.setVisibility(View.VISIBLE);

        if (this.errorMessage == 0) {
            // Only regular files directly in the directory are counted, while processedCount also
            // counts list names that contain subfolder parts.
            File chkdir = new File(this.directory);
            int diskCount = 0;
            File[] diskFiles = chkdir.listFiles();
            // A destination that can't be listed holds no file to count.
            if (diskFiles == null) {
                diskFiles = new File[0];
            }

            for (int dnCount = 0; dnCount < diskFiles.length; dnCount++) {
                if (diskFiles[dnCount].isFile()) {
                    diskCount++;
                }
            }

            // Example: 7 files on disk and 7 processed with no flag set gives the success alert; 9
            // on disk against 7 processed gives a report with 2 extra files.
            boolean testResult = diskCount == this.processedCount;
            testResult &= this.notFoundCount == 0;

            testResult &= !this.hashMismatch;

            testResult &= !this.hasError;
            testResult &= !this.accentError;

            if (testResult) {
                this.dialogs.showAlert(
                        R.string.sucesso,
                        R.string.proc_todos);
            } else {
                StringBuilder message = new StringBuilder();

                message.append(
                        this.context
                                .getString(R.string.proc_divergencia))
                        .append("\n")
                        .append(String.valueOf(this.processedCount))
                        .append(" ")
                        .append(this.context
                                .getString(R.string.proc_qtde_processados)).append(
                        "\n");

                if (this.notFoundCount > 0) {
                    message.append(String.valueOf(this.notFoundCount)).append(
                            " ")
                            .append(this.context
                                    .getString(R.string.proc_mais_dados)).append(
                            "\n");
                }

                // The extra-files line appears only when the disk holds more files than were
                // processed, not fewer.
                if (diskCount > this.processedCount) {
                    message.append(String.valueOf(diskCount - this.processedCount))
                            .append(" ")
                            .append(this.context
                                    .getString(R.string.proc_mais_arq_diretorio))
                            .append("\n");
                }

                if (this.hashMismatch) {
                    message.append(this.context
                            .getString(R.string.msg_erro_hash)).append("\n");
                }

                if (this.accentError) {
                    message.append(this.context
                            .getString(R.string.msg_erro_acento)).append("\n");
                }

                if (this.hasError) {
                    message.append(this.context.getString(R.string.msg_erro))
                            .append("\n");
                }

                message.append(this.context
                        .getString(R.string.msg_verifique_log));

                this.dialogs.showDialog(
                        this.context.getString(R.string.sucesso),
                        message.toString());
            }
        } else {
            // A shell or unexpected error replaces the whole summary with a single alert.
            this.dialogs.showAlert(this.errorTitle, this.errorMessage);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Read on the UI thread before the background work starts, so every batch uses this value.
        this.batchSize = touchManager.getTestQuantity();

        this.progressDialog
                .setIndeterminate(false);
        this.progressDialog.setMax(100);
        this.progressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setTitle(activity.getString(R.string.processando));
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.cancel();
                    }
                });

        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // running stops the read loop and skips every later phase; AsyncTask then calls
                // onCancelled rather than onPostExecute, so no summary appears.
                running = false;
                Toast.makeText(context, activity.getString(R.string.msg_processamento_cancelado),
                        Toast.LENGTH_LONG).show();
                cancel(true);
            }
        });
        this.progressDialog.show();
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        // The cast holds because every publishProgress call passes an Integer[]; the runnable also
        // applies any phase flags raised since the last update.
        activity.runOnUiThread(new TimestampLogProgressRunnable(this,
                (Integer[]) values));

    }
}
