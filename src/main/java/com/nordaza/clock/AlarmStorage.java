package com.nordaza.clock;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every alarm as one JSON array in preferences. Null strings are left out of the JSON and
 * read back as null.
 */
public class AlarmStorage {

    private static final String PREFS_ALARMS = "moni_alarms";
    private static final String KEY_ALARMS = "alarms";

    public static List<AlarmItem> loadAlarms(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_ALARMS, Context.MODE_PRIVATE);
        List<AlarmItem> alarms = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_ALARMS, "[]"));

            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);

                AlarmItem item = new AlarmItem(
                        json.getInt("id"),
                        json.getInt("hour"),
                        json.getInt("minute"),
                        json.getBoolean("enabled"),
                        json.optString("label", null),
                        json.optString("repeat_type", null),
                        json.optString("tone_name", null),
                        json.optString("sound_uri", null),
                        json.getBoolean("vibrate"),
                        json.getBoolean("progressive_volume"),
                        json.optString("mission_type", null)
                );
                item.setExtremeMode(json.getBoolean("extreme_mode"));
                alarms.add(item);
            }
        } catch (JSONException e) {
            // An unreadable store shows as no alarms rather than a half-read list.
            return new ArrayList<>();
        }

        return alarms;
    }

    public static void saveAlarms(Context context, List<AlarmItem> alarms) {
        JSONArray array = new JSONArray();

        try {
            for (AlarmItem item : alarms) {
                JSONObject json = new JSONObject();
                json.put("id", item.getId());
                json.put("hour", item.getHour());
                json.put("minute", item.getMinute());
                json.put("enabled", item.isEnabled());
                json.put("label", item.getLabel());
                json.put("repeat_type", item.getRepeatType());
                json.put("tone_name", item.getToneName());
                json.put("sound_uri", item.getSoundUri());
                json.put("vibrate", item.isVibrate());
                json.put("progressive_volume", item.isProgressiveVolume());
                json.put("mission_type", item.getMissionType());
                json.put("extreme_mode", item.isExtremeMode());
                array.put(json);
            }
        } catch (JSONException e) {
            // put only throws for non-finite numbers, which no field holds.
            throw new IllegalStateException(e);
        }

        context.getSharedPreferences(PREFS_ALARMS, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_ALARMS, array.toString())
                .apply();
    }
}
