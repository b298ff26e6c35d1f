/*
 * Checks the background reminder service by shifting the default time zone so that a full hour
 * arrives just after the service starts, with the reminder setting stored beforehand. Tests then
 * poll until the service has posted or ticked enough, and count the notifications and the media
 * players it created. Each test destroys its service in a finally block, and the changed zone is
 * put back after every test.
 */
package com.landenia.bwi.catatankeuangan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.landenia.bwi.catatankeuangan.database.DatabaseManager;
import com.landenia.bwi.catatankeuangan.database.TblSetting;
import com.landenia.bwi.catatankeuangan.entity.Config;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

public class CKeuanganServiceTest extends AppDriver {
    /**
     * Milliseconds in one hour, used with the modulo below to find how far the clock is past the
     * hour.
     */
    private static final long HOUR = 3600000;
    /**
     * Captured when the test instance is built, before any test changes the default, so
     * restoreTimeZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Shadows of every MediaPlayer created after recordSounds runs, in creation order, so the
     * tests can count sounds and inspect the first one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Deletes any row with the reminder key and then inserts one, so the table ends up with
     * exactly one reminder value whether or not a row existed.
     */
    private static void setReminder(String nilai) {
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        String where = TblSetting.getId() + "='" + new Config().getKey_setting_reminder() + "'";
        db.deleteRow(TblSetting.getTABLE(), where);
        db.insertRow(TblSetting.getTABLE(), TblSetting.getRows(), new String[]{new Config().getKey_setting_reminder(), nilai});
        db.close();
    }

    // starts the service so that the clock reaches a full hour 0.9 s later (the timer first ticks after 1 s);
    // the reminder setting is `reminder` applied to that hour ("HH:00")
    private ServiceController<CKeuanganService> startBeforeFullHour(Intent intent, UnaryOperator<String> reminder) {
        ServiceController<CKeuanganService> service = Robolectric.buildService(CKeuanganService.class, intent).create();
        long fullHour = new Date().getTime() + 900;
        // The raw offset is minus the milliseconds past the hour in UTC, so local time at fullHour
        // lands on the hour: for fullHour at 10:23:45.600 UTC, fullHour % HOUR is 1,425,600 and
        // local time becomes 10:00:00.000; the cast fits because the remainder stays below
        // 3,600,000.
        TimeZone.setDefault(new SimpleTimeZone((int) -(fullHour % HOUR), "X"));
        // The hour is formatted after the zone change, so "HH" reads the shifted local hour that
        // the service will see.
        setReminder(reminder.apply(new SimpleDateFormat("HH").format(new Date(fullHour)) + ":00"));
        // The setting is written before startCommand so it is already stored when the timer first
        // ticks.
        service.startCommand(0, 1);
        return service;
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Polls at most 40 times 100 ms, about 4 s, and returns quietly on timeout, leaving the
     * following assertions to report any failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    private void recordSounds() {
        // Every data source gets a 1000 ms duration and no prepare delay, so the shadow player
        // accepts whatever source the service sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void atTheReminderHourPostsTheNotificationAndPlaysTheSound() throws Exception {
        // Logging in through registered() leaves a started-service intent on the main activity,
        // which the test checks and then reuses to build the service.
        MainActivity main = registered();
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(CKeuanganService.class.getName(), started.getComponent().getClassName());
        recordSounds();

        ServiceController<CKeuanganService> service = startBeforeFullHour(started, hour -> hour);
        try {
            // Waiting for counter to reach 2 as well gives the service time to post a second
            // notification or play a second sound, which the exact counts below would catch.
            waitFor(() -> !notifications().isEmpty() && !players.isEmpty() && service.get().counter >= 2);
            assertEquals(1, notifications().size());
            assertEquals("Catat pengeluaran anda hari ini", shadowOf(notifications().get(0)).getContentText().toString());
            assertEquals("Catatan Keuangan", shadowOf(notifications().get(0)).getContentTitle().toString());
            assertEquals(1, players.size());
            assertEquals(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + R.raw.arpeggio), players.get(0).getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void offOrAnotherHourPostsNothing() throws Exception {
        recordSounds();
        // Two settings that must not fire: the off value, and the following hour, for example
        // "23:00" becomes (23 + 1) % 24 = 0, formatted as "00:00".
        List<UnaryOperator<String>> reminders = Arrays.asList(
                hour -> string(R.string.mati),
                hour -> String.format("%02d:00", (Integer.parseInt(hour.substring(0, 2)) + 1) % 24));
        for (UnaryOperator<String> reminder : reminders) {
            ServiceController<CKeuanganService> service = startBeforeFullHour(new Intent(), reminder);
            try {
                waitFor(() -> service.get().counter >= 2);
                // Fails if the wait timed out, so the zero counts below are checked only after the
                // counter has reached 2.
                assertTrue(service.get().counter >= 2);
                assertEquals(0, notifications().size());
                assertEquals(0, players.size());
            } finally {
                service.destroy();
            }
        }
    }

    @Test
    public void aSecondStartCommandRemindsOnlyOnce() throws Exception {
        recordSounds();
        ServiceController<CKeuanganService> service = startBeforeFullHour(new Intent(), hour -> hour);
        // A second start with startId 2 arrives before the first tick, and the test checks that it
        // does not cause a second reminder.
        service.startCommand(0, 2);
        try {
            // Waits one step further than the single-start test, so a reminder from the second
            // start would have had time to appear.
            waitFor(() -> service.get().counter >= 3);
            assertEquals(1, notifications().size());
            assertEquals(1, players.size());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aDestroyedServiceIsStartedAgainByTheReceiver() {
        MainActivity main = registered();
        ServiceController<CKeuanganService> service = Robolectric.buildService(CKeuanganService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        // After destroy and idle, the application records a new start of the same service class.
        service.destroy();
        idle();
        Intent restarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CKeuanganService.class.getName(), restarted.getComponent().getClassName());
    }
}
