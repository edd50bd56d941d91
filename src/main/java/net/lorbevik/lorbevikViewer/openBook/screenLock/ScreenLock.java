/*
 * Overlay layout that shows the lock screen with a loading indicator and passes page images to its
 * child ScreenLockView. When it becomes visible it uses the system ProgressBar if
 * ConfigValue.mIsProgressbarSystem is set, hiding the image view. Otherwise it hides the
 * ProgressBar and runs an eight-frame animation in the image view. When hidden in animation mode
 * it stops the animation and recycles the child's bitmaps. init() must run before either
 * setVisibility overload, because both end by calling into the child that init looks up.
 */
package net.lorbevik.lorbevikViewer.openBook.screenLock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.LanreRo.Eink.R;

import net.lorbevik.lorbevikViewer.mgr.ConfigValue;

public class ScreenLock extends LinearLayout
{
	ScreenLockView mScreenLockView;
	AnimationDrawable mAni;
	
	public ScreenLock(Context context) { super(context); }
	public ScreenLock(Context context, AttributeSet attrs) {super(context, attrs);}
	
	/**
	 * Until this runs mScreenLockView is null, and both setVisibility overloads end by calling it.
	 */
	public void init()
	{
		mScreenLockView = (ScreenLockView) findViewById(R.id.OB_Lock_View);
	}
	/**
	 * Unlike setVisibility(int), this leaves the given page and top-menu images in the child, so
	 * the child draws them instead of the cover.
	 */
	public void setVisibility(int visibility, Bitmap page, Bitmap topMenu)
	{
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE)
		{
			// 프로그래스 바 애니메이션 설정
			if(ConfigValue.mIsProgressbarSystem){
				try{
					ImageView ivAni = (ImageView) findViewById(R.id.OB_Lock_Loading_View);
					ivAni.setVisibility(View.INVISIBLE);
				} catch(Exception e){}
			}else{
				// 프로그래스 바 숨기기
				try{
					ProgressBar pb = (ProgressBar) findViewById(R.id.OB_Lock_Loading_View_progressbar);
					pb.setVisibility(View.INVISIBLE);
				} catch(Exception e){}
				startAnimation();
			}
		} else if(!ConfigValue.mIsProgressbarSystem)
		{
			stopAnimation();
			// In ProgressBar mode the child's old images are still recycled, by the setPageBitmap
			// call that follows.
			mScreenLockView.clearBitmapMemory();
		}
		
		mScreenLockView.setPageBitmap(page, topMenu);
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		if(visibility == View.VISIBLE)
		{
			// 프로그래스 바 애니메이션 설정
			if(ConfigValue.mIsProgressbarSystem){
				try{
					ImageView ivAni = (ImageView) findViewById(R.id.OB_Lock_Loading_View);
					ivAni.setVisibility(View.INVISIBLE);
				} catch(Exception e){}
			}else{
				// 프로그래스 바 숨기기
				try{
					ProgressBar pb = (ProgressBar) findViewById(R.id.OB_Lock_Loading_View_progressbar);
					pb.setVisibility(View.INVISIBLE);
				} catch(Exception e){}
				startAnimation();
			}
		} else if(!ConfigValue.mIsProgressbarSystem)
		{
			stopAnimation();
			mScreenLockView.clearBitmapMemory();
		}
		// Always empties the child and recycles what it held, so its next draw falls back to the
		// book cover.
		mScreenLockView.setPageBitmap(null, null);
	}
	
	// progress bar
	private void startAnimation()
	{
		// Builds a new looping animation on each call: eight frames of 100 ms, so one cycle takes
		// 800 ms.
		mAni = new AnimationDrawable();
		Activity mac = (Activity) getContext();

		mAni.addFrame(getResources().getDrawable(R.drawable.progress_1step),
				100);

		mAni.addFrame(getResources().getDrawable(R.drawable.progress_2step),
				100);

		mAni.addFrame(getResources().getDrawable(R.drawable.progress_3step),
				100);

		mAni.addFrame(getResources().getDrawable(R.drawable.progress_4step),
				100);

		mAni.addFrame(getResources().getDrawable(R.drawable.progress_5step),
				100);

		mAni.addFrame(getResources().getDrawable(R.drawable.progress_6step),
				100);

		mAni.addFrame(getResources().getDrawable(R.drawable.progress_7step),
				100);

		mAni.addFrame(getResources().getDrawable(R.drawable.progress_8step),
				100);

		mAni.setOneShot(false);
		ImageView ivAni = (ImageView) findViewById(R.id.OB_Lock_Loading_View);
		ivAni.setImageDrawable(mAni);
		// Posted so that the start runs after the drawable has been set on the view.
		ivAni.post(new Starter());
	}
	
	private void stopAnimation() {
		if (mAni != null) {
			mAni.stop();
		}
	}
	
	class Starter implements Runnable {
		@Override
		public void run() {
			mAni.start();
		}
	}
}
