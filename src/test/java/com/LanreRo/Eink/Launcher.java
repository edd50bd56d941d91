package com.LanreRo.Eink;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import net.lorbevik.lorbevikViewer.library.LibActivity;

/**
 * The host's part of a start, in Robolectric: with the store's stand-in up (stubs/store), it starts the manifest's MAIN/LAUNCHER activity
 * under the app's own Application, runs the main looper, starts each activity the app asks for
 * as Android would, with its external storage mounted, grants the manifest's permissions (an app of target 16 gets them at install),
 * and writes a screenshot of each screen it shows to target/screens/.
 * Run with: mvn -B test -Dtest=Launcher  (-Dlauncher.seconds=N for a longer run). As the user would,
 * it declines the first run's offer of the bundled books, then stays on the library.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	public final List<Activity> shown = new ArrayList<Activity>();
	ActivityController<? extends Activity> mCurrent;
	final List<ActivityController<? extends Activity>> mStack = new ArrayList<ActivityController<? extends Activity>>();
	Dialog mLastDialog;
	int mShot;

	@Test
	public void run() throws Exception {
		toLibrary();
		runFor(Integer.getInteger("launcher.seconds", 20) * 1000);
	}

	/** Starts the store's stand-in, grants the manifest's permissions and starts the launcher activity. */
	public Activity start() throws Exception {
		storestub.StoreServer.start();
		Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null)
			shadowOf(app).grantPermissions(info.requestedPermissions);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> list = app.getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(app, list.get(0).activityInfo.name);
		return launch(main);
	}

	/** Starts an activity as Android would: the one below is paused and stopped, or destroyed if it finished. */
	@SuppressWarnings("unchecked")
	public Activity launch(Intent intent) throws Exception {
		Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
		if (intent.getComponent() == null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			if (ri == null) return null;
			intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (mCurrent != null) {
			shot(mCurrent.get().getWindow().getDecorView(), mCurrent.get().getClass().getSimpleName());
			mCurrent.pause();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		if (mCurrent != null) {
			if (mCurrent.get().isFinishing()) { mCurrent.stop().destroy(); mStack.remove(mCurrent); }
			else mCurrent.stop();
		}
		mStack.add(c);
		mCurrent = c;
		shown.add(c.get());
		idle();
		shot(c.get().getWindow().getDecorView(), cls.getSimpleName());
		return c.get();
	}

	/** Runs the main looper for the given time (simulated and real), starting the activities asked for. */
	public Activity runFor(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			idle();
			Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) { launch(next); continue; }
			if (mCurrent != null && mCurrent.get().isFinishing()) back();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d != mLastDialog && d.isShowing()) {
				mLastDialog = d;
				shot(d.getWindow().getDecorView(), "Dialog");
			}
			if (mCurrent == null) break;
		}
		return mCurrent == null ? null : mCurrent.get();
	}

	/** Starts the program and runs it to the library (within 30 s of real time), declining a first run's offer of the bundled books. */
	public Activity toLibrary() throws Exception {
		Activity a = start();
		for (long end = System.currentTimeMillis() + 30000; !(a instanceof LibActivity) && System.currentTimeMillis() < end; ) {
			Dialog d = ShadowDialog.getLatestDialog();
			a = a instanceof IntroActivity && d != null && d.isShowing() ? answer(DialogInterface.BUTTON_NEGATIVE) : runFor(200);
		}
		return a;
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the dialog on screen, as the user would, and runs on. */
	public Activity answer(int which) throws Exception {
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		return runFor(300);
	}

	/** Another app (the store) comes to the front, and the user comes back from it. */
	public Activity backFromAnotherApp() throws Exception {
		mCurrent.pause().stop();
		mCurrent.restart().start().resume();
		return runFor(300);
	}

	void back() {
		mCurrent.pause().stop().destroy();
		mStack.remove(mCurrent);
		mCurrent = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		if (mCurrent != null) mCurrent.restart().start().resume();
	}

	void idle() throws InterruptedException {
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	void shot(View v, String name) {
		try {
			int w = v.getWidth() > 0 ? v.getWidth() : 480, h = v.getHeight() > 0 ? v.getHeight() : 800;
			Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			File dir = new File("target/screens");
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++mShot, name)));
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
