/*
 * Dialog with a custom layout that shows a title, a message and an icon, and closes its owning
 * activity when the close button is pressed. The constructor sets up the window and looks up the
 * views, so setTitle, setMsg and setIcon can be called before the dialog is shown. The close
 * button's listener is attached in onCreate.
 */
package com.LanreRo.Eink;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {

    String  alertTitle    = "";
    String  alertMsg      = "";
    String  alertUri      = "";

    private Activity   activity;

    private TextView  TITLE;
    private TextView  MESSAGE;
    private ImageView ICON;
    public CustomDialog(Activity activity) {
        super(activity);
        this.activity = activity;

        // 잠금 화면 위에 표시하고 화면을 켠다
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Window features must be requested before setContentView or Android throws. The
        // transparent background leaves only the layout's own drawing visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_dialog);

        ICON     = (ImageView) findViewById(R.id.dialog_icon);
        TITLE    = (TextView)  findViewById(R.id.dialog_title);
        MESSAGE  = (TextView)  findViewById(R.id.dialog_msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button  BtnClose = (Button)findViewById(R.id.btn_close);
        BtnClose.setOnClickListener(this);
    }

    /**
     * Overrides Dialog.setTitle so the text goes to the layout's TextView; a null title throws on
     * toString.
     */
    public void setTitle(CharSequence title) {
        TITLE.setText(title);
        alertTitle = title.toString();
    }

    public void setMsg(String msg) {
        MESSAGE.setText(msg);
        alertMsg = msg.toString();
    }

    public void setActionUri(String uri) {
        // Stored in alertUri without being displayed.
        alertUri = uri.toString();
    }

    public void setIcon(Drawable drawable) {
        ICON.setImageDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_close:
                // Closing also finishes the activity passed to the constructor, so the dialog and
                // its host go away together.
                dismiss();
                activity.finish();
                break;
        }
    }

    /**
     * Returns the first of up to 10 recent tasks whose base intent's component is in packageName,
     * or null when none matches. A task without a component raises NullPointerException, which
     * ends the scan with null.
     */
    private RecentTaskInfo getRecentTaskInfo(String packageName) {

        ActivityManager am       = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<RecentTaskInfo> recentTasks = am.getRecentTasks(10, 0);
            for (RecentTaskInfo info : recentTasks) {
                if (info.baseIntent.getComponent().getPackageName().equals(packageName))
                    return info;
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }
}
