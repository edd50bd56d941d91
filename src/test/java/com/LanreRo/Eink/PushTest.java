package com.LanreRo.Eink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import com.sun.net.httpserver.HttpServer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import net.lorbevik.lorbevikViewer.library.LibActivity;
import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.Data9Drm;
import net.lorbevik.lorbevikViewer.mgr.PrefMgr;
import storestub.StoreServer;

/** Push messages from the program's start: the tests play the push service, delivering GCM intents to GCMIntentService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushTest {
	/**
	 * The date part of every msgtype; it also feeds getSeedKeyByServerMsg, so the header and the
	 * title key must use the same value.
	 */
	static final String DATE = "20261216103000";
	static final String XML = "http://book.store.example/push/C2001.xml";
	/**
	 * Each test gets its own Launcher, so its activity stack and screenshot counter start empty.
	 */
	final Launcher host = new Launcher();
	Application app;
	PrefMgr pref;
	Activity lib;

	@Before
	public void startToLibrary() throws Exception {
		BookMgr.getInstance().mShowScreenOffDialog = false; // a new process
		StoreServer.reset();
		// The start registers for push over the network first (IntroActivity.ContentsLoadTask), in real time.
		lib = host.toLibrary();
		assertTrue(lib instanceof LibActivity);
		app = RuntimeEnvironment.getApplication();
		pref = new PrefMgr(app);
		// Moves quiet hours two to three hours ahead, so deliveries made now fall outside them
		// unless a test shifts the window.
		quietHours(2, 3);
	}

	/** The quiet hours from now+from to now+to hours. */
	void quietHours(int from, int to) {
		// Adding 24 before the modulo keeps negative offsets in range: at hour 0, quietHours(-1,
		// 1) stores 23 and 1, a window across midnight that holds hour 0.
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		pref.setInt("PushMsg_RefuseTimeSH", (h + 24 + from) % 24);
		pref.setInt("PushMsg_RefuseTimeEH", (h + 24 + to) % 24);
	}

	/**
	 * Push extras arrive URL-encoded, so every text extra except the two image addresses goes
	 * through this.
	 */
	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** A GCM message as the push server sends it; titleSeq is the sequence the title is encrypted for. */
	static Intent push(String type, int seq, int titleSeq, String title, String msg, String link, String xml) throws Exception {
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Packs type, sequence and DATE as type_seq_DATE, for example event_1_ followed by DATE;
		// seq is the id the tests later look the notification up by.
		i.putExtra("data.baro_msgtype", enc(type + "_" + seq + "_" + DATE));
		// Encrypted for titleSeq, not seq, so a differing titleSeq gives a title the app cannot
		// decrypt.
		i.putExtra("data.baro_title", enc(Data9Drm.Encrypt(title, Data9Drm.getSeedKeyByServerMsg(DATE, titleSeq))));
		i.putExtra("data.message", enc(msg));
		i.putExtra("data.weblink", enc(link));
		// Only picture messages carry the image fields and the image list address.
		if (xml != null) {
			i.putExtra("data.img", "http://book.store.example/image/C2001_thumb.png");
			i.putExtra("data.imgUrl", "http://book.store.example/image/C2001_thumb.png");
			i.putExtra("data.baro_xml", enc(xml));
		}
		return i;
	}

	/**
	 * An event message whose title key matches its sequence, whose text is "Message " plus seq,
	 * with no image list.
	 */
	static Intent push(int seq, String title, String link) throws Exception {
		return push("event", seq, seq, title, "Message " + seq, link, null);
	}

	/** Starts GCMIntentService with the intents as Android does (one service for a burst), and waits until it has handled them. */
	static void deliver(Intent... intents) throws Exception {
		// One service instance takes the whole burst, each intent with a rising start id from 1,
		// as repeated starts of a running service are numbered.
		ServiceController<GCMIntentService> c = Robolectric.buildService(GCMIntentService.class).create();
		for (int i = 0; i < intents.length; i++)
			c.withIntent(intents[i]).startCommand(0, i + 1);
		// Work queued on the service's own loopers runs to the end here; the main looper is left
		// alone, so main-thread effects wait until a test idles it.
		for (Looper l : ShadowLooper.getAllLoopers())
			if (l != Looper.getMainLooper())
				shadowOf(l).idle();
		c.destroy();
	}

	Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(id);
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, for work done off the idled loopers,
	 * such as a picture message's image fetch; returns null if it never appears.
	 */
	Notification waitFor(int id) throws Exception {
		for (int t = 0; t < 100 && notification(id) == null; t++)
			Thread.sleep(50);
		return notification(id);
	}

	@Test
	public void textMessageBecomesNotification() throws Exception {
		deliver(push(1, "New books", "http://m.store.example/Home/Enter"));
		Notification n = notification(1);
		assertEquals("New books", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Message 1", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals("android.app.Notification$BigTextStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
		pref.setInt("PushAlert_Device", 3); // silent
		deliver(push(2, "Quiet", ""));
		assertEquals(0, notification(2).defaults & Notification.DEFAULT_VIBRATE);
	}

	@Test
	public void pictureMessageTakesItsImageFromTheStore() throws Exception {
		deliver(push("private", 3, 3, "Sky Harbor", "Volume 1 is free", "", XML));
		Notification n = waitFor(3);
		assertEquals("android.app.Notification$BigPictureStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals("Sky Harbor", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Bitmap b = n.extras.getParcelable(Notification.EXTRA_PICTURE);
		assertEquals(90, b.getWidth()); // AP0, the book's thumb, for a normal screen
	}

	@Test
	public void droppedWhenSwitchedOffInQuietHoursOrUndecryptable() throws Exception {
		// With event pushes off, 31 is dropped while private 32 shows; 33 falls in a window from
		// an hour ago to an hour ahead; 34's title is encrypted for 99 and cannot be decrypted.
		pref.setBoolean("PushType_Event", false);
		deliver(push("event", 31, 31, "Event", "m", "", null));
		deliver(push("private", 32, 32, "Private", "m", "", null));
		quietHours(-1, 1);
		deliver(push("private", 33, 33, "Quiet", "m", "", null));
		// The window goes back out of range, so only the bad key can drop 34.
		quietHours(2, 3);
		deliver(push("private", 34, 99, "Forged", "m", "", null));
		assertNull(notification(31));
		assertNotNull(notification(32));
		assertNull(notification(33));
		assertNull(notification(34));
	}

	@Test
	public void tapOpensTheMessagesOwnLink() throws Exception {
		deliver(push(11, "First", "http://m.store.example/Search/Index"));
		deliver(push(12, "Second", "http://m.store.example/Cart/List"));
		// Sending 11's own intent must open 11's link, not that of 12, delivered later.
		notification(11).contentIntent.send();
		Activity popup = host.launch(shadowOf(app).getNextStartedActivity());
		assertTrue(popup instanceof PopupMsgManagerActivity);
		// Advances the main looper 1100 ms before reading the VIEW intent the popup starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.store.example/Search/Index", view.getDataString());
		assertTrue(popup.isFinishing());
		// A link that no app on the device opens: the popup just finishes.
		deliver(push(13, "Third", "bookapp://open"));
		// With checkActivities on, Robolectric fails a start that no installed activity resolves,
		// so the bookapp link has nowhere to go.
		shadowOf(app).checkActivities(true);
		notification(13).contentIntent.send();
		popup = host.launch(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(popup.isFinishing());
	}

	@Test
	public void pictureNotificationKeepsItsOwnMessage() throws Exception {
		// The image list comes late, after the next message.
		final CountDownLatch go = new CountDownLatch(1);
		// Port 0 lets the system pick a free port; the handler blocks on the latch, so the image
		// list answers only after both messages were handled.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			try { go.await(); } catch (InterruptedException e) {}
			byte[] b = "<P><AP0>http://book.store.example/image/C2001_thumb.png</AP0></P>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		slow.start();
		deliver(push("event", 21, 21, "Picture", "With image", "http://m.store.example/Search/Index",
				"http://127.0.0.1:" + slow.getAddress().getPort() + "/list.xml"), push(22, "Text", "http://m.store.example/Cart/List"));
		// Released after deliver returns, so message 22 has been processed before 21's list
		// arrives.
		go.countDown();
		Notification n = waitFor(21);
		slow.stop(0);
		assertEquals("Picture", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("With image", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The pending intent must still carry 21's link although 22 was handled before 21's image
		// came.
		assertEquals("http://m.store.example/Search/Index", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("actionUri"));
	}

	/** Android lists the app's task, with the library on top. */
	void libraryOnTop() {
		// The task list is set by hand so the app sees its task with the library on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, LibActivity.class);
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(task));
	}

	void screenOn(boolean on) {
		shadowOf((PowerManager) app.getSystemService(PowerManager.class)).setIsScreenOn(on);
	}

	/** Starts GCMAlertService as Android does when GCMIntentService has asked for it. */
	ServiceController<GCMAlertService> alert() {
		// Fails the test if the last delivery started no service.
		Intent i = shadowOf(app).getNextStartedService();
		assertNotNull(i);
		return Robolectric.buildService(GCMAlertService.class, i).create().startCommand(0, 1);
	}

	/** The alert window over the screen, or null. */
	View overlay() {
		// Other windows can be present, so the alert is picked out by its gcm_title view.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews())
			if (v.findViewById(R.id.gcm_title) != null)
				return v;
		return null;
	}

	@Test
	public void alertOverTheScreenThenOverTheLockScreen() throws Exception {
		libraryOnTop();
		deliver(push(41, "Sale today", ""));
		ServiceController<GCMAlertService> gas = alert();
		assertEquals("Sale today", ((TextView) overlay().findViewById(R.id.gcm_title)).getText().toString());
		// Six seconds of main-looper time, after which the overlay is gone and the service has
		// stopped itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(overlay());
		assertTrue(shadowOf(gas.get()).isStoppedBySelf());

		screenOn(false);
		pref.setInt("PushAlert_PopupWnd", 1); // screen on and off
		deliver(push(42, "Night sale", ""));
		alert();
		// Screen off with the setting at 1: the alert starts PopupMsgOffScreenActivity, which
		// runFor launches.
		assertTrue(host.runFor(300) instanceof PopupMsgOffScreenActivity);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Night sale", ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
		d.findViewById(R.id.btn_close).performClick();
		// Closing finishes the popup; runFor pops it and resumes the library below.
		assertTrue(host.runFor(300) instanceof LibActivity);
		// A further message must still ask for an alert after the off-screen one, which alert()
		// asserts.
		deliver(push(43, "Next", ""));
		alert();
	}

	@Test
	public void aSkippedAlertLetsTheNextShow() throws Exception {
		libraryOnTop();
		screenOn(false); // the setting is screen on only
		deliver(push(51, "Missed", ""));
		// 51's alert runs with the screen off and draws nothing; 52 must still show afterwards.
		alert();
		assertNull(overlay());
		screenOn(true);
		deliver(push(52, "Shown", ""));
		alert();
		assertEquals("Shown", ((TextView) overlay().findViewById(R.id.gcm_title)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	@Test
	public void registrationStoresTheToken() throws Exception {
		// The token arrives in registration_id and is stored in the fingerpush preferences.
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "APA91-token-9"));
		assertEquals("APA91-token-9", app.getSharedPreferences("fingerpush", 0).getString("ProjectToken", ""));
	}

	@Test
	public void startRegistersForPushAndLoginSendsTheUser() throws Exception {
		// Flags set by the start's network registration.
		assertTrue(pref.getBoolean("Push_isRegDevice", false));
		assertTrue(pref.getBoolean("Push_isRegIdentifier", false));
		assertTrue(pref.getBoolean("Push_isRegPushType", false));
		String did = BookMgr.getInstance().getDeviceId(), mid = pref.getString("AppUUID", "");
		assertEquals(mid + "||Event=1&Private=1", StoreServer.state("push").get(did));
		lib.findViewById(R.id.Lib_Menu_Btn_SetPref).performClick();
		((EditText) lib.findViewById(R.id.Lib_Login_Id)).setText("reader1");
		((EditText) lib.findViewById(R.id.Lib_Login_Pwd)).setText("pass1234");
		lib.findViewById(R.id.Lib_BtnLogin).performClick();
		host.runFor(1000);
		assertEquals(mid + "|reader1|Event=1&Private=1", StoreServer.state("push").get(did));
	}
}
