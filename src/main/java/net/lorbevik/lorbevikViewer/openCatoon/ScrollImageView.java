package net.lorbevik.lorbevikViewer.openCatoon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

/**
 * One page slot of a comic strip (FullScrollView / FullSlideView). SimpleComicImageFactory binds
 * and recycles the bitmaps; a recycled bitmap still bound here counts as absent and is not drawn.
 */
public class ScrollImageView extends ImageView {
	Bitmap mBitmap = null;

	public ScrollImageView(Context context) {
		super(context);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBitmap = bm;
		super.setImageBitmap(bm);
	}

	public boolean existBitmap() {
		return mBitmap != null && !mBitmap.isRecycled();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (existBitmap()) super.onDraw(canvas);
	}
}
