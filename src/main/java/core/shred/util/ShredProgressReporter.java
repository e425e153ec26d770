package core.shred.util;

import eu.lanlazo.shredder.ShredderActivity;

/**
 * Counts the files and bytes shredded and hands each step to the shredding task.
 */
public final class ShredProgressReporter {
	public final ShredderActivity.ShredTask task;
	public long filesDone = 0;
	public long fileBytes = 0;	// Bytes done of the file being shredded
	public long bytesDone = 0;


	/**
	 * Initialise a new instance of this class.
	 * @param task task that publishes the progress
	 */
	public ShredProgressReporter( final ShredderActivity.ShredTask task ) {
		this.task = task;
	}


	/**
	 * Called after each chunk written over a file.
	 * @param count number of bytes written
	 */
	public void onBytesShredded( final long count ) {
		fileBytes += count;
		bytesDone += count;
		report();
	}


	/**
	 * Called after each file, shredded or left where it is.
	 */
	public void onFileShredded() {
		++filesDone;
		fileBytes = 0;
		report();
	}


	/**
	 * Hand the current progress to the task.
	 */
	public void report() {
		task.reportProgress( new ShredderActivity.Progress[] { new ShredderActivity.Progress( filesDone, fileBytes, bytesDone ) } );
	}
}
