/*
 * Fills the home-screen widget with the soonest enabled alarm, or a placeholder when none is
 * enabled. onUpdate and updateAll both feed each widget id into updateWidget, which picks the
 * alarm through getNextEnabledAlarm, builds the countdown text with compactCountdown and attaches
 * a tap action that opens MainActivity. Nothing is cached between calls: each refresh reloads the
 * alarms from AlarmStorage and recomputes trigger times from the current clock.
 */
package com.nordaza.clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class NordaZaWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Creates a provider instance and calls onUpdate with every placed widget id of this class, so
     * the app can refresh all widgets on demand; with no widgets placed the loop does nothing.
     */
    public static void updateAll(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, NordaZaWidgetProvider.class)
        );

        new NordaZaWidgetProvider().onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_moni_alarm);

        AlarmItem nextAlarm = getNextEnabledAlarm(context);

        if (nextAlarm == null) {
            views.setTextViewText(R.id.widgetTitle, "Moni Alarm");
            views.setTextViewText(R.id.widgetTime, "--:--");
            views.setTextViewText(R.id.widgetInfo, "Sin alarmas activas");
        } else {
            String label = nextAlarm.getLabel();

            if (label == null || label.trim().isEmpty()) {
                label = "Sin etiqueta";
            }

            views.setTextViewText(R.id.widgetTitle, "Próxima alarma");
            views.setTextViewText(R.id.widgetTime, AlarmScheduler.formatTime(nextAlarm.getHour(), nextAlarm.getMinute()));
            views.setTextViewText(R.id.widgetInfo, compactCountdown(nextAlarm) + " • " + label);
        }

        // Every widget id gets the same intent and request code, so FLAG_UPDATE_CURRENT makes them
        // all share one PendingIntent that opens MainActivity.
        Intent openIntent = new Intent(context, MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                9911,
                openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        views.setOnClickPendingIntent(R.id.widgetRoot, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private String compactCountdown(AlarmItem item) {
        long triggerTime = AlarmScheduler.getNextTriggerTime(item);
        long now = System.currentTimeMillis();

        // Clamps a trigger time already in the past to zero so the text never shows negative
        // minutes.
        long diffMillis = triggerTime - now;

        if (diffMillis < 0) {
            diffMillis = 0;
        }

        // Integer division truncates: 5,430,000 ms gives 90 minutes, which becomes "Faltan 1 h 30
        // min", while 59 seconds left gives "Faltan 0 min".
        long totalMinutes = diffMillis / (60 * 1000);

        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;

        if (hours > 0) {
            return "Faltan " + hours + " h " + minutes + " min";
        }

        return "Faltan " + minutes + " min";
    }

    /**
     * Returns null when the stored list is empty or holds no enabled alarm.
     */
    private AlarmItem getNextEnabledAlarm(Context context) {
        AlarmItem nextAlarm = null;

        for (AlarmItem alarm : AlarmStorage.loadAlarms(context)) {
            if (!alarm.isEnabled()) {
                continue;
            }

            // The first enabled alarm is taken without comparison; later ones replace it only if
            // strictly earlier, so on a tie the one earlier in storage order wins.
            if (nextAlarm == null) {
                nextAlarm = alarm;
            } else {
                long candidate = AlarmScheduler.getNextTriggerTime(alarm);
                long currentNext = AlarmScheduler.getNextTriggerTime(nextAlarm);

                if (candidate < currentNext) {
                    nextAlarm = alarm;
                }
            }
        }

        return nextAlarm;
    }
}
