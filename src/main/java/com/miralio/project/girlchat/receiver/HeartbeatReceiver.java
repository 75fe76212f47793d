/*
 * Schedules a repeating wake-up alarm that delivers a broadcast back to this receiver, which then
 * sends two heartbeat broadcasts. scheduleHeartbeat must be called to start the cycle, and
 * onReceive never reschedules because the alarm repeats by itself every 15 minutes of elapsed
 * time.
 */
package com.miralio.project.girlchat.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.miralio.project.girlchat.util.LogUtil;

import com.orhanobut.logger.Logger;

public class HeartbeatReceiver extends BroadcastReceiver {

    public void scheduleHeartbeat(final Context context) {
        try {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The fixed request code 0 and FLAG_UPDATE_CURRENT make each call reuse the same
            // PendingIntent, so calling scheduleHeartbeat again replaces the alarm instead of
            // adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    0, new Intent(context, HeartbeatReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            //相隔15分钟
            long interval = 15 * 60 * 1000;
            // Elapsed-realtime time keeps counting while the device sleeps, and WAKEUP wakes the
            // device. The first delivery comes one interval after now, not immediately.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
            LogUtil.d("Sets a repeating alarm to be triggered every 15 minutes.");
        } catch (Exception e) {
            // An exception without a message is dropped without any log entry.
            if (e.getMessage() == null) {
                return;
            }
            LogUtil.e(e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 发送广播
        context.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
        context.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));
        Logger.d("HeartbeatReceiver sent heartbeat request");
    }
}
