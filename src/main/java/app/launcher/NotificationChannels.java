/*
 * Creates and checks the app's notification channels and their shared group on Android O and
 * later; below O each method returns at once, and the checks report true. createChannel first
 * removes a channel when its opening lookup finds one and makes sure the group exists. It then
 * builds the requested channel only if it is missing, with importance, sound, lights and
 * lock-screen visibility chosen by id. isNotificationEnabled and isChannelEnabled read the
 * app-wide switch and, on P and later, the group's blocked state; isChannelEnabled also reads the
 * requested channel's importance.
 */
package app.launcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;

import java.util.List;

import logging.Logger2;

public class NotificationChannels
{
    /**
     * Delays in milliseconds from one to six seconds; each name gives the value in seconds, so
     * DELAY_3S is 3000.
     */
    public static final int DELAY_3S = 3000;
    public static final int DELAY_1S = 1000;
    public static final int DELAY_5S = 5000;
    public static final int DELAY_2S = 2000;
    public static final int DELAY_6S = 6000;
    public static final int DELAY_4S = 4000;

    /**
     * Group and channel ids; createChannel and isChannelEnabled look up and compare channels by
     * strings decoded at each call rather than by reading these fields.
     */
    public static final String GROUP_ID = KeyDecoder.decode("");
    public static final String CHANNEL_ID_DEFAULT = LaunchTask.decodeXor("");
    public static final String CHANNEL_ID_SILENT = KeyDecoder.decode("");
    public static final String CHANNEL_ID_ALERT = LaunchTask.decodeXor("");

    public static final String GROUP_NAME = KeyDecoder.decode("");
	public static final String CHANNEL_NAME_ALERT = LaunchTask.decodeXor("");

    public static void createChannelGroup(Context context)
    {
        // Channel groups exist only from API 26 (O), so below that the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(LaunchTask.decodeXor(""));

        String id = KeyDecoder.decode("");
		String name = LaunchTask.decodeXor("");

		NotificationChannelGroup group = new NotificationChannelGroup(id, name);
        // Creating a group whose id already exists updates its name rather than adding a second
        // group, so this can run more than once.
        notificationManager.createNotificationChannelGroup(group);
        Logger2.debug(KeyDecoder.decode(""),
                LaunchTask.decodeXor(""));
    }

    public static void createChannel(Context context, String channelId)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(KeyDecoder.decode(""));
        // Used only on O and O_MR1, where the group has to be searched for in the full list.
        boolean bGroup = false;

        // When this lookup finds a channel, it is deleted before the group and channel checks
        // below run.
        NotificationChannel defaultChannel = notificationManager.getNotificationChannel(LaunchTask.decodeXor(""));
        if (defaultChannel != null)
            notificationManager.deleteNotificationChannel(KeyDecoder.decode(""));

        // getNotificationChannelGroup(String) exists only from API 28 (P), so O and O_MR1 scan
        // getNotificationChannelGroups for a matching id instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
        {
            /* check if the group exists */
            List<NotificationChannelGroup> notificationChannelGroupList = notificationManager.getNotificationChannelGroups();

            for (int i = 0; i < notificationChannelGroupList.size(); i++)
            {
                NotificationChannelGroup group = notificationChannelGroupList.get(i);
                if (KeyDecoder.decode("").equals(group.getId()))
                {
                    bGroup = true;
                    break;
                }
            }

            // The group is created only when no listed group has the id, so it is not created
            // again on each call.
            if (!bGroup)
                createChannelGroup(context);
        }
        else
        {
            if (notificationManager.getNotificationChannelGroup(LaunchTask.decodeXor("")) == null)
                createChannelGroup(context);
        }

        /* channelId is reused below as the log tag of the created channel. */
        if (LaunchTask.decodeXor("").equals(channelId))
        {
            // An existing channel is left as it is: the method returns here without the final log,
            // and settings such as importance and sound of a channel that already exists would not
            // change by creating it again.
            NotificationChannel channel = notificationManager.getNotificationChannel(KeyDecoder.decode(""));
            if (channel != null)
            {
                return;
            }

            // The second block of settings overrides the first before creation, so the channel
            // ends up with high importance, vibration, lights and the default notification sound,
            // with no badge and public on the lock screen.
            channel = new NotificationChannel(LaunchTask.decodeXor(""), KeyDecoder.decode(""), NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup(LaunchTask.decodeXor(""));
            channel.setDescription(KeyDecoder.decode(""));
            channel.enableVibration(true);
            channel.enableLights(false);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);

            notificationManager.createNotificationChannel(channel);

            channelId = LaunchTask.decodeXor("");
        }
        else if (LaunchTask.decodeXor("").equals(channelId))
    	{
            NotificationChannel channel = notificationManager.getNotificationChannel(KeyDecoder.decode(""));
            if (channel != null)
            {
            	return;
            }

            // After the overrides, it gets the same settings as the first branch: high importance,
            // vibration, lights, default sound, no badge, public on the lock screen.
            channel = new NotificationChannel(LaunchTask.decodeXor(""), KeyDecoder.decode(""), NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup(LaunchTask.decodeXor(""));
            channel.setDescription(KeyDecoder.decode(""));
            channel.enableVibration(true);
            channel.enableLights(false);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);

            notificationManager.createNotificationChannel(channel);
            channelId = LaunchTask.decodeXor("");
    	}
		else if (LaunchTask.decodeXor("").equals(channelId))
    	{
            NotificationChannel channel = notificationManager.getNotificationChannel(KeyDecoder.decode(""));
            if (channel != null)
            {
            	return;
            }

            // A quiet channel: low importance, with no lights, vibration, sound or badge, and
            // VISIBILITY_SECRET hides it from the lock screen.
            channel = new NotificationChannel(LaunchTask.decodeXor(""), KeyDecoder.decode(""), NotificationManager.IMPORTANCE_LOW);
            channel.setGroup(LaunchTask.decodeXor(""));
            channel.setDescription(KeyDecoder.decode(""));
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(channel);
            channelId = LaunchTask.decodeXor("");
    	}
		else if (LaunchTask.decodeXor("").equals(channelId))
		{
            // The same quiet settings as the previous branch, with the existence check made
            // directly in the condition.
            if (notificationManager.getNotificationChannel(KeyDecoder.decode("")) != null)
            {
                return;
            }

            NotificationChannel channel = new NotificationChannel(LaunchTask.decodeXor(""), KeyDecoder.decode(""), NotificationManager.IMPORTANCE_LOW);
            channel.setGroup(LaunchTask.decodeXor(""));
            channel.setDescription(KeyDecoder.decode(""));
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(channel);
            channelId = LaunchTask.decodeXor("");
        }
        else
        {
            // Ids that matched none of the four branches fall here; only one further id creates a
            // high-importance channel, logged with its own tag, and every id in this branch
            // returns before the final log.
            if (LaunchTask.decodeXor("").equals(channelId)
                    && notificationManager.getNotificationChannel(KeyDecoder.decode("")) == null)
            {
                NotificationChannel channel = new NotificationChannel(LaunchTask.decodeXor(""), KeyDecoder.decode(""), NotificationManager.IMPORTANCE_HIGH);
                channel.setGroup(LaunchTask.decodeXor(""));
                channel.setDescription(KeyDecoder.decode(""));
                channel.enableVibration(true);
                channel.enableLights(false);
                channel.setSound(null, null);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);

                notificationManager.createNotificationChannel(channel);
                Logger2.debug(LaunchTask.decodeXor(""), KeyDecoder.decode(""));
            }
            return;
        }

        // Reached only after one of the first four branches has just created its channel.
        Logger2.debug(channelId, KeyDecoder.decode(""));
    }

    public static boolean isNotificationEnabled(Context context)
    {
        // Before O there are no channels or groups to check, so notifications count as enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true;
		
		/* check app notification status */
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(LaunchTask.decodeXor(""));
        boolean isNotificationEnabled = notificationManager.areNotificationsEnabled();
        if (! isNotificationEnabled) return false;

        // From P the user can block the whole group; a missing group also counts as disabled, so
        // createChannelGroup has to have run first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            NotificationChannelGroup notificationChannelGroup = notificationManager.getNotificationChannelGroup(KeyDecoder.decode(""));
            if (notificationChannelGroup == null) return false;
            if (notificationChannelGroup.isBlocked()) return false;
        }
        return true;
    }

    public static boolean isChannelEnabled(Context context, String channelId)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(LaunchTask.decodeXor(""));
        // Stays null for any id that matches none of the five comparisons, and the null check
        // below then returns false.
        NotificationChannel notificationChannel = null;

        /* check app notification status */
        boolean isNotificationEnabled = notificationManager.areNotificationsEnabled();
        if (!isNotificationEnabled) return false;

        // Each id maps to one channel lookup, and the first comparison that matches wins.
        if (KeyDecoder.decode("").equals(channelId))
        {
            notificationChannel = notificationManager.getNotificationChannel(LaunchTask.decodeXor(""));
        }
        else if (KeyDecoder.decode("").equals(channelId))
        {
            notificationChannel = notificationManager.getNotificationChannel(LaunchTask.decodeXor(""));
        }
        else if (KeyDecoder.decode("").equals(channelId))
        {
            notificationChannel = notificationManager.getNotificationChannel(LaunchTask.decodeXor(""));
        }
        else if (KeyDecoder.decode("").equals(channelId))
        {
            notificationChannel = notificationManager.getNotificationChannel(LaunchTask.decodeXor(""));
        }
        else if (KeyDecoder.decode("").equals(channelId))
        {
            notificationChannel = notificationManager.getNotificationChannel(LaunchTask.decodeXor(""));
        }

        // IMPORTANCE_NONE means the channel is turned off, and a channel that was never created
        // (null) also counts as disabled.
        if (notificationChannel != null)
        {
            /* must set importance different from IMPORTANCE_NONE */
            if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) return false;
        }
        else
        {
            return false;
        }

        /* below Android P there is no notification group management */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // A channel in a missing or blocked group counts as disabled even when its own
            // importance is above NONE.
            NotificationChannelGroup notificationChannelGroup = notificationManager.getNotificationChannelGroup(KeyDecoder.decode(""));
            if (notificationChannelGroup == null) return false;
            if (notificationChannelGroup.isBlocked()) return false;
        }
        return true;
    }
}
