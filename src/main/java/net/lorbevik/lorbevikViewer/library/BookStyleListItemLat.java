package net.lorbevik.lorbevikViewer.library;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgr.Book;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;

/**
 * One row of the library lists, the list counterpart of BookView. The row's text views are its
 * children and are filled by the list controls; this layout draws the cover, the frame or secret
 * badge, the new badge and the delete or download icon in its top-left area of
 * lib_list_book_shadow_width x lib_list_book_shadow_height, so the children must sit to the right
 * of it. Taps open or select the book, a long press toggles edit mode.
 */
public class BookStyleListItemLat extends RelativeLayout implements GestureDetector.OnGestureListener {
	GestureDetector mGestureDetector = null;
	LibActivity mActivity = null;
	Book m_BookItem = null;
	boolean mIsFreshBook = false;
	RectF mTouchRegion = null;

	public BookStyleListItemLat(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (LibActivity) context;
		mGestureDetector = new GestureDetector(context, this);
		// A layout skips onDraw unless told otherwise, and the cover is drawn there.
		setWillNotDraw(false);
	}

	/**
	 * A null book draws nothing and takes no touches.
	 */
	public void setBook(Book bookItem) {
		m_BookItem = bookItem;
		if (bookItem != null) {
			mIsFreshBook = bookItem.isFresh(BookMgr.getInstance());
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_BookItem == null) {
			return;
		}
		BookMgr bkMgr = BookMgr.getInstance();
		Resources res = getResources();
		int nLeft = (int) res.getDimension(R.dimen.g_dim_6dp);
		int nTop = (int) res.getDimension(R.dimen.g_dim_4dp);
		int nShadowW = (int) res.getDimension(R.dimen.lib_list_book_shadow_width);
		int nShadowH = (int) res.getDimension(R.dimen.lib_list_book_shadow_height);
		Rect rtShadow = new Rect(0, 0, nShadowW, nShadowH);

		// The cover is scaled to the list thumb size and inset 6dp from the left and 4dp from the top.
		Bitmap imgThumb = m_BookItem.getThumbImage();
		canvas.drawBitmap(imgThumb != null ? imgThumb : bkMgr.mCoverNo_Grid, null,
				new Rect(nLeft, nTop, nLeft + (int) res.getDimension(R.dimen.lib_list_book_width),
						nTop + (int) res.getDimension(R.dimen.lib_list_book_height)), null);

		// As in BookView: a frame over the shadow area, or a secret badge in its bottom-right corner.
		boolean bGroup = m_BookItem.mGrpType == ConfigValue.gGrpType_Package_Grp;
		if (m_BookItem.mSecretMode == 0) {
			canvas.drawBitmap(bGroup ? bkMgr.mCoverNormal_Grid_Group : bkMgr.mCoverNormal_Grid_Single, null, rtShadow, null);
		} else {
			Bitmap bt = bGroup ? bkMgr.mCoverSecret_Grid_Group : bkMgr.mCoverSecret_Grid_Single;
			canvas.drawBitmap(bt, nShadowW - bt.getWidth(), nShadowH - bt.getHeight(), null);
		}

		if (mIsFreshBook) {
			canvas.drawBitmap(bkMgr.mCoverNew, nShadowW - bkMgr.mCoverNew.getWidth(), 0, null);
		}

		if (mActivity.m_bEditingMode) {
			Bitmap bt = BitmapFactory.decodeResource(res, m_BookItem.mUxSeletedStatus
					? R.drawable.img_btn_deletebook_on : R.drawable.img_btn_deletebook);
			canvas.drawBitmap(bt, (nShadowW - bt.getWidth()) / 2, (nShadowH - bt.getHeight()) / 2, null);
			bt.recycle();
		} else if (m_BookItem.isDownloadedBook() == false && !bGroup) {
			Bitmap bt = BitmapFactory.decodeResource(res, R.drawable.down_icon);
			canvas.drawBitmap(bt, null, rtShadow, null);
			bt.recycle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (m_BookItem == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int inc = (int) getResources().getDimension(R.dimen.dim_lib_SingleTap_Region);
			// A tap counts only if the finger lifts within this distance of the down point.
			mTouchRegion = new RectF(event.getX() - inc, event.getY() - inc, event.getX() + inc, event.getY() + inc);
		} else if (event.getAction() == MotionEvent.ACTION_UP && mTouchRegion != null) {
			if (mTouchRegion.contains(event.getX(), event.getY())) {
				if (mActivity.m_bEditingMode) {
					m_BookItem.mUxSeletedStatus = !m_BookItem.mUxSeletedStatus;
					mActivity.addSelectedBook(m_BookItem.mUxSeletedStatus);
					invalidate();
				} else {
					mActivity.doOpenBooks(m_BookItem);
				}
			}
			mTouchRegion = null;
		}
		// onDown returns true, so the detector keeps tracking and can report a long press.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// The lift after a long press is not a tap.
		mTouchRegion = null;
		// Outside edit mode, a long press enters editing and selects this book. In edit mode it
		// only notifies the activity.
		if (mActivity.m_bEditingMode == false) {
			mActivity.doGesture_LongPress();
			m_BookItem.mUxSeletedStatus = !m_BookItem.mUxSeletedStatus;
			mActivity.addSelectedBook(m_BookItem.mUxSeletedStatus);
			invalidate();
		} else {
			mActivity.doGesture_LongPress();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}
}
