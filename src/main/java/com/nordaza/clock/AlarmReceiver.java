package com.nordaza.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Receives AlarmScheduler's broadcast and starts the ringing service with the alarm's extras.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, AlarmService.class);
        serviceIntent.putExtras(intent);
        ContextCompat.startForegroundService(context, serviceIntent);

        // setExactAndAllowWhileIdle fires once, so a repeating alarm is set again for its next
        // day. The stored repeat type decides, since a snooze rings as a one-time copy. One-time
        // alarms are turned off by AlarmRingActivity on dismissal.
        int alarmId = intent.getIntExtra("alarm_id", -1);

        for (AlarmItem item : AlarmStorage.loadAlarms(context)) {
            if (item.getId() == alarmId) {
                String repeatType = item.getRepeatType();
                if (repeatType != null && !"Una vez".equals(repeatType)) {
                    AlarmScheduler.scheduleAlarm(context, item);
                }
                break;
            }
        }
    }
}
