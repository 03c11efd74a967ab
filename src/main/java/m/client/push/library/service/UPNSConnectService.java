/*
 * Keeps the push process in the foreground by posting a minimal notification: on O and later
 * through a low-importance channel built by the nested O class, and on older versions with an
 * empty-title notification. Both onCreate and each onStartCommand enter the foreground. A
 * foreground flag and a screen-lock setting live on the UPNSJobService singleton, so onCreate, the
 * restart command and onDestroy all read or reset the same state. The restart action also
 * schedules a delayed stop after a stored run time and asks UPNSJobService to reconnect. onBind
 * returns null, so the service is only started, never bound.
 */
package m.client.push.library.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import m.client.push.library.common.Logger;
import m.client.push.library.utils.PushUtils;

public class UPNSConnectService extends Service {

    @TargetApi(Build.VERSION_CODES.O)
    public static class O {
        /**
         * Returns the id it registered so createNotification can hand that same id to the builder;
         * if the label lookup throws, the package name stays as the id.
         */
        private static String createChannel(Service serviceContext) {
            // The app label is used as both channel id and channel name
            String channelName = serviceContext.getPackageName();
            try {
                PackageManager pm = serviceContext.getPackageManager();
                channelName = (String) pm.getApplicationLabel(pm.getApplicationInfo(serviceContext.getPackageName(), 8192));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager = (NotificationManager) serviceContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_MIN is the lowest importance this channel is given, so the forced
            // foreground notification stays as unobtrusive as the platform allows.
            NotificationChannel notificationChannel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.setVibrationPattern(new long[]{0});

            notificationManager.createNotificationChannel(notificationChannel);
            return channelName;
        }

        private static Notification buildNotification(Service serviceContext, String channelId) {
            // A 1x1 ARGB bitmap is the only content supplied, giving the notification the small
            // icon that startForeground needs without showing a real image.
            Bitmap icon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Notification notification = new Notification.Builder(serviceContext, channelId)
                    .setSmallIcon(Icon.createWithBitmap(icon))
                    .build();
            return notification;
        }

        /**
         * The channel must exist before a notification naming its id is posted. Id 1 is used on
         * every path in this service, so repeated calls replace one notification rather than
         * stacking new ones.
         */
        public static void createNotification(Service serviceContext) {
            String channelIdString = createChannel(serviceContext);
            Notification notification = buildNotification(serviceContext, channelIdString);
            serviceContext.startForeground(1, notification);
        }
    }

    /**
     * Enters the foreground only when the singleton flag is false. The flag is set after
     * startForeground, so a later restart command sees it and skips the repeated setup.
     */
    @Override
    public void onCreate() {
        Logger.e("Inside onCreate() API");


        // START FOREGROUND SERVICE
        if (!UPNSJobService.getInstance().getIsForegroundService()) {
            Logger.i("start service");

            UPNSJobService.getInstance().setScreenLock(true, this);

            // O and later always use a channel, as onStartCommand does, since startForeground
            // requires one there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                O.createNotification(UPNSConnectService.this);
            }else{
                Notification.Builder builder = new Notification.Builder(this);
                builder.setContentTitle("");
                // getNotification builds from the pre-O builder, giving a notification with an
                // empty title and no icon set here.
                Notification notification = builder.getNotification();
                startForeground(1, notification);
            }
            UPNSJobService.getInstance().setForegroundService(true);
        }

    }

    /**
     * Leaves the foreground and removes its notification only on O and later. stopSelf runs on
     * every version and ends the service, and onDestroy then clears the shared flag.
     */
    private void foreGroundStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
            stopForeground(1);
        }

        stopSelf();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("inside onDestroy() API");
        // Undoes the setScreenLock(true) from onCreate or the restart branch. Clearing the flag
        // lets the next onCreate or restart command enter the foreground again.
        UPNSJobService.getInstance().setScreenLock(false, this);


        UPNSJobService.getInstance().setForegroundService(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Every branch returns START_NOT_STICKY, so the system does not recreate the service after
     * killing it. Stop and UPNS-stop actions reach foreGroundStop only when the flag is set.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.d(intent.getAction());

        // Every command enters foreground before its action is examined, with a channel on O and
        // later, as in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            O.createNotification(UPNSConnectService.this);
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle("");
            Notification notification = builder.getNotification();
            startForeground(1, notification);
        }

        // Uses contains, unlike the other actions, so any action holding this text matches. With
        // the flag set, execution falls through to foreGroundStop.
        if (intent.getAction().contains(".ACTION_FOREGROUND_STOP")) {
            if (!UPNSJobService.getInstance().getIsForegroundService()) return START_NOT_STICKY;

        } else if (intent.getAction().equals(".RESTART_PUSHSERVICE")) {

            if (!UPNSJobService.getInstance().getIsForegroundService()) {
                // START FOREGROUND SERVICE
                Logger.i("start service");

                UPNSJobService.getInstance().setScreenLock(true, this);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    O.createNotification(UPNSConnectService.this);
                } else {
                    Notification.Builder builder = new Notification.Builder(this);
                    builder.setContentTitle("");
                    Notification notification = builder.getNotification();
                    startForeground(1, notification);
                }
                UPNSJobService.getInstance().setForegroundService(true);
            }


            // Run time is in milliseconds. For example, with nothing stored, or if reading throws,
            // 15000 stays and the service stops 15 seconds after the restart command.
            int delayTime = 15000;
            try {
                delayTime = PushUtils.getIntFromStorage("KEY_FOREGROUND_SERVICE_RUN_TIME", this, 15000);
            } catch (Exception e) {
            }

            Handler mHandler = new Handler(Looper.getMainLooper());
            // Runs on the main looper and reads the flag when it fires, so if onDestroy has
            // already cleared it, no second stop is made.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    if (UPNSJobService.getInstance().getIsForegroundService())
                        foreGroundStop();
                }
            }, delayTime);


            if (intent.getAction().equals(".RESTART_PUSHSERVICE")) {
                UPNSJobService.getInstance().actionReconnect(this, false);
            }
            return START_NOT_STICKY;

        } else if (intent.getAction().equals("ACTION_UPNS_STOP")) {
            if (!UPNSJobService.getInstance().getIsForegroundService()) return START_NOT_STICKY;
            ((NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(".DOZE_DUMMY_STRING", 1);

        } else {
            // Unrecognised actions return while the service is still in the foreground, since the
            // notification above has already been started.
            return START_NOT_STICKY;
        }

        foreGroundStop();
        return START_NOT_STICKY;
    }


}
