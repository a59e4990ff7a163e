package com.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.misavia.mobileapp.MainActivity;
import com.misavia.mobileapp.R;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

import utility.CommonFunction;

/**
 * Push messages. The token Firebase gives is stored for Home_Fragment's register call. A message
 * carries data keys target_type, location, title and body; it becomes {"data": {...}}, which
 * MainActivity routes: handed over in the extra "body" of the notification posted here, and also
 * stored for the next start while the app is in the background. The broadcast
 * "m.sent.recieive.P" bumps MainActivity's notification badge.
 */
public class MyAndroidFirebaseMsgService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "notifications";

    @Override
    public void onNewToken(String token) {
        CommonFunction.setFCMToken(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title"), body = data.get("body");
        if (remoteMessage.getNotification() != null) {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }
        String message = new JSONObject(Collections.singletonMap("data", new JSONObject(data))).toString();
        if (isAppIsInBackground(this)) {
            CommonFunction.setIsNotificationOnData(this, message);
        }
        sendBroadcast(new Intent("m.sent.recieive.P"));

        Intent intent = new Intent(this, MainActivity.class).putExtra("body", message).putExtra("location", data.get("location"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true).setContentIntent(pendingIntent).build());
    }

    /** True unless this app's process is in the foreground. */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    return false;
                }
            }
        }
        return true;
    }
}
