/*
 * Shows a two-item list whose clicks load a remote page into a WebView in the same layout, and
 * falls back to a bundled asset page when that load fails. onCreate wires the list and sets up the
 * WebView and its cache, onItemClick picks the page and shows the WebView, and the back key and
 * onPause hide the WebView again so the user returns to the list.
 */
package br.org.welmeno.mileumlugares.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.normerio.mileumlugares.R;
import br.org.welmeno.mileumlugares.ui.helper.AboutAdapter;

import java.util.ArrayList;

public class AboutActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private WebView webView;

	/**
	 * Bundled asset copies of the two pages, loaded by onReceivedError when the matching remote
	 * URL fails.
	 */
	private final String OFF_ABOUT = "file:///android_asset/about/sobre.htm";
	private final String OFF_EXPEDIENTE = "file:///android_asset/about/expediente.htm";

	private final String URL_ABOUT = "http://m.publisher.example/Apps/1001lugares/sobre.html";
	private final String URL_EXPEDIENTE = "http://m.publisher.example/Apps/1001lugares/expediente.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_layout);

		ArrayList<String> array_options = new ArrayList<String>();
		array_options.add(getResources().getString(R.string.str_application));
		array_options.add(getResources().getString(R.string.str_about));

		AboutAdapter adapter = new AboutAdapter(this, array_options);

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);

		webView = (WebView) findViewById(R.id.webView);

		// The fallback matches only the two exact remote URLs. A failure on any other URL,
		// including the asset pages themselves, keeps the WebView's own error page, so a failing
		// fallback does not reload again.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// No internet
				if (failingUrl.equals(URL_EXPEDIENTE)) {
					webView.loadUrl(OFF_EXPEDIENTE);
				} else if (failingUrl.equals(URL_ABOUT)) {
					webView.loadUrl(OFF_ABOUT);
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			public void onReachedMaxAppCacheSize(long requiredStorage,
					long quota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants double the requested size: a requiredStorage of 3 MB gives a 6 MB quota.
				quotaUpdater.updateQuota(requiredStorage * 2);
			}
		});

		webView.setVerticalScrollbarOverlay(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);

		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// The app cache gets 1024 × 1024 × 10 = 10,485,760 bytes. With LOAD_CACHE_ELSE_NETWORK a
		// cached copy is shown even when stale, and the network is used only when nothing is
		// cached.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 10);
		webSettings.setAppCachePath("/data/data/" + getPackageName() + "/cache");
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long id) {

		webView.setInitialScale(30);

		// Position 0 loads the expediente URL and position 1 the about URL. Any other index keeps
		// whatever page was loaded before and still makes the WebView visible.
		switch (index) {
		case 0:// Expediente
			webView.loadUrl(URL_EXPEDIENTE);
			break;
		case 1:// Sobre o 1001Lugares
			webView.loadUrl(URL_ABOUT);
			break;
		}

		webView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {

		if (webView.getVisibility() == View.VISIBLE) {
			// Passing false clears only the in-memory cache, so the cache files on disk survive
			// hiding the page.
			webView.clearCache(false);
			webView.clearView();

			webView.setVisibility(View.INVISIBLE);
		} else {
			// Devolve o evento para o sistema.
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		listView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
	}
}
