/*
 * Builds the app's notifications and their channels: a promotional notification posted under id 10
 * with a tap target and two action buttons, and control and lock-screen notifications that share
 * one custom layout and are returned unposted for the caller to show. On Android O and later each
 * of the three builder paths creates its channel before building, because there the channel's
 * importance governs how the notification appears. On older releases the builder's own priority is
 * set instead. deleteChannel lets TouchService remove the control channel by its id.
 */
package com.dorrano.swipelock.free.touch;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.dorrano.swipelock.free.R;
import com.dorrano.swipelock.free.activity.MainActivity;
import com.dorrano.swipelock.free.activity.PurchaseActivity;
import com.dorrano.swipelock.free.activity.RewardActivity;
import com.dorrano.swipelock.free.activity.VideoActivity;

public class NotificationHelper
{
    /**
     * Each id goes both to a builder and to the NotificationChannel constructor, so a notification
     * lands in the channel created for it only because both use the same constant.
     */
    public static final String CHANNEL_CONTROL = "CONTROL";
    public static final String CHANNEL_LOCKSCREEN = "LOCKSCREEN";
    public static final String CHANNEL_UNPURCHASED = "UNPURCHASED";

    public static void showUnpurchasedNotification(Context context)
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_UNPURCHASED)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentText(context.getString(R.string.unpurchased_notification_text))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.unpurchased_notification_bigtext)))
                .setAutoCancel(true)
                .setOngoing(false)
                .setCategory("promo");

        // The channel must exist before notify on O and later, so it is created on every call;
        // setPriority only has an effect on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createUnpurchasedChannel(context);
        else
            builder.setPriority(Notification.PRIORITY_DEFAULT);

        // Context.getColor(int) exists only from API 23, so older releases read the color through
        // Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            builder.setColor(context.getColor(R.color.colorPrimaryDark));
        else //noinspection deprecation
            builder.setColor(context.getResources().getColor(R.color.colorPrimaryDark));

        // Tapping the body opens RewardActivity in a fresh task; FLAG_UPDATE_CURRENT keeps one
        // PendingIntent for request code 0 and refreshes its extras.
        Intent intent = new Intent(context, RewardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent
                = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // The action buttons use request codes 1 and 2 with FLAG_CANCEL_CURRENT, so each repost
        // cancels the previous PendingIntent and only the newest notification's buttons stay live.
        intent = new Intent(context, PurchaseActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pendingIntent =
                PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.addAction(R.drawable.ic_shopping_cart_black_24dp,
                context.getString(R.string.unpurchased_notification_buy_action), pendingIntent);

        intent = new Intent(context, VideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        pendingIntent =
                PendingIntent.getActivity(context, 2, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.addAction(R.drawable.ic_ondemand_video_black_24dp,
                context.getString(R.string.unpurchased_notification_reward_action), pendingIntent);

        // Id 10 is shared with hideUnpurchasedNotification; posting again with the same id
        // replaces the shown notification instead of adding a second one.
        NotificationManagerCompat.from(context).notify(10, builder.build());
    }

    public static void hideUnpurchasedNotification(Context context)
    {
        // Cancels by the same id 10; if nothing is showing, the call has no visible effect.
        NotificationManagerCompat.from(context).cancel(10);
    }

    public static void deleteChannel(Context context, String channelID)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // deleteNotificationChannel exists only from API 26; every TouchService call path to this
        // method runs only on O and later.
        manager.deleteNotificationChannel(channelID);
    }

    /**
     * The result is not posted here; TouchService passes it to startForeground under id 1.
     * PRIORITY_MIN on old releases matches the IMPORTANCE_MIN of the control channel.
     */
    public static Notification createControlNotification(Context context)
    {
        NotificationCompat.Builder builder = buildNotificationBuilder(context, CHANNEL_CONTROL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createControlChannel(context);
        else
            builder.setPriority(Notification.PRIORITY_MIN);

        return builder.build();
    }

    /**
     * Uses the same layout and buttons as the control notification but a separate channel with
     * default importance, so it can be shown while the control channel is deleted.
     */
    public static Notification createLockScreenNotification(Context context)
    {
        NotificationCompat.Builder builder = buildNotificationBuilder(context, CHANNEL_LOCKSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createLockScreenChannel(context);
        else
            builder.setPriority(Notification.PRIORITY_DEFAULT);

        return builder.build();
    }

    /**
     * Picks the slim layout from Android N on and the default layout before it, and wires its two
     * buttons. The power button sends the NOTIFICATION_BUTTONS_ACTION broadcast with ACTIONS = 1,
     * which TouchService.onNotificationAction handles. The settings button opens MainActivity.
     */
    private static NotificationCompat.Builder buildNotificationBuilder(Context context, String channelID)
    {
        RemoteViews contentView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            contentView = new RemoteViews(context.getPackageName(), R.layout.control_notification_slim);
        else
            contentView = new RemoteViews(context.getPackageName(), R.layout.control_notification_default);

        Intent intent = new Intent("com.dorrano.swipelock.free.NOTIFICATION_BUTTONS_ACTION");
        // setPackage confines delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        intent.putExtra("ACTIONS", 1);
        // Request codes 777 and 888 keep this broadcast PendingIntent and the activity
        // PendingIntent below from matching each other or the promotional ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 777, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.button_power_off_notify, pendingIntent);

        intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The custom action takes part in PendingIntent matching and lets MainActivity tell this
        // launch apart from other launches.
        intent.setAction("open settings");
        pendingIntent = PendingIntent.getActivity(context, 888, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.button_open_settings_notify, pendingIntent);

        // setContent swaps the standard content area for the RemoteViews built above; the builder
        // is returned so callers can set priority before build.
        return new NotificationCompat.Builder(context.getApplicationContext(), channelID)
                .setContent(contentView)
                .setSmallIcon(R.drawable.ic_notification)
                .setCategory("service");
    }

    /**
     * Minimum importance with no badge keeps the control bar unobtrusive, and public lock-screen
     * visibility lets it show in full while locked.
     */
    private static void createControlChannel(Context context)
    {
        NotificationChannel channel = new NotificationChannel(CHANNEL_CONTROL,
                context.getString(R.string.control_notification_channel_name),
                NotificationManager.IMPORTANCE_MIN);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * Same as the control channel except for default importance.
     */
    private static void createLockScreenChannel(Context context)
    {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_LOCKSCREEN,
                context.getString(R.string.lockscreen_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setShowBadge(false);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * No lock-screen visibility is set here, so the platform default applies to this channel.
     */
    private static void createUnpurchasedChannel(Context context)
    {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_UNPURCHASED,
                context.getString(R.string.unpurchased_notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setShowBadge(false);
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }
}
