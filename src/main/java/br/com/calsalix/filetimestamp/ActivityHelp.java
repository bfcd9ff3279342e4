/*
 * Shows a bundled help page. The page named by the launching intent's "url" extra is loaded from
 * the app's assets into a WebView. A nested client keeps each link opened inside that same view.
 */
package br.com.calsalix.filetimestamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActivityHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		Intent intent = getIntent();

		if (intent != null) {

			String url = intent.getExtras().getString("url");

			// Get the WebView from the layout
			final WebView webView = (WebView) findViewById(R.id.webView);

			webView.loadUrl("file:///android_asset/" + url);

			// Set the Web Client
			webView.setWebViewClient(new HelpWebViewClient());

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private final class HelpWebViewClient extends WebViewClient {

		// Keep link navigation inside this WebView
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
