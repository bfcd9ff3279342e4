/*
 * Hosts the main settings screen and validates the file-count setting. Each preference row gets a
 * click-counting listener, and repeated clicks on "chkHash" or "chkSdcard" open two further
 * preference screens. The shared-preference listener is registered in onCreate and removed in
 * onDestroy; it checks each change to "txtQtde" and resets bad values to "100".
 */
package br.com.calsalix.filetimestamp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import br.com.calsalix.helper.AppUtils;

/**
 *         Settings activity
 * 
 */
public class ActivityPreferencias extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	SharedPreferences preferences;
	/**
	 * Counts of clicks since this screen was created; onCreate sets both to zero.
	 */
	private int hashClicks;
	private int sdcardClicks;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		addPreferencesFromResource(R.layout.activity_preferencias);

		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		hashClicks = 0;
		sdcardClicks = 0;

		// Each top-level item is cast to PreferenceCategory, so the resource must hold only
		// categories at that level; a plain preference there would throw.
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {

			PreferenceCategory preferenceCat = (PreferenceCategory) getPreferenceScreen().getPreference(i);

			for (int j = 0; j < preferenceCat.getPreferenceCount(); j++) {

				Preference preference = preferenceCat.getPreference(j);

				preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						String key = preference.getKey();

						if (key.equals("chkHash")) {
							hashClicks += 1;
							// The sixth click opens the hidden screen, and dropping the count back
							// to 5 makes each later click open it again. The SD card counter works
							// the same way from its fourth click.
							if (hashClicks == 6) {
								hashClicks = 5;

								// ActivityPreferenciasOcultas
								Intent intent = new Intent(ActivityPreferencias.this, ActivityPreferenciasOcultas.class);

								startActivity(intent);

							}
						}
						if (key.equals("chkSdcard")) {
							sdcardClicks += 1;
							if (sdcardClicks == 4) {
								sdcardClicks = 3;

								// ActivityPreferenciasDebug
								Intent intent = new Intent(ActivityPreferencias.this, ActivityPreferenciasDebug.class);
								startActivity(intent);
							}
						}
						// Returning false leaves the click unhandled, so the preference still acts
						// on it as usual.
						return false;
					}
				});
			}

		}

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		EditTextPreference textPreference = (EditTextPreference) getPreferenceScreen().findPreference("txtQtde");
		AppUtils appUtils = new AppUtils(ActivityPreferencias.this);
		String txtQtde = preferences.getString("txtQtde", "100");

		// Accepted values are 1 to 200. "250" or "0" bring up the dialog and a reset, and text
		// that is not a number throws NumberFormatException and lands in the catch below.
		try {

			if (key.equals("txtQtde")) {

				if (txtQtde.length() > 0) {

					if (Integer.parseInt(txtQtde) > 200) {
						appUtils.showDialog(getString(R.string.app_name), getString(R.string.pref_qtde_arquivos_min_max));
						// setText saves "100", which fires this listener again with a valid value,
						// so the reset settles after one round.
						textPreference.setText("100");
					}
					if (Integer.parseInt(txtQtde) <= 0) {
						appUtils.showDialog(getString(R.string.app_name), getString(R.string.pref_qtde_arquivos_min_max));
						textPreference.setText("100");
					}
				} else {
					appUtils.showDialog(getString(R.string.app_name), getString(R.string.pref_qtde_arquivos_min_max));
					textPreference.setText("100");
				}

			}

		} catch (Exception e) {
			textPreference.setText("100");
			appUtils.showDialog(getString(R.string.app_name), getString(R.string.pref_qtde_arquivos_min_max));
		}
	}
}
