/*
 * Image view that paints left and right arrow bitmaps over its image, centred vertically. It sorts
 * each finger lift into a tap on the left arrow, the right arrow or elsewhere, and reports it to a
 * GalleryEventListener. onSizeChanged computes the arrow rectangles, which both draw and the touch
 * listener read, so they exist only after the first layout. The listener must be set before the
 * first tap arrives.
 */
package pl.evsavia.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import pl.evsavia.R;
import pl.polidea.imagemanager.ManagedImageView;

public class GalleryImageView extends ManagedImageView {

	// The position of the arrows in the visible view.
	private static final float ARROW_POSITION = 0.5f;
	
	/**
	 * Decoded once for each instance, while it is being constructed.
	 */
	private Bitmap mArrowLeft = BitmapFactory.decodeResource(getResources(), R.drawable.button_left);
	private Bitmap mArrowRight = BitmapFactory.decodeResource(getResources(), R.drawable.button_right);
	
	private Rect mLeftArrowRect;
	private Rect mRightArrowRect;
	
	private Paint mPaint;
	
	private GalleryEventListener mListener;
	
	public GalleryImageView(Context context) {
		super(context);
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.FILL);
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_UP is acted on, but returning true consumes every touch event.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// The left arrow is checked first, so the right arrow and the plain tap are
					// only tested when it misses.
					if (mLeftArrowRect.contains((int)event.getX(), (int)event.getY())) {
						mListener.onLeftClicked();
					}
					else if (mRightArrowRect.contains((int)event.getX(), (int)event.getY())) {
						mListener.onRightClicked();
					}
					else {
						mListener.onClicked();
					}
				}
				return true;
			}
		});
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The top is half the view height minus half the bitmap height, with integer halving: a
		// height of 400 and a 60px arrow give 170 to 230.
		mLeftArrowRect = new Rect(
				0, // left
				(int) (getHeight() * ARROW_POSITION - mArrowLeft.getHeight() / 2), // top
				mArrowLeft.getWidth(), // right
				(int) (getHeight() * ARROW_POSITION + mArrowLeft.getHeight() / 2) //bottom
				);
		
		// The left edge subtracts the right padding and the bitmap width, while the right edge is
		// the full width: a width of 480 with no padding and a 60px arrow give 420 to 480.
		mRightArrowRect = new Rect(
				getWidth() - getPaddingRight() - mArrowRight.getWidth(), // left
				(int) (getHeight() * ARROW_POSITION - mArrowRight.getHeight() / 2), // top
				getWidth(), // right
				(int) (getHeight() * ARROW_POSITION + mArrowRight.getHeight() / 2) //bottom
				);
		
	}

	@Override
	public void draw(Canvas canvas) {
		// The arrows are painted after the image, so they appear above it.
		super.draw(canvas);
		
		canvas.drawBitmap(
				mArrowLeft, 
				mLeftArrowRect.left,
				mLeftArrowRect.top,
				mPaint
				);
		canvas.drawBitmap(
				mArrowRight, 
				mRightArrowRect.left,
				mRightArrowRect.top,
				mPaint
				);
	}
	
	public void setEventListener(GalleryEventListener listener) {
		mListener = listener;		
	}
		
}
