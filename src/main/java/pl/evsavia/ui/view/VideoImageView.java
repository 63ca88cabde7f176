/*
 * Image view that, once an overlay resource is set, draws it centred over the image on a
 * translucent black box.
 */
package pl.evsavia.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import pl.polidea.imagemanager.ManagedImageView;

public class VideoImageView extends ManagedImageView
{

	private Bitmap mPlayBitmap;
	private Paint mPaint;
	
	public VideoImageView(Context ctx)
	{
		super(ctx);
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setOverlay(int resid)
	{
		mPlayBitmap = BitmapFactory.decodeResource(getResources(), resid);
	}
	
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		if (mPlayBitmap != null)
		{
			mPaint.setAlpha(100);
			// The box spans twice the bitmap size around the centre. For a 200 by 100 view and a
			// 40 by 20 bitmap it covers 60,30 to 140,70, while the bitmap sits at 80,40.
			Rect rect = new Rect(getWidth()/2-mPlayBitmap.getWidth(), getHeight()/2-mPlayBitmap.getHeight(),
							getWidth()/2+mPlayBitmap.getWidth(), getHeight()/2+mPlayBitmap.getHeight());
			canvas.drawRect(rect, mPaint);
			mPaint.setAlpha(255);
			canvas.drawBitmap(mPlayBitmap, getWidth()/2-mPlayBitmap.getWidth()/2, getHeight()/2-mPlayBitmap.getHeight()/2, mPaint);
		}
	}
	
}
