/*
 * Passes one progress update from BackupSaveTask to the UI thread, where run sets the task's
 * progress dialog to the first value given.
 */
package br.com.calsalix.filetimestamp;

final class BackupProgressRunnable implements Runnable {
    final BackupSaveTask task;
    final Integer[] progressValues;

    BackupProgressRunnable(final BackupSaveTask asyncTask,
                           final Integer[] values) {
        this.task = asyncTask;
        this.progressValues = values;
    }

    @Override
    public final void run() {
        this.task.progressDialog.setProgress(this.progressValues[0]);
    }

}
