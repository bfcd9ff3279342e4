/*
 * Shows a debug preference screen loaded from an XML resource, reached from the main settings by
 * repeated clicks on "chkSdcard"; its values go to the default shared preferences.
 */
package br.com.calsalix.filetimestamp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class ActivityPreferenciasDebug extends PreferenceActivity {

	SharedPreferences preferences;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		addPreferencesFromResource(R.layout.activity_preferencias_debug);
		

	}

}
