/*
 * Login-progress overlay: showLat builds an eight-frame progress animation, shows it looping in an
 * ImageView, and hideLat stops it.
 */
package net.lorbevik.lorbevikViewer.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.LanreRo.Eink.R;

public class PrefLoginLayout extends RelativeLayout {
	AnimationDrawable mAni = null;

	public PrefLoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrefLoginLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrefLoginLayout(Context context) {
		super(context);
	}

	public void showLat() {
		startAnimation();
	}

	public void hideLat() {
		stopAnimation();
	}

	private void startAnimation() {
		// A new drawable is built on each call, with eight 100 ms frames looping every 800 ms;
		// stopAnimation stops only the latest one.
		mAni = new AnimationDrawable();
		Activity context = (Activity) getContext();

		mAni.addFrame(getResources().getDrawable(R.drawable.progress_1step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_2step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_3step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_4step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_5step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_6step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_7step), 100);
		mAni.addFrame(getResources().getDrawable(R.drawable.progress_8step), 100);

		mAni.setOneShot(false);

		ImageView imageView = (ImageView) findViewById(R.id.lib_popup_login_process_progressbar);
		imageView.setImageDrawable(mAni);

		// Starting is posted to the image view's queue, so it runs after the drawable is set
		// rather than within this call.
		imageView.post(new Starter());
	}

	private void stopAnimation() {
		// The null check covers hideLat being called before any showLat.
		if (mAni != null) {
			mAni.stop();
		}
	}

	class Starter implements Runnable {
		public void run() {
			mAni.start();
		}
	}
}
