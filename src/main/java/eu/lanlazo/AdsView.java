package eu.lanlazo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.common.AdsWebViewClient;

import eu.lanlazo.shredder.R;

/**
 * A view displaying ads delivered by an ads provider in a WebView.
 */
public class AdsView extends LinearLayout {

	public interface AdsViewListener {
		/**
		 * Callback interface
		 * Invoked when the internet connection is unavailable.
		 * @param adsView reference to the ads view
		 */
		void onConnectionUnavailable( AdsView adsView );
	}


	public WebView webView;

	public String adsProviderUri;

	public AdsViewListener adsViewListener;


	/**
	 * @return the URI of the ads provider.
	 */
	public String getAdsProviderUri() {
		return adsProviderUri;
	}


	/**
	 * @return the registered AdsViewListener, or null if none was set.
	 */
	public AdsViewListener getAdsViewListener() {
		return adsViewListener;
	}


	/**
	 * Initialise a new instance of this class.
	 * @param context the Android context this view lives in
	 */
	public AdsView( final Context context ) {
		super( context );

		// Every constructor calls initWebView, so webView is set before loadAds, saveState,
		// restoreState or setVisibility dereference it.
		initWebView( context );
	}


	/**
	 * Initialise a new instance of this class.
	 * @param context the Android context this view lives in
	 * @param attrs attributes given by a parent Android view or activity
	 */
	public AdsView( final Context context, final AttributeSet attrs ) {
		super( context, attrs );

		initWebView( context );
	}


	/**
	 * Initialise a new instance of this class.
	 * @param context the Android context this view lives in
	 * @param attrs attributes given by a parent Android view or activity
	 * @param defStyle the default style referenced by the style resource at index 0 in the attrs passed in
	 */
	public AdsView( final Context context, final AttributeSet attrs, final int defStyle ) {
		super( context, attrs, defStyle );

		initWebView( context );
	}


	/**
	 * Initialise a new instance of this class.
	 * @param context the Android context this view lives in
	 * @param attrs attributes given by a parent Android view or activity
	 * @param defStyle the default style referenced by the style resource at index 0 in the attrs passed in
	 * @param defStyleRes the default style referenced by the style given by the res identifier given in the attrs passed in
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdsView( final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes ) {
		super( context, attrs, defStyle, defStyleRes );

		initWebView( context );
	}


	/**
	 * Initialise the webView field.
	 * @param context the Android context this view lives in
	 */
	@SuppressLint( "ObsoleteSdkInt" )
	public final void initWebView( final Context context ) {
		// Inflate the layout
		final LayoutInflater inflater = LayoutInflater.from( context );
		// Passing this as root attaches the inflated children to this layout, which lets
		// findViewById below find the WebView.
		inflater.inflate( R.layout.adsview, this );

		// The adsview layout must contain webViewAds as a WebView, or the cast or getSettings call
		// fails.
		webView = findViewById( R.id.webViewAds );

		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled( true );
		webSettings.setAllowContentAccess( true );
		webSettings.setAllowFileAccess( true );
		// These two setters exist only from API 16; older devices keep their existing settings.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
			webSettings.setAllowFileAccessFromFileURLs( false );
			webSettings.setAllowUniversalAccessFromFileURLs( false );
		}
		webSettings.setAppCacheEnabled( false );
		webSettings.setBuiltInZoomControls( false );
		webSettings.setDisplayZoomControls( false );
		webSettings.setGeolocationEnabled( true );

		webView.setWebViewClient( new AdsWebViewClient( this ) );
		webView.setWebChromeClient( new WebChromeClient() );
	}


	/**
	 * Load the ads in the WebView.
	 */
	public void loadAds() {
		// Check if the device has an active Internet connection
		boolean connectionAvailable = false;
		// Any exception while querying connectivity leaves connectionAvailable false, so it is
		// treated as no connection.
		try {
			final ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService( Context.CONNECTIVITY_SERVICE );
			if ( connectivityManager != null ) {
				// From Lollipop on every network is scanned and the first connected one is enough.
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
					final NetworkInfo[] allNetworksInfo = connectivityManager.getAllNetworkInfo();
					for ( final NetworkInfo networkInfo : allNetworksInfo ) {
						if ( networkInfo.isConnected() ) {
							connectionAvailable = true;
							break;
						}
					}
				}

				// Also reached on Lollipop and later when no scanned network was connected.
				if ( !connectionAvailable ) {
					// Fall back to the active network
					final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
					// getActiveNetworkInfo returns null when there is no default network.
					connectionAvailable = ( ( networkInfo != null ) && networkInfo.isConnected() );
				}
			}
		} catch ( final Exception e ) {
		}

		// Without a connection nothing is loaded and the WebView keeps its current content.
		if ( connectionAvailable ) {
			webView.loadUrl( adsProviderUri );
		} else if ( getAdsViewListener() != null ) {
			getAdsViewListener().onConnectionUnavailable( this );
		}
	}


	/**
	 * Restore the saved state of the WebView.
	 * @param bundle the bundle where the WebView state is saved to
	 */
	public void restoreState( final Bundle bundle ) {
		webView.restoreState( bundle );
	}


	/**
	 * Save the state of the WebView.
	 * @param bundle the bundle in which the WebView is saved to save its state
	 */
	public void saveState( final Bundle bundle ) {
		webView.saveState( bundle );
	}


	/**
	 * Set the URI of the ads provider.
	 * @param uri URI of the ads provider
	 */
	public void setAdsProviderUri( final String uri ) {
		adsProviderUri = uri;

		// Setting the URI loads it at once, so the view must be constructed and attached to a
		// context first.
		loadAds();
	}


	/**
	 * Set an AdsViewListener instance.
	 * @param listener AdsViewListener instance that wants to be notified about some ads view events
	 */
	public void setAdsViewListener( final AdsViewListener listener ) {
		adsViewListener = listener;
	}


	/**
	 * @param visibility sets the visibility of the WebView, too
	 */
	@Override
	public void setVisibility( final int visibility ) {
		super.setVisibility( visibility );

		// The WebView's visibility follows the container's.
		webView.setVisibility( visibility );
	}
}
