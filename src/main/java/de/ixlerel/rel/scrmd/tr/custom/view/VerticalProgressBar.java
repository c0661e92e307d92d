/*
 * Draws a vertical slider and turns touches into a progress value. The slider has a thin
 * background line from progressVisibilityHeight down to the bottom, a thicker progress line from
 * the bottom up to progressHeight, a horizontal cursor at progressHeight, and a rotated label
 * showing text plus the percentage. A touch goes through invalidateProgressHeight, which converts
 * y to a progress value and hands it to setProgress. setProgress clamps the value, notifies the
 * listener and calls computePositionToProgress, which turns progress back into progressHeight and
 * redraws. progressHeight is the state shared by touch handling and drawing; it counts pixels from
 * the top, so a smaller value means more progress.
 */
package de.ixlerel.rel.scrmd.tr.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.ixlerel.rel.scrmd.tr.listeners.SeekBarOnValueChangeListener;

public class VerticalProgressBar extends View {
	// progress colors

	private final int progressColor = Color.parseColor("#5677fc");
	// no progress color
	private final int lineColor = Color.parseColor("#607d8b");
	// cursor color
	private final int cursorColor = Color.parseColor("#91a7ff");
	/**
	 * Called from setProgress with the clamped value; null means nobody is notified.
	 */
	private SeekBarOnValueChangeListener onProgressChanged;
	// progress 0..100
	private int progress = 100;
	/**
	 * ACTION_MOVE only changes progress after ACTION_DOWN has set this flag.
	 */
	private boolean isClicked = false;
	// max progress
	private int max = 100;
	// current position of the cursor
	private int progressHeight = 100;
	// horizontal inset of the cursor line
	private final int cursorWidth = 30;
	/**
	 * Top margin in pixels: the background line starts here, and progress max puts the cursor this
	 * far below the top.
	 */
	private final int progressVisibilityHeight = 20;
	private String text = " ";
	private final Paint progressPaint;
	private final Paint linePaint;
	private final Paint cursorPaint;
	private final Paint textPaint;
	private final Rect bounds;

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressPaint = new Paint();
		linePaint = new Paint();
		cursorPaint = new Paint();
		textPaint = new Paint();
		bounds = new Rect();
	}

	public VerticalProgressBar(Context context) {
		super(context);
		progressPaint = new Paint();
		linePaint = new Paint();
		cursorPaint = new Paint();
		textPaint = new Paint();
		bounds = new Rect();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always 120 by 500 pixels, whatever the parent's measure specs ask for.
		setMeasuredDimension(120, 500);
	}

	public void setOnProgressChangedListener(
			SeekBarOnValueChangeListener listener) {
		this.onProgressChanged = listener;
	}

	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		linePaint.setColor(lineColor);
		int lineStroke = 4;
		linePaint.setStrokeWidth(lineStroke);
		progressPaint.setColor(progressColor);

		int progressLineStroke = 10;
		progressPaint.setStrokeWidth(progressLineStroke);
		// Background line in the centre column, from the top margin to the bottom edge.
		c.drawLine((getWidth() / 2), progressVisibilityHeight,
				(getWidth() / 2), getHeight(), linePaint);
		// Progress line drawn over the background, from the bottom up to the cursor position.
		c.drawLine((getWidth() / 2), getHeight(), (getWidth() / 2),
				progressHeight, progressPaint);
		cursorPaint.setColor(cursorColor);
		cursorPaint.setStrokeWidth(10);
		cursorPaint.setStyle(Paint.Style.STROKE);
		// The cursor is inset by cursorWidth on both sides; with width 120 it runs from x 30 to x
		// 90.
		c.drawLine(cursorWidth, progressHeight, getWidth() - cursorWidth,
				progressHeight, cursorPaint);
		textPaint.setTextSize(20);
		textPaint.setAntiAlias(true);

		String progressText = text + " " + String.valueOf(getProgress()) + "%";
		c.save();
		// Rotates 90 degrees about (50,50) so the label reads vertically; save and restore keep
		// the later drawing unrotated.
		c.rotate(90, 50, 50);
		textPaint.getTextBounds(progressText, 0, progressText.length(), bounds);
		int x = 20;
		int y = 10;

		c.drawText(progressText, x, y, textPaint);

		c.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float y = ev.getY();
			// A press starts a drag only outside the band just around the cursor; with
			// progressHeight 100, y 95 is ignored and y 115 is accepted.
			if (y >= progressHeight + 10 || y <= progressHeight - 10) {
				isClicked = true;
				invalidateProgressHeight(ev.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			y = ev.getY();
			if (isClicked) {
				invalidateProgressHeight(ev.getY());
			}
			break;

		}

		// Returning true for every event keeps the MOVE events of the gesture coming to this view.
		return true;
	}

	private void invalidateProgressHeight(float y) {
		// Maps a touch y to progress, as computePositionToProgress maps progress to y: the bottom
		// gives 0 and progressVisibilityHeight below the top gives max. With max 100, height 500
		// and y 250: 100*250/480 = 52. setProgress then clamps the result to 0..max.
		int i = (int) (getMax() * (getHeight() - y)
				/ (float) (getHeight() - progressVisibilityHeight));
		// Goes through setProgress, so every accepted MOVE also reaches the listener.
		setProgress(i);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	/**
	 * @return the max
	 */
	int getMax() {
		return max;
	}

	/**
	 * @param max
	 *            the max to set
	 */
	public void setMax(int max) {
		// Only redraws; the stored progress and progressHeight stay as they are until the next
		// setProgress.
		this.max = max;
		invalidate();
	}

	/**
	 * @return the progress
	 */
	int getProgress() {
		return progress;
	}

	/**
	 * Maps progress to a y position: the track length is height minus both paddings minus 20, and
	 * the Rect is used only for its width. With height 500, no padding, progress 50 and max 100:
	 * length 480, 0.5*480 = 240, progressHeight = 500-240 = 260. Progress 0 gives the bottom edge
	 * and progress max gives y 20.
	 */
	private void computePositionToProgress() {
		Rect progBounds = new Rect();
		progBounds.left = getPaddingTop();
		progBounds.right = progBounds.left + getHeight() - getPaddingBottom()
				- getPaddingTop() - 20;
		progressHeight = (int) (progBounds.left + (float) getProgress()
				/ getMax() * progBounds.width());
		progressHeight = getHeight() - progressHeight;
		invalidate();
	}

	/**
	 * @param progress
	 *            the progress to set
	 */
	void setProgress(int progress) {
		// Out-of-range values are clamped before storing, so 130 with max 100 becomes 100 and -5
		// becomes 0.
		int maximum = getMax();
		if (progress > maximum)
			progress = maximum;
		else if (progress < 0)
			progress = 0;
		this.progress = progress;
		// The listener hears the new value before the cursor position is recomputed.
		if (onProgressChanged != null)
			onProgressChanged.progressChanged(progress);

		// Keeps progressHeight in step with progress and schedules a redraw.
		computePositionToProgress();
	}

}
