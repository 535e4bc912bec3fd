/*
 * Shows an image scaled to fit the view and centred, and lets the user zoom it with two fingers
 * and move it with one. Every change is built up in a single Matrix and applied with
 * setImageMatrix. After each change, keepInView shifts the image so that one smaller than the view
 * stays centred and a larger one leaves no empty edge. When the bitmap or the view size changes,
 * the fit is worked out again and the zoom goes back to 1.
 */
package org.renvaren.app.android.common.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view whose image fits the view and can be zoomed with two fingers and moved with one.
 */
public class TouchImageView extends ImageView
{
	private static final float MAX_ZOOM = 4f;

	private Matrix matrix = new Matrix();
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	/**
	 * Zoom relative to the fitted scale, kept between 1 and MAX_ZOOM; 1 means the image exactly
	 * fits.
	 */
	private float zoom = 1f;

	public TouchImageView(Context context)
	{
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// The new zoom is clamped first and the matrix is scaled only by the ratio, e.g.
				// zoom 3.5 with factor 1.5 gives 5.25, clamped to 4, so the matrix scales by 4/3.5
				// ≈ 1.14.
				float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
				float factor = newZoom / zoom;
				zoom = newZoom;
				// Scaling about the focus point keeps the spot between the fingers in place.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// the finger that stays: the first one, or the second when the first is lifted
				int stay = (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) ? 1 : 0;
				last.set(event.getX(stay), event.getY(stay));
				break;
			case MotionEvent.ACTION_MOVE:
				// Panning is skipped during a pinch or with several fingers, yet last is still
				// updated so the pan resumes smoothly.
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1)
				{
					matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
					keepInView();
				}
				last.set(event.getX(), event.getY());
				break;
		}
		return true;
	}

	// Scales the image to fit the view, centred, and resets the zoom
	private void fitImage()
	{
		Drawable d = getDrawable();
		// Nothing is done before layout or without an image; onSizeChanged and setImageBitmap call
		// this again later.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0)
			return;
		// For a 1000x500 view and a 2000x2000 image, fit = min(0.5, 0.25) = 0.25, so the whole
		// image shows.
		float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		// setScale replaces the whole matrix, which drops any earlier pan and zoom.
		matrix.setScale(fit, fit);
		zoom = 1f;
		keepInView();
	}

	// Centres an image smaller than the view and keeps a larger one from leaving an empty edge
	private void keepInView()
	{
		Drawable d = getDrawable();
		if (d != null)
		{
			RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			// The image bounds are mapped into view coordinates to see where its edges now lie.
			matrix.mapRect(rect);
			matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(matrix);
	}

	private static float offset(float start, float end, float size)
	{
		// For size 1000: edges 100..500 give (1000-400)/2-100 = 200 (centred); 50..1500 give -50;
		// -600..900 give 1000-900 = 100.
		float length = end - start;
		if (length <= size)
			return (size - length) / 2 - start;
		if (start > 0)
			return -start;
		if (end < size)
			return size - end;
		return 0;
	}
}
