/*
 * Draws a two-thumb range selector and turns touches into a selected range. Positions are kept
 * normalized to 0..1 and converted two ways: toNormalized and toValue map them to and from the
 * absolute range, while toScreen and toNormalizedScreen map them to and from pixels inside a
 * margin of half a thumb width. A touch down picks a thumb, and moves clamp it against the other
 * thumb. Each move redraws the bar and reports both values to the listener; up or cancel releases
 * the thumb.
 */
package com.dalbelia.prontotour.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalbelia.prontotour.R;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. The listener
 * hears the selected values while a thumb is dragged.
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	Bitmap thumbImage;
	Bitmap thumbPressedImage;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	double absoluteMin = 0.0;
	double absoluteMax = 1.0;
	// Selected positions, normalized to 0..1 along the bar.
	double normalizedMin = 0.0;
	double normalizedMax = 1.0;
	// 0: no thumb pressed, 1: the minimum thumb, 2: the maximum thumb.
	int pressedThumb = 0;
	OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		thumbImage = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_normal);
		thumbPressedImage = BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb_pressed);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Sets a new absolute range and selects all of it.
	 */
	public void reInitRangeSeeker(T min, T max) {
		// The selection resets to the whole range because the old normalized positions would stand
		// for other values in the new range.
		absoluteMin = min.doubleValue();
		absoluteMax = max.doubleValue();
		normalizedMin = 0.0;
		normalizedMax = 1.0;
		invalidate();
	}

	public void setSelectedMinValue(T value) {
		// Clamping to normalizedMax keeps min from passing the max thumb. For example, with max at
		// 0.4, a value that maps to 0.7 sets min to 0.4.
		normalizedMin = Math.min(toNormalized(value.doubleValue()), normalizedMax);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMax = Math.max(toNormalized(value.doubleValue()), normalizedMin);
		invalidate();
	}

	private double toNormalized(double value) {
		// An empty range, where min equals max, would divide by zero, so every value maps to 0
		// instead.
		if (absoluteMax == absoluteMin) {
			return 0.0;
		}
		// Example: over the range 100..300, the value 250 gives (250-100)/200 = 0.75. Values
		// outside the range clamp to 0 or 1.
		return Math.max(0.0, Math.min(1.0, (value - absoluteMin) / (absoluteMax - absoluteMin)));
	}

	@SuppressWarnings("unchecked")
	private T toValue(double normalized) {
		// Always builds a Double, whatever T is. For example, normalized 0.75 over 100..300 gives
		// 250.0.
		return (T) Double.valueOf(absoluteMin + normalized * (absoluteMax - absoluteMin));
	}

	private float padding() {
		// Half a thumb width is kept free at each end, so a thumb at 0 or at 1 is drawn whole
		// inside the view.
		return thumbImage.getWidth() / 2f;
	}

	private float toScreen(double normalized) {
		// Example: a width of 220 and a 20-pixel thumb give a padding of 10, so 0.5 maps to 10 +
		// 0.5*200 = 110.
		return (float) (padding() + normalized * (getWidth() - 2 * padding()));
	}

	private double toNormalizedScreen(float x) {
		float width = getWidth() - 2 * padding();
		// Before layout, or when the view is narrower than one thumb, the usable width is zero or
		// negative, and every touch maps to 0 rather than being divided by that width.
		if (width <= 0) {
			return 0.0;
		}
		return Math.max(0.0, Math.min(1.0, (x - padding()) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit from the parent, the bar takes 200 pixels; its height is always that
		// of the thumb bitmap.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, thumbImage.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		paint.setStrokeWidth(4);
		paint.setColor(Color.GRAY);
		// The gray track spans the whole usable width and the blue line covers only the selected
		// part. The thumbs are drawn last so they sit on top.
		canvas.drawLine(padding(), centerY, getWidth() - padding(), centerY, paint);
		paint.setColor(Color.rgb(0, 112, 192));
		canvas.drawLine(toScreen(normalizedMin), centerY, toScreen(normalizedMax), centerY, paint);
		drawThumb(canvas, normalizedMin, pressedThumb == 1);
		drawThumb(canvas, normalizedMax, pressedThumb == 2);
	}

	private void drawThumb(Canvas canvas, double normalized, boolean pressed) {
		Bitmap image = pressed ? thumbPressedImage : thumbImage;
		canvas.drawBitmap(image, toScreen(normalized) - image.getWidth() / 2f, (getHeight() - image.getHeight()) / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		double position = toNormalizedScreen(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb is taken; on a tie, the one that can move that way.
			double toMin = Math.abs(position - normalizedMin);
			double toMax = Math.abs(position - normalizedMax);
			// Example: with min at 0.2 and max at 0.6, a touch at 0.35 is 0.15 from min and 0.25
			// from max, so it takes the min thumb. When both thumbs sit at 0.5, a touch left of
			// them takes min and a touch at or right of them takes max, so the pressed thumb can
			// follow the finger.
			pressedThumb = (toMin < toMax || (toMin == toMax && position < normalizedMin)) ? 1 : 2;
			setPressed(true);
			// Keeps a scrolling parent from taking the drag as a scroll while the thumb is held.
			getParent().requestDisallowInterceptTouchEvent(true);
			moveThumb(position);
			break;
		case MotionEvent.ACTION_MOVE:
			// Move events with no pressed thumb are ignored.
			if (pressedThumb != 0) {
				moveThumb(position);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = 0;
			setPressed(false);
			invalidate();
			break;
		}
		// Every event is consumed while the bar is enabled, so the move and up events that follow
		// come to this view.
		return true;
	}

	private void moveThumb(double position) {
		if (pressedThumb == 1) {
			// Each thumb stops at the other, so min never exceeds max; dragging the min thumb past
			// max leaves the two equal.
			normalizedMin = Math.min(position, normalizedMax);
		} else {
			normalizedMax = Math.max(position, normalizedMin);
		}
		invalidate();
		if (listener != null) {
			// Both values are reported on every move, including the one that did not change, as
			// absolute values from toValue.
			listener.onRangeSeekBarValuesChanged(this, toValue(normalizedMin), toValue(normalizedMax));
		}
	}
}
