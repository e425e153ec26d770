/*
 * Shows the about screen with the app's toolbar as its action bar, and closes the screen when its
 * up arrow is pressed.
 */
package eu.lanlazo.shredder;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * About screen.
 */
public class AboutActivity extends AppCompatActivity {

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_about );

		final Toolbar toolbar = findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );
		// getSupportActionBar() may return null, so the up arrow is switched on only when an
		// action bar is present.
		if ( getSupportActionBar() != null ) {
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		}
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// The up arrow leads back to the main screen.
		if ( item.getItemId() == android.R.id.home ) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected( item );
	}
}
