/*
 * Foreground IntentService that shows a silent high-priority notification and then loops on its
 * worker thread. Every thirty minutes it asks the ActivityManager to kill the background processes
 * of each package returned by InstalledApps.getInstalledApps. The volatile running flag is shared
 * between that loop and the main-thread callbacks onDestroy and onTaskRemoved, which clear it and
 * cancel the notification. The loop only sees the change after its current sleep ends or is
 * interrupted. isServiceRunning lets other components check for a live instance.
 */
package solbevel.fixbugsandproblems.batterysaver;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.List;

import appinfo.AppInfo;
import appinfo.InstalledApps;

import solbevel.fixbugsandproblems.R;

public class BatterySaverService extends IntentService {

    private volatile boolean running = true;

    private NotificationManager notificationManager;
    /**
     * Uses the same id 131 that startForeground passes, so the two values must stay equal.
     */
    private void cancelNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancel(131);
        }
    }
    /**
     * Runs first in onHandleIntent. The channel id string appears three times here and must match
     * in all of them.
     */
    private void startForegroundNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Since Android Version 8, notification channels are required
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Find existing channel
            NotificationChannel mChannel = notificationManager.getNotificationChannel("BATTERY_SAVER_NOTIFICATION");
            // An existing channel is reused unchanged, since an app cannot change a channel's
            // sound after it has been created.
            if (mChannel == null) {
                // Create new one if not exists
                mChannel = new NotificationChannel("BATTERY_SAVER_NOTIFICATION",
                        "Battery Saver", NotificationManager.IMPORTANCE_HIGH);
                // Disable the sound, before the channel is registered and its settings are fixed
                mChannel.setSound(null, null);
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BATTERY_SAVER_NOTIFICATION");

        builder.setSmallIcon(R.drawable.notif_saver)
                .setContentTitle("Battery Saver")
                .setColor(Color.parseColor("#03CF6E"))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(null);

        // Assign the notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("BATTERY_SAVER_NOTIFICATION");
        }

        // Id 131 ties this notification to cancelNotification.
        startForeground(131, builder.build());
    }

    /**
     * Matches this class name against the running services the system reports. From Android 8 on,
     * that list holds only the caller's own services, which still include this one.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BatterySaverService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each kill request sits in its own try, so a package that throws does not stop the sweep over
     * the remaining packages.
     */
    private void killBackgroundApps() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        List<AppInfo> apps = InstalledApps.getInstalledApps(this,
                3, true);

        for (AppInfo app : apps) {
            try {
                activityManager.killBackgroundProcesses(app.getPackageName());
            } catch (Exception e) {
                // Ignore packages that cannot be killed
            }
        }
    }

    /**
     * setIntentRedelivery(true) makes onStartCommand return START_REDELIVER_INTENT. If the process
     * is killed, the system restarts the service and delivers the last intent again, which
     * restarts the loop.
     */
    public BatterySaverService() {
        super("BatterySaverService");
        setIntentRedelivery(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        cancelNotification();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startForegroundNotification();

        // Sleep and kill background apps every thirty minutes
        while(running) {
            try {
                // The sleep comes before the first sweep, so the first kill happens 1,800,000 ms
                // (30 × 60 × 1000) after start. An interrupt leaves the loop.
                Thread.sleep(1800000);
                killBackgroundApps();
                Log.d("MYTAG", "Processes killed!");
            } catch (InterruptedException e) {
                break;
            }
        }

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stops the loop and removes the notification when the user removes the app's task.
        super.onTaskRemoved(rootIntent);
        running = false;
        cancelNotification();
    }
}
