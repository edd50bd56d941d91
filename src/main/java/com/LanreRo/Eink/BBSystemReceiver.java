/*
 * Receives the boot-completed broadcast and forwards it to GCMIntentService by starting that
 * service with the same action and extras; other actions are ignored.
 */
package com.LanreRo.Eink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BBSystemReceiver extends BroadcastReceiver {
    private final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";

    @Override
    public void onReceive(Context context, Intent intent) {

        // 부팅 완료시
        if (intent.getAction().equals(BOOT_ACTION) == true) {
            // 부팅 액션을 GCMIntentService로 전달한다.
            String action = intent.getAction();
            Intent i = new Intent(context, GCMIntentService.class);
            i.setAction(action);
            // Copies the broadcast's extras so the service sees the data the system sent.
            i.putExtras(intent);

            context.startService(i);
        }
    }

}
