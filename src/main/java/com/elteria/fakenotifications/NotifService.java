package com.elteria.fakenotifications;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.elteria.fakenotifications.data.Notif;

/**
 * Posts the stored notification named by the long "taskId" extra, then lets the delay queue move
 * on to the next one. A notification deleted in the meantime posts nothing, but the queue still
 * moves on.
 */
public class NotifService extends Service {

    /**
     * Indexed like R.array.priorities: Low, Default, High, Max.
     */
    private static final int[] PRIORITIES = { NotificationCompat.PRIORITY_LOW, NotificationCompat.PRIORITY_DEFAULT, NotificationCompat.PRIORITY_HIGH,
            NotificationCompat.PRIORITY_MAX };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FakeNotifs app = (FakeNotifs) getApplicationContext();
        long taskId = intent.getLongExtra("taskId", 0);
        Notif notif = app.getNotif(taskId);
        if (notif != null) {
            android.app.NotificationManager platform = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            platform.notify(new NotificationManager(this).getNextNotifId(), buildNotification(notif));
        } else {
            // Only the id is needed to take a deleted notification off the queue.
            notif = new Notif(this);
            notif.setId(taskId);
        }
        app.loadNextNotification(notif);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private android.app.Notification buildNotification(Notif notif) {
        // The tap and both actions reach FakeBroadcast, which ignores them.
        PendingIntent fake = PendingIntent.getBroadcast(this, 0, new Intent(this, FakeBroadcast.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(FakeNotifs.galleryNotif[notif.getIconId()])
                .setColor(notif.getIconColor())
                .setContentTitle(notif.getTitle())
                .setContentText(notif.getDescription())
                .setPriority(PRIORITIES[notif.getPriority()])
                .setContentIntent(fake)
                .setAutoCancel(true);
        if (notif.isBigTextEnabled()) builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notif.getDescription()));
        // The chronometer counts on from timerValue ms.
        if (notif.isTimerEnabled()) builder.setUsesChronometer(true).setWhen(System.currentTimeMillis() - notif.getTimerValue());
        if (notif.hasLargeImage()) {
            Bitmap large = BitmapFactory.decodeFile(notif.getLargeIconUri());
            if (large != null) builder.setLargeIcon(notif.isLargeIconCirlce() ? toCircle(large) : large);
        }
        if (notif.isActionOneEnabled()) builder.addAction(FakeNotifs.galleryNotif[notif.getActionOneImage()], notif.getActionOneTitle(), fake);
        if (notif.isActionTwoEnabled()) builder.addAction(FakeNotifs.galleryNotif[notif.getActionTwoImage()], notif.getActionTwoTitle(), fake);
        if (notif.isLedEnabled()) builder.setLights(notif.getLedColor(), 1000, 1000);
        if (notif.isVibrationEnabled()) builder.setVibrate(FakeNotifs.vibrations[notif.getVibrationPattern()]);
        if (notif.isSoundEnabled()) builder.setSound(Uri.parse(notif.getSoundUri()));
        return builder.build();
    }

    /**
     * Cuts the centred circle of the shorter side out of the bitmap.
     */
    private Bitmap toCircle(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Canvas canvas = new Canvas(circle);
        canvas.translate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        canvas.drawCircle(source.getWidth() / 2f, source.getHeight() / 2f, size / 2f, paint);
        return circle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
