package core.shred.util;

import android.os.SystemClock;

/**
 * Measures the time elapsed since its creation.
 */
public final class Stopwatch {
	public final long startTime = SystemClock.elapsedRealtime();


	/**
	 * @return the milliseconds elapsed since this stopwatch was created.
	 */
	public long elapsedMillis() {
		return SystemClock.elapsedRealtime() - startTime;
	}
}
