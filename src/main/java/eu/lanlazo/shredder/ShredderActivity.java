/*
 * Runs a shredding job on a background AsyncTask for the file paths passed in the launching
 * intent, shows file-count and byte-count progress, and then keeps the user on an ad view until a
 * countdown ends. onCreate builds the file list and starts ShredTask. The task first counts every
 * entry into totals, then shreds each one while ShredProgressReporter feeds Progress back through
 * reportProgress. Completion, cancellation, the cancel button, back and home all lead to
 * finishShredding, which hides the progress UI and starts the skip countdown. The shared
 * countdownFinished flag decides whether back and home leave the activity or still go through
 * finishShredding.
 */
package eu.lanlazo.shredder;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import core.shred.ShredEngine;
import core.shred.util.FileCounter;
import core.shred.util.ShredProgressReporter;
import core.shred.util.Stopwatch;

import eu.lanlazo.AdsView;
import eu.lanlazo.ExtendedProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ShredderActivity extends AppCompatActivity {
	/**
	 * Milliseconds the shredding took, read from the task's stopwatch on completion or
	 * cancellation and subtracted from the 20 second ad wait.
	 */
	public long elapsedTime = 0;
	/**
	 * Set only by the countdown's onFinish; until then back and home restart the countdown instead
	 * of leaving.
	 */
	public boolean countdownFinished = false;
	/**
	 * Kept so a repeated finishShredding call can cancel the previous countdown before starting a
	 * new one.
	 */
	public CountDownTimer adTimer = null;

	public ExtendedProgressBar filesProgressBar;
	public ExtendedProgressBar dataProgressBar;
	public Button cancelButton;
	public AdsView adsView;
	public Button skipAdsButton;
	public ShredTask shredTask;

	@Override
	public void onBackPressed() {
		// Before the countdown ends, back acts like the cancel button and does not close the
		// activity.
		if (countdownFinished) {
			super.onBackPressed();
		} else {
			finishShredding();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shredder);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		cancelButton = findViewById(R.id.buttonShredderCancel);
		cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Toast.makeText(getApplicationContext(), R.string.shredder_button_cancel_warning, Toast.LENGTH_LONG).show();
				finishShredding();
			}
		});

		adsView = findViewById(R.id.adsView);

		skipAdsButton = findViewById(R.id.buttonShredderSkipAds);
		skipAdsButton.setVisibility(View.GONE);

		filesProgressBar = findViewById(R.id.progressBarFiles);
		filesProgressBar.setDisplayRemainingTime(false);
		// A max of 1000 gives the bars tenth-of-a-percent steps, which onProgressUpdate scales
		// into.
		filesProgressBar.setMax(1000);
		filesProgressBar.setProgress(0);
		dataProgressBar = findViewById(R.id.progressBarData);
		dataProgressBar.setMax(1000);
		dataProgressBar.setProgress(0);

        
		// Get the data passed to us
		Bundle extras = getIntent().getExtras();
		// If the intent carries no "Files" list this stays null, and doInBackground then does no
		// work and finishes at once.
		List<File> files = null;
		if (extras != null) {
			List<String> paths = extras.getStringArrayList("Files");
			if (paths != null) {
				files = new ArrayList<>();
				for (String path : paths) {
					files.add(new File(path));
				}
			} 
		}
		
		shredTask = new ShredTask();
		// The task is started on every onCreate, including a re-creation, and only the ad view
		// state is restored from the bundle.
		shredTask.execute(new ShredParams(files));
		
		// Restore any state if available
		if (savedInstanceState != null) {
			adsView.restoreState(savedInstanceState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Build the request URI for the ads provider
		Uri.Builder uriBuilder = new Uri.Builder()
				.scheme("https")
				.authority("ads.vendor.example")
				.appendPath("")
				.appendQueryParameter("p", getPackageName())
				.appendQueryParameter("v", String.valueOf(1))
				.appendQueryParameter("c", Locale.getDefault().getCountry())
				.appendQueryParameter("l", Locale.getDefault().getLanguage())
				.appendQueryParameter("n", (getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? "1" : "0");

        // Rebuilt on each resume, so a changed locale or night mode reaches the ad view; the query
        // carries the package name, the value 1, the locale country and language, and "1" or "0"
        // for night mode.
        adsView.setAdsProviderUri(uriBuilder.toString());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save any state to the bundle
		adsView.saveState(outState);
	}
	
	public final void finishShredding()
	{
		// Cancelling lets the background loop stop after its current entry; calling this again on
		// a task that is already done or cancelled has no effect on the task.
		shredTask.cancel(true);
		// Both bars are filled to max before being hidden, even when the job was cancelled
		// partway.
		filesProgressBar.setProgress(filesProgressBar.getMax());
		dataProgressBar.setProgress(dataProgressBar.getMax());
		filesProgressBar.setVisibility(View.GONE);
		dataProgressBar.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);

		// Display the skip ads button
		skipAdsButton.setEnabled(false);
		skipAdsButton.setVisibility(View.VISIBLE);

		if (adTimer != null) {
			adTimer.cancel();
		}

		// The wait is whatever is left of 20 seconds after the shredding time, for example 20000 -
		// 7500 = 12500 ms; shredding longer than 20 s, or a finished countdown, gives 0 so
		// onFinish runs almost at once.
		long adDelayMilliseconds = countdownFinished ? 0 : Math.max(TimeUnit.SECONDS.toMillis(20) - elapsedTime, 0);
		// Ticks every second so the button text counts down the remaining whole seconds.
		adTimer = new CountDownTimer(adDelayMilliseconds, TimeUnit.SECONDS.toMillis(1)) {
			@Override
			public void onTick(long millisUntilFinished) {
				long remainingTimeSeconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
				String message = String.format(getString(R.string.shredder_button_skip_ads_in_seconds), remainingTimeSeconds);
                skipAdsButton.setText(message);
			}

			@Override
			public void onFinish() {
				// Don't keep the screen on anymore
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				// Mark the countdown as done so back and home finish the activity directly
				countdownFinished = true;
				// Enable the skip button
                skipAdsButton.setEnabled(true);
                // From here on the skip button simply closes the activity.
                skipAdsButton.setText(R.string.shredder_button_skip_ads);
				
				// Change the onclick listener for the button
				skipAdsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
			}
		};
		adTimer.start();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (countdownFinished) {
				finish();
			} else {
				finishShredding();
			}
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The fileBytes argument is accepted but not stored; only the files and bytes done so far are
	 * used.
	 */
	public static final class Progress
	{ 
		public long filesDone;
		public long bytesDone;
		
		public Progress(long filesDone, long fileBytes, long bytesDone)
		{
			this.filesDone = filesDone;
			this.bytesDone = bytesDone;
		}
	}
	
	public final class ShredParams
	{
		public List<File> files;
		
		public ShredParams(List<File> files)
		{
			this.files = files;
		}
	}

    public final class ShredTask extends AsyncTask<ShredParams,Progress,Integer> {

		/**
		 * Filled in doInBackground before any shredding starts, so every progress update is scaled
		 * against complete totals.
		 */
		public FileCounter totals = null;
		public Stopwatch stopwatch = null;
		
		@Override
		public void onCancelled() {
			// Runs on the UI thread after cancel(true) once doInBackground returns, so the elapsed
			// time includes the entry that was still being shredded.
			elapsedTime = stopwatch.elapsedMillis();
			finishShredding();
		}

		@Override
		public void onPostExecute(Integer result) {
			elapsedTime = stopwatch.elapsedMillis();
			finishShredding();
		}
		
		@Override
		public void onPreExecute() {
			stopwatch = new Stopwatch();
			cancelButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onProgressUpdate(Progress ... values) {
			if (values != null && values[0] != null) {
				Progress progress = values[0];
				// The zero checks avoid dividing by zero when there is nothing to count, in which
				// case the bar is left unchanged.
				if (totals.fileCount > 0) {
					// The multiplication is done in long before dividing, for example 1000 * 3 / 8
					// = 375; dividing first would give 0 until every file was done.
					int scaledProgress = (int) (filesProgressBar.getMax() * progress.filesDone / totals.fileCount);
					filesProgressBar.setProgress(scaledProgress);
				}
				if (totals.byteCount > 0) {
					int scaledProgress = (int) (dataProgressBar.getMax() * progress.bytesDone / totals.byteCount);
					dataProgressBar.setProgress(scaledProgress);
				}
			}
		}
		
		@Override
		public Integer doInBackground(ShredParams ... params) {
			List<File> files = params[0].files;
			// Process any files passed to us 
			if (files != null) {
				totals = new FileCounter();
				// The full counting pass ends before any shredding, so the totals cover all
				// entries.
				for (File fileOrDirectory : files) {
					ShredEngine.INSTANCE.count(fileOrDirectory, totals);
				}
				
				ShredProgressReporter reporter = new ShredProgressReporter(this);
				for (File fileOrDirectory : files) {
					ShredEngine.INSTANCE.shred(fileOrDirectory, reporter);
					// Cancellation is checked only between top-level entries, so a large directory
					// is finished before the loop stops.
					if (isCancelled()) {
						return 0;
					}
				}
			}
			return 0;
		}

		// Lets the progress reporter publish progress on this task
		public void reportProgress(Progress[] progress) {
			// publishProgress is protected in AsyncTask, so this gives the reporter access to it;
			// the values then reach onProgressUpdate on the UI thread.
			publishProgress(progress);
		}
	}
}
