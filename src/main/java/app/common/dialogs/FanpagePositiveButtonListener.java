package app.common.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The user goes to like the Facebook fan page.
 */
public class FanpagePositiveButtonListener implements DialogInterface.OnClickListener {

	public final Activity activity;


	/**
	 * Initialise a new instance of this class.
	 * @param activity activity showing the fan page dialog
	 */
	public FanpagePositiveButtonListener( final Activity activity ) {
		this.activity = activity;
	}


	/**
	 * Open the fan page and store version 9, for which the fan page dialog no longer shows.
	 * @param dialog the dialog
	 * @param which the clicked button
	 */
	@Override
	public void onClick( final DialogInterface dialog, final int which ) {
		new FanpageVisitButtonListener( activity ).onClick( null );
		new FanpageNegativeButtonListener( activity ).onClick( dialog, which );
	}
}
