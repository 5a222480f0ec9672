package com.nordaza.clock;

/**
 * One stored alarm. repeatType holds the values AddAlarmActivity builds: "Una vez", "Todos los
 * días", "Lunes a viernes" or "DAYS:" followed by Calendar day numbers.
 */
public class AlarmItem {

    private final int id;
    private int hour;
    private int minute;
    private boolean enabled;
    private final String label;
    private String repeatType;
    private final String toneName;
    private final String soundUri;
    private final boolean vibrate;
    private final boolean progressiveVolume;
    private final String missionType;
    private boolean extremeMode = false;

    public AlarmItem(int id, int hour, int minute, boolean enabled, String label, String repeatType,
                     String toneName, String soundUri, boolean vibrate, boolean progressiveVolume,
                     String missionType) {
        this.id = id;
        this.hour = hour;
        this.minute = minute;
        this.enabled = enabled;
        this.label = label;
        this.repeatType = repeatType;
        this.toneName = toneName;
        this.soundUri = soundUri;
        this.vibrate = vibrate;
        this.progressiveVolume = progressiveVolume;
        this.missionType = missionType;
    }

    public int getId() {
        return id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public String getToneName() {
        return toneName;
    }

    public String getSoundUri() {
        return soundUri;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isProgressiveVolume() {
        return progressiveVolume;
    }

    public String getMissionType() {
        return missionType;
    }

    public boolean isExtremeMode() {
        return extremeMode;
    }

    public void setExtremeMode(boolean extremeMode) {
        this.extremeMode = extremeMode;
    }
}
