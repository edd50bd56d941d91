/*
 * Implements press-back-twice-to-exit for a BaseActivity: a first press records the time and shows
 * a guide toast, and a second press within 2000 ms calls goBackPressed and cancels that toast.
 * Both variants share backKeyPressedTime and toast and differ only in their message, so presses
 * mixed across the two still count as a pair.
 */
package net.lorbevik.lorbevikViewer.library;

import android.widget.Toast;

import com.LanreRo.Eink.BaseActivity;

public class BackKeyCloser {
	private BaseActivity activity;
	private Toast toast;
	private long backKeyPressedTime = 0;
	
	
	/**
	 * Leaves activity null, so the press methods need the other constructor.
	 */
	public BackKeyCloser() {
	}
	
	public BackKeyCloser(BaseActivity activity) {
		this.activity = activity;
	}
	
	public void onBackPressed() {
		// backKeyPressedTime starts at 0, so the first press always lands here. For example, a
		// press at 10000 ms opens the window, one at 11500 exits, and one at 12500 opens it again.
		// The toast is therefore always set when the second branch runs.
		if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
			backKeyPressedTime = System.currentTimeMillis();
			showGuide();
			return;
		}
		if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
			activity.goBackPressed();
			toast.cancel();
		}
	}
	
	public void showGuide(){
		toast = Toast.makeText(activity,
				"'뒤로'버튼을 한번 더 누르면 종료됩니다."
				, Toast.LENGTH_SHORT);
		toast.show();
	}

	
	public void onBackPressedViewer() {
		if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
			backKeyPressedTime = System.currentTimeMillis();
			showGuideViewer();
			return;
		}
		if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
			activity.goBackPressed();
			toast.cancel();
		}
	}
	
	public void showGuideViewer(){
		toast = Toast.makeText(activity,
				"'뒤로'버튼을 한번 더 누르면 뷰어 종료 후 서재로 이동합니다."
				, Toast.LENGTH_SHORT);
		toast.show();
	}
}
