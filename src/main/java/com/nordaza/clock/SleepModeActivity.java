/*
 * Plays a looping relaxation sound and can stop it after a chosen number of minutes. Each sound
 * button goes through playRelaxSound, which first calls stopSleepSound, so one MediaPlayer exists
 * at a time and starting a new sound also cancels any running timer. The timer keeps its deadline
 * in endAt; timerTick reposts itself each second to refresh the countdown text until endAt passes,
 * then stops the sound. stopSleepSound is the single teardown path, used on stop, on error and in
 * onDestroy.
 */
package com.nordaza.clock;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class SleepModeActivity extends AppCompatActivity {

    private TextView txtSleepTitle;
    private TextView txtSleepTimer;

    private Button btnRain;
    private Button btnForest;
    private Button btnWhiteNoise;
    private Button btnWind;
    private Button btnNight;

    private Button btnTimer15;
    private Button btnTimer30;
    private Button btnTimer60;
    private Button btnStopSleep;

    private MediaPlayer player;

    /**
     * Holds the self-reposting timerTick callbacks, which must be removed before the activity goes
     * away.
     */
    private final Handler handler = new Handler();
    /**
     * Wall-clock deadline in milliseconds; zero means no timer is active.
     */
    private long endAt = 0;

    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            updateTimerText();

            // The endAt > 0 check keeps a cleared timer from counting as expired.
            if (endAt > 0 && System.currentTimeMillis() >= endAt) {
                stopSleepSound();
                Toast.makeText(SleepModeActivity.this, "Modo sueño finalizado", Toast.LENGTH_SHORT).show();
                return;
            }

            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_mode);

        txtSleepTitle = findViewById(R.id.txtSleepTitle);
        txtSleepTimer = findViewById(R.id.txtSleepTimer);

        btnRain = findViewById(R.id.btnRain);
        btnForest = findViewById(R.id.btnForest);
        btnWhiteNoise = findViewById(R.id.btnWhiteNoise);
        btnWind = findViewById(R.id.btnWind);
        btnNight = findViewById(R.id.btnNight);

        btnTimer15 = findViewById(R.id.btnTimer15);
        btnTimer30 = findViewById(R.id.btnTimer30);
        btnTimer60 = findViewById(R.id.btnTimer60);
        btnStopSleep = findViewById(R.id.btnStopSleep);

        btnRain.setOnClickListener(v -> playRelaxSound("Lluvia suave", R.raw.lluvia));
        btnForest.setOnClickListener(v -> playRelaxSound("Bosque", R.raw.bosque));
        btnWhiteNoise.setOnClickListener(v -> playRelaxSound("Ruido blanco", R.raw.ruido_blanco));
        btnWind.setOnClickListener(v -> playRelaxSound("Viento", R.raw.viento));
        btnNight.setOnClickListener(v -> playRelaxSound("Noche suave", R.raw.noche_suave));

        btnTimer15.setOnClickListener(v -> setTimerMinutes(15));
        btnTimer30.setOnClickListener(v -> setTimerMinutes(30));
        btnTimer60.setOnClickListener(v -> setTimerMinutes(60));

        btnStopSleep.setOnClickListener(v -> {
            stopSleepSound();
            finish();
        });

        updateTimerText();
    }

    private void playRelaxSound(String title, int rawResId) {
        // Releases any previous player and clears the timer before a new one is created.
        stopSleepSound();

        try {
            player = MediaPlayer.create(this, rawResId);

            // MediaPlayer.create returns null when the resource cannot be prepared, so this path
            // reports failure without touching the title.
            if (player == null) {
                Toast.makeText(this, "No se pudo iniciar el sonido relajante", Toast.LENGTH_SHORT).show();
                return;
            }

            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setLooping(true);
            player.setVolume(0.45f, 0.45f);
            player.start();

            txtSleepTitle.setText(title);
            Toast.makeText(this, "Reproduciendo: " + title, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            stopSleepSound();
            Toast.makeText(this, "No se pudo iniciar el sonido relajante", Toast.LENGTH_SHORT).show();
        }
    }

    private void setTimerMinutes(int minutes) {
        // The long literals keep the product in long arithmetic; 15 minutes gives a deadline
        // 900,000 ms ahead.
        endAt = System.currentTimeMillis() + minutes * 60L * 1000L;
        // Removing pending ticks first keeps a single tick chain running when a timer button is
        // pressed again.
        handler.removeCallbacks(timerTick);
        handler.post(timerTick);

        Toast.makeText(this, "Temporizador: " + minutes + " min", Toast.LENGTH_SHORT).show();
    }

    private void updateTimerText() {
        if (endAt <= 0) {
            txtSleepTimer.setText("Sin temporizador activo");
            return;
        }

        // Example: 125,400 ms left gives 125 seconds, shown as "Se apaga en 2 min 5 s".
        long diff = endAt - System.currentTimeMillis();

        if (diff <= 0) {
            txtSleepTimer.setText("Finalizado");
            return;
        }

        long totalSeconds = diff / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;

        txtSleepTimer.setText("Se apaga en " + minutes + " min " + seconds + " s");
    }

    private void stopSleepSound() {
        // Clears the deadline as well as the sound, so the text falls back to "Sin temporizador
        // activo" in the final updateTimerText call.
        handler.removeCallbacks(timerTick);
        endAt = 0;

        if (player != null) {
            // Stop and release sit in separate try blocks, so a failing stop still lets release
            // run; nulling the field makes later calls skip the player.
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
            } catch (Exception ignored) {}

            try {
                player.release();
            } catch (Exception ignored) {}

            player = null;
        }

        updateTimerText();
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks and releases the player so nothing keeps running after the
        // activity is destroyed.
        stopSleepSound();
        super.onDestroy();
    }
}
