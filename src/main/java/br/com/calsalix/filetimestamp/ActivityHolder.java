/*
 * Wraps an AdLoader created for the Activity passed to the constructor.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;

import br.com.calsalix.ads.AdLoader;

public final class ActivityHolder {

	private boolean flag = false;
	
	AdLoader adLoader;

	public ActivityHolder(Activity activity) {
		this.adLoader = new AdLoader(activity);
	}
}
