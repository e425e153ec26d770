package core.shred;

import android.app.Activity;
import android.view.WindowManager;

import core.shred.util.FileCounter;
import core.shred.util.ShredProgressReporter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;

/**
 * Shredding engine: counts, overwrites and deletes files and directories.
 */
public final class ShredEngine {

	/**
	 * The single instance, shared by the activities.
	 */
	public static final ShredEngine INSTANCE = new ShredEngine();

	/**
	 * Size of the random chunks written over a file.
	 */
	public static final int CHUNK_SIZE = 64 * 1024;

	public final SecureRandom random = new SecureRandom();


	/**
	 * Add each regular file under a file or directory to a counter.
	 * @param fileOrDirectory file or directory to count; one that doesn't exist adds nothing
	 * @param counter counter receiving the number of files and their bytes
	 */
	public void count( final File fileOrDirectory, final FileCounter counter ) {
		if ( fileOrDirectory.isFile() ) {
			++counter.fileCount;
			counter.byteCount += fileOrDirectory.length();
		} else {
			final File[] entries = fileOrDirectory.listFiles();
			if ( entries != null ) {
				for ( final File entry : entries ) {
					count( entry, counter );
				}
			}
		}
	}


	/**
	 * Shred a file or directory: a file is overwritten with random bytes, then deleted; a directory has each of its
	 * entries shredded, then is deleted itself. A file that can't be written or deleted stays where it is.
	 * @param fileOrDirectory file or directory to shred
	 * @param reporter reporter told after each chunk and after each file
	 */
	public void shred( final File fileOrDirectory, final ShredProgressReporter reporter ) {
		if ( fileOrDirectory.isDirectory() ) {
			final File[] entries = fileOrDirectory.listFiles();
			if ( entries != null ) {
				for ( final File entry : entries ) {
					shred( entry, reporter );
				}
			}
			fileOrDirectory.delete();
		} else if ( fileOrDirectory.isFile() ) {
			try {
				overwrite( fileOrDirectory, reporter );
				fileOrDirectory.delete();
			} catch ( final IOException e ) {
				// The file stays where it is and the walk goes on
			}
			reporter.onFileShredded();
		}
	}


	/**
	 * Keep the screen of an activity on, or let it turn off.
	 * @param activity activity whose window is concerned
	 * @param keepScreenOn true to keep the screen on, false to let it turn off
	 */
	public void setKeepScreenOn( final Activity activity, final boolean keepScreenOn ) {
		if ( keepScreenOn ) {
			activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		} else {
			activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		}
	}


	/**
	 * Overwrite a whole file once with random bytes, in chunks, and force them to the disk.
	 * @param file file to overwrite
	 * @param reporter reporter told after each chunk
	 * @throws IOException if the file can't be written
	 */
	public void overwrite( final File file, final ShredProgressReporter reporter ) throws IOException {
		final byte[] chunk = new byte[CHUNK_SIZE];
		final RandomAccessFile output = new RandomAccessFile( file, "rw" );
		try {
			final long length = output.length();
			for ( long written = 0; written < length; ) {
				final int count = (int) Math.min( chunk.length, length - written );
				random.nextBytes( chunk );
				output.write( chunk, 0, count );
				written += count;
				reporter.onBytesShredded( count );
			}
			output.getFD().sync();
		} finally {
			output.close();
		}
	}
}
