package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;

import br.com.calsalix.filetimestamp.table.DividerItemDecoration;
import br.com.calsalix.filetimestamp.table.RecyclerTouchListener;
import br.com.calsalix.filetimestamp.table.TimestampAdapter;
import br.com.calsalix.filetimestamp.table.TimestampEntry;
import br.com.calsalix.helper.AppUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Processo assincrono que carrega a lista de arquivos
 */
public final class FileListLoader extends AsyncTask {


    /**
     * 1 compares against the EXIF date; any other value compares against the date taken from the
     * file name. It also sets entry.source.
     */
    private int mode;
    private boolean recursive;
    private String basePath;
    /**
     * The caller owns this list. It is cleared and refilled on the background thread, then shared
     * with the adapter and FragmentImage.images.
     */
    List<TimestampEntry> items;
    FileOptions options;
    FileLogger logger;
    TouchManager touchManager;
    private AppUtils formatter;
    private ProgressDialog progressDialog;
    Activity activity;
    RecyclerView recyclerView;
    private TimestampAdapter adapter;
    Callback callback;

    // Guarda os parâmetros da varredura e inicializa os auxiliares
    public FileListLoader(Activity activity, String basePath, boolean recursive, FileOptions options, int mode, List<TimestampEntry> items, Callback callback) {
        this.activity = activity;
        this.basePath = basePath;
        this.recursive = recursive;
        this.mode = mode;
        this.options = options;
        this.items =items;
        this.callback = callback;

        logger = new FileLogger(activity, "FragmentImageAsynkTaskLista");
        logger.writeDebug("Inicializando");
        touchManager = new TouchManager(activity);
        formatter = new AppUtils(activity);

    }


    // varredura da arvore de pastas a partir do ponto informado pelo usuário
    private void scanFiles(String path) {

        TimestampEntry entry;
        File[] fileList = new File(path).listFiles();
        // pasta ilegível ou inexistente
        if (fileList == null) {
            return;
        }
        for (int i = 0; i < fileList.length; i++) {
            // Hidden entries are skipped unless touchManager.isHiddenEnabled(). This covers hidden
            // folders too, so they are never recursed into.
            if ((fileList[i].isHidden()==false) || (fileList[i].isHidden()&&touchManager.isHiddenEnabled()))
            if (fileList[i].isFile()) {
                entry = new TimestampEntry();

                //pega a data de modificação do arquivo
                entry.currentDate = new Date(fileList[i].lastModified());
                // currentDateText is the modification time. It is compared as text with
                // expectedDateText, so dates that format the same count as equal.
                entry.currentDateText = formatter.getFormattedDate(entry.currentDate);

                //verifica qual será o modo de comparação (1 = EXIF) e obtém a data conforme necessário
                if (mode==1) {
                    entry.expectedDate = touchManager.dateFromExif(fileList[i]);
                    entry.source = 1;
                } else {
                    entry.expectedDate = touchManager.dateFromName(fileList[i], options);
                    entry.source = 0;
                }
                entry.expectedDateText = formatter.getFormattedDate(entry.expectedDate);
                entry.sourceText = touchManager.maskInfo;

                entry.fileName = fileList[i].getName();
                entry.originalDateText = formatter.getFormattedDate(new Date(fileList[i].lastModified()));
                entry.path = fileList[i].getAbsolutePath();
                // replace() removes every occurrence of basePath, not just the prefix. For
                // example, with basePath "/sdcard/DCIM", "/sdcard/DCIM/a.jpg" becomes "/a.jpg".
                entry.relativePath = entry.path.replace(basePath,"");
                // status: 0 = erro, 1 = datas iguais, 2 = precisa atualizar
                entry.status = 2;
                entry.message = activity.getString(R.string.processe_para_atualizar);

                //Tratamento de erros conhecidos
                if (entry.expectedDateText.equals("")) {
                    if (mode==1) {
                        entry.message = activity.getString(R.string.log_erro_exif);
                    } else {
                        entry.message = activity.getString(R.string.mascara_invalida);
                    }
                    entry.status = 0;
                } else if (entry.currentDateText.equals(entry.expectedDateText)) {
                    entry.message = "";
                    entry.status = 1;
                }
                // This check runs last, so it overrides the other statuses, including "dates
                // equal", and blanks the expected date.
                if (AppUtils.hasAccents(entry.path)) {
                    entry.message = activity.getString(R.string.msg_arq_com_acento);
                    entry.status = 0;
                    entry.expectedDateText = "";
                }

                items.add(entry);
                logger.writeDebug(entry.toReportString());
                logger.writeDebug("-------------");

                //varredura na subpasta se necessário
            } else if (recursive) {
                scanFiles(fileList[i].getAbsolutePath());
            }
        }
    }


    // inicio da tarefa assincrona. Carrega a lista com detalhes dos arquivos encontrados
    @Override
    protected final Object doInBackground(Object[] params) {
        // Cleared first so that running again on the same list does not duplicate entries.
        items.clear();

        //carrega lista de arquivos na pasta atual e subpastas (se recursive=true)
        scanFiles(basePath);
        // The result is ignored; onPostExecute reads items directly.
        return "";
    }


    // Após montar a lista de arquivos, atualiza a interface com as informações obtidas
    @Override
    protected final void onPostExecute(Object result) {

        // Runs on the UI thread after the scan. The adapter wraps the same list instance that
        // scanFiles filled.
        adapter = new TimestampAdapter(items);
        progressDialog.dismiss();


        //separador entre itens
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The divider, swipe helper, dark background and tap handling go on the list at its first
        // load only: later loads refill the same items list, which they keep serving.
        boolean firstLoad = recyclerView.getTag() == null;
        recyclerView.setTag(this);
        if (firstLoad) {
            recyclerView.addItemDecoration(new DividerItemDecoration(activity));
        }
        recyclerView.setAdapter(adapter);

        if (firstLoad) {
            SwipeCallback callback2 = new SwipeCallback(this);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback2);

            // liga o helper de swipe ao RecyclerView
            itemTouchHelper.attachToRecyclerView(recyclerView);

            //fundo escuro durante a animação de remoção
            recyclerView.addItemDecoration(new BackgroundDecoration(this));

            //trata o toque e o click nos itens
            RecyclerTouchListener t = new RecyclerTouchListener(activity, recyclerView, new ItemClickHandler(this));

            recyclerView.addOnItemTouchListener(t);
        }

        recyclerView.setVisibility(View.VISIBLE);
        ImageView imageViewExpandir = (ImageView) activity.findViewById(R.id.imageViewExpandArquivos);
        imageViewExpandir.setImageResource(R.drawable.ic_expand_less_black_24dp);
        // Same list reference as the adapter, so changes made through either one are seen by both.
        FragmentImage.images = items;
    }



    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Puxar dialog de espera no AsyncTask.
        try {
            // A failure here is only logged; the scan still runs.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.atualizando_lista_de_arquivos));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception log) {
            logger.reportException(log);
        }
        // Looked up before the background work starts; onPostExecute depends on it being set.
        recyclerView = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // The list is refilled in the background, so the adapter that shows it lets go of it first.
        recyclerView.setAdapter(null);
    }


}
