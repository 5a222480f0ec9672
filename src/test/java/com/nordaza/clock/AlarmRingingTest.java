package com.nordaza.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 6 to 8: the alarm fires, rings, is stopped from its ring screen, and good morning follows.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingingTest {

    private Application app;
    private AlarmManager alarmManager;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static AlarmItem alarm(int id, String repeat, String mission) {
        return new AlarmItem(id, 6, 45, true, "Tren", repeat, "Clasico", null, true, false, mission);
    }

    /** Stores and schedules the alarm, then returns the intent AlarmManager would broadcast. */
    private Intent fire(AlarmItem item) {
        AlarmStorage.saveAlarms(app, new ArrayList<>(Arrays.asList(item)));
        AlarmScheduler.scheduleAlarm(app, item);
        PendingIntent operation = shadowOf(alarmManager).peekNextScheduledAlarm().operation;
        alarmManager.cancel(operation);
        return shadowOf(operation).getSavedIntent();
    }

    private AlarmRingActivity ring(AlarmItem item) {
        Intent alarmIntent = fire(item);
        Intent ringIntent = new Intent(app, AlarmRingActivity.class).putExtras(alarmIntent);
        return Robolectric.buildActivity(AlarmRingActivity.class, ringIntent).setup().get();
    }

    /** Drags the knob to the top of the slide area and lets go, as a finger would. */
    private static void slideUp(AlarmRingActivity activity) {
        View knob = activity.findViewById(R.id.slideKnob);
        long now = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 900, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 0, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    @Test
    public void receiverStartsServiceAndRearmsRepeatingAlarm() {
        new AlarmReceiver().onReceive(app, fire(alarm(11, "Todos los días", "none")));

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        assertEquals(11, service.getIntExtra("alarm_id", 0));
        assertEquals("Clasico", service.getStringExtra("tone_name"));
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        AlarmScheduler.cancelAlarm(app, 11);

        new AlarmReceiver().onReceive(app, fire(alarm(12, "Una vez", "none")));
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void serviceRingsInForegroundAndReleasesOnStop() {
        Intent start = new Intent(app, AlarmService.class).putExtras(fire(alarm(21, "Una vez", "math")));
        ServiceController<AlarmService> controller = Robolectric.buildService(AlarmService.class, start)
                .create().startCommand(0, 1);

        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.clasico)),
                shadowOf(player).getDataSource());

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        Intent ringIntent = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertEquals(AlarmRingActivity.class.getName(), ringIntent.getComponent().getClassName());
        assertEquals(21, ringIntent.getIntExtra("alarm_id", 0));
        assertEquals("math", ringIntent.getStringExtra("mission_type"));

        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void progressiveVolumeRisesAndExtremeModeMaxesAlarmStream() {
        AlarmItem item = new AlarmItem(22, 6, 0, true, "", "Una vez", "Digital", null, false, true, "none");
        item.setExtremeMode(true);
        Intent start = new Intent(app, AlarmService.class).putExtras(fire(item));
        Robolectric.buildService(AlarmService.class, start).create().startCommand(0, 1);

        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(0.1f, player.getLeftVolume(), 0.001f);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(0.2f, player.getLeftVolume(), 0.001f);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(1f, player.getLeftVolume(), 0.001f);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void slidingUpDismissesAndOpensGoodMorning() {
        long sleepStart = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(7);
        app.getSharedPreferences("moni_sleep_tracking", Context.MODE_PRIVATE)
                .edit().putLong("sleep_start_31", sleepStart).apply();
        AlarmRingActivity activity = ring(alarm(31, "Una vez", "none"));
        assertEquals("06:45", ((TextView) activity.findViewById(R.id.txtAlarmRingingTime)).getText().toString());
        assertEquals("Tren", ((TextView) activity.findViewById(R.id.txtAlarmRingingLabel)).getText().toString());

        slideUp(activity);

        assertTrue(activity.isFinishing());
        assertEquals(AlarmService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(AlarmStorage.loadAlarms(app).get(0).isEnabled());

        Intent goodMorning = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodMorningActivity.class.getName(), goodMorning.getComponent().getClassName());
        assertEquals(sleepStart, goodMorning.getLongExtra("sleep_start_millis", 0));
    }

    @Test
    public void mathMissionRefusesWrongAnswerAndAcceptsRightOne() {
        AlarmRingActivity activity = ring(alarm(41, "Todos los días", "math"));
        EditText answer = activity.findViewById(R.id.edtMathAnswer);

        answer.setText("-1");
        slideUp(activity);
        assertFalse(activity.isFinishing());
        assertEquals("Misión incompleta", ShadowToast.getTextOfLatestToast());

        String[] parts = ((TextView) activity.findViewById(R.id.txtMathQuestion)).getText().toString().split(" ");
        int result = Integer.parseInt(parts[0]) + Integer.parseInt(parts[2]) - Integer.parseInt(parts[4]);
        answer.setText(String.valueOf(result));
        slideUp(activity);

        assertTrue(activity.isFinishing());
        assertTrue(AlarmStorage.loadAlarms(app).get(0).isEnabled());
    }

    @Test
    public void snoozeRingsFiveMinutesLaterAtMostTwice() {
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MINUTE, 5);

        for (int i = 0; i < 2; i++) {
            AlarmRingActivity activity = ring(alarm(51, "Lunes a viernes", "none"));
            activity.findViewById(R.id.btnSnooze).performClick();
            assertTrue(activity.isFinishing());
        }

        // The weekday alarm stays stored as it was, and the snooze's ringing sets it again.
        AlarmItem stored = AlarmStorage.loadAlarms(app).get(0);
        assertEquals(45, stored.getMinute());
        assertEquals("Lunes a viernes", stored.getRepeatType());
        ShadowAlarmManager.ScheduledAlarm snooze = shadowOf(alarmManager).peekNextScheduledAlarm();
        Calendar snoozeAt = Calendar.getInstance();
        snoozeAt.setTimeInMillis(snooze.getTriggerAtMs());
        assertEquals(expected.get(Calendar.MINUTE), snoozeAt.get(Calendar.MINUTE));
        new AlarmReceiver().onReceive(app, shadowOf(snooze.operation).getSavedIntent());
        assertEquals(AlarmScheduler.getNextTriggerTime(stored),
                shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());

        AlarmRingActivity third = ring(alarm(51, "Lunes a viernes", "none"));
        third.findViewById(R.id.btnSnooze).performClick();
        assertFalse(third.isFinishing());
        assertEquals("Límite de posponer alcanzado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snoozeOfUnstoredAlarmKeepsItsTone() {
        Intent alarmIntent = fire(alarm(52, "Una vez", "tap"));
        AlarmStorage.saveAlarms(app, new ArrayList<>());
        AlarmRingActivity activity = Robolectric.buildActivity(AlarmRingActivity.class,
                new Intent(app, AlarmRingActivity.class).putExtras(alarmIntent)).setup().get();

        activity.findViewById(R.id.btnSnooze).performClick();

        Intent snoozed = shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("Clasico", snoozed.getStringExtra("tone_name"));
        assertEquals("tap", snoozed.getStringExtra("mission_type"));
    }

    @Test
    public void goodMorningShowsTimeSlept() {
        long dismissed = System.currentTimeMillis();
        Intent intent = new Intent(app, GoodMorningActivity.class)
                .putExtra("alarm_hour", 6)
                .putExtra("alarm_minute", 45)
                .putExtra("mission_type", "memory")
                .putExtra("sleep_start_millis", dismissed - TimeUnit.MINUTES.toMillis(7 * 60 + 30) - 5000)
                .putExtra("alarm_dismissed_millis", dismissed);
        GoodMorningActivity activity = Robolectric.buildActivity(GoodMorningActivity.class, intent).setup().get();

        assertEquals("Alarma 06:45 • Sin etiqueta",
                ((TextView) activity.findViewById(R.id.txtGoodSubtitle)).getText().toString());
        String stats = ((TextView) activity.findViewById(R.id.txtGoodStats)).getText().toString();
        assertTrue(stats, stats.contains("Memoria") && stats.endsWith("Dormiste 7 h 30 min"));

        activity.findViewById(R.id.btnGoodClose).performClick();
        assertTrue(activity.isFinishing());
    }
}
