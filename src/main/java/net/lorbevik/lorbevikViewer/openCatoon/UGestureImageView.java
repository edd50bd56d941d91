package net.lorbevik.lorbevikViewer.openCatoon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable image of the EPUB image viewer (openBook.OB_ImgViewerLayout). setContentImage fits the
 * image into the view and centres it; a pinch zooms between that fit and three times it, and a drag
 * pans. The image never leaves its edges open while it is larger than the view.
 */
public class UGestureImageView extends ImageView {
	int mViewWidth = 0;
	int mViewHeight = 0;
	Matrix mMatrix = new Matrix();
	float mFitScale = 1.0f;
	float mScale = 1.0f;
	GestureDetector mGestureDetector = null;
	ScaleGestureDetector mScaleDetector = null;

	public UGestureImageView(Activity context, int nWidth, int nHeight) {
		super(context);
		mViewWidth = nWidth;
		mViewHeight = nHeight;
		setScaleType(ImageView.ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(mFitScale, Math.min(mScale * detector.getScaleFactor(), mFitScale * 3.0f));
				mMatrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(), detector.getFocusY());
				mScale = scale;
				fixTranslate();
				return true;
			}
		});

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mMatrix.postTranslate(-distanceX, -distanceY);
				fixTranslate();
				return true;
			}
		});
	}

	public void setContentImage(Bitmap bitmap) {
		setImageBitmap(bitmap);
		Drawable d = getDrawable();
		mFitScale = mScale = Math.min(mViewWidth / (float) d.getIntrinsicWidth(), mViewHeight / (float) d.getIntrinsicHeight());
		mMatrix.setScale(mScale, mScale);
		fixTranslate();
	}

	/**
	 * Centres the image on each axis where it is smaller than the view, and otherwise pulls it back so
	 * it covers the view.
	 */
	private void fixTranslate() {
		Drawable d = getDrawable();
		if (d == null) return;
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		float dx = (r.width() <= mViewWidth) ? (mViewWidth - r.width()) / 2 - r.left : Math.max(mViewWidth - r.right, Math.min(0, -r.left));
		float dy = (r.height() <= mViewHeight) ? (mViewHeight - r.height()) / 2 - r.top : Math.max(mViewHeight - r.bottom, Math.min(0, -r.top));
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHeight = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
