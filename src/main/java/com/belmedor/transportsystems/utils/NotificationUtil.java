/*
 * Posts and clears the app's status-bar notifications. addNotificaction first gets a channel id
 * from createNotificationChannel, which registers the channel on Android O and later and returns
 * null on older versions. It then builds one notification with sound, vibration and a timestamp
 * and posts it under a random id.
 */
package com.belmedor.transportsystems.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.belmedor.transportsystems.R;

import java.util.Random;

public class NotificationUtil {

    /**
     * 取消全部通知
     *
     * @param context context
     */
    public static void cancel(Context context) {
        // cancelAll removes every notification this app has posted, including those from
        // addNotificaction.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * 添加通知
     *
     * @param context context
     * @param title   标题
     * @param message 消息内容
     */
    public static void addNotificaction(Context context, String title, String message) {
        String pkName = context.getPackageName();
        // 提醒铃声资源
        String path = "android.resource://" + pkName + "/2131558400";
        Uri soundUri = Uri.parse(path);

        Random random = new Random();
        // nextInt spans the whole int range, negatives included, so two notifications rarely share
        // an id. When they do, the later one replaces the earlier.
        int notifyID = random.nextInt(); // 如果ID重复，后面的通知会取代前面的通知

        // This is null below Android O, where the builder does not use a channel id.
        String id = createNotificationChannel(context);
        // The vibration array alternates wait and on times in milliseconds, starting with a wait:
        // 0 wait, 50 on, 100 off, 200 on, 300 off, 400 on, 500 off. On Android O and later, the
        // channel's sound and vibration settings take effect instead.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id)
                .setSmallIcon(R.drawable.icon)                      // 小图标
                .setTicker("闹铃提醒")                          // 通知首次出现在通知栏，带上升动画效果的
                .setContentTitle(title)                             // 通知标题
                .setContentText(message)                            // 通知内容
                .setVibrate(new long[]{0, 50, 100, 200, 300, 400, 500})   // 通知栏的系统震动
                .setSound(soundUri)
                .setWhen(System.currentTimeMillis())                // 通知产生的时间，会在通知信息里显示
                .setOngoing(false);
        Notification notification = builder.build();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        notificationManagerCompat.notify(notifyID, notification);    // 发送通知请求
    }

    public static String createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Every call uses the same fixed id, so it always refers to one channel. Registering
            // an existing channel again leaves its sound and importance as they were first set.
            String channelId = "channelId";
            String channelName = "channelName";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelDescription = "channelDescription";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            channel.enableVibration(true);

            String pkName = context.getPackageName();
            String path = "android.resource://" + pkName + "/2131558400";
            Uri soundUri = Uri.parse(path);
            channel.setSound(soundUri, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // Register the channel with the system.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            return channelId;
        }else {
            return null;
        }
    }
}
