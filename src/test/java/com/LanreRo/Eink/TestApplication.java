package com.LanreRo.Eink;

import net.lorbevik.lorbevikViewer.mgmt.Manager;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ReaderApplication;

/**
 * The app's Application as a new process starts it (robolectric.properties names it). Robolectric
 * keeps static fields from one test to the next, so the singletons the app builds once per process
 * are dropped first; they would otherwise carry the last test's books, paths and selection.
 */
public class TestApplication extends ReaderApplication {
	@Override
	public void onCreate() {
		BookMgr.destroy();
		BookMgr.createInstance();
		Manager.destroy();
		Manager.createInstance();
		super.onCreate();
	}
}
