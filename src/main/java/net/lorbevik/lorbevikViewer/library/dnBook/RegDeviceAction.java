/*
 * Button callback base; a true return lets RegDeviceDlg dismiss.
 */
package net.lorbevik.lorbevikViewer.library.dnBook;

import android.widget.EditText;

public class RegDeviceAction{ 
	public boolean doAction(){ return false; }
	public boolean doAction(EditText etRegDeviceNick){ return true; } 
}
