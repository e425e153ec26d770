/*
 * Robolectric tests that fix what ExtendedProgressBar must report: its measured size inside a
 * parent, its percent text over a min to max range, and its remaining-time text after a known time
 * has passed between two progress updates.
 */
package eu.lanlazo;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class ExtendedProgressBarTest {

	static ExtendedProgressBar bar() {
		return new ExtendedProgressBar( RuntimeEnvironment.getApplication(), null, android.R.attr.progressBarStyleHorizontal );
	}

	/**
	 * @return the remaining-time text of a bar from min to max that reached progress after the given time.
	 */
	static String remaining( final int min, final int max, final int progress, final long millis ) {
		final ExtendedProgressBar bar = bar();
		bar.setMax( max );
		bar.setMin( min );
		// The bar first sees progress at min, then at the given progress after the given sleep.
		// The remaining-time text is read only after this second update.
		bar.setProgress( min );
		SystemClock.sleep( millis );
		bar.setProgress( progress );
		return bar.getRemainingTimeText();
	}

	@Test
	public void measuredWidthFillsTheParent() {
		final ExtendedProgressBar bar = bar();
		final LinearLayout parent = new LinearLayout( RuntimeEnvironment.getApplication() );
		parent.addView( bar, new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
		parent.measure( MeasureSpec.makeMeasureSpec( 320, MeasureSpec.EXACTLY ), MeasureSpec.makeMeasureSpec( 480, MeasureSpec.AT_MOST ) );
		// The bar takes the whole 320 pixels given EXACTLY, but its height stays at its suggested
		// minimum even though up to 480 is allowed.
		assertEquals( 320, bar.getMeasuredWidth() );
		assertEquals( bar.getSuggestedMinimumHeight(), bar.getMeasuredHeight() );
	}

	@Test
	public void percentText() {
		final ExtendedProgressBar bar = bar();
		bar.setMax( 110 );
		bar.setMin( 10 );
		bar.setProgress( 60 );
		// Range 10 to 110 is 100 wide, so 60 is 50 above min, which gives 50%. Progress 109 gives
		// 99% and is not shown as 100%.
		assertEquals( "50%", bar.getPercentText() );
		bar.setProgress( 109 );
		assertEquals( "99%", bar.getPercentText() );
	}

	@Test
	public void remainingTimeText() {
		// The text stays empty below 3 seconds of elapsed time, and also when no progress was
		// made.
		assertEquals( "", remaining( 0, 100, 50, 2999 ) );
		assertEquals( "", remaining( 0, 100, 0, 6000 ) );
		// Worked: 80 of 100 in 6 s leaves 20 at 80 per 6 s, which is 1.5 s, shown as 1 second. 25
		// of 100 leaves 75, which is 18 s.
		assertEquals( "less than a second left", remaining( 0, 100, 99, 6000 ) );
		assertEquals( "1 second left", remaining( 0, 100, 80, 6000 ) );
		assertEquals( "18 seconds left", remaining( 0, 100, 25, 6000 ) );
		// 99 left at 1 per 6 s is 594 s, shown as 9 minutes. 9999 left is 59994 s, shown as 16
		// hours, so the whole unit below the value is shown. With min 10, progress 60 has done 50
		// and has 50 left, which gives 6 s.
		assertEquals( "9 minutes left", remaining( 0, 100, 1, 6000 ) );
		assertEquals( "16 hours left", remaining( 0, 10000, 1, 6000 ) );
		assertEquals( "6 seconds left", remaining( 10, 110, 60, 6000 ) );
	}
}
