/*
 * Offers test tools on a hidden preference screen: four buttons defined in the layout resource
 * create or delete sample files under /sdcard/DCIM/teste. Three buttons write fixed or generated
 * .txt files through AppUtils.writeFile and report success or failure in a dialog. The fourth
 * removes the whole folder. All handlers share the AppUtils instance created first in onCreate.
 */
package br.com.calsalix.filetimestamp;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Date;

import br.com.calsalix.helper.AppUtils;

public class ActivityPreferenciasOcultas extends PreferenceActivity {

	AppUtils helper;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The helper is built from this activity before super.onCreate and is kept for the click
		// handlers below.
		helper = new AppUtils(ActivityPreferenciasOcultas.this);

		super.onCreate(savedInstanceState);
		
		// Preferences
		PreferenceManager.getDefaultSharedPreferences(this);
		
		// Each findPreference result below is used without a null check, so the resource must
		// define all four button keys.
		addPreferencesFromResource(R.layout.activity_preferencias_ocultas);
		
		// on button click
		Preference preferenceOnOficial = findPreference("buttonCreateTestFiles");
		preferenceOnOficial.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Criar diretorio do teste
				File folder = new File("/sdcard/DCIM/teste");
				// The mkdir result is ignored: if the folder already exists it returns false, and
				// the writes simply reuse it.
				folder.mkdir();

				// The && chain stops at the first write that returns false, so later files in the
				// list are not written and the error dialog is shown; files written before the
				// failure stay on disk.
				if (helper.writeFile("/sdcard/DCIM/teste/IMG_20160102_115959.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG_20160202_115959.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG_20160302_115959.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG_20160402_115959.txt", "test dat File TimesTampa")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG_20160502_115959.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG_20160602_115959.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG_20160702_115959.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG_20160802_115959.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG_20160902_115959.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG_20161002_115959.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG_20161102_115959.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG_20161202_115959.txt", "test data File TimesTamp")

						 && helper.writeFile("/sdcard/DCIM/teste/FB_IMG_1452480484396.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/FB_IMG_1466263332973.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG_160102_115959.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG_160102_115959123.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG-20161201-WA0001.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/IMG-20160825-WA0082.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/PaperCamera2014-02-14-20-16-43.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/PANO_20160704_135703.txt", "test data File TimesTamp ")
						 && helper.writeFile("/sdcard/DCIM/teste/20130109_225356-1.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/20130615_201621~01.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/20131020_085038_HDR.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/20131026_111439_15.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/2014-01-09 14.40.30.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/20160313_131141_Richtone(HDR).txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/20160313_211521(0).txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/Screenshot_20160826-101420.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/edited_1466894751323.txt", "test data File TimesTamp")
						 && helper.writeFile("/sdcard/DCIM/teste/received_1466263332973.txt", "test data File TimesTamp")

				) {

					// The success text serves as both title and message.
					helper.showDialog(getString(R.string.sucesso), getString(R.string.sucesso));

				} else {

					helper.showDialog(getString(R.string.erro), getString(R.string.erro));

				}

				// Returning true marks the click as handled whichever dialog was shown.
				return true;
			}
		});

		Preference preferenceOnFalsoPositivos = findPreference("buttonCreateTestFilesError");
		preferenceOnFalsoPositivos.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// some test files
				File folder = new File("/sdcard/DCIM/teste");
				folder.mkdir();

				// Writes a second, shorter set of five files with the same content, using the same
				// all-or-nothing chain and dialogs as the first button.
				if (helper.writeFile("/sdcard/DCIM/teste/IMG_20161402_115959.txt", "test data File TimesTamp")// 14 mes
						&& helper.writeFile("/sdcard/DCIM/teste/IMG_20161202.txt", "test data File TimesTamp")
						&& helper.writeFile("/sdcard/DCIM/teste/received_946867775418416.txt", "test data File TimesTamp")
						&& helper.writeFile("/sdcard/DCIM/teste/received_1007065132732013.txt", "test data File TimesTamp")
						&& helper.writeFile("/sdcard/DCIM/teste/20160313_21121\u00e9.txt", "test data File TimesTamp")

				) {

					helper.showDialog(getString(R.string.sucesso), getString(R.string.sucesso));

				} else {

					helper.showDialog(getString(R.string.erro), getString(R.string.erro));

				}

				return true;
			}
		});

		// create something to test
		Preference preferenceXX = findPreference("buttonCreateTestFilesX");
		preferenceXX.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// test files
				File folder = new File("/sdcard/DCIM/teste");
				folder.mkdir();

				// The start instant is parsed and each name is later formatted with the same
				// pattern, so the names keep the digits-only layout of this string.
				Date data = AppUtils.parseDate("20170101000000", "yyyyMMddHHmmss");

				long iT = data.getTime();
				// One second is added before each write, so the first file is one second after the
				// start and the 3000 files cover 50 minutes with no duplicate names.
				for (int i = 0; i < 3000; i++) {
					iT += 1000;
					Date d = new Date(iT);

					if (!helper.writeFile("/sdcard/DCIM/teste/IMG_" + AppUtils.formatDate(d, "yyyyMMddHHmmss") + ".txt", "test data File TimesTamp")) {

						helper.showDialog(getString(R.string.erro), getString(R.string.erro));
						// Stops at the first failed write, leaving earlier files in place, and
						// returns false so the click is reported as unhandled.
						return false;
					}

				}
				helper.showDialog(getString(R.string.sucesso), getString(R.string.sucesso));
				return true;
			}
		});

		// clear button
		Preference preferenceClearTestFiles = findPreference("buttonClearTestFiles");
		preferenceClearTestFiles.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Removes the test folder and its contents through helper.deleteRecursive; the
				// dialog shown depends only on its boolean result.
				boolean success = helper.deleteRecursive(new File("/sdcard/DCIM/teste"));
				String resultado;

				if (success) {

					resultado = "Todo o diretório /sdcard/DCIM/teste foi removido ";

					helper.showDialog(getString(R.string.sucesso), resultado);
				} else {

					helper.showDialog(getString(R.string.erro), getString(R.string.erro));
				}

				return true;
			}
		});
	}

}
