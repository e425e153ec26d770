package app.common.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import eu.lanlazo.shredder.R;

/**
 * Opens the Facebook fan page.
 */
public class FanpageVisitButtonListener implements View.OnClickListener {

	public final Activity activity;


	/**
	 * Initialise a new instance of this class.
	 * @param activity activity that opens the fan page
	 */
	public FanpageVisitButtonListener( final Activity activity ) {
		this.activity = activity;
	}


	/**
	 * Open the fan page.
	 * @param view the clicked view
	 */
	@Override
	public void onClick( final View view ) {
		final Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( activity.getString( R.string.facebook_fanpage_url ) ) );

		// Without a handler nothing starts, which avoids an ActivityNotFoundException.
		if ( intent.resolveActivity( activity.getPackageManager() ) != null ) {
			activity.startActivity( intent );
		}
	}
}
