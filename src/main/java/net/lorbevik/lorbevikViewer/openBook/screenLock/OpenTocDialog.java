/*
 * A platform progress dialog with no behaviour of its own; both constructors only pass the context
 * and optional theme to ProgressDialog.
 */
package net.lorbevik.lorbevikViewer.openBook.screenLock;

import android.app.ProgressDialog;
import android.content.Context;

public class OpenTocDialog extends ProgressDialog
{
	public OpenTocDialog(Context context) 
	{
		super(context);
	}

	public OpenTocDialog(Context context, int theme) 
	{
		super(context, theme);
	}
}
