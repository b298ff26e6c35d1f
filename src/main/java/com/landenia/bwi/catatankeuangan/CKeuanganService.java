/*
 * Runs a reminder in the background. Each start rebuilds a Timer that ticks every second, reads
 * the reminder setting from the database, and posts a notification with a sound when the current
 * time matches the stored value. START_STICKY and onTaskRemoved start the service again, and
 * onDestroy sends a broadcast before stopping the timer. The context field set in onCreate is
 * shared by the timer task and notif.
 */
package com.landenia.bwi.catatankeuangan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.entity.Config;
import com.landenia.bwi.catatankeuangan.fungsi.Waktu;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CKeuanganService extends Service {
    /**
     * Set in onCreate, which always runs before onStartCommand starts the timer that uses it.
     */
    Context context;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Counts timer ticks for the log only.
     */
    public int counter=0;
    public CKeuanganService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        startTimer();
        // START_STICKY asks the system to recreate the service after it is killed for memory.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("EXIT", "ondestroy!");
        Intent broadcastIntent = new Intent("ac.in.ActivityRecognition.RestartSensor");
        sendBroadcast(broadcastIntent);
        stoptimertask();
    }

    public void startTimer() {
        // Cancels any earlier timer first, so repeated start commands never leave two timers
        // ticking.
        stoptimertask();
        timer = new Timer();
        initializeTimerTask();
        // First tick after 1000 ms, then one every 1000 ms, on the Timer's own thread, so notif
        // also runs off the main thread.
        timer.schedule(timerTask, 1000, 1000);
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                counter++;
                Log.i("in timer", "in timer ++++  "+ counter);
                DatabaseManager dm = new DatabaseManager(context);
                // Looks up the setting row whose id equals the reminder key, quoted as a string
                // literal in the where clause.
                ArrayList<Object> list = dm.ambilBaris(TblSetting.getTABLE(),TblSetting.getRows(),TblSetting.getId()+"="+"'"+new Config().getKey_setting_reminder()+"'");
                if(!list.isEmpty()){
                    // The value column is picked by its index in the returned row.
                    String nilai = list.get(TblSetting.getIndexNilai()).toString();
                    // "MATI" turns the reminder off.
                    if(!nilai.equals("MATI")){
                        Waktu waktu = new Waktu();
                        String jam = waktu.getJam();
                        // A stored value such as 20:30 matches only when getJam() returns exactly
                        // 20:30:00.
                        if(jam.equals(nilai+":00")){
                            notif();
                        }
                    }
                }
                // A new DatabaseManager is opened and closed on every tick, even when no row is
                // found.
                dm.close();
            }
        };
    }

    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Intent next = new Intent(this, CKeuanganService.class);
        startService(next);
    }

    private void notif() {
        // 1 - Get Android NotificationManager
        // -- we use this system-level service to fire notifications

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        // 2 - ON TAPPING THE NOTIFICATION

        // Create an Intent to fire when the notification is tapped
        Intent notificationIntent = new Intent(context, SplashActivity.class);

        // Wrap the Intent in a PendingIntent, so that Android can fire it on our behalf
        PendingIntent pending = PendingIntent.getActivity(context, 1, notificationIntent, 0);



        // 3 - BUILD THE NOTIFICATION

        Notification notification;
        Notification.Builder notifBuilder = new Notification.Builder (context);
        // Auto-cancel removes the notification once it is tapped.
        notifBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        notifBuilder.setAutoCancel(true);
        notifBuilder.setTicker("Catatan Keuangan");
        notifBuilder.setContentTitle("Catatan Keuangan");
        notifBuilder.setContentText("Catat pengeluaran anda hari ini");

        // Small icon appears in the left of the text region
        notifBuilder.setSmallIcon(R.drawable.logo);

        notifBuilder.setContentIntent(pending);

        // The subtext, which appears under the text on newer devices
        notifBuilder.setSubText("");

        notifBuilder.build();
        // The posted notification is read back from the builder, then shown under a random ID from
        // 1000 to 9998.
        notification = notifBuilder.getNotification();


        // 4 - FIRE THE NOTIFICATION

        // Random ID so we rarely overwrite other notifications
        nm.notify(new Random().nextInt(8999)+1000, notification);
        // Each reminder creates its own player, and the completion listener releases it once the
        // sound ends.
        MediaPlayer player = MediaPlayer.create(context, R.raw.arpeggio);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        player.start();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it runs only through start commands.
        return null;
    }

}
