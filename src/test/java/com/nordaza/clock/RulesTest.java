package com.nordaza.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The rules the jobs rest on: repeat types from the day boxes, the next trigger time, the repeat
 * text and the stored alarm list.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Milliseconds in one day; the one-hour tolerance in the asserts absorbs days lengthened or
     * shortened by daylight saving.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Ticks the given day boxes in a new alarm's editor, saves, and returns the repeat type. */
    private static String repeatFor(int... boxes) {
        AddAlarmActivity editor = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
        for (int box : boxes) {
            editor.findViewById(box).performClick();
        }
        editor.findViewById(R.id.btnSaveAlarm).performClick();
        // The editor reports the repeat type in the "repeat_type" extra of its result.
        return shadowOf(editor).getResultIntent().getStringExtra("repeat_type");
    }

    @Test
    public void dayBoxesBuildRepeatTypes() {
        assertEquals("Una vez", repeatFor());
        assertEquals("Lunes a viernes",
                repeatFor(R.id.checkMon, R.id.checkTue, R.id.checkWed, R.id.checkThu, R.id.checkFri));
        assertEquals("Todos los días", repeatFor(R.id.checkMon, R.id.checkTue, R.id.checkWed,
                R.id.checkThu, R.id.checkFri, R.id.checkSat, R.id.checkSun));
        // Clicked Sunday, Wednesday, Monday but stored as 2,4,1: days are written in week order
        // from Monday, with Sunday (1) last.
        assertEquals("DAYS:2,4,1", repeatFor(R.id.checkSun, R.id.checkWed, R.id.checkMon));
        // Pressing the one-time button after ticking Saturday clears the days.
        assertEquals("Una vez", repeatFor(R.id.checkSat, R.id.btnOneTime));

        AddAlarmActivity editor = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
        editor.findViewById(R.id.checkSun).performClick();
        editor.findViewById(R.id.checkMon).performClick();
        // The summary follows the same Monday-first order regardless of click order.
        assertEquals("Lun, Dom", ((TextView) editor.findViewById(R.id.txtRepeatSummary)).getText().toString());
    }

    @Test
    public void deleteInCreateModeReturnsNothing() {
        AddAlarmActivity editor = Robolectric.buildActivity(AddAlarmActivity.class).setup().get();
        assertFalse(editor.findViewById(R.id.btnDeleteAlarm).isEnabled());

        // callOnClick runs the listener directly even though the button is disabled.
        editor.findViewById(R.id.btnDeleteAlarm).callOnClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        // Delete in create mode cancels with no result data.
        assertNull(shadowOf(editor).getResultIntent());
    }

    /**
     * Builds an enabled alarm at the Calendar's hour and minute with no mission.
     */
    private static AlarmItem alarmAt(Calendar time, String repeat) {
        return new AlarmItem(1, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true,
                "", repeat, "Digital", null, true, false, "none");
    }

    @Test
    public void nextTriggerTimeFollowsRepeatType() {
        // The current minute has already begun, so it counts as past.
        Calendar thisMinute = Calendar.getInstance();
        thisMinute.set(Calendar.SECOND, 0);
        thisMinute.set(Calendar.MILLISECOND, 0);
        long start = thisMinute.getTimeInMillis();
        int today = thisMinute.get(Calendar.DAY_OF_WEEK);
        // Wraps the day number: Saturday 7 gives 1 (Sunday), Tuesday 3 gives 4.
        int tomorrow = today % 7 + 1;

        // A one-time alarm at the current minute moves to the same time tomorrow.
        assertEquals(start + DAY, AlarmScheduler.getNextTriggerTime(alarmAt(thisMinute, "Una vez")), 3600_000);
        // A repeat only on today's weekday moves a full week ahead.
        assertEquals(start + 7 * DAY, AlarmScheduler.getNextTriggerTime(alarmAt(thisMinute, "DAYS:" + today)), 3600_000);
        // The bad entry "x" is skipped and tomorrow's number still counts.
        assertEquals(start + DAY,
                AlarmScheduler.getNextTriggerTime(alarmAt(thisMinute, "DAYS:x," + tomorrow)), 3600_000);

        Calendar inTwoHours = (Calendar) thisMinute.clone();
        inTwoHours.add(Calendar.HOUR_OF_DAY, 2);
        // A null repeat acts as one-time, ringing exactly two hours from the start of this minute.
        long once = AlarmScheduler.getNextTriggerTime(alarmAt(inTwoHours, null));
        assertEquals(inTwoHours.getTimeInMillis(), once);

        Calendar weekday = Calendar.getInstance();
        weekday.setTimeInMillis(AlarmScheduler.getNextTriggerTime(alarmAt(thisMinute, "Lunes a viernes")));
        int day = weekday.get(Calendar.DAY_OF_WEEK);
        assertTrue(day >= Calendar.MONDAY && day <= Calendar.FRIDAY);
        assertTrue(weekday.getTimeInMillis() > System.currentTimeMillis());
        // The gap is at most three days, as from a Friday whose time has passed to the next
        // Monday.
        assertTrue(weekday.getTimeInMillis() - start <= 3 * DAY + 3600_000);
    }

    @Test
    public void repeatTextNamesDaysInStoredOrder() {
        assertEquals("Una vez", AlarmScheduler.getRepeatDisplayText(null));
        assertEquals("Lun, Mié, Dom", AlarmScheduler.getRepeatDisplayText("DAYS:2,4,1"));
        // Day number 9 is out of range, so no day is named and the text falls back to one-time.
        assertEquals("Una vez", AlarmScheduler.getRepeatDisplayText("DAYS:9"));
        assertEquals("Lunes a viernes", AlarmScheduler.getRepeatDisplayText("Lunes a viernes"));
    }

    @Test
    public void storageKeepsEveryFieldAndReadsBadDataAsEmpty() {
        Application app = RuntimeEnvironment.getApplication();
        // A negative id and 23:59 test the edges of the stored values.
        AlarmItem custom = new AlarmItem(-42, 23, 59, false, "Cumple", "DAYS:7", "tema.mp3",
                "content://media/1", false, true, "walk");
        // Extreme mode is not a constructor argument, so it is set afterwards and checked as the
        // twelfth value.
        custom.setExtremeMode(true);
        AlarmStorage.saveAlarms(app, Arrays.asList(custom,
                new AlarmItem(3, 0, 0, true, null, null, null, null, true, false, null)));

        List<AlarmItem> loaded = AlarmStorage.loadAlarms(app);
        assertEquals(2, loaded.size());
        AlarmItem first = loaded.get(0);
        assertEquals(Arrays.asList(-42, 23, 59, false, "Cumple", "DAYS:7", "tema.mp3", "content://media/1",
                        false, true, "walk", true),
                Arrays.asList(first.getId(), first.getHour(), first.getMinute(), first.isEnabled(),
                        first.getLabel(), first.getRepeatType(), first.getToneName(), first.getSoundUri(),
                        first.isVibrate(), first.isProgressiveVolume(), first.getMissionType(), first.isExtremeMode()));
        AlarmItem second = loaded.get(1);
        // Null strings come back as null, not as empty strings.
        assertNull(second.getLabel());
        assertNull(second.getRepeatType());
        assertNull(second.getSoundUri());

        // commit() writes synchronously, so the unparseable list is in place before loadAlarms,
        // which returns an empty list instead of failing.
        app.getSharedPreferences("moni_alarms", Context.MODE_PRIVATE).edit().putString("alarms", "{roto").commit();
        assertTrue(AlarmStorage.loadAlarms(app).isEmpty());
    }
}
