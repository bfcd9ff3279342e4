/*
 * Builds a screen where the user picks a source folder and starts a BackupSaveTask on it, with
 * recursion set by a checkbox. The folder comes from the system picker or from FileDialog, as
 * TouchManager decides, and onActivityResult writes it into the source field. Tapping the path
 * text opens the file it names as plain text, through FileProvider on Android 7.0 and later.
 */
package br.com.calsalix.filetimestamp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calsalix.helper.AppUtils;
import br.com.calsalix.pogfiledialog.FileDialog;

import java.io.File;

public class FragmentSave extends android.support.v4.app.Fragment {

    private View rootView;
    private TextView firstText;
    private TextView pathText;
    /**
     * Used here for alerts and for its context, which starts the viewer activity.
     */
    private AppUtils dialogs;
    private TouchManager touchManager;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_save, container, false);
        dialogs = new AppUtils(getActivity());
        touchManager = new TouchManager(getActivity());

        firstText = (TextView) rootView.findViewById(R.id.texto1);

        CardView cardTitulo = (CardView) rootView.findViewById(R.id.cardImagens0);

        cardTitulo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentSave.this.toggleDescription();

            }
        });

        ImageView expand = (ImageView) rootView.findViewById(R.id.imageViewExpand);
        expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSave.this.toggleDescription();
            }
        });

        // Picks a folder only; any earlier path output and its card are hidden first.
        Button btnProcurar = (Button) rootView.findViewById(R.id.btnProcurar);
        btnProcurar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CardView cardPath = (CardView) rootView.findViewById(R.id.cardImagens2);

                pathText.setText(" ");
                firstText.setVisibility(View.INVISIBLE);
                cardPath.setVisibility(View.INVISIBLE);


                if (touchManager.isAndroidExplorerEnabled()) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("file/*");
                    startActivityForResult(intent, touchManager.requestCode);
                } else {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                    // Hidden entries are listed only when the chkHidden preference is set; it
                    // defaults to false.
                    boolean showHidden = prefs.getBoolean("chkHidden", false);
                    Intent intent = new Intent(getActivity(), FileDialog.class);
                    intent.putExtra(FileDialog.CAN_SELECT_FOLDER_KEY, true);
                    intent.putExtra(FileDialog.CAN_SELECT_FILE_KEY, false);
                    intent.putExtra(FileDialog.SHOW_HIDDEN_KEY, showHidden);

                    startActivityForResult(intent, FileDialog.REQUEST_CODE);
                }

            }
        });

        Button btnSalvar = (Button) rootView.findViewById(R.id.btnSalvar);
        btnSalvar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TextView textoPath = (TextView) rootView.findViewById(R.id.textoPath);
                CheckBox chkSalvarRecursivo = (CheckBox) rootView.findViewById(R.id.chkSalvarRecursivo);

                // The path text is cleared before the task starts, so an empty text means no
                // output from this run yet.
                textoPath.setText("");

                // Despite its name, this variable holds the source folder field, txtDirOrigem.
                EditText txtDirDestino = (EditText) rootView.findViewById(R.id.txtDirOrigem);
                String dirDestino  = txtDirDestino.getText().toString();

                // Passes the folder, an empty file name, false, a fixed touch mode of 1, 0 and the
                // recursive checkbox state, with null for the other three arguments.
                BackupSaveTask bkpSave = new BackupSaveTask(null, getActivity(), getContext(), dirDestino, "", false, 1, 0, chkSalvarRecursivo.isChecked(), null, null);
                bkpSave.execute("");


            }
        });

        // The same textoPath view the save button clears; it is assigned after the button
        // listeners, which only read it on a click.
        pathText = (TextView) rootView.findViewById(R.id.textoPath);
        pathText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = pathText.getText().toString();
                // Any exception, such as no app able to open text or FileProvider rejecting a path
                // outside its configured roots, ends in the same "app not found" alert.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // From API 24 on, file:// URIs can't be shared, so go through the FileProvider
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // The authority is the package name plus ".provider", the one FileProvider
                        // that the manifest declares.
                        intent.setDataAndType(FileProvider.getUriForFile(dialogs.context, dialogs.context.getPackageName() + ".provider", new File(path)), "text/plain");
                    } else {
                        intent.setDataAndType(Uri.fromFile(new File(path)), "text/plain");
                    }
                    dialogs.context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    dialogs.showAlert(R.string.atencao, R.string.msg_aplicativo_nao_encontrado);
                }
            }
        });

        return rootView;
    }

    public final void toggleDescription() {

        TextView desc = (TextView) getActivity().findViewById(R.id.item_description);
        ImageView expand = (ImageView) getActivity().findViewById(R.id.imageViewExpand);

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
        // Every result is handled alike: requestCode and resultCode go straight to
        // getFileFromIntent with the folder flag set, and its return value replaces the source
        // field.
        EditText textToChange = (EditText) rootView.findViewById(R.id.txtDirOrigem);
        String file = touchManager.getFileFromIntent(requestCode, resultCode, intent,true);
        textToChange.setText(file);
    }

}
