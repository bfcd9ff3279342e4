/*
 * Applies one progress update from TimestampLogTask on the UI thread by setting the dialog's
 * progress to the first value. For each phase flag the background work has raised, it retitles the
 * dialog and clears the flag, so each raise changes the title once. A raised reprocessing flag
 * also shows a toast.
 */
package br.com.calsalix.filetimestamp;

final class TimestampLogProgressRunnable implements Runnable {
    final TimestampLogTask task;
    final Integer[] progressValues;

    TimestampLogProgressRunnable(TimestampLogTask asyncTask,
                                 Integer[] values) {
        this.task = asyncTask;
        this.progressValues = values;
    }

    @Override
    public final void run() {
        task.progressDialog.setProgress(progressValues[0]);

        if (task.imagesPending) {
            task.progressDialog.setTitle(
                    task.activity.getString(R.string.msg_preparando_para_validar_imagens));
            task.imagesPending = false;
        }

        if (task.imagesValidating) {
            task.progressDialog.setTitle(
                    task.activity.getString(R.string.msg_validando_imagens));
            task.imagesValidating = false;
        }

        if (task.reprocessing) {
            task.progressDialog.setTitle(
                    task.activity.getString(R.string.msg_reprocessando_arquivos));
            task.dialogs.showToast(
                    task.activity.getString(R.string.msg_alguns_arquivos_reprocessados));
            task.reprocessing = false;
        }
    }

}
