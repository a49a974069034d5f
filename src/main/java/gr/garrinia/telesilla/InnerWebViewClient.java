/*
 * Loads every link a page follows in the same WebView and returns true, so the system does not
 * pass the URL to a browser.
 */
package gr.garrinia.telesilla;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages a WebView opens inside that WebView instead of handing them to a browser.
 */
public class InnerWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
