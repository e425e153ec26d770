/*
 * Robolectric tests of the shredding screen and ShredEngine. They cover a full run started from
 * the main screen's confirm dialog, counting and shredding a folder tree, cancelling by button,
 * Back and up, keeping the task across a rotation, and the ads request with and without a network.
 * Each test swaps the AsyncTask executor to run work inline, never run it, or count starts, and
 * the executor is reset after every test.
 */
package eu.lanlazo.shredder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import core.shred.ShredEngine;
import core.shred.util.FileCounter;
import core.shred.util.ShredProgressReporter;

import eu.lanlazo.AdsView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith( RobolectricTestRunner.class )
public class ShredderActivityTest {

	@After
	public void restoreExecutor() {
		// Passing null restores the default executor, so one test's override does not carry into
		// the next.
		ShadowPausedAsyncTask.overrideExecutor( null );
	}

	/**
	 * Builds the screen with a "Files" extra holding absolute paths, the same form the main screen
	 * sends.
	 */
	public static ShredderActivity shredder( final File... files ) {
		final ArrayList<String> paths = new ArrayList<>();
		for ( final File file : files ) {
			paths.add( file.getAbsolutePath() );
		}
		return Robolectric.buildActivity( ShredderActivity.class, new Intent().putStringArrayListExtra( "Files", paths ) ).setup().get();
	}

	@Test
	public void shredFromTheConfirmDialog() throws Exception {
		// The task's background work runs at once, on this thread
		ShadowPausedAsyncTask.overrideExecutor( Runnable::run );
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE );
		final File docs = new File( Environment.getExternalStorageDirectory(), "docs" );
		final File letter = MainActivityTest.file( docs, "letter.txt", 100 );
		final File old = MainActivityTest.file( new File( docs, "old" ), "note.txt", 100 ).getParentFile();
		final File kept = MainActivityTest.file( docs, "kept.txt", 100 );
		final MainActivity main = (MainActivity) Start.launch();
		// Opens docs from the root. Then it taps letter.txt to select it and long-presses the
		// folder old to select it too, leaving kept.txt unselected.
		main.fileBrowserView.performItemClick( null, 0, 0 );
		main.fileBrowserView.performItemClick( null, main.fileBrowserView.entries.indexOf( letter ), 0 );
		main.fileBrowserView.getOnItemLongClickListener().onItemLongClick( null, null, main.fileBrowserView.entries.indexOf( old ), 0 );

		main.findViewById( R.id.fabShred ).performClick();
		final AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		final ListView listed = confirm.findViewById( R.id.listViewEntries );
		// The confirm dialog lists plain names in list order, folder first, without the trailing
		// separator.
		assertEquals( Arrays.asList( "old", "letter.txt" ), Arrays.asList( listed.getAdapter().getItem( 0 ), listed.getAdapter().getItem( 1 ) ) );
		confirm.getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		// Confirming starts the shredding screen for a result, with the paths in the same order.
		final Intent shred = shadowOf( main ).getNextStartedActivityForResult().intent;
		assertEquals( Arrays.asList( old.getAbsolutePath(), letter.getAbsolutePath() ), shred.getStringArrayListExtra( "Files" ) );

		// With the inline executor, setup runs the whole shred, so the selected files are already
		// gone when it returns. The unselected file survives, the cancel button is hidden and the
		// data bar reads 1000.
		final ShredderActivity activity = Robolectric.buildActivity( ShredderActivity.class, shred ).setup().get();
		assertFalse( letter.exists() || old.exists() );
		assertTrue( kept.exists() );
		assertEquals( View.GONE, activity.cancelButton.getVisibility() );
		assertEquals( 1000, activity.dataProgressBar.getProgress() );

		// The skip button counts down what is left of 20 seconds, then finishes the screen
		ShadowLooper.idleMainLooper( 5, TimeUnit.SECONDS );
		assertFalse( activity.skipAdsButton.isEnabled() );
		assertEquals( "Skip in 14 s", activity.skipAdsButton.getText().toString() );
		ShadowLooper.idleMainLooper( 15, TimeUnit.SECONDS );
		activity.skipAdsButton.performClick();
		assertTrue( activity.isFinishing() );

		// Even a cancelled result makes the main screen list docs again, which now holds only ".."
		// and kept.txt.
		shadowOf( main ).receiveResult( shred, Activity.RESULT_CANCELED, null );
		assertEquals( Arrays.asList( docs.getParentFile(), kept ), main.fileBrowserView.entries );
	}

	@Test
	public void folderTreeIsCountedThenShredded() throws Exception {
		// The tree holds a of 100 bytes, b/c/big of 200000 bytes, b/empty of 0 bytes, and an empty
		// folder d. Counting gives 3 files and 100 + 200000 + 0 = 200100 bytes. The missing path
		// adds nothing because it is neither a file nor listable.
		final File root = new File( RuntimeEnvironment.getApplication().getCacheDir(), "tree" );
		MainActivityTest.file( root, "a", 100 );
		MainActivityTest.file( new File( root, "b/c" ), "big", 200000 );
		MainActivityTest.file( new File( root, "b" ), "empty", 0 );
		new File( root, "d" ).mkdirs();

		final FileCounter counter = new FileCounter();
		ShredEngine.INSTANCE.count( root, counter );
		ShredEngine.INSTANCE.count( new File( root, "missing" ), counter );
		assertEquals( 3, counter.fileCount );
		assertEquals( 200100, counter.byteCount );

		// ShredTask is an inner class, so it needs a screen instance, built here with no files.
		// The 200000-byte file is written as 3 chunks of 65536 plus one of 3392. The empty file
		// writes no chunk but still counts as done.
		final ShredProgressReporter reporter = new ShredProgressReporter( shredder().new ShredTask() );
		ShredEngine.INSTANCE.shred( root, reporter );
		// Folders are deleted after their contents, so the whole root is gone. The reporter's
		// totals match the earlier count exactly.
		assertFalse( root.exists() );
		assertEquals( counter.fileCount, reporter.filesDone );
		assertEquals( counter.byteCount, reporter.bytesDone );
	}

	@Test
	public void cancelBackAndUpStartTheCountdown() {
		// The task never runs, so only cancelling ends it
		ShadowPausedAsyncTask.overrideExecutor( runnable -> { } );
		final ShredderActivity cancelled = shredder( Environment.getExternalStorageDirectory() );
		// Cancelling stops the task, hides the files bar and shows the skip button disabled. The
		// button is enabled once 20 seconds have passed.
		cancelled.cancelButton.performClick();
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( cancelled.shredTask.isCancelled() );
		assertEquals( View.GONE, cancelled.filesProgressBar.getVisibility() );
		assertEquals( View.VISIBLE, cancelled.skipAdsButton.getVisibility() );
		assertFalse( cancelled.skipAdsButton.isEnabled() );
		ShadowLooper.idleMainLooper( 20, TimeUnit.SECONDS );
		assertTrue( cancelled.skipAdsButton.isEnabled() );

		final ShredderActivity backed = shredder( Environment.getExternalStorageDirectory() );
		// The first Back only cancels and starts the countdown. Back after the countdown finishes
		// the screen.
		backed.onBackPressed();
		assertTrue( backed.shredTask.isCancelled() );
		assertFalse( backed.isFinishing() );
		ShadowLooper.idleMainLooper( 20, TimeUnit.SECONDS );
		backed.onBackPressed();
		assertTrue( backed.isFinishing() );

		final ShredderActivity up = shredder( Environment.getExternalStorageDirectory() );
		// Up behaves like cancel: the task is cancelled and the skip button shows, but the screen
		// stays open.
		assertTrue( shadowOf( up ).clickMenuItem( android.R.id.home ) );
		assertTrue( up.shredTask.isCancelled() );
		assertFalse( up.isFinishing() );
		assertEquals( View.VISIBLE, up.skipAdsButton.getVisibility() );
	}

	@Test
	public void rotationKeepsTheRunningTask() {
		final int[] started = { 0 };
		// Each runnable the executor receives counts as one task start, and none of them runs.
		ShadowPausedAsyncTask.overrideExecutor( runnable -> started[0]++ );
		final ActivityController<ShredderActivity> controller = Robolectric.buildActivity( ShredderActivity.class ).setup();
		final ShredderActivity activity = controller.get();
		final Configuration landscape = new Configuration( activity.getResources().getConfiguration() );
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		landscape.screenWidthDp = 800;
		landscape.screenHeightDp = 400;
		controller.configurationChange( landscape );
		// The same instance after the change shows the activity was not recreated, and the task
		// was started only once.
		assertSame( activity, controller.get() );
		assertEquals( 1, started[0] );
	}

	@Test
	public void adsLoadOnlyWithANetwork() {
		final ShredderActivity activity = shredder();
		// The ads address loaded into the WebView is checked for its authority and for the p, v,
		// c, l and n query values.
		final Uri loaded = Uri.parse( shadowOf( activity.adsView.webView ).getLastLoadedUrl() );
		assertEquals( "ads.vendor.example", loaded.getAuthority() );
		assertEquals( "eu.lanlazo.shredder", loaded.getQueryParameter( "p" ) );
		assertEquals( "1", loaded.getQueryParameter( "v" ) );
		assertEquals( "US", loaded.getQueryParameter( "c" ) );
		assertEquals( "en", loaded.getQueryParameter( "l" ) );
		assertEquals( "0", loaded.getQueryParameter( "n" ) );
		final Bundle saved = new Bundle();
		activity.onSaveInstanceState( saved );
		assertFalse( saved.isEmpty() );

		final ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService( Context.CONNECTIVITY_SERVICE );
		// With no networks and no active network, setting a new provider address still notifies
		// the listener with the view, but loads nothing new, so the last loaded address stays the
		// first one.
		shadowOf( connectivity ).clearAllNetworks();
		shadowOf( connectivity ).setActiveNetworkInfo( null );
		final AdsView[] told = { null };
		activity.adsView.setAdsViewListener( adsView -> told[0] = adsView );
		activity.adsView.setAdsProviderUri( "https://other.example/" );
		assertSame( activity.adsView, told[0] );
		assertEquals( loaded.toString(), shadowOf( activity.adsView.webView ).getLastLoadedUrl() );
	}
}
