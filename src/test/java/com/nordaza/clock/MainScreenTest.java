/*
 * Robolectric tests of the alarm list, the editor round trip, the on/off switch, the home-screen
 * widget and sleep mode. Each test starts from the application and the AlarmManager shadow set up
 * before it. Tests that need alarms save them with AlarmStorage before calling startMain, because
 * a new MainActivity reads storage when it is created. runEditor links the two screens: it takes
 * the intent MainActivity started for a result, runs AddAlarmActivity with it, and delivers the
 * editor's result back, so a click that opens the editor must come before the call.
 */
package com.nordaza.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Jobs 1 to 5, 9 and 10: the main screen, the editor, the on/off switch, sleep mode and the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Application context for storage, shared preferences and the widget manager.
     */
    private Application app;
    /**
     * Shadow of the system AlarmManager; peekNextScheduledAlarm returns null when nothing is
     * scheduled, which is how the tests see cancels.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Makes the shadow report that exact alarms may be scheduled, so the scheduling checks
        // below run in the permitted state.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Fixes the remaining constructor arguments in AlarmItem order: tone "Suave", no sound URI,
     * vibrate on, progressive volume off, mission "math".
     */
    static AlarmItem alarm(int id, int hour, int minute, boolean enabled, String label, String repeat) {
        return new AlarmItem(id, hour, minute, enabled, label, repeat, "Suave", null, true, false, "math");
    }

    /**
     * Each call builds a fresh activity, which reads whatever storage holds at that moment.
     */
    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Throws if the id is missing from parent or is not a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Runs AddAlarmActivity from the intent MainActivity started, lets the caller fill it in, and
     * hands its result back to MainActivity.
     */
    private void runEditor(MainActivity main, Consumer<AddAlarmActivity> fill) {
        // Takes the next queued start-for-result, so a click that launched the editor must precede
        // runEditor; with none queued this is null and the test fails.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddAlarmActivity.class.getName(), started.intent.getComponent().getClassName());

        // Built from the very intent MainActivity sent, so the editor gets its extras and opens in
        // create or edit mode accordingly.
        AddAlarmActivity editor = Robolectric.buildActivity(AddAlarmActivity.class, started.intent).setup().get();
        fill.accept(editor);

        ShadowActivity shadowEditor = shadowOf(editor);
        // The fill step must end with save or delete; a finishing editor has set its result before
        // it is handed back.
        assertTrue(editor.isFinishing());
        // Calls MainActivity's onActivityResult with the editor's code and data, as the system
        // would once the editor finishes.
        shadowOf(main).receiveResult(started.intent, shadowEditor.getResultCode(), shadowEditor.getResultIntent());
    }

    @Test
    public void listShowsStoredAlarmsOrEmptyText() {
        MainActivity empty = startMain();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(0, ((LinearLayout) empty.findViewById(R.id.alarmListContainer)).getChildCount());

        // Saved before startMain so that the new activity lists them.
        AlarmStorage.saveAlarms(app, Arrays.asList(
                alarm(1, 6, 5, true, "Gimnasio", "DAYS:2,4"),
                alarm(2, 22, 30, false, " ", "Una vez")));
        MainActivity main = startMain();
        LinearLayout list = main.findViewById(R.id.alarmListContainer);

        assertEquals(View.GONE, main.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(2, list.getChildCount());

        View first = list.getChildAt(0);
        assertEquals("06:05", text(first, R.id.txtHora));
        assertEquals("Gimnasio", text(first, R.id.txtEtiqueta));
        // Repeat "DAYS:2,4" uses Calendar day numbers, 2 Monday and 4 Wednesday, and mission
        // "math" is shown as "Matemática".
        assertEquals("Lun, Mié • Suave • Matemática", text(first, R.id.txtDetalles));
        assertEquals("Activada", text(first, R.id.txtEstado));
        // Only the prefix is checked, since the next ring time depends on when the test runs.
        assertTrue(text(first, R.id.txtProxima).startsWith("Próxima: "));

        View second = list.getChildAt(1);
        // The label " " is blank, so it shows the same placeholder as no label.
        assertEquals("Sin etiqueta", text(second, R.id.txtEtiqueta));
        assertEquals("Desactivada", text(second, R.id.txtEstado));
        // A disabled alarm hides the next-time line entirely rather than showing it empty.
        assertEquals(View.GONE, second.findViewById(R.id.txtProxima).getVisibility());
    }

    @Test
    public void createStoresSchedulesListsAndRefreshesWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget exists before the save, so the time it shows later proves that saving updates
        // existing widgets.
        int widgetId = widgets.createWidget(NordaZaWidgetProvider.class, R.layout.widget_moni_alarm);

        MainActivity main = startMain();
        main.findViewById(R.id.btnAddAlarm).performClick();
        runEditor(main, editor -> {
            ((EditText) editor.findViewById(R.id.edtAlarmLabel)).setText("  Trabajo ");
            // Turns extreme mode on; the stored item checks it below.
            editor.findViewById(R.id.checkExtremeMode).performClick();
            editor.findViewById(R.id.btnSaveAlarm).performClick();
        });

        List<AlarmItem> stored = AlarmStorage.loadAlarms(app);
        assertEquals(1, stored.size());
        AlarmItem item = stored.get(0);
        // The label was entered as "  Trabajo ", so the editor trims it; hour 7 is the editor's
        // default, as no time was picked.
        assertEquals("Trabajo", item.getLabel());
        assertEquals(7, item.getHour());
        assertTrue(item.isEnabled());
        assertTrue(item.isExtremeMode());

        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        // The single scheduled alarm rings exactly when AlarmScheduler says this item should.
        assertEquals(AlarmScheduler.getNextTriggerTime(item), scheduled.getTriggerAtMs());
        // Saving also writes a sleep-start key named after the alarm id.
        assertTrue(app.getSharedPreferences("moni_sleep_tracking", Context.MODE_PRIVATE)
                .contains("sleep_start_" + item.getId()));

        // The same MainActivity refreshes its list from the result, without being restarted.
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.alarmListContainer)).getChildCount());
        assertEquals("07:00", text(widgets.getViewFor(widgetId), R.id.widgetTime));
    }

    @Test
    public void editorKeepsPickedTimeSoundAndMissionWhenRecreated() {
        // The controller is kept so the activity can be recreated later.
        ActivityController<AddAlarmActivity> controller = Robolectric.buildActivity(AddAlarmActivity.class).setup();
        AddAlarmActivity editor = controller.get();
        editor.findViewById(R.id.btnPickTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(21, 15);
        // The positive button hands 21:15 to the editor's time listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        editor.findViewById(R.id.cardMissionWalk).performClick();
        editor.findViewById(R.id.btnPickCustomSound).performClick();
        Uri song = Uri.parse("content://media/audio/7");
        // Answers the custom-sound request with RESULT_OK and an intent whose data is the chosen
        // URI.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(song));

        // Destroys and rebuilds the editor as on a configuration change; the result below shows
        // time, sound and mission survive it.
        editor = controller.recreate().get();
        assertEquals("21:15", text(editor.getWindow().getDecorView(), R.id.txtSelectedTime));
        editor.findViewById(R.id.btnSaveAlarm).performClick();

        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(21, result.getIntExtra("alarm_hour", 0));
        assertEquals(15, result.getIntExtra("alarm_minute", 0));
        assertEquals(song.toString(), result.getStringExtra("sound_uri"));
        assertEquals("walk", result.getStringExtra("mission_type"));
    }

    @Test
    public void editReplacesAlarmAndDeleteRemovesIt() {
        AlarmStorage.saveAlarms(app, new ArrayList<>(Arrays.asList(
                alarm(5, 6, 0, false, "Viejo", "Lunes a viernes"),
                alarm(6, 9, 0, true, "Otra", "Una vez"))));
        MainActivity main = startMain();
        LinearLayout list = main.findViewById(R.id.alarmListContainer);

        // Tapping a row opens the editor in edit mode for that alarm.
        list.getChildAt(0).performClick();
        runEditor(main, editor -> {
            assertEquals("Guardar cambios", text(editor.getWindow().getDecorView(), R.id.btnSaveAlarm));
            assertEquals("Lunes a viernes", text(editor.getWindow().getDecorView(), R.id.txtRepeatSummary));
            ((EditText) editor.findViewById(R.id.edtAlarmLabel)).setText("Nuevo");
            editor.findViewById(R.id.btnSaveAlarm).performClick();
        });

        List<AlarmItem> stored = AlarmStorage.loadAlarms(app);
        assertEquals(2, stored.size());
        // Same id, same position, repeat and mission kept: editing replaces the alarm rather than
        // adding one.
        assertEquals(5, stored.get(0).getId());
        assertEquals("Nuevo", stored.get(0).getLabel());
        assertEquals("Lunes a viernes", stored.get(0).getRepeatType());
        assertEquals("math", stored.get(0).getMissionType());
        // Alarm 6 is never scheduled, as the null check after the delete shows, so this schedule
        // comes from saving alarm 5, which was stored disabled.
        assertNotNull(alarms.peekNextScheduledAlarm());

        // Row 0 still holds alarm 5 after the refresh.
        list.getChildAt(0).performClick();
        runEditor(main, editor -> editor.findViewById(R.id.btnDeleteAlarm).performClick());

        stored = AlarmStorage.loadAlarms(app);
        assertEquals(1, stored.size());
        assertEquals(6, stored.get(0).getId());
        // Deleting also cancels the alarm's schedule and removes its row.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void switchTurnsAlarmOffAndOn() {
        AlarmStorage.saveAlarms(app, new ArrayList<>(Arrays.asList(alarm(8, 7, 30, true, "", "Una vez"))));
        MainActivity main = startMain();
        LinearLayout list = main.findViewById(R.id.alarmListContainer);

        // The switch writes the new state to storage and cancels or reschedules the alarm.
        list.getChildAt(0).findViewById(R.id.switchActiva).performClick();
        assertFalse(AlarmStorage.loadAlarms(app).get(0).isEnabled());
        assertNull(alarms.peekNextScheduledAlarm());

        // Looked up again so the click reaches whichever row view the list shows now.
        list.getChildAt(0).findViewById(R.id.switchActiva).performClick();
        assertTrue(AlarmStorage.loadAlarms(app).get(0).isEnabled());
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void widgetShowsSoonestEnabledAlarmOrNone() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int emptyWidget = widgets.createWidget(NordaZaWidgetProvider.class, R.layout.widget_moni_alarm);
        // With no stored alarms the widget shows the none text.
        assertEquals("Sin alarmas activas", text(widgets.getViewFor(emptyWidget), R.id.widgetInfo));

        // The disabled alarm comes first in storage and would ring soonest; it must be skipped.
        Calendar soon = Calendar.getInstance();
        // "soon" is two minutes ahead and "later" three hours ahead; adding to the Calendar rolls
        // past midnight when needed.
        soon.add(Calendar.MINUTE, 2);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 3);
        AlarmStorage.saveAlarms(app, Arrays.asList(
                alarm(1, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), false, "Apagada", "Una vez"),
                alarm(2, 5, 0, true, "Otra", "DAYS:1"),
                alarm(3, later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), true, "", "Una vez")));

        // Created after the save, so its first update reads the three alarms.
        int widgetId = widgets.createWidget(NordaZaWidgetProvider.class, R.layout.widget_moni_alarm);
        View views = widgets.getViewFor(widgetId);
        // formatTime builds the expected text, so it matches the app's own zero-padded format,
        // such as "06:05" above.
        assertEquals(AlarmScheduler.formatTime(later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE)),
                text(views, R.id.widgetTime));
        // An empty label shows the placeholder after the " • " separator.
        assertTrue(text(views, R.id.widgetInfo).endsWith(" • Sin etiqueta"));
    }

    @Test
    public void sleepModePlaysSoundWithCountdown() throws InterruptedException {
        // Every data source the MediaPlayer shadow sees reports a 300 ms duration and no
        // preparation delay, so sounds can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        MainActivity main = startMain();
        main.findViewById(R.id.btnSleepMode).performClick();

        // The sleep screen is started with a plain startActivity, not for a result.
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity sleep = Robolectric.buildActivity(SleepModeActivity.class, started).setup().get();
        assertEquals(SleepModeActivity.class.getName(), started.getComponent().getClassName());

        sleep.findViewById(R.id.btnRain).performClick();
        assertEquals("Lluvia suave", text(sleep.getWindow().getDecorView(), R.id.txtSleepTitle));

        sleep.findViewById(R.id.btnTimer15).performClick();
        // Runs tasks posted to the main looper so the first countdown text appears.
        ShadowLooper.idleMainLooper();
        String first = text(sleep.getWindow().getDecorView(), R.id.txtSleepTimer);
        // The first reading may still round to 15 minutes or already show 14, hence "1[45]".
        assertTrue(first, first.matches("Se apaga en 1[45] min \\d+ s"));

        // The timer reads the wall clock, so real time has to pass before the next tick.
        Thread.sleep(1100);
        // Moves the looper clock one second so the next tick runs after real time has passed too.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String next = text(sleep.getWindow().getDecorView(), R.id.txtSleepTimer);
        assertTrue(next, next.matches("Se apaga en 14 min \\d+ s") && !next.equals(first));

        sleep.findViewById(R.id.btnStopSleep).performClick();
        // Stopping finishes the sleep screen.
        assertTrue(sleep.isFinishing());
    }
}
