package eu.lanlazo.shredder;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.dialogs.FanpageNegativeButtonListener;
import app.common.dialogs.FanpagePositiveButtonListener;
import app.common.dialogs.FanpageVisitButtonListener;

import com.filebrowserview.FileBrowserView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.shred.ShredEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main activity.
 */
public class MainActivity extends AppCompatActivity {

	public FileBrowserView fileBrowserView;


	/**
	 * Create options menu.
	 * @param menu options menu in which you place your items
	 * @return true for the menu to be displayed; if you return false it will not be shown
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.menu_main, menu );
		return true;
	}


	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * @param item menu item that was selected
	 * @return	boolean Return false to allow normal menu processing to proceed, true to consume it here.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		if ( id == R.id.action_share_on_facebook ) {
			// Retrieve the application version for which the user has already liked the Facebook fan page
			final SharedPreferences settings = getSharedPreferences( "FacebookUtils", MODE_PRIVATE );
			// A missing key reads as 0; only a stored value of exactly 9 suppresses the fan page
			// dialog.
			final int savedVersion = settings.getInt( "Version", 0 );

			// Display a dialog only if the saved version isn't version 9
			if ( savedVersion != 9 ) {
				final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				if ( inflater != null ) {
					final View view = inflater.inflate( R.layout.facebook_fanpage_message, null );

					// Display a fan page
					final Button buttonVisitFacebook = view.findViewById(R.id.buttonVisitFacebookFanpage);
					buttonVisitFacebook.setOnClickListener( new FanpageVisitButtonListener(this) );

					// Display the Facebook fan page message
					new android.app.AlertDialog.Builder(this)
							.setTitle( R.string.facebook_fanpage_title )
							.setView( view )
							.setNegativeButton( R.string.facebook_fanpage_negative_button, new FanpageNegativeButtonListener(this) )
							.setNeutralButton( R.string.facebook_fanpage_neutral_button, null )
							.setPositiveButton( R.string.facebook_fanpage_positive_button, new FanpagePositiveButtonListener(this) )
							.create()
							.show();
				}
			}

			// The item is consumed even when no dialog was shown.
			return true;
		} else if ( id == R.id.action_rate_this_app ) {
			openPlayStorePage();
			return true;
		} else if ( id == R.id.action_about ) {
			startActivity( new Intent( getApplicationContext(), AboutActivity.class ) );
			return true;
		}

		// Unhandled items go to the superclass.
		return super.onOptionsItemSelected( item );
	}


	/**
	 * Called when the user has requested to shred the file or directory currently selected in the file browser.
	 */
	public static void onShredRequested( final MainActivity activity ) {
		// Display a confirmation dialog
		activity.showShredConfirmDialog();
	}


	/**
	 * @param permissions Android permissions
	 * @return true if the application has all these permissions.
	 */
	@TargetApi( Build.VERSION_CODES.M )
	public final boolean hasPermissions( final String[] permissions ) {
		// Stops at the first denied permission; an empty array yields true.
		for ( final String permission : permissions ) {
			if ( checkSelfPermission( permission ) == PackageManager.PERMISSION_DENIED ) {
				return false;
			}
		}

		return true;
	}


	/**
	 * Receive the result and status of an activity
	 * @param requestCode the activity requestCode that was given to the activity when the activity was launched
	 * @param resultCode result of the activity (i.e. Activity.RESULT_OK...)
	 * @param data extra data returned by the activity
	 */
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );

		// Code 1 matches the shredder launch; the list is refreshed whatever the result code,
		// since files may have changed.
		if ( requestCode == 1 ) {
			fileBrowserView.refresh();
		}
	}


	/**
	 * We intercept the back button to ask the user about rating the app, quitting the app, or cancelling.
	 */
	@Override
	public void onBackPressed() {
		// Back never finishes directly; the quit dialog always decides.
		showQuitDialog();
	}


	/**
	 * Called when the activity is starting.
	 * @param savedInstanceState activity previous state if any
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_main );

		// Main toolbar
		final Toolbar toolbar = findViewById( R.id.toolbar );
		setSupportActionBar( toolbar );

		// Initialise the file browser
		fileBrowserView = findViewById( R.id.fileBrowserView );
		fileBrowserView.setListener( new FileBrowserView.Listener() {
			@Override
			public void onSelectionChanged( final List<File> selectedFiles ) {
				// The shred button shows while something is selected.
				findViewById( R.id.fabShred ).setVisibility( selectedFiles.isEmpty() ? View.GONE : View.VISIBLE );
			}
		} );

		// Floating action button
		final FloatingActionButton fab = findViewById( R.id.fabShred );
		// The shred button starts hidden.
		fab.setVisibility( View.GONE );
		fab.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( final View v ) {
				MainActivity.onShredRequested( MainActivity.this );
			}
		} );
	}


	/**
	 * Call this method for permissions requested.
	 * @param requestCode code that identifies this request
	 * @param permissions list of the requested permissions
	 * @param grantResults results of the request. For more info see {@link android.app.Activity#requestPermissions(String[], int)}
	 */
	@Override
	public void onRequestPermissionsResult( final int requestCode, final String[] permissions, final int[] grantResults ) {
		if ( requestCode == 1 ) {
			// When the request is interrupted both arrays are empty, the loop does nothing and the
			// empty array below counts as granted.
			for ( int i = 0; i < permissions.length; ++i ) {
				if ( grantResults[i] == PackageManager.PERMISSION_DENIED ) {
					// One toast is shown per denied permission.
					Toast.makeText( this, R.string.main_permission_not_granted_warning, Toast.LENGTH_LONG ).show();
				}
			}
		}

		if ( hasPermissions( permissions ) ) {
			fileBrowserView.refresh();
		}
	}


	/**
	 * Resume the activity.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Requests permissions
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {  // Marshmallow
			final String[] permissions = {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};

			// onResume runs again after the permission dialog closes, so the request repeats on
			// each resume while a permission is denied.
			if ( !hasPermissions( permissions ) ) {
				requestPermissions( permissions, 1 );
			}
		}

		ShredEngine.INSTANCE.setKeepScreenOn( this, false );
	}


	/**
	 * Open the Google Play Store page for this app.
	 */
	public void openPlayStorePage() {
		final Intent intent = new Intent( Intent.ACTION_VIEW );
		// The market scheme is only handled if a store app is installed.
		intent.setData( Uri.parse( "market://details?id=" + getPackageName() ) );

		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			// NEW_DOCUMENT exists only from API 21; NO_HISTORY keeps the store page out of the
			// back stack once left.
			intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
		} else {
			intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK );
		}

		// Without a handler nothing starts, which avoids an ActivityNotFoundException.
		if ( intent.resolveActivity( getPackageManager() ) != null ) {
			startActivity( intent );
		}
	}


	/**
	 * Display a dialog to confirm the initialisation of the file or directory shredding.
	 */
	public final void showShredConfirmDialog() {
		// Build a dialog listing the files or directories that will be shredded
		AlertDialog.Builder builder = new AlertDialog.Builder( this );

		// Title
		final View alertDialogTitle = getLayoutInflater().inflate( R.layout.alertdialog_title, null );
		builder.setCustomTitle( alertDialogTitle );

		// Content
		// List files or directories to be shredded
		final ArrayAdapter<String> adapter = new ArrayAdapter<>( this, android.R.layout.simple_list_item_1 );

		final List<File> files = fileBrowserView.getSelectedFiles();	// Selected files or directories
		String path = fileBrowserView.getPath();	// Path of the current directory

		// Check whether the path ends with a file separator
		if ( !path.substring( path.length() - 1 ).equals( File.separator ) ) {
			path += File.separator;
		}

		for ( final File file : files ) {
			String filePath = file.getAbsolutePath();

			// Get the relative path of the file or directory
			if ( filePath.substring( 0, path.length() ).equals( path ) ) {
				filePath = filePath.substring( path.length() );
			}

			// Add the file or director path to the adapter
			adapter.add( filePath );
		}

		final View alertDialogLayout = getLayoutInflater().inflate( R.layout.alertdialog_layout, null );
		final ListView listOfItems = alertDialogLayout.findViewById( R.id.listViewEntries );
		listOfItems.setAdapter( adapter );

		// Builder configuration
		builder.setView( alertDialogLayout );	// The view, with no spacing
		builder.setPositiveButton( R.string.main_alert_positive_button, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id ) {
				// The selection is read again on click, and absolute paths are sent, not the
				// relative ones listed.
				final List<File> files = fileBrowserView.getSelectedFiles();
				ArrayList<String> filepaths = new ArrayList<>();
				for ( final File file : files ) {
					filepaths.add( file.getAbsolutePath() );
				}

				// Start the shredding
				Bundle bundle = new Bundle();
				// The receiving activity has to read the list under this same key.
				bundle.putStringArrayList( "Files", filepaths );

				final Intent shredIntent = new Intent( MainActivity.this, ShredderActivity.class );
				shredIntent.putExtras( bundle );

				// Start the ShredderActivity
				startActivityForResult( shredIntent, 1 );	// The request code is used to notify the fileBrowserView that its files may have changed and therefore that it needs to refresh them
			}
		} );
		builder.setNegativeButton( R.string.main_alert_negative_button, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id ) {
				// User cancelled the dialog
			}
		} );

		// Create the AlertDialog
		AlertDialog confirmDialog = builder.create();
		confirmDialog.show();
	}


	/**
	 * QUIT DIALOG
	 * Ask the user if he wants to rate the application, to quit the application, or to cancel the operation.
	 */
	public void showQuitDialog() {
		// Create a dialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder( this );

		// Add title and message
		builder.setTitle( R.string.quit_title );
		builder.setMessage( R.string.quit_message );

		// Add buttons and listeners
		builder.setNegativeButton( R.string.quit_no, null );	// Cancel button does nothing
		builder.setNeutralButton( R.string.quit_neutral, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id ) {
				// Google play Rate button is pressed
				openPlayStorePage();
			}
		} );
		builder.setPositiveButton( R.string.quit_yes, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int id ) {
				// Quit the app
				if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
					MainActivity.this.finishAndRemoveTask();
				} else {
					System.exit( 0 );
				}
			}
		} );

		// Display the AlertDialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
