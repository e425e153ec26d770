package eu.lanlazo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import eu.lanlazo.shredder.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Extended progress bar with additional information such as the progress percentage and remaining time.
 */
public class ExtendedProgressBar extends ProgressBar {

	public TextPaint textPaint;
	public boolean displayPercentage = true;
	public boolean displayRemainingTime = true;
	public long progressStartTime;


	/**
	 * Initialise a new instance of this class.
	 * @param context the Android context this view lives in
	 */
	public ExtendedProgressBar( final Context context ) {
		super( context );

		initPaint();
	}


	/**
	 * Initialise a new instance of this class.
	 * @param context the Android context this view lives in
	 * @param attrs attributes given by a parent Android view or activity
	 */
	public ExtendedProgressBar( final Context context, final AttributeSet attrs ) {
		super( context, attrs );

		initPaint();
	}


	/**
	 * Initialise a new instance of this class.
	 * @param context the Android context this view lives in
	 * @param attrs attributes given by a parent Android view or activity
	 * @param defStyle the default style referenced by the style resource at index 0 in the attrs passed in
	 */
	public ExtendedProgressBar( final Context context, final AttributeSet attrs, final int defStyle ) {
		super( context, attrs, defStyle );

		initPaint();
	}


	/**
	 * @return a String containing the progress percentage displayed in the progress bar.
	 */
	public String getPercentText() {
		return getProgressPercent() + "%";
	}


	/**
	 * @return a String containing the progress remaining time displayed in the progress bar.
	 */
	public String getRemainingTimeText() {
		final int progress = getProgress() - getMin();
		// At or below the minimum no rate can be derived and the division below would be by zero,
		// so the empty string is returned.
		if ( progress > 0 ) {
			final long elapsedTime = SystemClock.elapsedRealtime() - progressStartTime;
			//CHECKSTYLE:OFF
			if ( elapsedTime >= TimeUnit.SECONDS.toMillis( 3 ) ) {	// Display the remaining time only when the progress bar has been in use at least 3 seconds
				// Linear extrapolation from the rate so far: min 0, max 100, progress 25 after
				// 6000 ms gives 6000 * 75 / 25 = 18000 ms, shown in the seconds branch as 18.
				final long remainingTime = elapsedTime * ( getTotal() - progress ) / progress;	// Compute the remaining time

				// Thresholds truncate: 1999 ms shows as one second, 119999 ms as 119 seconds, 100
				// minutes as 100 minutes, and 3 h 59 min as 3 hours.
				if ( remainingTime < TimeUnit.SECONDS.toMillis( 1 ) ) {	// Less than 1 second left
					return getResources().getString( R.string.extendedprogressbar_remaining_less_than_second );
				} else if ( remainingTime < TimeUnit.SECONDS.toMillis( 2 ) ) {	// 1 second left
					return getResources().getString( R.string.extendedprogressbar_remaining_second );
				} else if ( remainingTime < TimeUnit.MINUTES.toMillis( 2 ) ) {	// Several seconds left
					// Fits in an int because this branch only sees values under two minutes.
					final int remainingSeconds = (int) TimeUnit.MILLISECONDS.toSeconds( remainingTime );
					final String description = getResources().getString( R.string.extendedprogressbar_remaining_seconds );
					// The resource string is a format pattern taking one integer; the default
					// locale decides how its digits are written.
					return String.format( Locale.getDefault(), description, remainingSeconds );
				} else if ( remainingTime < TimeUnit.HOURS.toMillis( 2 ) ) {	// Several minutes left
					final int remainingMinutes = (int) TimeUnit.MILLISECONDS.toMinutes( remainingTime );
					final String description = getResources().getString( R.string.extendedprogressbar_remaining_minutes );
					return String.format( Locale.getDefault(), description, remainingMinutes );
				} else {	// Several hours left
					final int remainingHours = (int) TimeUnit.MILLISECONDS.toHours( remainingTime );
					final String description = getResources().getString( R.string.extendedprogressbar_remaining_hours );
					return String.format( Locale.getDefault(), description, remainingHours );
				}
			}
			//CHECKSTYLE:ON
		}

		return "";
	}


	/**
	 * Initialise the text paint.
	 */
	public final void initPaint() {
		textPaint = new TextPaint();
		textPaint.setTextAlign( Paint.Align.CENTER );
		// The same dimension is used for the reserved height, so the text fits it.
		textPaint.setTextSize( getResources().getDimensionPixelSize( R.dimen.extendedprogressbar_font_size ) );
		// Must run after textPaint is created, since setTextColor writes to it.
		setTextColor( Color.BLACK );
	}


	/**
	 * @return true if the progress percentage should be displayed.
	 */
	public boolean getDisplayPercentage() {
		return displayPercentage;
	}


	/**
	 * @return true if the progress remaining time should be displayed.
	 */
	public boolean getDisplayRemainingTime() {
		return displayRemainingTime;
	}


	/**
	 * @return the minimum progress value, or 0 before Android O.
	 */
	@Override
	public int getMin() {
		// ProgressBar.getMin exists only from API 26; before it the minimum is fixed at 0.
		return ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) ? super.getMin() : 0;
	}


	/**
	 * @return the progress percentage as a number between 0 and 100.
	 */
	public int getProgressPercent() {
		final int total = getTotal();
		// Integer division truncates: min 10, max 110, progress 60 gives 50 * 100 / 100 = 50, and
		// 99.9% shows as 99. An empty range returns 0.
		return ( total != 0 ) ? ( ( getProgress() - getMin() ) * 100 / total ) : 0;
	}


	/**
	 * @return the minimum height of the progress bar.
	 */
	@Override
	public int getSuggestedMinimumHeight() {
		final int standardSuggestedMinimumHeight = super.getSuggestedMinimumHeight();

		// Reserve the font size plus padding above and below while any text shows, e.g. 14 px + 2
		// * 4 px = 22 px.
		final int suggestedMinimumHeight = ( getDisplayPercentage() || getDisplayRemainingTime() ) ?
				getResources().getDimensionPixelSize( R.dimen.extendedprogressbar_font_size ) + 2 * getResources().getDimensionPixelSize( R.dimen.extendedprogressbar_text_padding ) : 0;

		// The taller of the standard and text heights wins.
		return ( standardSuggestedMinimumHeight < suggestedMinimumHeight ) ? suggestedMinimumHeight : standardSuggestedMinimumHeight;
	}


	/**
	 * @return the color of the progression text. Black by default.
	 */
	public int getTextColor() {
		return textPaint.getColor();
	}


	/**
	 * @return the size of the progress area. It is the difference between the maximum value and the minimum value.
	 */
	public int getTotal() {
		return getMax() - getMin();
	}


	/**
	 * Draw the widget.
	 * @param canvas canvas in which the widget should be drawn
	 */
	@Override
	public void onDraw( final Canvas canvas ) {
		super.onDraw( canvas );

		if ( getDisplayPercentage() || getDisplayRemainingTime() ) {
			String text = "";

			// Create the textual representation of the progress percentage
			if ( getDisplayPercentage() ) {
				text += getPercentText();
			}

			// Create the textual representation of the progress remaining time
			if ( getDisplayRemainingTime() ) {
				// Insert a space in the text representation between the progress percentage and the progress remaining time
				if ( text.length() > 0 ) {
					// The remaining time may still be empty, which leaves a trailing space.
					text += " ";
				}

				text += getRemainingTimeText();
			}

			// The paint is centre-aligned, so x is the midpoint of the text.
			final int x = getWidth() / 2;
			// Ascent is negative and descent positive, so subtracting their mean centres the
			// glyphs: ascent -11 and descent 3 move the baseline 4 px below the middle.
			final float y = ( getHeight() / 2 ) - ( ( textPaint.descent() + textPaint.ascent() ) / 2.0F );
			canvas.drawText( text, x, y, textPaint );
		}
	}


	/**
	 * Measure the extended progress bar.
	 * The wanted size, the suggested minimum size plus the padding, is resolved against the parent's measure specs.
	 * @param widthMeasureSpec information about the requirements for the width imposed by a parent
	 * @param heightMeasureSpec information about the requirements for the height imposed by a parent
	 */
	@Override
	public void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec ) {
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );

		// An exact spec (match_parent) gives its size, an at-most spec caps the wanted size.
		int width = resolveSize( getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec );
		int height = resolveSize( getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec );
		setMeasuredDimension( width, height );
	}


	/**
	 * Use this setter to enable or disable the display of the progress percentage in the progress bar.
	 * @param displayPercentage true if the progress percentage should be displayed. By default, this value is true.
	 */
	public void setDisplayPercentage( final boolean displayPercentage ) {
		this.displayPercentage = displayPercentage;
	}


	/**
	 * Use this setter to enable or disable the display of the progress remaining time in the progress bar.
	 * @param displayRemainingTime true if the progress remaining time should be displayed. By default, this value is true.
	 */
	public void setDisplayRemainingTime( final boolean displayRemainingTime ) {
		this.displayRemainingTime = displayRemainingTime;
	}


	/**
	 * Set the progress.
	 * @param progress new progress value.
	 */
	@Override
	public void setProgress( final int progress ) {
		super.setProgress( progress );

		// The raw argument is compared, not the value super may have clamped, so only an exact
		// call with the minimum restarts the estimate.
		if ( progress == getMin() ) {
			progressStartTime = SystemClock.elapsedRealtime();
		}
	}


	/**
	 * Set the color of the progression text.
	 * @param color color of the progression text
	 */
	public void setTextColor( final int color ) {
		textPaint.setColor( color );
	}
}
