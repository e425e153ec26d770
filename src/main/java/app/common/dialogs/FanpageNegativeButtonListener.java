package app.common.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The user doesn't want to be asked again to like the Facebook fan page.
 */
public class FanpageNegativeButtonListener implements DialogInterface.OnClickListener {

	public final Activity activity;


	/**
	 * Initialise a new instance of this class.
	 * @param activity activity showing the fan page dialog
	 */
	public FanpageNegativeButtonListener( final Activity activity ) {
		this.activity = activity;
	}


	/**
	 * Store version 9, for which the fan page dialog no longer shows.
	 * @param dialog the dialog
	 * @param which the clicked button
	 */
	@Override
	public void onClick( final DialogInterface dialog, final int which ) {
		activity.getSharedPreferences( "FacebookUtils", Context.MODE_PRIVATE ).edit().putInt( "Version", 9 ).apply();
	}
}
