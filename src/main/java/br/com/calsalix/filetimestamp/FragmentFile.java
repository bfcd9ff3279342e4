/*
 * Screen for changing a single file's timestamp. The user picks a file through FileDialog or types
 * its path, chooses a date, and presses the check button. The picker's result arrives in
 * onActivityResult and is written into the path field, which the click handler reads back. Before
 * starting FileTimestampAdjustTask the handler checks root access, then the touch mode reported by
 * TouchManager, then that the file exists, and stops with an alert at the first check that fails.
 * rootView, touchManager and dialogs are set in onCreateView and used by the later callbacks.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import br.com.calsalix.helper.AppUtils;
import br.com.calsalix.pogfiledialog.FileDialog;

/**
 * Sets one file's date to the one picked in the DateTimePicker.
 */
public class FragmentFile extends android.support.v4.app.Fragment {

    /**
     * Kept so that onActivityResult can find the path field; it stays null until onCreateView has
     * run.
     */
    private View rootView;
    private AppUtils dialogs;
    private TouchManager touchManager;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_file, container, false);
        touchManager = new TouchManager(getActivity());
        dialogs = new AppUtils(getActivity());

        final DateTimePicker picker = (DateTimePicker) rootView.findViewById(R.id.dateTimePicker);
        picker.setIs24HourView(true);

        Button btnProcurarArq = (Button) rootView.findViewById(R.id.btnProcurarArq);
        btnProcurarArq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hidden files appear in the picker only when the chkHidden default preference is
                // on; it defaults to false.
                boolean showHidden = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("chkHidden", false);
                Intent intent = new Intent(getActivity(), FileDialog.class);
                // Only files can be chosen, not folders.
                intent.putExtra(FileDialog.CAN_SELECT_FOLDER_KEY, false);
                intent.putExtra(FileDialog.CAN_SELECT_FILE_KEY, true);
                intent.putExtra(FileDialog.SHOW_HIDDEN_KEY, showHidden);

                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult under FileDialog.REQUEST_CODE.
                startActivityForResult(intent, FileDialog.REQUEST_CODE);
            }
        });

        final Button btnVerificar = (Button) rootView.findViewById(R.id.btnVerificar);
        btnVerificar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText txtArquivo = (EditText) rootView.findViewById(R.id.txtArquivo);
                String arquivo = txtArquivo.getText().toString();

                if (!touchManager.isRooted()) {
                    dialogs.showAlert(R.string.atencao, R.string.msg_no_root);
                } else {
                    int touchMode = touchManager.getTouchMode();
                    // Modes 0 and 99 each stop here with their own alert; any other mode is handed
                    // on to the task.
                    if (touchMode == 0) {
                        dialogs.showAlert(R.string.atencao, R.string.msg_no_busybox);
                    } else if (touchMode == 99) {
                        dialogs.showAlert(R.string.atencao, R.string.msg_touch_nao_funciona);
                    } else if (!AppUtils.fileExists(arquivo)) {
                        dialogs.showAlert(R.string.atencao, R.string.msg_arq_nao_existe);
                    } else {
                        // FileTimestampAdjustTask enables the button again and writes the new date on it.
                        btnVerificar.setEnabled(false);
                        // The date is read from the picker at the moment of the click, and the
                        // path is whatever text the field holds, whether picked or typed.
                        new FileTimestampAdjustTask(getActivity(), picker.getDate(), touchMode, arquivo, touchManager).execute("");
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick, or a result for another request code, leaves the path field as it was.
        if (requestCode == FileDialog.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            EditText textToChange = (EditText) rootView.findViewById(R.id.txtArquivo);
            textToChange.setText(touchManager.getFileFromIntent(requestCode, resultCode, intent, false));
        }
    }
}
