package eu.lanlazo.shredder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, and prints what its main screen shows.
 * Not part of the test run: mvn -q test -Dtest=Start
 */
@RunWith( RobolectricTestRunner.class )
public class Start {

	/**
	 * @return the manifest's launcher activity, created, started and resumed.
	 */
	public static Activity launch() throws ClassNotFoundException {
		final Context context = RuntimeEnvironment.getApplication();
		final Intent main = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER ).setPackage( context.getPackageName() );
		final String name = context.getPackageManager().resolveActivity( main, 0 ).activityInfo.name;
		return Robolectric.buildActivity( Class.forName( name ).asSubclass( Activity.class ), main ).setup().get();
	}

	@Test
	public void start() throws ClassNotFoundException {
		final Activity activity = launch();
		System.out.println( activity.getTitle() );
		final ListView list = activity.findViewById( R.id.fileBrowserView );
		for ( int i = 0; i < list.getAdapter().getCount(); ++i ) {
			System.out.println( "  " + list.getAdapter().getItem( i ) );
		}
	}
}
