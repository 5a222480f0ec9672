/*
 * Full-screen ring screen shown over the lock screen while an alarm sounds. It reads the alarm's
 * settings from the launching intent, sets up a tap, math, memory, shake or walk mission (or
 * none), and lets the user either snooze or drag a knob upward to dismiss. A dismissal only goes
 * through when missionSolved() reports the current mission done; otherwise the mission is reset
 * and the knob springs back. Snooze and dismiss both stop AlarmService: snooze reschedules the
 * alarm five minutes ahead and counts attempts per alarm id in shared preferences, while dismiss
 * clears that count, disables a one-time alarm and opens GoodMorningActivity.
 */
package com.nordaza.clock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class AlarmRingActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Preferences file holding per-alarm snooze counters under keys "snooze_" + alarm id;
     * canSnooze, registerSnooze and clearSnoozeCount all read or write it.
     */
    private static final String PREFS_SNOOZE = "moni_alarm_snooze";
    /**
     * A third snooze is refused: with the counter at 2, canSnooze() returns false until a
     * dismissal clears the counter.
     */
    private static final int MAX_SNOOZE_COUNT = 2;

    private TextView txtAlarmRingingTime;
    private TextView txtAlarmRingingLabel;
    private TextView txtMissionLabel;
    private TextView txtMathQuestion;

    private EditText edtMathAnswer;
    private Button btnSnooze;

    private View slideKnob;
    private View slideArea;
    private View ringCard;

    /**
     * downY is the finger's last raw screen Y, updated on each move so the knob follows by deltas;
     * startY is the knob's resting Y, captured after layout and used by resetKnob().
     */
    private float downY;
    private float startY;
    /**
     * Set once the slide succeeds; after that, touches on the knob and sensor events are ignored
     * and the pulse loop stops.
     */
    private boolean dismissed = false;
    /**
     * Holds a + b - c from the last generated math question; it is regenerated after each failed
     * dismissal.
     */
    private int expectedAnswer = 0;
    private final int requiredTapCount = 12;
    private int currentTapCount = 0;
    /**
     * Four-digit code for the memory mission, compared as text with the trimmed answer.
     */
    private String expectedMemory = "";

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Shake counting state; lastShakeMillis spaces counted shakes at least 260 ms apart.
     */
    private int shakeCount = 0;
    private long lastShakeMillis = 0;
    private final int requiredShakeCount = 18;

    /**
     * Walk steps are counted by the same accelerometer listener, at most once per 420 ms.
     */
    private int walkCount = 0;
    private long lastWalkMillis = 0;
    private final int requiredWalkCount = 20;

    private int alarmId;
    private int alarmHour;
    private int alarmMinute;
    private String alarmLabel;
    private String soundName;
    private String soundUri;
    private String missionType;
    private boolean progressiveVolume;
    private boolean extremeMode;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; it drives the pulse loop and is cleared in onDestroy.
     */
    private final Handler pulseHandler = new Handler();
    private boolean pulseBig = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 27 on, these activity attributes show it over the keyguard and wake the screen;
        // the window flags below do the same job on earlier releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );

        setContentView(R.layout.activity_alarm_ring);

        txtAlarmRingingTime = findViewById(R.id.txtAlarmRingingTime);
        txtAlarmRingingLabel = findViewById(R.id.txtAlarmRingingLabel);
        txtMissionLabel = findViewById(R.id.txtMissionLabel);
        txtMathQuestion = findViewById(R.id.txtMathQuestion);
        edtMathAnswer = findViewById(R.id.edtMathAnswer);
        btnSnooze = findViewById(R.id.btnSnooze);
        slideKnob = findViewById(R.id.slideKnob);
        slideArea = findViewById(R.id.slideArea);
        ringCard = findViewById(R.id.ringCard);

        applyRoundedBackgrounds();

        Intent intent = getIntent();

        // Missing extras fall back to defaults: id 1001 and 07:00.
        alarmId = intent.getIntExtra("alarm_id", 1001);
        alarmHour = intent.getIntExtra("alarm_hour", 7);
        alarmMinute = intent.getIntExtra("alarm_minute", 0);
        progressiveVolume = intent.getBooleanExtra("progressive_volume", false);
        soundUri = intent.getStringExtra("sound_uri");
        soundName = intent.getStringExtra("tone_name");
        alarmLabel = intent.getStringExtra("alarm_label");
        missionType = intent.getStringExtra("mission_type");
        extremeMode = intent.getBooleanExtra("extreme_mode", false);

        // Mission checks compare against string literals, so a missing type becomes "none", the
        // plain slide.
        if (missionType == null) {
            missionType = "none";
        }

        txtAlarmRingingTime.setText(AlarmScheduler.formatTime(alarmHour, alarmMinute));
        txtAlarmRingingLabel.setText(
                alarmLabel == null || alarmLabel.trim().isEmpty()
                        ? "Sin etiqueta"
                        : alarmLabel
        );

        setupMission();
        startPulseAnimation();

        // Snooze order: the counter is bumped first, then the ringing service stops, then the
        // alarm is rescheduled and the screen closes.
        btnSnooze.setOnClickListener(v -> {
            if (!canSnooze()) {
                Toast.makeText(this, "Límite de posponer alcanzado", Toast.LENGTH_SHORT).show();
                return;
            }

            registerSnooze();

            stopAlarmService();
            snoozeOriginalAlarm();
            finish();
        });

        // The knob's position is only known after layout, so its resting Y is read in a posted
        // runnable.
        slideKnob.post(() -> startY = slideKnob.getY());

        slideKnob.setOnTouchListener((v, event) -> {
            // After a successful dismissal the knob still consumes touches but no longer moves.
            if (dismissed) return true;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getRawY();
                    return true;

                case MotionEvent.ACTION_MOVE:
                    // The knob moves by the change since the last event and is clamped to 0..maxY
                    // so it stays inside the slide area.
                    float diff = event.getRawY() - downY;
                    float newY = slideKnob.getY() + diff;

                    float maxY = slideArea.getHeight() - slideKnob.getHeight();

                    if (newY < 0) newY = 0;
                    if (newY > maxY) newY = maxY;

                    slideKnob.setY(newY);
                    // Opacity grows as the knob rises: at the bottom (newY = maxY) alpha is 0.72,
                    // at the top 1.0; max(maxY, 1) avoids dividing by zero before the area has a
                    // height.
                    slideKnob.setAlpha(0.72f + (0.28f * (1f - (newY / Math.max(maxY, 1f)))));
                    downY = event.getRawY();
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The knob must be released within the top 24% of the area: for a 500 px area,
                    // a Y of 120 px or less counts as a dismiss attempt.
                    float dismissLine = slideArea.getHeight() * 0.24f;

                    if (slideKnob.getY() <= dismissLine) {
                        if (missionSolved()) {
                            // Dismiss order: mark dismissed, forget the snoozes, stop the sound,
                            // disable a one-time alarm, then hand over to the good-morning screen.
                            dismissed = true;
                            clearSnoozeCount();
                            stopAlarmService();
                            disableOriginalAlarmIfOneTime();
                            openGoodMorningScreen();
                            finish();
                        } else {
                            Toast.makeText(this, "Misión incompleta", Toast.LENGTH_SHORT).show();
                            // On a failed attempt, math and memory get a fresh question and tap
                            // restarts from zero; shake and walk counts are kept.
                            resetMissionIfNeeded();
                            resetKnob();
                        }
                    } else {
                        resetKnob();
                    }

                    return true;
            }

            return false;
        });
    }

    /**
     * Paints the card, track, knob and snooze button as rounded rectangles in code; the card and
     * track also get a thin translucent outline.
     */
    private void applyRoundedBackgrounds() {
        if (ringCard != null) {
            ringCard.setBackground(rounded(0xFF101A2A, 28, 0x334F8CFF));
        }

        if (slideArea != null) {
            slideArea.setBackground(rounded(0xFF111B2C, 30, 0x334F8CFF));
        }

        if (slideKnob != null) {
            slideKnob.setBackground(rounded(0xFF6D63FF, 24, 0));
        }

        if (btnSnooze != null) {
            btnSnooze.setBackground(rounded(0xFF223146, 18, 0));
        }
    }

    /**
     * Builds a filled rectangle with its corner radius given in dp; a stroke colour of 0 means no
     * border, any other colour gives a 1 dp outline.
     */
    private GradientDrawable rounded(int color, int radiusDp, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));

        if (strokeColor != 0) {
            drawable.setStroke(dp(1), strokeColor);
        }

        return drawable;
    }

    /**
     * Each branch returns, so the trailing lines apply only to "none" and unknown types. The tap
     * listener is cleared first so it stays attached only when the mission is tap.
     */
    private void setupMission() {
        slideArea.setOnClickListener(null);
        currentTapCount = 0;
        shakeCount = 0;

        if ("tap".equals(missionType)) {
            txtMissionLabel.setText("Tocá 12 veces el panel");
            txtMathQuestion.setVisibility(View.VISIBLE);
            edtMathAnswer.setVisibility(View.GONE);

            txtMathQuestion.setText("Toques: 0 / 12");

            // Each tap adds one and gives a short shrink-and-back press effect; the count is not
            // capped, so any value of 12 or more passes.
            slideArea.setOnClickListener(v -> {
                currentTapCount++;

                txtMathQuestion.setText("Toques: " + currentTapCount + " / " + requiredTapCount);

                v.animate()
                        .scaleX(0.98f)
                        .scaleY(0.98f)
                        .setDuration(60)
                        .withEndAction(() -> v.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(80)
                                .start())
                        .start();
            });

            return;
        }

        if ("math".equals(missionType)) {
            txtMissionLabel.setText("Resolvé para apagar");
            txtMathQuestion.setVisibility(View.VISIBLE);
            edtMathAnswer.setVisibility(View.VISIBLE);
            edtMathAnswer.setEnabled(true);
            edtMathAnswer.setText("");
            edtMathAnswer.setHint("Respuesta");
            generateMathMission();
            return;
        }

        if ("memory".equals(missionType)) {
            txtMissionLabel.setText("Misión de memoria");
            txtMathQuestion.setVisibility(View.VISIBLE);
            edtMathAnswer.setVisibility(View.VISIBLE);
            edtMathAnswer.setEnabled(true);
            edtMathAnswer.setText("");
            edtMathAnswer.setHint("Escribí la secuencia");
            generateMemoryMission();
            return;
        }

        if ("shake".equals(missionType)) {
            txtMissionLabel.setText("Misión movimiento");
            txtMathQuestion.setVisibility(View.VISIBLE);
            edtMathAnswer.setVisibility(View.GONE);

            txtMathQuestion.setText("Sacudidas: 0 / 18");

            startShakeMission();
            return;
        }

        if ("walk".equals(missionType)) {
            txtMissionLabel.setText("Misión caminar");
            txtMathQuestion.setVisibility(View.VISIBLE);
            edtMathAnswer.setVisibility(View.GONE);

            txtMathQuestion.setText("Pasos: 0 / 20");

            // Walk uses the same accelerometer registration; onSensorChanged tells the two
            // missions apart by missionType.
            startShakeMission();
            return;
        }

        // "none" and unknown mission types: plain slide to dismiss
        txtMissionLabel.setText("Deslizá hacia arriba para apagar");
        txtMathQuestion.setVisibility(View.GONE);
        edtMathAnswer.setVisibility(View.GONE);
    }

    /**
     * Registers this activity for accelerometer events at game rate. If there is no sensor service
     * or accelerometer, or registration throws, only the mission label changes.
     */
    private void startShakeMission() {
        try {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            if (sensorManager != null) {
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                if (accelerometer != null) {
                    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
                } else {
                    txtMissionLabel.setText("Sensor no disponible");
                }
            }
        } catch (Exception e) {
            txtMissionLabel.setText("Sensor no disponible");
        }
    }

    /**
     * Reports whether the current mission is complete. Unknown types count as solved, which
     * matches the plain-slide setup they get.
     */
    private boolean missionSolved() {
        if ("none".equals(missionType)) {
            return true;
        }

        if ("tap".equals(missionType)) {
            return currentTapCount >= requiredTapCount;
        }

        if ("math".equals(missionType)) {
            return isMathCorrect();
        }

        if ("memory".equals(missionType)) {
            return isMemoryCorrect();
        }

        if ("shake".equals(missionType)) {
            return shakeCount >= requiredShakeCount;
        }

        if ("walk".equals(missionType)) {
            return walkCount >= requiredWalkCount;
        }

        return true;
    }

    /**
     * Runs after a failed dismissal; shake, walk and none need no reset.
     */
    private void resetMissionIfNeeded() {
        if ("math".equals(missionType)) {
            edtMathAnswer.setText("");
            generateMathMission();
            return;
        }

        if ("tap".equals(missionType)) {
            currentTapCount = 0;
            txtMathQuestion.setText("Toques: 0 / 12");
            return;
        }

        if ("memory".equals(missionType)) {
            edtMathAnswer.setText("");
            generateMemoryMission();
        }
    }

    /**
     * a ranges over 6..23, b over 4..19 and c over 2..9, so the answer lies between 1 and 40; for
     * example 10 + 7 - 3 gives 14.
     */
    private void generateMathMission() {
        Random random = new Random();

        int a = random.nextInt(18) + 6;
        int b = random.nextInt(16) + 4;
        int c = random.nextInt(8) + 2;

        expectedAnswer = a + b - c;

        txtMathQuestion.setText(a + " + " + b + " - " + c + " = ?");
    }

    /**
     * Empty or non-numeric input counts as wrong instead of throwing.
     */
    private boolean isMathCorrect() {
        String answer = edtMathAnswer.getText().toString().trim();

        if (answer.isEmpty()) {
            return false;
        }

        try {
            int userAnswer = Integer.parseInt(answer);
            return userAnswer == expectedAnswer;
        } catch (Exception e) {
            return false;
        }
    }

    private void generateMemoryMission() {
        Random random = new Random();
        // The code lies in 1000..9999, so it always has four digits.
        int code = 1000 + random.nextInt(9000);
        expectedMemory = String.valueOf(code);

        txtMathQuestion.setText("Memorizá: " + expectedMemory);

        // After 1.8 s the code is replaced by a prompt, but only if the mission is still memory;
        // each regeneration posts its own delayed hide.
        new Handler().postDelayed(() -> {
            if ("memory".equals(missionType)) {
                txtMathQuestion.setText("Escribí la secuencia");
            }
        }, 1800);
    }

    /**
     * Exact text match after trimming the surrounding whitespace.
     */
    private boolean isMemoryCorrect() {
        String answer = edtMathAnswer.getText().toString().trim();
        return answer.equals(expectedMemory);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings only matter for shake and walk, and only until the alarm is dismissed.
        if (!"shake".equals(missionType) && !"walk".equals(missionType)) {
            return;
        }

        if (dismissed) {
            return;
        }

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // Magnitude of the acceleration vector in m/s², gravity included, so a phone at rest reads
        // about 9.8.
        double acceleration = Math.sqrt((x * x) + (y * y) + (z * z));
        long now = System.currentTimeMillis();

        if ("shake".equals(missionType)) {
            // A shake is a reading above 17.5 at least 260 ms after the previous counted shake;
            // the count is capped at 18 so the display never goes past the target.
            if (acceleration > 17.5 && now - lastShakeMillis > 260) {
                lastShakeMillis = now;
                shakeCount++;

                if (shakeCount > requiredShakeCount) {
                    shakeCount = requiredShakeCount;
                }

                txtMathQuestion.setText("Sacudidas: " + shakeCount + " / " + requiredShakeCount);

                slideArea.animate()
                        .scaleX(0.97f)
                        .scaleY(0.97f)
                        .setDuration(60)
                        .withEndAction(() -> slideArea.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(80)
                                .start())
                        .start();
            }

            return;
        }

        if ("walk".equals(missionType)) {
            // A step is a moderate reading strictly between 11.8 and 17.2, so harder jolts don't
            // count, with at least 420 ms between counted steps; the count is capped at 20.
            if (acceleration > 11.8 && acceleration < 17.2 && now - lastWalkMillis > 420) {
                lastWalkMillis = now;
                walkCount++;

                if (walkCount > requiredWalkCount) {
                    walkCount = requiredWalkCount;
                }

                txtMathQuestion.setText("Pasos: " + walkCount + " / " + requiredWalkCount);

                slideArea.animate()
                        .scaleX(0.98f)
                        .scaleY(0.98f)
                        .setDuration(70)
                        .withEndAction(() -> slideArea.animate()
                                .scaleX(1f)
                                .scaleY(1f)
                                .setDuration(90)
                                .start())
                        .start();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * The loop starts after 600 ms and re-posts itself every 900 ms, toggling the card between
     * scale 1.0 and 1.025. Each animation lasts 850 ms, so it ends before the next toggle.
     */
    private void startPulseAnimation() {
        pulseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop stops once the alarm is dismissed or the activity is finishing.
                if (dismissed || isFinishing()) {
                    return;
                }

                pulseBig = !pulseBig;

                float scale = pulseBig ? 1.025f : 1.0f;

                if (ringCard != null) {
                    ringCard.animate()
                            .scaleX(scale)
                            .scaleY(scale)
                            .setDuration(850)
                            .start();
                }

                pulseHandler.postDelayed(this, 900);
            }
        }, 600);
    }

    /**
     * A missing key reads as 0 snoozes used.
     */
    private boolean canSnooze() {
        return getSharedPreferences(PREFS_SNOOZE, MODE_PRIVATE)
                .getInt("snooze_" + alarmId, 0) < MAX_SNOOZE_COUNT;
    }

    /**
     * Reads, increments and writes back the per-alarm counter; apply() writes to disk
     * asynchronously.
     */
    private void registerSnooze() {
        int current = getSharedPreferences(PREFS_SNOOZE, MODE_PRIVATE)
                .getInt("snooze_" + alarmId, 0);

        getSharedPreferences(PREFS_SNOOZE, MODE_PRIVATE)
                .edit()
                .putInt("snooze_" + alarmId, current + 1)
                .apply();
    }

    private void clearSnoozeCount() {
        getSharedPreferences(PREFS_SNOOZE, MODE_PRIVATE)
                .edit()
                .remove("snooze_" + alarmId)
                .apply();
    }

    /**
     * Animates the knob back to the Y captured after layout and restores full opacity.
     */
    private void resetKnob() {
        slideKnob.animate()
                .y(startY)
                .alpha(1f)
                .setDuration(180)
                .start();
    }

    /**
     * Passes the alarm details, the stored sleep start for this alarm (0 if none) and the
     * dismissal time to GoodMorningActivity, then removes the stored sleep start.
     */
    private void openGoodMorningScreen() {
        long dismissedMillis = System.currentTimeMillis();

        SharedPreferences sleepPrefs = getSharedPreferences(
                "moni_sleep_tracking",
                MODE_PRIVATE
        );

        long sleepStartMillis = sleepPrefs.getLong(
                "sleep_start_" + alarmId,
                0
        );

        Intent intent = new Intent(this, GoodMorningActivity.class);
        intent.putExtra("alarm_label", alarmLabel);
        intent.putExtra("alarm_hour", alarmHour);
        intent.putExtra("alarm_minute", alarmMinute);
        intent.putExtra("mission_type", missionType);
        intent.putExtra("alarm_id", alarmId);
        intent.putExtra("sleep_start_millis", sleepStartMillis);
        intent.putExtra("alarm_dismissed_millis", dismissedMillis);
        intent.putExtra("alarm_trigger_millis", dismissedMillis);

        startActivity(intent);

        try {
            sleepPrefs.edit()
                    .remove("sleep_start_" + alarmId)
                    .apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Both snooze and dismiss stop the ringing service through here.
     */
    private void stopAlarmService() {
        stopService(new Intent(this, AlarmService.class));
    }

    /**
     * Finds the stored alarm by id. A null or "Una vez" repeat is saved as disabled, repeating
     * alarms stay enabled, and only the first match is looked at.
     */
    private void disableOriginalAlarmIfOneTime() {
        List<AlarmItem> alarms = AlarmStorage.loadAlarms(this);

        for (AlarmItem item : alarms) {
            if (item.getId() == alarmId) {
                if (item.getRepeatType() == null || "Una vez".equals(item.getRepeatType())) {
                    item.setEnabled(false);
                    AlarmStorage.saveAlarms(this, alarms);
                }
                break;
            }
        }
    }

    /**
     * The snooze time is now plus five minutes; Calendar carries over the hour and day, so 23:58
     * becomes 00:03.
     */
    private void snoozeOriginalAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 5);

        int snoozeHour = calendar.get(Calendar.HOUR_OF_DAY);
        int snoozeMinute = calendar.get(Calendar.MINUTE);

        // The stored alarm is rewritten in place as an enabled one-time alarm at the snooze time,
        // then rescheduled under the same id. Only a one-time alarm is saved so; a repeating one
        // keeps its stored time and days, and AlarmReceiver sets it again when the snooze rings.
        List<AlarmItem> alarms = AlarmStorage.loadAlarms(this);

        for (AlarmItem item : alarms) {
            if (item.getId() == alarmId) {
                // Decided before setRepeatType below overwrites the repeat type.
                boolean repeating = item.getRepeatType() != null && !"Una vez".equals(item.getRepeatType());
                item.setHour(snoozeHour);
                item.setMinute(snoozeMinute);
                item.setEnabled(true);
                item.setRepeatType("Una vez");

                if (!repeating) {
                    AlarmStorage.saveAlarms(this, alarms);
                }
                AlarmScheduler.scheduleAlarm(this, item);

                Toast.makeText(this, "Alarma pospuesta 5 min", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // No stored alarm has this id, so a one-time snooze alarm is built from the intent's
        // values, with the tone name defaulting to "Digital"; it is scheduled but not saved.
        AlarmItem snoozeAlarm = new AlarmItem(
                alarmId,
                snoozeHour,
                snoozeMinute,
                true,
                alarmLabel != null ? alarmLabel : "",
                "Una vez",
                soundName != null ? soundName : "Digital",
                soundUri,
                true,
                progressiveVolume,
                missionType
        );

        AlarmScheduler.scheduleAlarm(this, snoozeAlarm);

        Toast.makeText(this, "Alarma pospuesta 5 min", Toast.LENGTH_SHORT).show();
    }

    /**
     * Back is swallowed: super is not called, so the screen stays until it is snoozed or
     * dismissed.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "Completá la misión para apagar", Toast.LENGTH_SHORT).show();
    }

    /**
     * Leaving through Home only shows a notice; the alarm service keeps running.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Toast.makeText(this, "La alarma sigue activa", Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops the pulse loop and sensor updates so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        pulseHandler.removeCallbacksAndMessages(null);

        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        } catch (Exception ignored) {
        }

        super.onDestroy();
    }

    /**
     * Converts dp to pixels with the screen density; for example, 24 dp at density 2.0 gives 48
     * px.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
