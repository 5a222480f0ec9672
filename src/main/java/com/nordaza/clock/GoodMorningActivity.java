package com.nordaza.clock;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

/**
 * Shown once the ringing alarm is dismissed, with what AlarmRingActivity.openGoodMorningScreen
 * sends.
 */
public class GoodMorningActivity extends AppCompatActivity {

    private TextView txtGoodTitle;
    private TextView txtGoodSubtitle;
    private TextView txtGoodStats;
    private Button btnGoodClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_morning);

        txtGoodTitle = findViewById(R.id.txtGoodTitle);
        txtGoodSubtitle = findViewById(R.id.txtGoodSubtitle);
        txtGoodStats = findViewById(R.id.txtGoodStats);
        btnGoodClose = findViewById(R.id.btnGoodClose);

        Intent intent = getIntent();

        String label = intent.getStringExtra("alarm_label");
        long sleepStartMillis = intent.getLongExtra("sleep_start_millis", 0);
        long dismissedMillis = intent.getLongExtra("alarm_dismissed_millis", System.currentTimeMillis());

        Calendar dismissedAt = Calendar.getInstance();
        dismissedAt.setTimeInMillis(dismissedMillis);

        txtGoodTitle.setText("¡Buenos días!");
        txtGoodSubtitle.setText("Alarma "
                + AlarmScheduler.formatTime(intent.getIntExtra("alarm_hour", 7), intent.getIntExtra("alarm_minute", 0))
                + " • "
                + (label == null || label.trim().isEmpty() ? "Sin etiqueta" : label));

        // Minutes are truncated: 7 h 59 min 50 s of sleep shows as "7 h 59 min". A start of 0
        // means no sleep start was recorded for this alarm.
        String sleepText;
        if (sleepStartMillis > 0) {
            long totalMinutes = (dismissedMillis - sleepStartMillis) / (60 * 1000);
            sleepText = "Dormiste " + (totalMinutes / 60) + " h " + (totalMinutes % 60) + " min";
        } else {
            sleepText = "Tiempo de sueño: sin registro";
        }

        txtGoodStats.setText("Misión cumplida: "
                + AlarmScheduler.getMissionDisplayText(intent.getStringExtra("mission_type"))
                + "\nApagada a las "
                + AlarmScheduler.formatTime(dismissedAt.get(Calendar.HOUR_OF_DAY), dismissedAt.get(Calendar.MINUTE))
                + "\n" + sleepText);

        btnGoodClose.setOnClickListener(v -> finish());
    }
}
