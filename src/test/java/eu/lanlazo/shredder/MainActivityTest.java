/*
 * Robolectric tests of the main screen. They launch it through Start and write files under the
 * external storage directory. They then drive the FileBrowserView, the menu, the quit dialog and
 * the permission callback, and check views, started intents, stored preferences and toasts. Two
 * helpers support them: one makes an address resolvable so the listeners' resolveActivity checks
 * pass, and one writes zero-filled files.
 */
package eu.lanlazo.shredder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.filebrowserview.FileBrowserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest {

	/**
	 * Let the device handle an ACTION_VIEW intent for this address.
	 */
	static void handle( final String uri ) {
		// Robolectric's package manager resolves no intents by default. Without this entry,
		// resolveActivity returns null and the listeners start nothing, so getNextStartedActivity
		// would see no intent.
		final ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "viewer";
		info.activityInfo.name = "Viewer";
		shadowOf( RuntimeEnvironment.getApplication().getPackageManager() ).addResolveInfoForIntent( new Intent( Intent.ACTION_VIEW, Uri.parse( uri ) ), info );
	}

	static File file( final File parent, final String name, final int size ) throws IOException {
		final File file = new File( parent, name );
		// Missing parent folders are created first. The file is returned so that callers can take
		// getParentFile() to get a folder.
		file.getParentFile().mkdirs();
		java.nio.file.Files.write( file.toPath(), new byte[size] );
		return file;
	}

	@Test
	public void launcherShowsToolbarFileBrowserAndHiddenShredButton() throws Exception {
		final MainActivity activity = (MainActivity) Start.launch();
		final Toolbar toolbar = activity.findViewById( R.id.toolbar );
		assertEquals( "Shredder", toolbar.getTitle() );
		assertEquals( View.VISIBLE, activity.findViewById( R.id.fileBrowserView ).getVisibility() );
		// The shred button stays hidden until something is selected.
		assertEquals( View.GONE, activity.findViewById( R.id.fabShred ).getVisibility() );
	}

	@Test
	public void browseAndSelect() throws Exception {
		final File root = Environment.getExternalStorageDirectory();
		final File docs = new File( root, "docs" );
		final File letter = file( docs, "letter.txt", 100 );
		final File old = file( new File( docs, "old" ), "note.txt", 100 ).getParentFile();
		final MainActivity activity = (MainActivity) Start.launch();
		final FileBrowserView browser = activity.fileBrowserView;

		// The root list has no ".." entry, so the index of docs is looked up. Inside docs, the
		// ".." entry comes first, then folders, then files. Folders are shown with a trailing
		// separator.
		browser.performItemClick( null, browser.entries.indexOf( docs ), 0 );
		assertEquals( docs.getAbsolutePath(), browser.getPath() );
		assertEquals( Arrays.asList( "..", "old/", "letter.txt" ), Arrays.asList( browser.adapter.getItem( 0 ), browser.adapter.getItem( 1 ), browser.adapter.getItem( 2 ) ) );
		// Tapping position 2, letter.txt, checks it because it is a file. Long-pressing position
		// 1, the folder old, checks it without opening it.
		browser.performItemClick( null, 2, 0 );
		browser.getOnItemLongClickListener().onItemLongClick( browser, null, 1, 1 );

		assertEquals( View.VISIBLE, activity.findViewById( R.id.fabShred ).getVisibility() );
		// getSelectedFiles returns files in list order, so old comes before letter even though
		// letter was picked first.
		assertEquals( Arrays.asList( old, letter ), browser.getSelectedFiles() );
		assertTrue( browser.isItemChecked( 1 ) && browser.isItemChecked( 2 ) );
	}

	@Test
	public void browseRules() throws Exception {
		final File root = Environment.getExternalStorageDirectory();
		final File docs = new File( root, "docs" );
		file( docs, "letter.txt", 100 );
		final MainActivity activity = (MainActivity) Start.launch();
		final FileBrowserView browser = activity.fileBrowserView;

		// No ".." at the start; the ".." of a folder leads back to it, and a file tap selects
		assertEquals( Arrays.asList( docs ), browser.entries );
		// At the root, position 0 is docs, so the first tap opens it. The second tap hits ".." at
		// position 0 and goes back to the root.
		browser.performItemClick( null, 0, 0 );
		browser.performItemClick( null, 0, 0 );
		assertEquals( root.getAbsolutePath(), browser.getPath() );
		// This opens docs again. Position 0 is now "..", which a long press ignores, so the
		// selection stays empty.
		browser.performItemClick( null, 0, 0 );
		browser.getOnItemLongClickListener().onItemLongClick( browser, null, 0, 0 );
		assertTrue( browser.getSelectedFiles().isEmpty() );
		// Position 1 is letter.txt. Tapping it selects the file and shows the shred button.
		browser.performItemClick( null, 1, 0 );
		assertEquals( View.VISIBLE, activity.findViewById( R.id.fabShred ).getVisibility() );

		// Refresh clears the selection and hides the shred button
		browser.refresh();
		assertTrue( browser.getSelectedFiles().isEmpty() );
		assertEquals( View.GONE, activity.findViewById( R.id.fabShred ).getVisibility() );
	}

	@Test
	public void menuAndQuitDialog() throws Exception {
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE );
		final MainActivity activity = (MainActivity) Start.launch();
		// Both addresses are made resolvable so that the fan page and rating intents actually
		// start.
		handle( "https://www.facebook.com/" );
		handle( "market://details?id=eu.lanlazo.shredder" );

		// The fan page dialog: Like opens the page and stores the version, after which no dialog shows
		assertTrue( shadowOf( activity ).clickMenuItem( R.id.action_share_on_facebook ) );
		final AlertDialog fanpage = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue( fanpage.isShowing() );
		// The positive listener opens the page, then runs the negative listener, which stores 9
		// under Version in the FacebookUtils preferences. Dialog button clicks are delivered
		// through a handler message, so the main looper is idled before checking.
		fanpage.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		assertEquals( "https://www.facebook.com/", shadowOf( activity ).getNextStartedActivity().getDataString() );
		assertEquals( 9, activity.getSharedPreferences( "FacebookUtils", 0 ).getInt( "Version", 0 ) );
		shadowOf( activity ).clickMenuItem( R.id.action_share_on_facebook );
		// No new dialog appeared, because the stored version stops the fan page dialog from
		// showing.
		assertSame( fanpage, ShadowAlertDialog.getLatestAlertDialog() );

		shadowOf( activity ).clickMenuItem( R.id.action_rate_this_app );
		assertEquals( "market://details?id=eu.lanlazo.shredder", shadowOf( activity ).getNextStartedActivity().getDataString() );

		shadowOf( activity ).clickMenuItem( R.id.action_about );
		final Intent about = shadowOf( activity ).getNextStartedActivity();
		// The about screen is started by its class name. Robolectric does not run started
		// activities, so it is built from the captured intent to test its toolbar and up arrow.
		assertEquals( AboutActivity.class.getName(), about.getComponent().getClassName() );
		final AboutActivity aboutActivity = Robolectric.buildActivity( AboutActivity.class, about ).setup().get();
		assertEquals( "Shredder", ( (Toolbar) aboutActivity.findViewById( R.id.toolbar ) ).getTitle() );
		assertTrue( shadowOf( aboutActivity ).clickMenuItem( android.R.id.home ) );
		assertTrue( aboutActivity.isFinishing() );

		// Back asks first; Rate opens the store page, Yes ends the task
		activity.onBackPressed();
		assertFalse( activity.isFinishing() );
		final androidx.appcompat.app.AlertDialog quit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals( "Do you want to quit?", ( (TextView) quit.findViewById( android.R.id.message ) ).getText().toString() );
		// The neutral button starts an activity and leaves the main screen open. The second Back
		// brings the dialog up again, and its positive button finishes the activity.
		quit.getButton( DialogInterface.BUTTON_NEUTRAL ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		assertNotNull( shadowOf( activity ).getNextStartedActivity() );
		activity.onBackPressed();
		( (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog() ).getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( activity.isFinishing() );
	}

	@Test
	public void storagePermissions() throws Exception {
		final MainActivity activity = (MainActivity) Start.launch();
		final String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// Launching requests read and write storage together in one call.
		assertEquals( Arrays.asList( permissions ), Arrays.asList( shadowOf( activity ).getLastRequestedPermission().requestedPermissions ) );

		// A single denied permission is enough for the warning toast, which is shown once.
		activity.onRequestPermissionsResult( 1, permissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED } );
		assertEquals( activity.getString( R.string.main_permission_not_granted_warning ), ShadowToast.getTextOfLatestToast() );
		assertEquals( 1, ShadowToast.shownToastCount() );

		final File added = file( Environment.getExternalStorageDirectory(), "added.txt", 100 );
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( permissions );
		// Once both are granted, the browser lists the root again, so the file created after
		// launch shows up.
		activity.onRequestPermissionsResult( 1, permissions, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED } );
		assertEquals( Arrays.asList( added ), activity.fileBrowserView.entries );
	}
}
