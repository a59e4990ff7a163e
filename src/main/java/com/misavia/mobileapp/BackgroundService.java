/*
 * Keeps itself running without doing any work, and refuses binding. It asks to be recreated after
 * the system kills it. When its task is removed or it is destroyed, it schedules an alarm that
 * starts the same service again 3000 ms later.
 */
package com.misavia.mobileapp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.annotation.Nullable;

public class BackgroundService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(),this.getClass());
        restartServiceIntent.setPackage(getApplicationContext().getPackageName());
        // The PendingIntent uses request code 1 and FLAG_ONE_SHOT, so it can be sent once;
        // onDestroy builds the same intent with the same code.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device, so the restart
        // fires 3000 ms later or at the next wake.
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 3000,
                restartServicePendingIntent);

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        Intent broadcastIntent = new Intent(getApplicationContext(), this.getClass());
        broadcastIntent.setPackage(getApplicationContext().getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, broadcastIntent,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 3000,
                restartServicePendingIntent);
        super.onDestroy();
    }
}
