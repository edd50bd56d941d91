/*
 * List-row layout that tracks its own pressed and selected flags and maps them onto the View
 * states; the setters change only the flags, and the look changes only when changeStatus runs.
 */
package net.lorbevik.lorbevikViewer.webstore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class FolderLatItem extends LinearLayout {

	protected int m_nIndex = -1;
	
	protected boolean mPressed = false;
	protected boolean mSelected = false;
	
	protected FolderManager mFolderMgr = null;
	
	CheckBox mSelectBox = null;
	
	public FolderLatItem(Context context) {
		super(context);
	}
	
	public FolderLatItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSelectBox(CheckBox selectBox) {
		mSelectBox = selectBox;
	}
	
	public void setStatus_Select() {
		mSelected = !mSelected;
	}
	public void setStatus_Select(boolean bSelecct) {
		mSelected = bSelecct;
	}
	
	public void setStatus_Press() {
		mPressed = !mPressed;
	}
	public void setStatus_Press(boolean bPress) {
		mPressed = bPress;
	}
	
	/**
	 * Pressed wins: while pressed the row is never shown selected, and on release the selected
	 * flag is restored.
	 */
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
	
	public void setFolderManager(FolderManager fMgr) {
		mFolderMgr = fMgr;
	}
}
