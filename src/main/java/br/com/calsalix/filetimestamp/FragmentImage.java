/*
 * Drives a screen that lists files under a chosen folder, sorts that list, and starts a timestamp
 * job on the folder. The folder path comes from a text field, either typed or filled in by
 * onActivityResult after the system explorer or the embedded FileDialog returns. runSearch hands
 * that path to FileListLoader, which fills the shared static images list. The sort icons reorder
 * the same list and rebind it to the RecyclerView, and the process button passes it to
 * BackupSaveTask. onCreateView must run first, because it sets rootView, touchManager, uiHelper
 * and viewMode, and every other method reads them.
 */
package br.com.calsalix.filetimestamp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calsalix.helper.AppUtils;
import br.com.calsalix.filetimestamp.table.DateComparator;
import br.com.calsalix.filetimestamp.table.DividerItemDecoration;
import br.com.calsalix.filetimestamp.table.NameComparator;
import br.com.calsalix.filetimestamp.table.StatusComparator;
import br.com.calsalix.filetimestamp.table.TimestampAdapter;
import br.com.calsalix.filetimestamp.table.TimestampEntry;
import br.com.calsalix.pogfiledialog.FileDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Panels are expanded or collapsed by toggling visibility between GONE and VISIBLE and swapping
 * the arrow icon. viewMode decides whether the mask options exist: in full mode they are wired,
 * saved and sent to the loader, and in reduced mode the mask card is hidden and the loader gets
 * null options.
 */
public class FragmentImage extends android.support.v4.app.Fragment {
        /**
         * Static, so every instance of this fragment shares one list. The same object is handed to
         * FileListLoader, BackupSaveTask and each new TimestampAdapter, and the sort handlers
         * reorder it in place.
         */
        public static List<TimestampEntry> images = new ArrayList<>();
        /**
         * Holds modeFull or modeReduced, or whatever int the "tipo" argument carried. Any value
         * other than modeReduced keeps the mask card wired. Any value other than modeFull takes
         * the reduced branches in onCreateView and runSearch.
         */
        private int viewMode;
        private final int modeFull = 1;
        private final int modeReduced = 2;
        private View rootView;
        private ActivityHolder adsHolder;
        /**
         * Read only when the log or backup button is clicked, so the dialog shows whatever path is
         * stored at that moment. Both paths are static and start empty.
         */
        public static String logFilePath = "";
        public static String backupFilePath = "";
        /**
         * One direction flag per sort key. Each click on a key flips only that key's flag, so
         * switching keys does not reset the others.
         */
        private boolean sortNameAscending = false;
        private boolean sortDateAscending = false;
        private boolean sortStatusAscending = false;
        private TouchManager touchManager;
        private AppUtils uiHelper;
        /**
         * Not assigned anywhere in this class. It is passed unchanged to both loaders and to the
         * backup task, so it holds whatever the host set before the first search or process click.
         */
        public Callback callback;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated without attaching to container, so the parent adds the view when the
            // fragment is placed.
            rootView = inflater.inflate(R.layout.fragment_image, container, false);
            this.touchManager=new TouchManager(getActivity());
            this.uiHelper=new AppUtils(getActivity());
            viewMode = modeFull;
            // viewMode stays modeFull unless arguments exist. If they exist but lack "tipo",
            // Bundle.getInt returns 0. With 0 the mask card stays wired, but the title text and
            // runSearch follow the reduced path: the loader gets null options and mode 1.
            if(getActivity().getIntent() != null ) {
                Bundle data = getArguments();
                if(data != null)
                    viewMode = data.getInt("tipo");

            }
            adsHolder = new ActivityHolder(getActivity());
            CardView cardTitulo = (CardView)rootView.findViewById(R.id.cardImagensTitulo);
            cardTitulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleDescription();
                }
            });
            ImageView imagemExpandirTitulo = (ImageView)rootView.findViewById(R.id.imageViewExpand);
            imagemExpandirTitulo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleDescription();
                }
            });

            CardView cardMascara = (CardView)rootView.findViewById(R.id.cardImagensMascara);
            // In reduced mode the mask card is removed from layout and gets no listeners, so
            // toggleMaskPanel is never reached from this screen.
            if(viewMode == modeReduced){
                cardMascara.setVisibility(View.GONE);

            }else {
                cardMascara.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleMaskPanel();
                    }
                });

                ImageView imagemExpandirMascara = (ImageView) rootView.findViewById(R.id.imageViewExpandMascara);
                imagemExpandirMascara.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleMaskPanel();
                    }
                });
            }
            CardView cardLista = (CardView)rootView.findViewById(R.id.cardImagensLista);
            cardLista.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFileList();
                }
            });

            ImageView imageViewExpandArquivos = (ImageView)rootView.findViewById(R.id.imageViewExpandArquivos);
            imageViewExpandArquivos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFileList();
                }
            });
            //Botão Procurar - Abre tela de seleção de diretórios
            Button btnProcurar = (Button) rootView.findViewById(R.id.btnProcurar);
            btnProcurar.setOnClickListener(new View.OnClickListener() {
		    @Override
                public void onClick(View view) {
                    // The log and backup buttons are hidden whenever a new folder is picked, so
                    // buttons left over from an earlier run do not point at another folder's
                    // files.
                    Button buttonLog = (Button) rootView.findViewById(R.id.buttonLogFile);
                    Button buttonBackup = (Button) rootView.findViewById(R.id.buttonBackupFile);
                    buttonLog.setVisibility(View.INVISIBLE);
                    buttonBackup.setVisibility(View.INVISIBLE);
                    // The two pickers use different request codes, touchManager.requestCode here
                    // and FileDialog.REQUEST_CODE below. Both results come back through
                    // onActivityResult, which passes the code on to getFileFromIntent.
                    if(touchManager.isAndroidExplorerEnabled()) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("file/*");
                        //Código de retorno do explorador do sistema
                        startActivityForResult(intent, touchManager.requestCode);
                    } else {
                        //Código abaixo abre o seletor de arquivos embarcado
                        final Intent intent = new Intent(getActivity(), FileDialog.class);
                        // Hidden entries are shown only if the shared preference "chkHidden" is
                        // true, and it defaults to false when unset.
                        boolean showHidden = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("chkHidden", false);
                        // The embedded dialog is set to pick folders only, with files disabled,
                        // and opens at the DCIM folder under external storage.
                        intent.putExtra(FileDialog.CAN_SELECT_FOLDER_KEY, true);
                        intent.putExtra(FileDialog.CAN_SELECT_FILE_KEY, false);
                        intent.putExtra(FileDialog.SHOW_HIDDEN_KEY, showHidden);
                        intent.putExtra(FileDialog.INITIAL_FOLDER_KEY, Environment.getExternalStorageDirectory().getPath()+"/DCIM/");
                        startActivityForResult(intent, FileDialog.REQUEST_CODE);
                    }
                }
            });

            Button btnProcessarImagens = (Button) rootView.findViewById(R.id.btnProcessarImagens);
            btnProcessarImagens.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText txtDirImagens = (EditText) rootView.findViewById(R.id.txtDirImagens);
                    CheckBox chkImagensRecursivo= (CheckBox) rootView.findViewById(R.id.chkImagemRecursivo);
                    String path = txtDirImagens.getText().toString();
                    // The order of checks matters: storage path first (return silently on
                    // failure), then root, then the touch mode. The task starts only when all
                    // three pass.
                    if(!touchManager.checkStorageDir(path))
                        return ;
                    if(!touchManager.isRooted()){
                        uiHelper.showAlert(R.string.atencao,R.string.msg_no_root);
                    }
                    else {
                        // Two touch-mode values stop the run with their own alert: 0 shows the
                        // busybox message and 99 shows the touch-not-working message. Any other
                        // value is passed to BackupSaveTask unchanged.
                        int touchMode=touchManager.getTouchMode();
                        if(touchMode==0){
                            uiHelper.showAlert(R.string.atencao, R.string.msg_no_busybox);
                        }
                        else if (touchMode==99){
                            uiHelper.showAlert(R.string.atencao, R.string.msg_touch_nao_funciona);
                               }
                        else {
                            // The task gets the live static images list, the recursive checkbox
                            // state at click time, and viewMode, so it sees whatever the last load
                            // and sort left in the list.
                            BackupSaveTask bsk = new BackupSaveTask(adsHolder, getActivity(), getContext(), path, "", true, touchMode, viewMode, chkImagensRecursivo.isChecked(), images, callback);
                            bsk.execute("");
                        }
                    }
                }
            });

            final Button buttonLog = (Button) rootView.findViewById(R.id.buttonLogFile);
            // Both result buttons start hidden. The picker click hides them again, and
            // onCreateView never shows them.
            buttonLog.setVisibility(View.INVISIBLE);
            buttonLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    touchManager.showLogDialog(getString(R.string.titulo_arquivo_log), logFilePath);
                }
            });
            final Button buttonBackup = (Button) rootView.findViewById(R.id.buttonBackupFile);
            buttonBackup.setVisibility(View.INVISIBLE);
            buttonBackup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    touchManager.showLogDialog(getString(R.string.titulo_arquivo_backup), backupFilePath);
                }
            });

            // Sort handlers reach the RecyclerView through getActivity().findViewById, so they
            // work only while this fragment's view is attached to the activity.
            ImageView imagemOrdenarAZ = (ImageView)rootView.findViewById(R.id.imageViewOrdenarAz);
            imagemOrdenarAZ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each sort click builds a new adapter, layout manager and animator over the
                    // reordered list instead of notifying the existing adapter. A divider is added
                    // only to a list that no load has decorated yet.
                    if(!sortNameAscending) {
                        // First click on a key sorts with true, because the flag starts false, and
                        // then sets the flag. For example, name clicks go true, false, true, and
                        // so on, alternating each time.
                        Collections.sort(images, new NameComparator(true));
                        TimestampAdapter adapter = new TimestampAdapter(images);
                        LinearLayoutManager llm = new LinearLayoutManager(FragmentImage.this.getActivity().getApplicationContext());
                        RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        if (recyclerView.getTag() == null) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
                        }
                        recyclerView.setAdapter(adapter);
                        sortNameAscending = true;
                    } else {
                        Collections.sort(images, new NameComparator(false));
                        TimestampAdapter adapter = new TimestampAdapter(images);
                        LinearLayoutManager llm = new LinearLayoutManager(FragmentImage.this.getActivity().getApplicationContext());
                        RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        if (recyclerView.getTag() == null) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
                        }
                        recyclerView.setAdapter(adapter);
                        sortNameAscending = false;
                    }
                }
            });

            ImageView imagemOrdenarData = (ImageView)rootView.findViewById(R.id.imageViewOrdenarData);
            imagemOrdenarData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!sortDateAscending) {
                        // Same toggle pattern as the name sort, keyed on sortDateAscending and
                        // using DateComparator.
                        Collections.sort(images, new DateComparator(true));
                        TimestampAdapter adapter = new TimestampAdapter(images);
                        LinearLayoutManager llm = new LinearLayoutManager(FragmentImage.this.getActivity().getApplicationContext());
                        RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        if (recyclerView.getTag() == null) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
                        }
                        recyclerView.setAdapter(adapter);
                        sortDateAscending = true;
                    }else{
                        Collections.sort(images, new DateComparator(false));
                        TimestampAdapter adapter = new TimestampAdapter(images);
                        LinearLayoutManager llm = new LinearLayoutManager(FragmentImage.this.getActivity().getApplicationContext());
                        RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        if (recyclerView.getTag() == null) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
                        }
                        recyclerView.setAdapter(adapter);
                        sortDateAscending = false;
                    }
                }
            });

            ImageView imagemOrdenarStatus = (ImageView)rootView.findViewById(R.id.imageViewOrdenarStatus);
            imagemOrdenarStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!sortStatusAscending) {
                        // Same toggle pattern again, keyed on sortStatusAscending and using
                        // StatusComparator.
                        Collections.sort(images, new StatusComparator(true));
                        TimestampAdapter adapter = new TimestampAdapter(images);
                        LinearLayoutManager llm = new LinearLayoutManager(FragmentImage.this.getActivity().getApplicationContext());
                        RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        if (recyclerView.getTag() == null) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
                        }
                        recyclerView.setAdapter(adapter);
                        sortStatusAscending = true;
                    }else{
                        Collections.sort(images, new StatusComparator(false));
                        TimestampAdapter adapter = new TimestampAdapter(images);
                        LinearLayoutManager llm = new LinearLayoutManager(FragmentImage.this.getActivity().getApplicationContext());
                        RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
                        recyclerView.setLayoutManager(llm);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        if (recyclerView.getTag() == null) {
                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
                        }
                        recyclerView.setAdapter(adapter);
                        sortStatusAscending = false;
                    }
                }
            });

            Button btnAplicar = rootView.findViewById(R.id.buttonAplicar);
            btnAplicar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Apply re-reads the path, recursion and mask controls at click time, so edits
                    // made since the last load take effect.
                    runSearch();
                }
            });

            CheckBox chkRecursivo = rootView.findViewById(R.id.chkImagemRecursivo);
            chkRecursivo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText txtPath = rootView.findViewById(R.id.txtDirImagens);
                    // Toggling recursion reloads right away, but only if a path has already been
                    // entered. With an empty field the new state waits for the next search.
                    if(txtPath.getText().toString().length() > 0) {
                        runSearch();
                    }
                }
            });

            // In full mode the four mask controls are restored from saved booleans. The defaults
            // are WhatsApp on, default pattern on, short off and long off. runSearch writes them
            // back under the same keys.
            if(viewMode == modeFull) {
                CheckBox chkWhats = rootView.findViewById(R.id.checkBoxWhats);
                RadioButton radioDefault = rootView.findViewById(R.id.radioButtonDefault);
                RadioButton radioLong = rootView.findViewById(R.id.radioButtonLong);
                RadioButton radioShort = rootView.findViewById(R.id.radioButtonDefaultShort);
                chkWhats.setChecked(this.uiHelper.loadBoolean ("checkBoxWhats",true));
                radioDefault.setChecked(this.uiHelper.loadBoolean ("radioButtonDefault",true));
                radioShort.setChecked(this.uiHelper.loadBoolean ("radioButtonDefaultShort",false));
                radioLong.setChecked(this.uiHelper.loadBoolean ("radioButtonLong",false));
            } else {
                // Reduced mode reuses the same layout but replaces the title and description text
                // with the image/EXIF strings.
                TextView txtTitulo =rootView.findViewById(R.id.textoTitulo);
                txtTitulo.setText(getString(R.string.imagem));

                TextView txtDescricao =rootView.findViewById(R.id.item_description);
                txtDescricao.setText(getString(R.string.descricao_imagens_exif));
            }
            // Sort icons start hidden. runSearch and toggleFileList are the only calls that show
            // them again.
            setSortButtonsVisible(false);
            return rootView;
        }

        /**
         * Builds a loader from the current path and checkbox and runs it only if touchManager
         * accepts the path. The loader writes into the shared images list.
         */
        private void runSearch(){
            CheckBox chkImagensRecursivo = rootView.findViewById(R.id.chkImagemRecursivo);
            EditText txtDirImagens=rootView.findViewById(R.id.txtDirImagens);
            FileListLoader fll;
            // Full mode passes a FileOptions with the four mask flags and mode 0. Any other
            // viewMode passes null options and mode 1.
            if(viewMode == modeFull) {
                CheckBox chkWhats = rootView.findViewById(R.id.checkBoxWhats);
                RadioButton radioDefault = rootView.findViewById(R.id.radioButtonDefault);
                RadioButton radioShort = rootView.findViewById(R.id.radioButtonDefaultShort);
                RadioButton radioLong = rootView.findViewById(R.id.radioButtonLong);
                FileOptions fo = new FileOptions();
                fo.whatsAppMask = chkWhats.isChecked();
                fo.defaultMask = radioDefault.isChecked();
                fo.shortMask = radioShort.isChecked();
                fo.longMask = radioLong.isChecked();
                // Saving happens before the path check, so the mask choices persist even when the
                // path is rejected and no load runs.
                this.uiHelper.saveBoolean("checkBoxWhats", chkWhats.isChecked());
                this.uiHelper.saveBoolean("radioButtonDefault", radioDefault.isChecked());
                this.uiHelper.saveBoolean("radioButtonDefaultShort", radioShort.isChecked());
                this.uiHelper.saveBoolean("radioButtonLong", radioLong.isChecked());
                if (touchManager.checkStorageDir(txtDirImagens.getText().toString())) {
                    fll = new FileListLoader(getActivity(), txtDirImagens.getText().toString(), chkImagensRecursivo.isChecked(), fo, 0, images,
                            callback);
                    fll.execute("");
                }
            } else {
                if (touchManager.checkStorageDir(txtDirImagens.getText().toString())) {
                    fll = new FileListLoader(getActivity(), txtDirImagens.getText().toString(), chkImagensRecursivo.isChecked(), null, 1, images,
                            callback);
                    fll.execute("");
                }
            }
            // Sort icons are shown after every call, including when the path check failed and no
            // loader was started.
            setSortButtonsVisible(true);
        }

        /**
         * Uses INVISIBLE rather than GONE, so the three icons keep their space in the layout and
         * the header does not shift when they appear.
         */
        private void setSortButtonsVisible(boolean visible){
            ImageView imagemOrdenarAZ = (ImageView)rootView.findViewById(R.id.imageViewOrdenarAz);
            ImageView imagemOrdenarData = (ImageView)rootView.findViewById(R.id.imageViewOrdenarData);
            ImageView imagemOrdenarStatus = (ImageView)rootView.findViewById(R.id.imageViewOrdenarStatus);
            if(visible){
                imagemOrdenarAZ.setVisibility(View.VISIBLE);
                imagemOrdenarData.setVisibility(View.VISIBLE);
                imagemOrdenarStatus.setVisibility(View.VISIBLE);
            } else {
                imagemOrdenarAZ.setVisibility(View.INVISIBLE);
                imagemOrdenarData.setVisibility(View.INVISIBLE);
                imagemOrdenarStatus.setVisibility(View.INVISIBLE);
            }
        }


        /**
         * Looks up views through the activity, so it needs the fragment's view to be attached. The
         * current visibility of the mask layout decides which way it flips.
         */
        public void toggleMaskPanel() {
            RelativeLayout layoutMascara = (RelativeLayout)getActivity().findViewById(R.id.itensMascara);
            ImageView imageViewExpandirMascara = (ImageView)getActivity().findViewById(R.id.imageViewExpandMascara);
            if(layoutMascara.getVisibility() == View.GONE) {
                layoutMascara.setVisibility(View.VISIBLE);
                imageViewExpandirMascara.setImageResource(R.drawable.ic_expand_less_black_24dp);
            } else {
                layoutMascara.setVisibility(View.GONE);
                imageViewExpandirMascara.setImageResource(R.drawable.ic_expand_more_black_24dp);
            }
        }

        /**
         * Same flip logic as toggleMaskPanel, applied to the description text and its arrow.
         */
        public void toggleDescription() {
            TextView txtDescricao = (TextView)getActivity().findViewById(R.id.item_description);
            ImageView imageViewExpandirTitulo = (ImageView)getActivity().findViewById(R.id.imageViewExpand);
            if(txtDescricao.getVisibility() == View.GONE) {
                txtDescricao.setVisibility(View.VISIBLE);
                imageViewExpandirTitulo.setImageResource(R.drawable.ic_expand_less_black_24dp);
            } else {
                txtDescricao.setVisibility(View.GONE);
                imageViewExpandirTitulo.setImageResource(R.drawable.ic_expand_more_black_24dp);
            }
        }

        public void toggleFileList() {
            RecyclerView recyclerView = (RecyclerView)getActivity().findViewById(R.id.recycler_view);
            ImageView imageViewExpandirArquivos = (ImageView)getActivity().findViewById(R.id.imageViewExpandArquivos);
            // Acts only when the RecyclerView has child views. An empty or not-yet-laid-out list
            // ignores the click, so its visibility and the sort icons stay as they are.
            if(recyclerView.getChildCount()>0){
                if(recyclerView.getVisibility() == View.GONE) {
                    // The sort icons follow the list: shown when it expands and hidden when it
                    // collapses.
                    setSortButtonsVisible(true);
                    recyclerView.setVisibility(View.VISIBLE);
                    imageViewExpandirArquivos.setImageResource(R.drawable.ic_expand_less_black_24dp);
                } else {
                    setSortButtonsVisible(false);
                    recyclerView.setVisibility(View.GONE);
                    imageViewExpandirArquivos.setImageResource(R.drawable.ic_expand_more_black_24dp);
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data){
            EditText txtDirImagens=rootView.findViewById(R.id.txtDirImagens);
            // Both picker request codes land here. getFileFromIntent turns the code, result and
            // data into a path string, and that string replaces the field's text whatever the
            // result.
            txtDirImagens.setText(touchManager.getFileFromIntent(requestCode, resultCode, data, true));
            // A load starts only when a non-empty path came back. An empty string leaves the
            // cleared field in place and starts no search.
            if(txtDirImagens.getText().toString().length() > 0) {
                runSearch();
            }
        }
    }
