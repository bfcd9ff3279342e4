/*
 * Sets one file's modification date through su on a background thread, then polls for up to 20
 * seconds to see whether the date changed. If the date lands off the target by less than a day,
 * the offset is subtracted from the target, the command runs again, and a second poll waits for an
 * exact match. Shell output is scanned for error text to choose the alert title and message, which
 * onPostExecute shows along with the file's current date on the check button. Three boolean flags
 * set while polling tell onProgressUpdate which message to show.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Button;

import br.com.calsalix.helper.AppUtils;
import br.com.calsalix.settings.ShellExecutor;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Faz a contagem e o reprocessamento, quando necessário.
 */
public final class FileTimestampAdjustTask extends AsyncTask {

    Activity activity;
    /**
     * Set by the background thread before publishProgress and cleared by onProgressUpdate once the
     * matching message is shown.
     */
    boolean validating = false;
    boolean revalidating = false;
    boolean reprocessing = false;
    /**
     * Round number shown in parentheses in the validating and revalidating messages.
     */
    int currentRound = 0;
    ProgressDialog progressDialog;
    private int counter = 0;
    private Date desiredDate;
    private int touchType;
    private String filePath;
    private AppUtils storage;
    private ShellExecutor shell;
    private FileLogger logger;
    /**
     * String resource ids chosen in adjustTimestamp; every path there sets both before
     * onPostExecute reads them.
     */
    private int dialogTitle;
    private int dialogMessage;
    private TouchManager touchManager;
    private String[] dates;

    public FileTimestampAdjustTask(final Activity activity,
                                   final Date desiredDate, final int touchType, final String filePath,
                                   final TouchManager touchManager) {
        this.activity = activity;
        this.desiredDate = desiredDate;
        this.touchType = touchType;
        this.filePath = filePath;
        storage = new AppUtils(this.activity);
        shell = new ShellExecutor();
        logger = new FileLogger(this.activity);
        this.touchManager = touchManager;

        dates = this.touchManager.expectedDates;
    }

    /**
     * Returns null; the outcome reaches the UI through dialogTitle and dialogMessage instead of
     * the return value.
     */
    private String adjustTimestamp() {
        Date novaData = null;
        logger.writeDebug("\n\nProcessando arquivo único:\n" + filePath);

        File localFile = new File(filePath);
        // The original timestamp, read before the command runs, is the baseline the first poll
        // compares against.
        Date newDate = new Date(localFile.lastModified());
        // Ignora a verificação, para fazer sempre
        storage.getFormattedDate(newDate).substring(0, 10).equals(storage.getFormattedDate(desiredDate).substring(0, 10));

        // The first run passes desiredDate unchanged.
        final List<String> result = ShellExecutor.runCommands("su", new String[]{touchManager
                .buildCommand(desiredDate, touchType, filePath)});

        // Assume que foi bem sucedido
        boolean sucesso = true;
        dialogTitle = R.string.atencao;
        // Verifica o resultado do comando.
        for (String s : result) {
            // Grava no arquivo de diagnóstico
            logger.writeDebug(s);
            // Checa se encontrou algo que indique se o touch funcionou ou não
            if (s.contains("touch: not found") | s.contains("unknown option")) {
                // Output containing either text marks failure; if a later line holds a shell
                // process error, that message replaces this one.
                sucesso = false;
                dialogMessage = R.string.msg_no_busybox;
            }
            if (s.contains("Process Error in shell")) {
                sucesso = false;
                dialogMessage = R.string.msg_erro_255;
            }
        }
        // Success is assumed unless some output line matched an error text, so empty output counts
        // as success.
        if (sucesso) {
            dialogTitle = R.string.sucesso;
            dialogMessage = R.string.msg_data_ajustada;
        }
        // Verifica por até 20 segundos se a data do arquivo mudou
        logger.writeDebug("Iniciando contagem para ver se atualizou corretamente");

        boolean houveMudanca = false;
        // The poll compares formatted dates with the original, so a change that leaves the
        // formatted text the same is not seen and the loop runs all 20 rounds.
        for (int count = 0; count < 20; count++) {
            currentRound = count;
            validating = true;
            publishProgress(new Integer[]{count});
            logger.writeDebug("Round " + String.valueOf(count) + " - Original: " + storage.getFormattedDate(newDate) + " - Atual: " + storage.getFormattedDate(new Date(localFile.lastModified())) + " - Desejada: " + storage.getFormattedDate(desiredDate) + " -- Comparação: " + storage.getFormattedDate(new Date(localFile.lastModified())).substring(0, 10) + " e " + storage.getFormattedDate(desiredDate).substring(0, 10) + " " + String.valueOf(localFile.lastModified()) + " " + desiredDate.getTime());
            if (!(storage.getFormattedDate(new Date(localFile.lastModified()))).equals(storage.getFormattedDate(newDate))) {
                logger.writeDebug("Mudou " + String.valueOf(count) + " - Original: " + storage.getFormattedDate(newDate) + " - Atual: " + storage.getFormattedDate(new Date(localFile.lastModified())) + " - Desejada: " + storage.getFormattedDate(desiredDate) + " -- Comparação: " + storage.getFormattedDate(new Date(localFile.lastModified())).substring(0, 10) + " e " + storage.getFormattedDate(desiredDate).substring(0, 10) + " " + String.valueOf(localFile.lastModified()) + " " + desiredDate.getTime());
                // Example: if the target is T and the file lands at T + 3,600,000 ms, diferenca is
                // 3,600,000 and novaData becomes T - 3,600,000, offsetting the one-hour shift on
                // the second run.
                long diferenca = localFile.lastModified() - desiredDate.getTime();
                // Nova data = desejada - diferença
                novaData = new Date(desiredDate.getTime() - diferenca);
                logger.writeDebug("Diferença: " + String.valueOf(diferenca));
                if (diferenca != 0) {
                    // Só refaz se a diferença for menor que um dia
                    // 24 horas * 60 minutos * 60 segundos * 1000 milissegundos
                    // (24 * 60 * 60 * 1000)
                    if (diferenca < 86400000 && diferenca > -86400000) {
                        // The bounds are strict, so an offset of exactly 86,400,000 ms is not
                        // redone.
                        houveMudanca = true;
                        logger.writeDebug("Nova data a ser utilizada: " + storage.getFormattedDate(novaData));
                    } else {
                        logger.writeDebug("Não vai refazer pois a diferença é maior que 1 dia");
                    }
                }
                // Limpa para que o contador pare.
                count = 21;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                logger.reportException(e);
            }
        }
        // The reprocess message is published even when no second run follows.
        reprocessing = true;
        publishProgress(new Integer[]{1});
        if (houveMudanca) {
            // Segundo processamento com uma data corrigida
            logger.writeDebug("Refazendo devido diferença");

            // Reuses the same mode and path with the corrected date; the output checks are
            // repeated and may replace the first run's title and message.
            final List<String> result2 = ShellExecutor.runCommands("su", new String[]{touchManager
                    .buildCommand(novaData, touchType, filePath)});
            // Assume que foi bem sucedido
            sucesso = true;
            dialogTitle = R.string.atencao;
            // Verifica o resultado do comando.
            for (String s : result2) {
                // Grava no arquivo de diagnóstico
                logger.writeDebug(s);
                // Checa se encontrou algo que indique se o touch
                // funcionou ou não
                if (s.contains("touch: not found")
                        | s.contains("unknown option")) {
                    sucesso = false;
                    dialogMessage = R.string.msg_no_busybox;
                }
                if (s.contains("Process Error in shell")) {
                    sucesso = false;
                    dialogMessage = R.string.msg_erro_255;
                }
            }
            if (sucesso) {
                dialogTitle = R.string.sucesso;
                dialogMessage = R.string.msg_data_ajustada;
            }

            // Faz a contagem para verificar se deu tudo certo
            logger.writeDebug("Reiniciando contagem para ver se atualizou corretamente.");
            localFile = new File(filePath);
            // The second poll needs an exact formatted match with desiredDate, not just a change,
            // and still stops after 20 rounds if none is seen.
            for (int count2 = 0; count2 < 20; count2++) {
                currentRound = count2;
                revalidating = true;
                publishProgress(new Integer[]{count2});
                logger.writeDebug("Round " + String.valueOf(count2) + " - " + storage.getFormattedDate(new Date(localFile.lastModified())) + " - Desejada: " + storage.getFormattedDate(desiredDate));
                if (storage.getFormattedDate(new Date(localFile.lastModified())).equals(storage.getFormattedDate(desiredDate))) {
                    logger.writeDebug("Igual " + String.valueOf(count2) + " - " + storage.getFormattedDate(new Date(localFile.lastModified())) + " - Desejada: " + storage.getFormattedDate(desiredDate));
                    count2 = 21;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    logger.reportException(e);
                }
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        return adjustTimestamp();
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // Runs on the UI thread; the button shows the file's modification date as read now, after
        // any second run.
        final Button botaoVerificar = (Button) activity.findViewById(R.id.btnVerificar);
        // Mostra a mensagem com os resultados
        storage.showAlert(dialogTitle, activity.getString(dialogMessage));
        File localFile = new File(filePath);
        botaoVerificar.setText(storage.getFormattedDate(new Date(localFile
                .lastModified())));
        // Ativa novamente o botão.
        botaoVerificar.setEnabled(true);
        progressDialog.dismiss();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.processando));
        progressDialog.setMessage(activity.getString(R.string.processando));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected final void onProgressUpdate(final Object[] values) {
        super.onProgressUpdate(values);
        // Each publishProgress call passes one Integer: the round number, or 1 for the reprocess
        // step.
        final Integer[] integers = (Integer[]) values;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setProgress(integers[0]);
                // Each flag is cleared once its message is shown, so a flag set by a later round
                // shows on that round's update.
                if (validating) {
                    progressDialog.setMessage(activity
                            .getString(R.string.validando)
                            + " ("
                            + String.valueOf(currentRound) + ")");
                    validating = false;
                }
                if (reprocessing) {
                    progressDialog.setMessage(activity
                            .getString(R.string.reprocessando));
                    reprocessing = false;
                }
                if (revalidating) {
                    progressDialog.setMessage(activity
                            .getString(R.string.revalidando)
                            + " ("
                            + String.valueOf(currentRound) + ")");
                    revalidating = false;
                }
            }
        });
    }
}
