package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.calsalix.ads.AdLoader;
import br.com.calsalix.filetimestamp.table.RecyclerTouchListener;
import br.com.calsalix.filetimestamp.table.TimestampAdapter;
import br.com.calsalix.filetimestamp.table.TimestampEntry;
import br.com.calsalix.helper.AppUtils;
import br.com.calsalix.settings.ShellExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Applies timestamps to a list of files.
 * The touch commands for the files are collected and run in batches
 * through su.
 */
public final class FileTimestampTask extends AsyncTask<Object, Integer, String> {

    /** Activity context. */
    Context context;

    /** Progress dialog which is shown during using commands. */
    ProgressDialog progressDialog;

    /** The activity. */
    Activity activity;

    /** List of selected files. */
    List<TimestampEntry> files;

    /** List of commands. */
    private List<String> commands;

    /** The callback. */
    Callback callback;

    /** The log path. */
    private String logPath;

    /** The log writer. */
    private FileLogger logWriter;

    /** The error resource id. */
    private int errorResId;

    /** The message resource id. */
    private int messageResId;

    /**
     * This is passed to the TouchManager command builders and written to the log.
     */
    private int touchType;

    /** The folder of the files. */
    private String sourcePath;

    /** The shell. */
    private ShellExecutor shell = new ShellExecutor();

    /** The counter. */
    private int counter = 0;

    /** The processed count. */
    private int processedCount = 0;

    /** The fixed count. */
    private int fixedCount = 0;

    /** The has unprocessed. */
    private boolean hasUnprocessed = false;

    /** The free limit reached. */
    private boolean freeLimitReached = false;

    /** The log stream. */
    private FileOutputStream logStream = null;

    /** The max files. */
    private int maxFiles = 50;

    /** The mode. */
    private int mode;

    /** The ads holder. */
    private ActivityHolder adsHolder;

    /** The progress index. */
    int progressIndex = 0;

    /** The touch command builder and settings reader. */
    TouchManager touchManager;

    /** The utils. */
    AppUtils utils;

    /** The still running. */
    private boolean running = true;

    /** The batch size. */
    private int batchSize = 100;

    /**
     * These are set on the worker thread and cleared in onProgressUpdate after the dialog title
     * changes.
     */
    boolean validating = false;
    boolean validationDone = false;
    boolean reprocessing = false;

    /**
     * This is set during validation of the first pass when a changed file still does not match.
     */
    private boolean needsReprocess = false;

    /**
     * Instantiates a new file timestamp task.
     * 
     * @param holder
     *            the holder
     * @param activity
     *            the activity
     * @param context
     *            the context
     * @param sourcePath
     *            the folder of the files
     * @param type
     *            the type
     * @param mode
     *            the mode
     * @param files
     *            the files
     * @param callback
     *            the callback
     */
    public FileTimestampTask(ActivityHolder holder, Activity activity, Context context, String sourcePath, int type, int mode,
            List<TimestampEntry> files, Callback callback) {
        this.sourcePath = sourcePath;
        this.context = context;
        this.activity = activity;
        this.touchType = type;
        this.files = files;
        this.mode = mode;
        this.callback = callback;
        this.progressDialog = new ProgressDialog(this.context);
        this.utils = new AppUtils(this.activity);
        this.touchManager = new TouchManager(this.activity);
        this.logWriter = new FileLogger(activity, "FragmentImageAsyncTask"); //$NON-NLS-1$
        this.adsHolder = holder;

        // Limits the number of processed images for FREE version only
        if (PreferenceManager.getDefaultSharedPreferences(touchManager.activity).getBoolean("chkLimitFiles", false)) { //$NON-NLS-1$
            logWriter.writeDebug("A execução será limitada à 5 arquivos, se não comprou Premium."); //$NON-NLS-1$
            // The lower cap is enforced only at queue time and only for non-premium runs.
            this.maxFiles = 5;
        }

    }

    /**
     * Run the timestamp change process.
     */
    private String runProcess() {

        commands = new ArrayList<>();
        this.errorResId = 0;
        this.messageResId = 0;

        // Slashes in the folder path become dots, so the path cannot add directories to the log
        // name. For example, /sdcard/DCIM becomes .sdcard.DCIM, prefixed with the current time in
        // the mascara_data format and ending in .log.
        this.logPath = sourcePath.replace("/", "."); //$NON-NLS-1$ //$NON-NLS-2$

        logPath = AppUtils.formatNow(activity.getString(R.string.mascara_data)) + logPath + ".log"; //$NON-NLS-1$

        try {

            File logFile = new File(context.getExternalFilesDir(null), logPath);

            // log file object
            logStream = new FileOutputStream(logFile);

            // From here logPath holds the full path; onPostExecute publishes it as
            // FragmentImage.logFilePath.
            logPath = logFile.getPath();

            logWriter.logStream = logStream;

            // Mode 1 logs the mask-related checkbox settings. Any other mode labels the folder as
            // EXIF.
            if (mode == 1) {
                logWriter.log(activity.getString(R.string.log_inicio_proc_imagens) + " - Mask: " + sourcePath); //$NON-NLS-1$

                logWriter.log(""); //$NON-NLS-1$

                logWriter
                        .log(activity.getString(R.string.mascaras) + ":"); //$NON-NLS-1$ //$NON-NLS-2$

                logWriter
                        .log("Whats:        " + utils.loadBoolean("checkBoxWhats", true)); //$NON-NLS-1$ //$NON-NLS-2$
                logWriter
                        .log("Facebook:     " + utils.loadBoolean("checkBoxFacebook", true)); //$NON-NLS-1$ //$NON-NLS-2$
                logWriter.log("Messenger 1:  " //$NON-NLS-1$
                        + utils.loadBoolean("checkBoxMessenger", true)); //$NON-NLS-1$
                logWriter.log("Messenger 2:  " //$NON-NLS-1$
                        + utils.loadBoolean("checkBoxMessenger1", true)); //$NON-NLS-1$
                logWriter.log("Default:      " //$NON-NLS-1$
                        + utils.loadBoolean("radioButtonDefault", true)); //$NON-NLS-1$
                logWriter.log("Default 2y:   " //$NON-NLS-1$
                        + utils.loadBoolean("radioButtonDefaultShort", true)); //$NON-NLS-1$
                logWriter.log("Default Long: " //$NON-NLS-1$
                        + utils.loadBoolean("radioButtonLong", true)); //$NON-NLS-1$
            } else {
                logWriter.log(activity.getString(R.string.log_inicio_proc_imagens) + " - EXIF: " + sourcePath); //$NON-NLS-1$
            }

            logWriter.log(""); //$NON-NLS-1$
            logWriter.log("Touch " + activity.getString(R.string.tipo) + ": " + String.valueOf(touchType));

            logWriter.log(""); //$NON-NLS-1$

            processedCount = 0;

            // The first pass queues status 2 and 3 entries. The second pass runs only if
            // validation found status 2 files still mismatched.
            this.processBatch(false);

            if (needsReprocess) {
                this.processBatch(true);
            } else {
                logWriter.writeDebug("Não vai refazer pois todos arquivos estão ok.");
            }
            // A shell error in either pass has already closed the log.
            if (this.errorResId != 0) {
                return null;
            }

            logWriter.log(""); //$NON-NLS-1$
            logWriter.log(activity.getString(R.string.sucesso));

            if (freeLimitReached) {
                logWriter.log(""); //$NON-NLS-1$
                logWriter.log(activity.getString(R.string.qtde_free_alert));
            }

            logWriter.close();

        } catch (Exception e) {
            // Any exception in either pass ends up here. A non-zero errorResId makes onPostExecute
            // show the error dialog instead of the result.
            this.errorResId = R.string.erro;
            this.messageResId = R.string.msg_erro_nao_previsto;

            logWriter.reportException(e);
        }

        return null;
    }

    /**
     * Process a batch command.
     * 
     * @param reprocessOnly
     *            true if it will reprocess all wrong files
     */
    private void processBatch(boolean reprocessOnly) {

        // Progress is published for every entry, including ones not queued, so the maximum is the
        // full list size.
        progressDialog.setMax(files.size());
        progressDialog.setProgress(0);
        progressIndex = 0;

        commands.clear();

        needsReprocess = false;

        if (reprocessOnly) {
            logWriter.log("");
            logWriter.log(activity.getString(R.string.msg_reprocessando_arquivos));
            // Show reprocessing message
            reprocessing = true;

        }

        // for each selected file
        for (TimestampEntry entry : this.files) {

            // run until finished by user
            if (!running) {
                // running is cleared by the dialog's cancel listener and is checked once per file.
                // Returning here skips the final flush and validation, so commands queued since
                // the last flush are not run.
                commands.add("echo Canceled");
                return;
            }

            logWriter.writeDebug(entry.toReportString());

            // if created date is correct
            if (entry.status == 1 && !reprocessOnly) {
                logWriter.log(entry.relativePath + " - " //$NON-NLS-1$
                        + activity.getString(R.string.data_esperada) + ": " //$NON-NLS-1$
                        + entry.expectedDateText + " - " //$NON-NLS-1$
                        + activity.getString(R.string.data_nova) + ": " //$NON-NLS-1$
                        + entry.currentDateText);
                logWriter.log(activity.getString(R.string.fonte) + " " //$NON-NLS-1$
                        + entry.sourceText);

                // Ok, no need to change
                logWriter.log(activity.getString(R.string.log_arquivo_ja_esta_ok)); //$NON-NLS-1$
                logWriter.log(""); //$NON-NLS-1$
            }

            // if couldn't determine date
            if (entry.status == 0 && !reprocessOnly) {

                logWriter.log(entry.relativePath + " - " //$NON-NLS-1$
                        + activity.getString(R.string.data_esperada) + ": " //$NON-NLS-1$
                        + entry.expectedDateText + " - " //$NON-NLS-1$
                        + activity.getString(R.string.data_nova) + ": " //$NON-NLS-1$
                        + entry.currentDateText);

                logWriter.log(activity.getString(R.string.fonte)
                        + " " + entry.sourceText); //$NON-NLS-1$

                // not processed (and won't be) by error
                logWriter
                        .log(activity.getString(R.string.log_arquivo_nao_sera_processado_por_erro) + ": " + entry.message); //$NON-NLS-1$
                logWriter.log(""); //$NON-NLS-1$
                hasUnprocessed = true;
            }

            // if date differs or file was held back by the free limit
            if ((entry.status == 2) || (entry.status == 3 && !reprocessOnly)) {

                // In the reprocess pass only status 2 entries are queued again. Held-back status 3
                // entries are queued only in the first pass.
                logWriter.log(entry.relativePath + " - " //$NON-NLS-1$
                        + activity.getString(R.string.data_esperada) + ": " //$NON-NLS-1$
                        + entry.expectedDateText + " - " //$NON-NLS-1$
                        + activity.getString(R.string.data_nova) + ": " //$NON-NLS-1$
                        + entry.currentDateText);

                logWriter.log(activity.getString(R.string.fonte) + " " + entry.sourceText); //$NON-NLS-1$

                // The cap applies only when not premium. maxFiles is 50, or 5 with chkLimitFiles
                // set. processedCount is reset after validation and then counts only verified
                // files, so the reprocess pass starts from that count rather than from zero.
                if (processedCount >= maxFiles && MainActivity.isPremium == false) {
                    logWriter.log(activity.getString(R.string.qtde_free_log_passado));
                    logWriter.log(""); //$NON-NLS-1$
                    entry.message = activity.getString(R.string.qtde_free_mensagem);
                    entry.status = 3;
                    this.freeLimitReached = true;
                } else {
                    // adiciona evento do touch a
                    // lista de comandos para esse arquivo
                    logWriter
                            .log(activity.getString(R.string.log_arquivo_adicionado_a_lista)); //$NON-NLS-1$
                    logWriter.log(""); //$NON-NLS-1$

                    // The path is quoted so that spaces, quotes or $ in a file name stay one
                    // literal word in the su shell. The text after the colon is not quoted.
                    commands.add("echo " + shellQuote(entry.relativePath) + ": " + activity.getString(R.string.processando));

                    if (!reprocessOnly) {
                        // add touch command to process the file
                        commands.add(touchManager.buildCommand(entry.expectedDate, touchType, entry.path));
                    } else {
                        // add touch command to reprocess the file
                        commands.add(touchManager.rebuildCommand(entry.expectedDate, entry.currentDate, touchType, entry.path));

                    }
                    processedCount++;

                    // process a number of files for performance
                    if (commands.size() >= this.batchSize * 2) {

                        // Each queued file adds two commands, an echo and a touch, so the flush
                        // happens every batchSize files in one su call. For example, batchSize 100
                        // flushes at 200 commands.
                        logWriter.log(""); //$NON-NLS-1$
                        logWriter.log(this.activity.getString(R.string.novo_lote));
                        logWriter.log(""); //$NON-NLS-1$

                        // convert commands to an array
                        String strCommands[] = AppUtils.listToArray(this.commands);
                        // reset commands array
                        commands.clear();

                        // Each flush starts its own su process with the whole batch. A "Process
                        // Error in shell" line ends the task with msg_erro_255.
                        List<String> execResult = ShellExecutor.runCommands("su", strCommands);

                        for (String string : execResult) {
                            logWriter.log(string);
                            if (string.contains("Process Error in shell")) {
                                this.errorResId = R.string.erro;
                                this.messageResId = R.string.msg_erro_255;

                                logWriter.close();

                                // Clearing running makes any later pass return at its first file.
                                running = false;
                                return;
                            }
                        }
                        logWriter.log("");

                    }

                }
            }

            // atualiza progesso do processo na barra
            publishProgress(progressIndex++);

        }

        // only if any command was queued
        if (processedCount > 0) {

            // execute last commands in process buffer
            List<String> execResult = ShellExecutor.runCommands("su",
                    AppUtils.listToArray(commands));

            for (String string : execResult) {
                logWriter.log(string);
                // Returning here skips validation, so needsReprocess stays false and no reprocess
                // pass follows.
                if (string.contains("Process Error in shell")) {
                    this.errorResId = R.string.erro;
                    this.messageResId = R.string.msg_erro_255;

                    logWriter.close();

                    return;
                }
            }

            logWriter.log("");

            logWriter.log(activity.getString(R.string.arquivos_processados)); //$NON-NLS-1$
            this.validating = true;

            // After processing all the files, check if values have correctly been changed

            progressDialog.setMax(10);
            progressDialog.setProgress(0);

            // This waits ten one-second steps before reading the dates back, unless sleep is
            // disabled in settings. Progress runs 0 to 9 on a bar of 10. An interrupt from
            // cancel(true) is swallowed and cuts short only the current step.
            for (int i = 0; i < 10; i++) {
                try {
                    publishProgress(i);
                    if (!touchManager.isSleepDisabled()) {
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            validationDone = true;

            progressDialog.setMax(files.size());
            progressDialog.setProgress(0);
            progressIndex = 0;
            processedCount = 0;

            for (int counter = 0; counter < files.size(); counter++) {
                TimestampEntry entry = files.get(counter);

                // Refresh file dates after processing
                entry.currentDate = new Date(new File(entry.path).lastModified());

                entry.currentDateText = this.utils.getFormattedDate(entry.currentDate);

                if (entry.status == 2) {
                    logWriter.log(entry.relativePath + " - " //$NON-NLS-1$
                            + activity.getString(R.string.data_esperada) + ": " //$NON-NLS-1$
                            + entry.expectedDateText + " - " //$NON-NLS-1$
                            + activity.getString(R.string.data_nova) + ": " //$NON-NLS-1$
                            + entry.currentDateText);
                } else {
                    // if file is ok (and was ok), don't flood the log
                    logWriter.writeDebug(entry.relativePath + " - " //$NON-NLS-1$
                            + activity.getString(R.string.data_esperada) + ": " //$NON-NLS-1$
                            + entry.expectedDateText + " - " //$NON-NLS-1$
                            + activity.getString(R.string.data_nova) + ": " //$NON-NLS-1$
                            + entry.currentDateText);
                }
                switch (entry.status) {
                case 0:
                    logWriter.writeDebug("Arquivo com erro.");
                    break;
                case 1:
                    logWriter.writeDebug(activity.getString(R.string.log_ja_estava_ok)); //$NON-NLS-1$
                    break;
                case 2:
                    // The comparison is between formatted strings, so a match only holds to the
                    // precision of getFormattedDate.
                    if (entry.currentDateText.equals(entry.expectedDateText)) {
                        entry.message = "";
                        entry.status = 1;
                        // processedCount now counts verified files. fixedCount is never reset, so
                        // it totals fixes across both passes and is the number shown in the final
                        // dialog.
                        processedCount++;
                        fixedCount++;
                        logWriter.log("Ok");
                        logWriter.log("");
                    } else if (reprocessOnly) {
                        logWriter.log(activity.getString(R.string.log_nao_foi_possivel_atualizar)); //$NON-NLS-1$

                    } else {
                        logWriter.log(activity.getString(R.string.msg_sera_reprocessado));
                        logWriter.log("");
                        // This is set only in the first pass. It is cleared at the start of each
                        // pass, so there are at most two passes.
                        needsReprocess = true;
                    }
                    break;
                case 3:
                    logWriter.writeDebug(activity.getString(R.string.qtde_free_log_futuro));
                    break;
                default:
                    logWriter.log("Error");
                    break;
                }

                files.set(counter, entry);

                publishProgress(progressIndex++);
            }
            if (!needsReprocess) {
                for (int counter = 0; counter < files.size(); counter++) {
                    TimestampEntry entry = files.get(counter);

                    if (entry.status == 3) {
                        entry.message = activity.getString(R.string.qtde_free_mensagem);
                        // This runs only after the last pass. Held-back entries (status 3) become
                        // status 2 with the free-limit message, so the list shows them as still
                        // needing a change. Doing it earlier would let the reprocess pass, which
                        // queues only status 2, touch them past the limit.
                        entry.status = 2;
                    }
                }
            }
        }
    }

    /**
     * Quotes a value as a single literal shell word.
     *
     * @param value
     *            the value to quote
     * @return the quoted value
     */
    private static String shellQuote(String value) {
        // Wraps the value in single quotes and turns each embedded ' into '\'' (close, escaped
        // quote, reopen). For example, it's becomes 'it'\''s'. A null value becomes the word null,
        // as String.valueOf does.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected final String doInBackground(Object... objects) {
        return runProcess();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected final void onPostExecute(final String result) {

        // AsyncTask skips onPostExecute after cancel(true), so a cancelled run never reaches this
        // UI update.
        this.progressDialog.dismiss();

        // update log file path
        FragmentImage.logFilePath = this.logPath;

        // Show button for view log
        Button buttonLog = (Button) activity.findViewById(R.id.buttonLogFile);
        buttonLog.setVisibility(View.VISIBLE);

        // Show button for backup
        Button buttonBackup = (Button) activity.findViewById(R.id.buttonBackupFile);
        buttonBackup.setVisibility(View.VISIBLE);
        
        if (touchManager.isBackupEnabled()){
            buttonBackup.setEnabled(true);
        }else{
            buttonBackup.setEnabled(false);
        }

        RecyclerView recycler = ((RecyclerView) activity.findViewById(R.id.recycler_view));
        recycler.setOnClickListener(null);
        recycler.setOnTouchListener(null);

        // The adapter is rebuilt from the same list the task updated, so the statuses and dates
        // changed during validation show here.
        final TimestampAdapter adapter = new TimestampAdapter(this.files);

        recycler.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(adapter);

        recycler.addOnItemTouchListener(new RecyclerTouchListener(this.context, recycler, new RecyclerTouchListener.OnItemClickListener() {

            @Override
            public void onItemClick(int position) {

                TimestampEntry entry = files.get(position);

                entry.toReportString();

                touchManager.showFileDetails(context, position, files, callback);

            }
        }));

        // An errorResId of 0 means no step recorded an error.
        if (this.errorResId == 0) {

            // show finished dialog
            if (freeLimitReached) {

                // Show alert box with the number of processed files information
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setMessage(String.valueOf(fixedCount) + " " + //$NON-NLS-1$
                        this.context.getString(R.string.msg_arq_processados) + "\n\n" //$NON-NLS-1$
                        + this.context.getString(R.string.qtde_free_alert));
                builder.setTitle(R.string.sucesso);

                builder.setPositiveButton("OK", null); //$NON-NLS-1$

                builder.setNeutralButton(this.activity.getString(R.string.atualize_para_premium),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onFinished();
                            }
                        });
                builder.setCancelable(true);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            } else if (this.hasUnprocessed) {
                // it's ok, but some files couldn't be processed, inform the user
                utils.showAlert(R.string.sucesso, String.valueOf(this.fixedCount) + " " + //$NON-NLS-1$
                        this.context.getString(R.string.msg_arq_processados) + "\n" //$NON-NLS-1$
                        + this.context.getString(R.string.msg_arq_nao_processado) + " " //$NON-NLS-1$
                        + this.context.getString(R.string.msg_verifique_log));
            } else {
                // All are ok
                utils.showAlert(R.string.sucesso, String.valueOf(this.fixedCount) + " " + //$NON-NLS-1$
                        this.context.getString(R.string.msg_arq_processados));
            }

        } else {
            // error has occoured
            utils.showAlert(this.errorResId, this.messageResId);
        }

        // exibe anuncio do Google Admob
        if (MainActivity.isPremium == false) {
            this.logWriter.writeDebug("Não comprou Premium. Vai chamar carregaAnuncioTelaCheia"); //$NON-NLS-1$
            AdLoader adLoader = this.adsHolder.adLoader;
            adLoader.displayCount++;
            // displayCount goes up once per finished run. With displayInterval at 0 from
            // onPreExecute, every run reaches this branch and resets the count.
            if (adLoader.displayCount >= adLoader.displayInterval) {
                // show the ad if it is ready, otherwise load it again
                if (adLoader.interstitial != null && adLoader.interstitial.ad.isLoaded()) {
                    adLoader.interstitial.show();
                } else {
                    adLoader.reloadAd();
                }
                adLoader.displayCount = 0;
            }
        } else {
            this.logWriter.writeDebug("Comprou Premium. Não vai chamar carregaAnuncioTelaCheia"); //$NON-NLS-1$
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected final void onPreExecute() {

        super.onPreExecute();

        // runProcess resets processedCount again before the first pass.
        processedCount = 0;

        // carrega anuncio do Google Admob
        if (MainActivity.isPremium == false) {
            this.logWriter.writeDebug("Não comprou Premium. Vai chamar inicializaAnuncioTelaCheia"); //$NON-NLS-1$

            AdLoader adLoader = this.adsHolder.adLoader;
            adLoader.adUnitId = "YOUR_AD_UNIT_ID";
            adLoader.displayInterval = 0;
            adLoader.interstitial = adLoader.createInterstitial();
            adLoader.requestAd();

        } else {
            this.logWriter.writeDebug("Comprou Premium. Não vai chamar inicializaAnuncioTelaCheia"); //$NON-NLS-1$
        }

        // number of files per command batch
        batchSize = touchManager.getTestQuantity();

        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(activity.getString(R.string.msg_processando_img));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dialog.cancel triggers the OnCancelListener below, so the Cancel button and the
                // back key both stop the task the same way.
                progressDialog.cancel();
            }
        });

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context, activity.getString(R.string.msg_processamento_cancelado), Toast.LENGTH_LONG).show();
                // The worker stops at its next per-file check. cancel(true) also interrupts it and
                // suppresses onPostExecute.
                running = false;

                cancel(true);
            }
        });

        progressDialog.show();

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected final void onProgressUpdate(final Integer... integers) {

        super.onProgressUpdate(integers);

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressDialog.setProgress(integers[0]);

                // The worker sets these flags and each is cleared after one use, so each title
                // change takes effect on the next progress update.
                if (validating) {
                    progressDialog.setTitle(activity.getString(R.string.msg_preparando_para_validar_imagens));
                    validating = false;
                }

                if (validationDone) {
                    progressDialog.setTitle(activity.getString(R.string.msg_validando_imagens));
                    validationDone = false;
                }

                if (reprocessing) {
                    progressDialog.setTitle(activity.getString(R.string.msg_reprocessando_arquivos));
                    utils.showToast(activity.getString(R.string.msg_alguns_arquivos_reprocessados));
                    reprocessing = false;
                }
            }

        });
    }

}
