/*
 * Service that shows an incoming push alert, taking title, msg and actionUri from the start
 * intent's extras. With the screen on, it adds a full-screen overlay holding the title and
 * message, fades it out and removes it, then stops itself. With the screen off and the popup
 * preference set to screen on and off, it hands the alert to PopupMsgOffScreenActivity instead.
 * The alert fields carry the data from onStart to whichever display path runs.
 */
package com.LanreRo.Eink;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.lorbevik.lorbevikViewer.mgr.BookMgr;
import net.lorbevik.lorbevikViewer.mgr.ConfigValue;
import net.lorbevik.lorbevikViewer.mgr.PrefMgr;

public class GCMAlertService extends Service {

    // CHECK ACTIVITY
    private final String  CHECKED_ACTIVITY  = "PopupMsgOffScreenActivity";

    private PowerManager pm;

    private String        alertMsg         = "";
    private String        alertTitle       = "";
    private String        alertActionUri   = "";

    private Display       display = null;
    private LinearLayout  backgroundView  = null;

    public GCMAlertService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // Fetched on every start, before the extras check, because initScreenOn reads the display
        // width to size its text.
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (intent == null || intent.getExtras() == null)
            return;

        Bundle extras = intent.getExtras();

        if (extras != null) {
            // The fields are replaced only when the extras carry a msg; otherwise they keep the
            // previous alert's values.
            String strMsg = extras.getString("msg");
            if (strMsg != null) {
                alertTitle     = extras.getString("title");
                alertMsg       = extras.getString("msg");
                alertActionUri = extras.getString("actionUri");
            }
        }
        else
            stopSelf();

        Log.e("", "=== start alert service");

        // The overlay appears only when the screen is on and PopupMsgOffScreenActivity is not on
        // top. With the screen off, PopupMsgOffScreenActivity shows it if the setting is screen on
        // and off. Otherwise nothing is shown and the service ends, so the next alert can show.
        if (isScreenOn() && !CheckedTopActivity() )
            initScreenOn();
        else if (!isScreenOn() && new PrefMgr(this).getInt("PushAlert_PopupWnd", ConfigValue.gPrefValuePushAlert_PopupWnd_ScreenOn) == ConfigValue.gPrefValuePushAlert_PopupWnd_ScreenOnOff)
            initScreenOff();
        else {
            // No alert is shown on this path, so the flag is cleared here, as the fade-out's end
            // does on the overlay path.
            BookMgr.getInstance().mShowScreenOffDialog = false;
            stopSelf();
        }
    }

    /**
     * Fades v from opaque to transparent over dur milliseconds and holds it transparent
     * afterwards, then ends the alert on completion. The root view is captured first because
     * removal needs the window's root, not v itself.
     */
    private void fadeOutFinish(View v, int dur) {
        final View overlayRoot = v.getRootView();
        Animation animation = new AlphaAnimation(1.0f, 0.0f);

        animation.setDuration(dur);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        v.startAnimation(animation);


        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation paramAnimation) {
            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                // Removes the overlay window that contains v, as added in initScreenOn.
                stopSelf();
                BookMgr.getInstance().mShowScreenOffDialog = false;
                WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(overlayRoot);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    private boolean isScreenOn() {
        pm = (PowerManager)getSystemService(Context.POWER_SERVICE);

        return pm.isScreenOn();
    }
    /**
     * Inflates the popup layout and adds it as a full-screen TYPE_PHONE overlay that is not
     * focusable, so it takes no key focus from the app underneath.
     */
    private void initScreenOn(){
        backgroundView = (LinearLayout)((LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lat_popup_msg, null);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        wm.addView(backgroundView, params);

        final RelativeLayout layout  = (RelativeLayout) backgroundView.findViewById(R.id.gcm_layout);
        final TextView       tv_title   = (TextView) backgroundView.findViewById(R.id.gcm_title);
        final TextView tv_message = (TextView) backgroundView.findViewById(R.id.gcm_message);

        tv_title.setText(alertTitle);
        tv_message.setText(alertMsg);

        Handler mHandler = new Handler();
        // The Handler posts to the thread that called onStart. After 3000 ms the 2000 ms fade
        // starts, so the popup stays up for about five seconds before it is removed.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                fadeOutFinish(layout, 2000);
            }
        }, 3000);

        int disWidth  = display.getWidth()  /45;
        int disHeight = display.getHeight() /45;
        int pointSize = 0;
        // Text size is 14 on displays narrower than 500 pixels and 16 otherwise: a width of 480
        // gives 14, and 720 gives 16.
        if (display.getWidth() < 500 )
            pointSize = 14;
        else
            pointSize = 16;

        tv_title.setTextSize(pointSize);
        tv_message.setTextSize(pointSize);
    }

    private void initScreenOff() {

        Intent offScreenIntent = new Intent(getApplicationContext(), PopupMsgOffScreenActivity.class);
        // NEW_TASK is required because the activity is started from a Service context, not from an
        // activity.
        offScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        offScreenIntent.putExtra("title", alertTitle);
        offScreenIntent.putExtra("msg",   alertMsg);
        offScreenIntent.putExtra("actionUri", alertActionUri);
        startActivity(offScreenIntent);

        // The service stops right away; the activity owns the alert from here on.
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns true when the top activity of the most recent running task has
     * PopupMsgOffScreenActivity in its class name. The flag starts true, so an empty task list
     * also counts as that activity being on top, which suppresses the overlay.
     */
    private boolean CheckedTopActivity(){

        ActivityManager activityManager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );

        List<ActivityManager.RunningTaskInfo> info = activityManager.getRunningTasks(1);

        boolean isTopActivity = true;
        for (RunningTaskInfo runningTaskInfo:info) {
            if(!runningTaskInfo.topActivity.getClassName().contains(CHECKED_ACTIVITY)){
                isTopActivity = false;
                break;
            }
        }
        return isTopActivity;
    }
}
