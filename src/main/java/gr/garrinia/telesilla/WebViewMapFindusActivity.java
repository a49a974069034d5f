/*
 * Shows a map page in a WebView, loading the URL carried in the launching Intent under "mapPath"
 * with JavaScript and DOM storage enabled. When the user presses Back, control goes to
 * FindusActivity.
 */
package gr.garrinia.telesilla;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Same as WebViewMapActivity, except that Back leads to FindusActivity. It reuses the same layout
 * and "mapPath" extra.
 */
public class WebViewMapFindusActivity extends Activity {
	
	WebView map_webview;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_map);

        // load webpage
		Intent intent = getIntent();
		// getStringExtra returns null when the extra is absent; the value is passed to loadUrl as
		// is.
		String gmapPath = intent.getStringExtra("mapPath");
		
		map_webview = (WebView)findViewById(R.id.map_webview);
		map_webview.setVisibility(View.VISIBLE);
		
		WebSettings webSetting = map_webview.getSettings();
		// JavaScript and DOM storage are switched on before loadUrl, so the page loads with both
		// available.
		webSetting.setJavaScriptEnabled(true);
		
		webSetting.setDomStorageEnabled(true);

		map_webview.loadUrl(gmapPath);
		map_webview.setWebViewClient(new InnerWebViewClient());
		
    }
	
	@Override
	public void onBackPressed() {
		// Starts FindusActivity and finishes this one in place of the default Back handling.
		Intent i = new Intent(this, FindusActivity.class);
		startActivity(i);
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
