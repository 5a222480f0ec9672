package com.nordaza.clock;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

/**
 * Rings an alarm in the foreground until AlarmRingActivity stops the service.
 */
public class AlarmService extends Service {

    private static final String CHANNEL_ID = "moni_alarm_ringing";
    private static final int NOTIFICATION_ID = 7001;

    /**
     * Progressive volume starts at 10% and gains 10% every 3 s, so it is full after 27 s.
     */
    private static final float VOLUME_START = 0.1f;
    private static final float VOLUME_STEP = 0.1f;
    private static final long VOLUME_STEP_MILLIS = 3000;

    /**
     * Off 0 ms, on 800 ms, off 600 ms, repeated from index 0.
     */
    private static final long[] VIBRATION_PATTERN = new long[]{0, 800, 600};

    private MediaPlayer player;
    private Vibrator vibrator;
    private float volume = 1f;

    private final Handler volumeHandler = new Handler(Looper.getMainLooper());

    private final Runnable volumeStep = new Runnable() {
        @Override
        public void run() {
            if (player == null) return;

            volume = Math.min(1f, volume + VOLUME_STEP);
            player.setVolume(volume, volume);

            if (volume < 1f) {
                volumeHandler.postDelayed(this, VOLUME_STEP_MILLIS);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Shown before anything can fail, so the ring screen stays reachable even without sound.
        startForeground(NOTIFICATION_ID, buildNotification(intent));

        // A second alarm while one rings replaces the first one's sound and vibration.
        stopRinging();

        if (intent.getBooleanExtra("extreme_mode", false)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(
                    AudioManager.STREAM_ALARM,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                    0
            );
        }

        startSound(intent);

        if (intent.getBooleanExtra("vibrate", true)) {
            startVibration();
        }

        return START_NOT_STICKY;
    }

    /**
     * The custom file when one is set, else the built-in tone. A source that cannot be prepared
     * leaves the alarm silent.
     */
    private void startSound(Intent intent) {
        String soundUri = intent.getStringExtra("sound_uri");
        Uri uri = soundUri != null && !soundUri.isEmpty()
                ? Uri.parse(soundUri)
                : Uri.parse("android.resource://" + getPackageName() + "/"
                + AddAlarmActivity.mapToneNameToRaw(intent.getStringExtra("tone_name")));

        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(this, uri);
            player.setLooping(true);
            player.prepare();

            volume = intent.getBooleanExtra("progressive_volume", false) ? VOLUME_START : 1f;
            player.setVolume(volume, volume);
            player.start();

            if (volume < 1f) {
                volumeHandler.postDelayed(volumeStep, VOLUME_STEP_MILLIS);
            }
        } catch (Exception e) {
            releasePlayer();
        }
    }

    private void startVibration() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, 0));
        } else {
            vibrator.vibrate(VIBRATION_PATTERN, 0);
        }
    }

    private Notification buildNotification(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Alarmas sonando",
                    NotificationManager.IMPORTANCE_HIGH
            );
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        Intent ringIntent = new Intent(this, AlarmRingActivity.class);
        ringIntent.putExtras(intent);
        ringIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent ringPendingIntent = PendingIntent.getActivity(
                this,
                intent.getIntExtra("alarm_id", 0),
                ringIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        String label = intent.getStringExtra("alarm_label");

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle("Alarma " + AlarmScheduler.formatTime(
                        intent.getIntExtra("alarm_hour", 7),
                        intent.getIntExtra("alarm_minute", 0)))
                .setContentText(label == null || label.trim().isEmpty() ? "Sin etiqueta" : label)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentIntent(ringPendingIntent)
                .setFullScreenIntent(ringPendingIntent, true)
                .build();
    }

    private void stopRinging() {
        volumeHandler.removeCallbacks(volumeStep);
        releasePlayer();

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (Exception ignored) {
            }

            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        stopRinging();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
