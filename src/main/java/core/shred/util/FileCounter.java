package core.shred.util;

/**
 * Number of files and bytes found under the files to shred.
 */
public final class FileCounter {
	public long fileCount = 0;
	public long byteCount = 0;
}
