/*
 * Builds a screen that feeds a chosen .fts file and a destination folder to BackupSaveTask. Two
 * buttons start a pick, either through the system picker or through FileDialog as TouchManager
 * decides. Folder picks use the base request code and file picks use that code plus one, so
 * onActivityResult can route each result to the matching text field. A third button checks root,
 * the touch mode and that both paths exist, showing an alert and stopping at the first failure,
 * and otherwise runs the task. The path and log texts open a TouchManager dialog when tapped.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calsalix.helper.AppUtils;
import br.com.calsalix.pogfiledialog.FileDialog;
import br.com.calsalix.settings.ShellExecutor;

import java.io.File;
import java.util.ArrayList;

public class FragmentLoad extends android.support.v4.app.Fragment {

    private ShellExecutor shell = new ShellExecutor();
    private View rootView;
    /**
     * These four views are blanked or hidden each time a new pick starts.
     */
    private TextView firstText, secondText;
    private TextView pathText, logText;
    private AppUtils dialogs;
    /**
     * Supplies the picker choice, the base request code, the root and touch-mode checks and the
     * path extraction from a pick result.
     */
    private TouchManager touchManager;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_load, container, false);
        // Both helpers are built from the host activity, so the fragment must be attached when the
        // view is created.
        touchManager = new TouchManager(getActivity());
        dialogs = new AppUtils(getActivity());

        firstText = (TextView) rootView.findViewById(R.id.texto1);
        secondText = (TextView) rootView.findViewById(R.id.texto2);


        // The title card and the arrow icon both call the same toggle, so either one expands or
        // collapses the description.
        CardView cardTitulo = (CardView) rootView.findViewById(R.id.cardImagens0);

        cardTitulo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentLoad.this.toggleDescription();
            }
        });

        ImageView expand = (ImageView) rootView.findViewById(R.id.imageViewExpand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentLoad.this.toggleDescription();
            }
        });

        Button btnProcurar = (Button) rootView.findViewById(R.id.btnProcurar);
        btnProcurar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CardView cardPath = (CardView) rootView.findViewById(R.id.cardImagens2);
                CardView cardLog = (CardView) rootView.findViewById(R.id.cardImagens3);

                // Earlier output and its cards are hidden before a new pick, so results from a
                // previous run don't stay next to the new selection.
                pathText.setText(" ");
                logText.setText(" ");
                firstText.setVisibility(View.INVISIBLE);
                secondText.setVisibility(View.INVISIBLE);
                cardPath.setVisibility(View.INVISIBLE);
                cardLog.setVisibility(View.INVISIBLE);

                // When TouchManager selects the Android explorer, the generic GET_CONTENT picker
                // is used; otherwise the app's own FileDialog opens in folder-only mode.
                if (touchManager.isAndroidExplorerEnabled()) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("file/*");
                    startActivityForResult(intent, touchManager.requestCode);
                } else {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // Hidden entries show in FileDialog only if the chkHidden preference is set;
                    // it defaults to false.
                    boolean showHidden = prefs.getBoolean("chkHidden", false);
                    Intent intent = new Intent(getActivity(), FileDialog.class);
                    intent.putExtra(FileDialog.CAN_SELECT_FOLDER_KEY, true);
                    intent.putExtra(FileDialog.CAN_SELECT_FILE_KEY, false);
                    intent.putExtra(FileDialog.SHOW_HIDDEN_KEY, showHidden);

                    startActivityForResult(intent, FileDialog.REQUEST_CODE);
                }

            }
        });

        Button btnProcurarArq = (Button) rootView.findViewById(R.id.btnProcurarArq);
        btnProcurarArq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CardView cardPath = (CardView) rootView.findViewById(R.id.cardImagens2);
                CardView cardLog = (CardView) rootView.findViewById(R.id.cardImagens3);

                pathText.setText(" ");
                logText.setText(" ");
                firstText.setVisibility(View.INVISIBLE);
                secondText.setVisibility(View.INVISIBLE);
                cardPath.setVisibility(View.INVISIBLE);
                cardLog.setVisibility(View.INVISIBLE);

                if (touchManager.isAndroidExplorerEnabled()) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // The system picker gets the "file/fts" type, while the FileDialog branch
                    // below filters by the ".fts" extension instead.
                    intent.setType("file/fts");
                    // The plus-one offset marks this as a file pick, so onActivityResult writes
                    // the result into txtArquivo and not into the destination field.
                    startActivityForResult(intent, touchManager.requestCode + 1);
                } else {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    boolean showHidden = prefs.getBoolean("chkHidden", false);
                    Intent intent = new Intent(getActivity(), FileDialog.class);
                    ArrayList<String> extensions = new ArrayList<String>();
                    extensions.add(".fts");
                    intent.putStringArrayListExtra(FileDialog.FILTER_EXTENSION_KEY, extensions);
                    intent.putExtra(FileDialog.CAN_SELECT_FOLDER_KEY, false);
                    intent.putExtra(FileDialog.CAN_SELECT_FILE_KEY, true);
                    intent.putExtra(FileDialog.SHOW_HIDDEN_KEY, showHidden);

                    // FileDialog starts in the app's external files directory.
                    File initial_folder = new File(getActivity().getExternalFilesDir(null), "");
                    intent.putExtra(FileDialog.INITIAL_FOLDER_KEY, initial_folder.getPath());

                    startActivityForResult(intent, FileDialog.REQUEST_CODE+1);
                }
            }
        });

        Button btnRestaurar = (Button) rootView.findViewById(R.id.btnLoadSalvar);
        btnRestaurar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText txtArquivo = (EditText) rootView.findViewById(R.id.txtArquivo);
                EditText txtDirDestino = (EditText) rootView.findViewById(R.id.txtDirDestino);

                // Both paths are used exactly as typed or picked, without trimming.
                String arquivo  = txtArquivo.getText().toString();
                String dirDestino  = txtDirDestino.getText().toString();

                //Verifica se o aparelho tem root
                if (!touchManager.isRooted()) {
                    dialogs.showAlert(R.string.atencao, R.string.msg_no_root);
                }
                else {

                    // A touch mode of 0 or 99 blocks the run with its own alert; any other value
                    // is handed on to BackupSaveTask.
                    int touchMode = touchManager.getTouchMode();
                    if (touchMode == 0) {
                        dialogs.showAlert(R.string.atencao, R.string.msg_no_busybox);
                    } else if (touchMode == 99){
                        dialogs.showAlert(R.string.atencao, R.string.msg_touch_nao_funciona);
                    } else if (!AppUtils.fileExists(dirDestino)) {
                        dialogs.showAlert(R.string.atencao, R.string.msg_dir_nao_existe);
                    } else if (!AppUtils.fileExists(arquivo)) {
                        dialogs.showAlert(R.string.atencao, R.string.msg_arq_nao_existe);
                    } else {
                        // Passes the destination folder, the chosen file, true, the touch mode, 0
                        // and true, with null for the other three arguments; execute starts it
                        // with a single empty-string argument.
                        BackupSaveTask bkpSave = new BackupSaveTask(null, getActivity(), getContext(), dirDestino, arquivo, true, touchMode, 0, true, null, null);
                        bkpSave.execute("");
                    }
                }
            }
        });

        // pathText and logText are assigned here, after the button listeners above that read them;
        // those listeners only run on a click, after this method has finished.
        pathText = (TextView) rootView.findViewById(R.id.textoPath);
        pathText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the text contains the desligou_backup string, tapping does nothing;
                // otherwise the full text opens in a log dialog.
                if (!pathText.getText().toString().contains(getString(R.string.desligou_backup))) {
                    touchManager.showLogDialog(getString(R.string.titulo_arquivo_backup), pathText.getText().toString());
                }
            }
        });

        logText = (TextView) rootView.findViewById(R.id.textoLog);
        logText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchManager.showLogDialog(getString(R.string.titulo_arquivo_log), logText.getText().toString());
            }
        });

        return rootView;
    }

    /**
     * The views are looked up through the activity and not through rootView, so this needs the
     * fragment attached and both ids present in the activity's layout.
     */
    public final void toggleDescription() {

        TextView desc = (TextView) getActivity().findViewById(R.id.item_description);
        ImageView expand = (ImageView) getActivity().findViewById(R.id.imageViewExpand);

        // Only GONE expands; VISIBLE or INVISIBLE both collapse to GONE, and the arrow icon is
        // switched to match.
        if (desc.getVisibility() == View.GONE) {
            desc.setVisibility(View.VISIBLE);
            expand.setImageResource(R.drawable.ic_expand_less_black_24dp);
        } else {
            desc.setVisibility(View.GONE);
            expand.setImageResource(R.drawable.ic_expand_more_black_24dp);
        }

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Folder picks come back under FileDialog.REQUEST_CODE or touchManager.requestCode. Only
        // RESULT_OK fills the destination field, so a cancelled pick leaves it unchanged.
        if ((requestCode == FileDialog.REQUEST_CODE || requestCode == touchManager.requestCode) && resultCode == Activity.RESULT_OK) {

            EditText textToChange = (EditText) rootView.findViewById(R.id.txtDirDestino);
            // The true flag tells getFileFromIntent that this result is a folder pick.
            String file = touchManager.getFileFromIntent(requestCode, resultCode, intent,true);

            textToChange.setText(file);
        }

        // A separate if, not an else, keyed on the plus-one codes used by the file button; the
        // false flag marks a file pick.
        if ((requestCode == FileDialog.REQUEST_CODE+1 || requestCode == touchManager.requestCode + 1) && resultCode == Activity.RESULT_OK) {

            EditText textToChange = (EditText) rootView.findViewById(R.id.txtArquivo);
            String file =  touchManager.getFileFromIntent(requestCode, resultCode, intent, false);

            textToChange.setText(file);
        }
    }

}
