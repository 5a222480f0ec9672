package com.nordaza.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AlarmScheduler {

    /**
     * The request code and the action both carry the alarm id, so each alarm gets its own
     * PendingIntent; scheduling the same id again replaces it, and FLAG_UPDATE_CURRENT refreshes
     * the extras.
     */
    public static void scheduleAlarm(Context context, AlarmItem alarmItem) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.nordaza.clock.ALARM_" + alarmItem.getId());
        putAlarmExtras(intent, alarmItem);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                alarmItem.getId(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        long triggerTime = getNextTriggerTime(alarmItem);

        // From Android 12 on, exact alarms need the user's permission; without it this returns
        // silently and nothing is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!alarmManager.canScheduleExactAlarms()) {
                return;
            }
        }

        // RTC_WAKEUP with allow-while-idle fires at the wall-clock time and wakes the device, even
        // while it is idle.
        alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                pendingIntent
        );
    }

    /**
     * The extras every alarm intent carries: AlarmReceiver hands them on to AlarmService and the
     * ring screen, and MainActivity sends them to AddAlarmActivity for editing.
     */
    static void putAlarmExtras(Intent intent, AlarmItem alarmItem) {
        intent.putExtra("alarm_id", alarmItem.getId());
        intent.putExtra("alarm_hour", alarmItem.getHour());
        intent.putExtra("alarm_minute", alarmItem.getMinute());
        intent.putExtra("alarm_label", alarmItem.getLabel());
        intent.putExtra("repeat_type", alarmItem.getRepeatType());
        intent.putExtra("tone_name", alarmItem.getToneName());
        intent.putExtra("sound_uri", alarmItem.getSoundUri());
        intent.putExtra("mission_type", alarmItem.getMissionType());
        intent.putExtra("vibrate", alarmItem.isVibrate());
        intent.putExtra("progressive_volume", alarmItem.isProgressiveVolume());
        intent.putExtra("extreme_mode", alarmItem.isExtremeMode());
    }

    public static void cancelAlarm(Context context, int alarmId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        // To cancel, the intent must match the scheduled one's component, action and request code;
        // extras play no part in that match, so none are added.
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.nordaza.clock.ALARM_" + alarmId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                alarmId,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        alarmManager.cancel(pendingIntent);
    }

    /**
     * Returns the next wall-clock time in milliseconds at which the alarm should fire, counted
     * from now.
     */
    public static long getNextTriggerTime(AlarmItem alarmItem) {
        Calendar now = Calendar.getInstance();

        String repeat = alarmItem.getRepeatType();

        // One-time and daily alarms fire today at hour:minute if that is still ahead, otherwise
        // tomorrow, and a time equal to now also moves to tomorrow; for example, 07:00 asked at
        // 08:30 gives 07:00 tomorrow.
        if (repeat == null || "Una vez".equals(repeat) || "Todos los días".equals(repeat)) {
            Calendar target = Calendar.getInstance();
            target.set(Calendar.HOUR_OF_DAY, alarmItem.getHour());
            target.set(Calendar.MINUTE, alarmItem.getMinute());
            target.set(Calendar.SECOND, 0);
            target.set(Calendar.MILLISECOND, 0);

            if (target.getTimeInMillis() <= now.getTimeInMillis()) {
                target.add(Calendar.DATE, 1);
            }

            return target.getTimeInMillis();
        }

        Set<Integer> selectedDays = new HashSet<>();

        if ("Lunes a viernes".equals(repeat)) {
            selectedDays.add(Calendar.MONDAY);
            selectedDays.add(Calendar.TUESDAY);
            selectedDays.add(Calendar.WEDNESDAY);
            selectedDays.add(Calendar.THURSDAY);
            selectedDays.add(Calendar.FRIDAY);
        } else if (repeat.startsWith("DAYS:")) {
            // Custom days use Calendar numbering (Sunday = 1 to Saturday = 7); entries that don't
            // parse are skipped, so "DAYS:2,x,4" selects Monday and Wednesday.
            String daysPart = repeat.substring(5);
            String[] days = daysPart.split(",");

            for (String day : days) {
                try {
                    selectedDays.add(Integer.parseInt(day.trim()));
                } catch (Exception ignored) {
                }
            }
        }

        // Tries today and the next seven days, and offset 7 covers a selected day that is today
        // but already past its time. For example, on Friday at 09:00 a weekday 08:00 alarm skips
        // today, Saturday and Sunday, and lands on Monday at 08:00.
        for (int offset = 0; offset <= 7; offset++) {
            Calendar candidate = Calendar.getInstance();
            candidate.add(Calendar.DAY_OF_YEAR, offset);

            candidate.set(Calendar.HOUR_OF_DAY, alarmItem.getHour());
            candidate.set(Calendar.MINUTE, alarmItem.getMinute());
            candidate.set(Calendar.SECOND, 0);
            candidate.set(Calendar.MILLISECOND, 0);

            int dayOfWeek = candidate.get(Calendar.DAY_OF_WEEK);

            if (selectedDays.contains(dayOfWeek) && candidate.getTimeInMillis() > now.getTimeInMillis()) {
                return candidate.getTimeInMillis();
            }
        }

        // Reached only when no day matched, such as an unknown repeat string or a DAYS: list with
        // no valid numbers; the alarm then fires tomorrow at its time.
        Calendar fallback = Calendar.getInstance();
        fallback.add(Calendar.DATE, 1);
        fallback.set(Calendar.HOUR_OF_DAY, alarmItem.getHour());
        fallback.set(Calendar.MINUTE, alarmItem.getMinute());
        fallback.set(Calendar.SECOND, 0);
        fallback.set(Calendar.MILLISECOND, 0);

        return fallback.getTimeInMillis();
    }

    /**
     * Zero-padded 24-hour text; for example, 7 and 5 give "07:05".
     */
    public static String formatTime(int hour, int minute) {
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    /**
     * Known repeat strings map to themselves. A DAYS: list becomes short day names in stored order
     * with invalid entries dropped, so "DAYS:2,4" gives "Lun, Mié", and a list with no valid
     * entries reads as "Una vez". Any other string is shown as stored.
     */
    public static String getRepeatDisplayText(String repeat) {
        if (repeat == null || "Una vez".equals(repeat)) {
            return "Una vez";
        }

        if ("Todos los días".equals(repeat)) {
            return "Todos los días";
        }

        if ("Lunes a viernes".equals(repeat)) {
            return "Lunes a viernes";
        }

        if (repeat.startsWith("DAYS:")) {
            String daysPart = repeat.substring(5);
            String[] days = daysPart.split(",");

            StringBuilder text = new StringBuilder();

            for (String day : days) {
                String label = dayLabel(day.trim());
                if (!label.isEmpty()) {
                    if (text.length() > 0) {
                        text.append(", ");
                    }
                    text.append(label);
                }
            }

            return text.length() > 0 ? text.toString() : "Una vez";
        }

        return repeat;
    }

    /**
     * Null and unknown mission types both display as no mission.
     */
    public static String getMissionDisplayText(String missionType) {
        if (missionType == null) {
            return "Sin misión";
        }

        switch (missionType) {
            case "math":
                return "Matemática";
            case "tap":
                return "Toques";
            case "shake":
                return "Movimiento";
            case "walk":
                return "Caminar";
            case "memory":
                return "Memoria";
            default:
                return "Sin misión";
        }
    }

    /**
     * Maps Calendar day numbers, given as text, to short Spanish names; anything else yields an
     * empty string, which the caller skips.
     */
    private static String dayLabel(String day) {
        switch (day) {
            case "2":
                return "Lun";
            case "3":
                return "Mar";
            case "4":
                return "Mié";
            case "5":
                return "Jue";
            case "6":
                return "Vie";
            case "7":
                return "Sáb";
            case "1":
                return "Dom";
            default:
                return "";
        }
    }
}
