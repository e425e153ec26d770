package app.common;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eu.lanlazo.AdsView;

/**
 * Opens the links followed in an ad in the device's browser instead of inside the small ads view.
 */
public class AdsWebViewClient extends WebViewClient {

	public final AdsView adsView;


	/**
	 * Initialise a new instance of this class.
	 * @param adsView the ads view whose WebView uses this client
	 */
	public AdsWebViewClient( final AdsView adsView ) {
		this.adsView = adsView;
	}


	/**
	 * Open a followed link in the device's browser.
	 * @param view the WebView loading the link
	 * @param url the link followed
	 * @return true, as the WebView doesn't load the link itself
	 */
	@Override
	public boolean shouldOverrideUrlLoading( final WebView view, final String url ) {
		final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );

		// Without a handler nothing starts, which avoids an ActivityNotFoundException.
		if ( intent.resolveActivity( adsView.getContext().getPackageManager() ) != null ) {
			adsView.getContext().startActivity( intent );
		}
		return true;
	}
}
