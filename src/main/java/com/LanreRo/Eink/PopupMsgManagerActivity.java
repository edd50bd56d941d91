/*
 * Opened by a tap on a push notification, it shows an empty image view, waits one second, opens
 * the message's link in any activity that can view it, and then closes itself.
 */
package com.LanreRo.Eink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class PopupMsgManagerActivity extends Activity {
	String mUrl = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ImageView image = new ImageView(this);
		this.setContentView(image);
		
		Intent receivedIt = getIntent();
		// The link may be missing; a null or empty value skips the view intent.
		mUrl = receivedIt.getStringExtra("actionUri");
		 
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (mUrl != null && !mUrl.equals("")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
					// If no app can open the link, the error is ignored, and the activity still
					// finishes.
					try {
						startActivity(intent);
					} catch (android.content.ActivityNotFoundException e) {
					}
				}
				
				finish();
			}
		};
		
		// 1초 후에 다음 핸들러를 호출함.
		handler.sendEmptyMessageDelayed(0, 1000);
	}
	 
}
