package com.LanreRo.Eink;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import net.lorbevik.lorbevikViewer.mgr.BookMgr;

/**
 * Shows a push message in CustomDialog over the lock screen (started by GCMAlertService when the
 * screen is off). The activity ends with the dialog, and then lets the next alert show.
 */
public class PopupMsgOffScreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A missing or null extra becomes "", since CustomDialog calls toString on each value.
		Bundle extras = getIntent().getExtras();

		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(extras.getString("title", ""));
		dialog.setMsg(extras.getString("msg", ""));
		dialog.setActionUri(extras.getString("actionUri", ""));
		dialog.setIcon(getResources().getDrawable(R.drawable.icon));
		// The close button finishes the activity itself; this also covers back and outside taps.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// GCMIntentService skips every alert while this flag is set.
		BookMgr.getInstance().mShowScreenOffDialog = false;
	}
}
