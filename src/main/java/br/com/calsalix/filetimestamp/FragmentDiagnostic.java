/*
 * Diagnostics screen: inflates its layout and wires its one button to start a new DiagnosticTask
 * for the hosting activity on each click. The fragment keeps no state of its own, so each click
 * starts a separate task.
 */
package br.com.calsalix.filetimestamp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Runs DiagnosticTask, which writes its report into textResult and Diagnostic.txt.
 */
public class FragmentDiagnostic extends android.support.v4.app.Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_diagnostic, container, false);

        rootView.findViewById(R.id.btnDiagnostico).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DiagnosticTask(getActivity()).execute("");
            }
        });

        return rootView;
    }
}
