/*
 * Walks a source directory and writes a text list of its files into a new file under the app's
 * external files directory, one "relative name;date" line per file, with a hash added outside
 * backup mode when hashing is enabled. onPreExecute shows a cancellable progress dialog, and
 * createBackup then runs in the background: countFiles first counts entries to size the dialog,
 * and writeEntries then writes the lines. Errors are not thrown out of the background step; they
 * are kept as string resource ids in errorTitle and errorMessage, and a zero errorMessage means
 * success. onPostExecute reports the outcome, and in backup mode a successful run starts
 * FileTimestampTask with the entries given to the constructor, or TimestampLogTask with outputName
 * as the list to read.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calsalix.filetimestamp.table.TimestampEntry;
import br.com.calsalix.helper.AppUtils;
import br.com.calsalix.helper.FileHasher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public final class BackupSaveTask extends AsyncTask {

    /**
     * Package-private so BackupProgressRunnable can set its progress; its maximum starts at 100 in
     * onPreExecute and is replaced by totalFiles once countFiles has run.
     */
    ProgressDialog progressDialog;
    /**
     * Number of lines written, which is one per regular file; directories add none. Shown in the
     * success alert outside backup mode.
     */
    private int savedCount;
    private int backupSize;
    private FileHasher fileHasher = new FileHasher();

    private int progressValue = 0;
    private int errorTitle;
    private int errorMessage;
    private AppUtils fileUtils;
    private TouchManager touchManager;
    private String outputName;
    private Context context;
    private Activity activity;
    private ActivityHolder adsHolder;
    private boolean isBackup = false;
    /**
     * True only in backup mode with an empty outputName; onPostExecute then starts
     * FileTimestampTask instead of TimestampLogTask.
     */
    private boolean runImageValidation = false;
    /**
     * Opened in createBackup before the walk and written by writeEntries, which must not run
     * before it is set.
     */
    private FileOutputStream output = null;
    private List<TimestampEntry> timestampData;
    /**
     * Entry count from countFiles, used as the dialog maximum; processedFiles advances toward it
     * as writeEntries publishes steps.
     */
    private int totalFiles = 0;
    private int processedFiles = 0;
    private String sourcePath;
    private int touchType;
    private int mode;
    /**
     * When false, both countFiles and writeEntries stay in the top directory.
     */
    private boolean recursive = true;
    private Callback callback;

    private FileLogger logger;

    public BackupSaveTask(ActivityHolder adsHolder, Activity activity,
                          Context context, String sourcePath, String outputName,
                          boolean isBackup, int touchType, int mode,
                          boolean recursive, List<TimestampEntry> backupData,
                          Callback callback) {
        this.timestampData = backupData;
        this.sourcePath = sourcePath;
        this.outputName = outputName;
        this.context = context;
        this.activity = activity;
        this.isBackup = isBackup;
        this.touchType = touchType;
        this.mode = mode;
        this.recursive = recursive;
        this.callback = callback;
        this.runImageValidation = false;

        // Example: isBackup true with outputName "" sets the flag; a non-empty outputName instead
        // names the list that TimestampLogTask will read.
        if (isBackup & outputName.equals("")) {
            this.runImageValidation = true;
        }

        this.progressDialog = new ProgressDialog(this.context);
        this.fileUtils = new AppUtils(this.activity);
        this.touchManager = new TouchManager(this.activity);
        this.adsHolder = adsHolder;

        this.logger = new FileLogger(activity, "FragmentSaveAsyncTask");
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The returned path, or the R.string.desligou_backup text, reaches onPostExecute as its
        // result.
        return createBackup();
    }

    /**
     * Writes one line per file (relative name;date[;hash]) to a new file
     * in the app's external files directory and returns its path.
     */
    private String createBackup() {
        String newFileName = "";

        File dir = new File(this.sourcePath);

        // This text is what gets returned when backup mode is on but touchManager reports backup
        // disabled; no error id is set in that case, so onPostExecute goes on and uses the text
        // where a path is expected.
        newFileName = this.activity.getString(R.string.desligou_backup);

        // A zero errorMessage is the success signal that onPostExecute reads.
        this.errorTitle = 0;
        this.errorMessage = 0;

        // This is the same as !isBackup || touchManager.isBackupEnabled().
        if (!isBackup || isBackup && touchManager.isBackupEnabled()) {
            if (AppUtils.isExternalStorageMounted()) {
                if (dir.exists()) {
                    // Example: sourcePath "/sdcard/DCIM" becomes ".sdcard.DCIM". It is prefixed
                    // with the current time formatted by R.string.mascara_data, and gets
                    // ".bkp.fts" in backup mode or ".fts" otherwise.
                    String temp = this.sourcePath.replace("/", ".");
                    String temp2 = AppUtils.formatNow(activity.getString(R.string.mascara_data)) + temp;

                    if (this.isBackup) {
                        temp = temp2 + ".bkp.fts";
                    } else {
                        temp = temp2 + ".fts";
                    }

                    // An empty source directory, or one that can't be listed, is refused before
                    // any output file is created.
                    File[] entries = dir.listFiles();
                    if (entries == null || entries.length <= 0) {
                        this.errorTitle = R.string.atencao;
                        this.errorMessage = R.string.msg_dir_vazio;
                    } else {
                        // The output goes into the app's external files directory under the name
                        // built above.
                        File file = new File(context.getExternalFilesDir(null), temp);

                        // Set before writing, so the path is returned even when the writing below
                        // fails; onPostExecute then shows the error instead of using it.
                        newFileName = file.getPath();
                        try {
                            output = new FileOutputStream(file);

                            this.savedCount = 0;
                            // Counting must finish before the dialog maximum is set and the walk
                            // starts; the empty relative prefix marks the top level.
                            this.countFiles(this.sourcePath);

                            this.progressDialog
                                    .setMax(this.totalFiles);
                            this.writeEntries(this.sourcePath, "");

                            this.output.flush();
                            this.output.close();
                        } catch (Exception e) {
                            this.errorTitle = R.string.erro;
                            this.errorMessage = R.string.msg_erro_nao_previsto;
                            e.printStackTrace();
                        }
                    }

                } else {
                    this.errorTitle = R.string.atencao;
                    this.errorMessage = R.string.msg_dir_nao_existe;
                }
            } else {
                this.errorTitle = R.string.atencao;
                this.errorMessage = R.string.msg_sd_nao_disponivel;
            }
        }

        return newFileName;
    }

    /**
     * Adds every entry of each level, directories included, because writeEntries publishes one
     * progress step for each visible directory as well as for each file.
     */
    private void countFiles(String path) {
        File workDir = new File(path);
        File[] fileRef;

        fileRef = workDir.listFiles();
        // A folder that can't be listed adds nothing, as in writeEntries.
        if (fileRef == null) {
            return;
        }

        this.totalFiles += fileRef.length;

        if (this.recursive) {
            for (int rb = 0; rb < fileRef.length; rb++) {
                if (!fileRef[rb].isFile()) {
                    this.countFiles(fileRef[rb].getAbsolutePath());
                }
            }
        }

        // Hidden entries of this level are subtracted after the recursion; with hidden files
        // disabled, a level with 5 entries of which 2 are hidden adds 3.
        if (!this.touchManager.isHiddenEnabled()) {
            for (int rb = 0; rb < fileRef.length; rb++) {
                if (fileRef[rb].isHidden()) {
                    this.totalFiles--;
                }
            }

        }
    }

    /**
     * previousPath is the name relative to the top directory. Example: at /sdcard/DCIM/Camera with
     * previousPath "Camera", file IMG.jpg is written as "Camera/IMG.jpg;<date>". IOExceptions
     * propagate to createBackup.
     */
    private void writeEntries(String path, String previousPath)
            throws IOException {
        File workDir = new File(path);

        try {
            File[] fileRef = workDir.listFiles();
            String line;
            String newPrevious = previousPath;

            // The top level has an empty prefix, so its names get no leading slash.
            if (!newPrevious.equals("")) {
                newPrevious = newPrevious + "/";
            }

            if (fileRef != null) {
                int len = fileRef.length;

                for (int rb = 0; rb < len; rb++) {
                    // Hidden entries are left out unless hidden files are enabled, as in
                    // countFiles.
                    if (fileRef[rb].isHidden() && !this.touchManager.isHiddenEnabled()) {
                        continue;
                    }
                    // Each visible entry, directory or file, advances the progress by one,
                    // matching how countFiles adds to totalFiles.
                    this.processedFiles++;
                    this.publishProgress(new Integer[]{this.processedFiles});

                    if (fileRef[rb].isFile()) {
                        boolean hashEnabled = this.touchManager.isHashEnabled();
                        // Hashes are written only outside backup mode and only when touchManager
                        // enables them, so backup lists always have two fields per line.
                        if (!this.isBackup & hashEnabled) {
                            line = newPrevious
                                    + fileRef[rb].getName()
                                    + ";"
                                    + AppUtils.formatDate(
                                    new Date(fileRef[rb]
                                            .lastModified()),
                                    activity
                                            .getString(R.string.mascara_data))
                                    + ";"
                                    + FileHasher.hashFile(fileRef[rb])
                                    + "\n";
                        } else {
                            line = newPrevious
                                    + fileRef[rb].getName()
                                    + ";"
                                    + AppUtils.formatDate(
                                    new Date(fileRef[rb]
                                            .lastModified()),
                                    activity
                                            .getString(R.string.mascara_data))
                                    + "\n";
                        }

                        // The debug log gets the raw lastModified milliseconds rather than the
                        // formatted date.
                        this.logger
                                .writeDebug(fileRef[rb].getName()
                                        + ";"
                                        + String.valueOf(fileRef[rb]
                                        .lastModified()));

                        // getBytes uses the platform default charset, so names are encoded with
                        // it.
                        this.output.write(line.getBytes());
                        this.savedCount++;
                    } else if (this.recursive) {
                        this.writeEntries(fileRef[rb].getAbsolutePath(),
                                newPrevious + fileRef[rb].getName());
                    }
                }
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            // Only this exception is swallowed, which ends the walk of this level; other
            // exceptions propagate.
            e.printStackTrace();
        }

    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is the string returned by createBackup.
        String temp = (String) result;

        this.progressDialog.dismiss();

        TextView txtPath = (TextView) activity.findViewById(R.id.textoPath);
        TextView txtMessage = (TextView) activity.findViewById(R.id.texto1);

        if (isBackup) {
            if (this.errorMessage == 0) {

                // With no outputName there is no list to read, so the entries given to the
                // constructor are logged and handed to FileTimestampTask.
                if (this.runImageValidation) {
                    logger.writeDebug("Vai chamar FragmentImageAsyncTask");

                    for (TimestampEntry image : this.timestampData) {
                        this.touchManager.logger.writeDebug(image.toReportString());
                    }

                    FileTimestampTask task = new FileTimestampTask(
                            this.adsHolder,
                            this.activity,
                            this.context,
                            this.sourcePath,
                            this.touchType,
                            this.mode,
                            this.timestampData,
                            this.callback
                    );

                    task.execute("");
                    // The static field receives the path of the list written by this task.
                    FragmentImage.backupFilePath = temp;

                } else {
                    // The outputName given to this task is the list that TimestampLogTask reads,
                    // and touchType is passed as its type.
                    TimestampLogTask task = new TimestampLogTask(
                            activity,
                            context,
                            sourcePath,
                            outputName,
                            touchType
                    );
                    task.execute("");

                    txtMessage.setVisibility(View.INVISIBLE);
                    txtPath.setText(temp);
                }

            } else {
                // Any error stops the chain, and no follow-up task runs.
                this.fileUtils.showAlert(this.errorTitle,
                        this.errorMessage);
            }
        } else {
            // Outside backup mode the list is the final product, so its path and the count of
            // files written are shown.
            if (this.errorMessage == 0) {
                txtMessage.setVisibility(View.VISIBLE);
                activity.findViewById(R.id.cardImagens2).setVisibility(View.VISIBLE);
                txtPath.setText(temp);

                this.fileUtils
                        .showAlert(
                                R.string.sucesso,
                                String.valueOf(this.savedCount)
                                        + " "
                                        + this.context
                                        .getString(R.string.msg_arq_processados));
            } else {
                this.fileUtils.showAlert(this.errorTitle,
                        this.errorMessage);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.progressDialog
                .setIndeterminate(false);
        // Placeholder maximum; createBackup replaces it with totalFiles from the background
        // thread.
        this.progressDialog.setMax(100);
        this.progressDialog
                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        if (isBackup) {
            this.progressDialog.setTitle(activity.getString(R.string.msg_processando_bkp));
        } else {
            this.progressDialog.setTitle(activity.getString(R.string.msg_processando));
        }
        this.progressDialog.setCanceledOnTouchOutside(false);
        // The Cancel button only cancels the dialog, which triggers the cancel listener below.
        this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancelar),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.cancel();
                    }
                });

        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context, activity.getString(R.string.msg_processamento_cancelado),
                        Toast.LENGTH_LONG).show();
                progressValue = backupSize;
                // writeEntries never checks isCancelled, so the walk may go on. AsyncTask calls
                // onCancelled instead of onPostExecute, so no result or follow-up task appears.
                cancel(true);
            }
        });

        this.progressDialog.show();
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);
        // The cast holds because every publishProgress call passes an Integer[], which becomes the
        // values array itself.
        activity.runOnUiThread(new BackupProgressRunnable(
                this, (Integer[]) values));
    }
}
