/*
 * Keeps the parent-folder row pressed from ACTION_DOWN until the gesture ends, then passes each
 * event to View's default handling and to a GestureDetector whose answer becomes the return value.
 * The listener callbacks do nothing beyond returning true, so onDown makes the down event count as
 * consumed and the later move and up events keep arriving here.
 */
package net.lorbevik.lorbevikViewer.webstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;

/**
 * Parent-folder entry in the folder list. Every touch release calls backwardItem on the folder
 * manager; a cancel or outside event only clears the pressed state.
 */
public class FolderLatParent extends FolderLatItem implements OnGestureListener {

	GestureDetector mGestureDetector = null;
	
	public FolderLatParent(Context context) {
		super(context);
		
		// The check always passes, since the field initializer has just set null.
		if ( mGestureDetector == null ) {
			mGestureDetector = new GestureDetector(this);
		}
	}

	public FolderLatParent(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if ( mGestureDetector == null ) {
			mGestureDetector = new GestureDetector(this);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
			mPressed = true;
			changeStatus();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// mFolderMgr must be set through setFolderManager before the first release, or this
			// call throws NullPointerException.
			if ( event.getAction() == MotionEvent.ACTION_UP )
				mFolderMgr.backwardItem();

			mPressed = false;
			changeStatus();
			break;
		}
		
		super.onTouchEvent(event);
		return mGestureDetector.onTouchEvent(event);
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
	public void onLongPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	/**
	 * Ignores the argument: the parent row can never be marked selected, so changeStatus only
	 * toggles its pressed look.
	 */
	@Override
	public void setStatus_Select(boolean bSelecct) {
		mSelected = false;
	}

	@Override
	public void setStatus_Press() {
		mPressed = !mPressed;
	}
	
	@Override
	public void setStatus_Press(boolean bPress) {
		mPressed = bPress;
	}
	
	@Override
	public void changeStatus() {
	
		if ( mPressed == true )
		{
			setPressed(true);
			setSelected(false);
		}
		else
		{
			setPressed(false);

			if ( mSelected == true )
				setSelected(true);
			else	
				setSelected(false);

		}
	}
	
	@Override
	public void setFolderManager(FolderManager fMgr) {
		mFolderMgr = fMgr;
	}
}
