/*
 * Builds the screen for creating or editing one alarm and hands the result back to the caller as
 * Intent extras instead of storing it. onCreate binds the views and wires the listeners. It then
 * fills the form from the launching Intent when that Intent sets is_edit_mode, and finally lets a
 * saved instance state override the time, sound and mission picks. The fields selectedHour,
 * selectedMinute, selectedSoundUri, selectedSoundName and selectedMissionType are the shared state
 * that the pickers write and the save button reads, while the repeat days live only in the seven
 * checkboxes and are encoded by buildRepeatType. One MediaPlayer previews the chosen sound, and
 * stopPreview releases it before a new preview, on save, delete, pause and destroy.
 */
package com.nordaza.clock;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AddAlarmActivity extends AppCompatActivity {

    private TextView txtHeaderBack;
    private TextView txtSelectedTime;
    private TextView txtSelectedSound;
    private TextView txtRepeatSummary;
    private TextView txtMissionSummary;

    private EditText edtAlarmLabel;

    private Button btnPickTime;
    private Button btnSaveAlarm;
    private Button btnDeleteAlarm;
    private Button btnPickCustomSound;
    private Button btnOneTime;
    private Button btnPreviewSound;
    private Button btnStopPreview;

    private CheckBox checkVibrate;
    private CheckBox checkProgressiveVolume;
    private CheckBox checkExtremeMode;

    private Spinner spinnerTone;

    /**
     * These six cards act as a single-choice group: setMissionSelection recolours all of them so
     * that only the chosen mission's card gets the highlight colour.
     */
    private LinearLayout cardMissionNone;
    private LinearLayout cardMissionMath;
    private LinearLayout cardMissionTap;
    private LinearLayout cardMissionShake;
    private LinearLayout cardMissionWalk;
    private LinearLayout cardMissionMemory;

    private CheckBox checkMon;
    private CheckBox checkTue;
    private CheckBox checkWed;
    private CheckBox checkThu;
    private CheckBox checkFri;
    private CheckBox checkSat;
    private CheckBox checkSun;

    private MediaPlayer previewPlayer;

    /**
     * A new alarm defaults to 07:00, and loadIncomingAlarmIfAny uses the same 7 and 0 as fallbacks
     * when the editing extras are missing.
     */
    private int selectedHour = 7;
    private int selectedMinute = 0;
    /**
     * Stays -1 unless the launching Intent is in edit mode; it is sent back as alarm_id for edit
     * and delete results.
     */
    private int editingAlarmId = -1;
    private boolean isEditMode = false;

    /**
     * A null or empty URI means a built-in tone is chosen and selectedSoundName is one of the tone
     * names; otherwise selectedSoundName is the picked file's display name and is used only as
     * text.
     */
    private String selectedSoundUri = null;
    private String selectedSoundName = "Digital";
    /**
     * Set from the cards to none, math, tap, shake, walk or memory; setMissionSelection turns null
     * into none.
     */
    private String selectedMissionType = "none";

    /**
     * Array order fixes the spinner positions, and onItemSelected indexes this array by position,
     * so these names must match the cases in mapToneNameToRaw.
     */
    private final String[] predefinedTones = new String[]{
            "Digital",
            "Clásico",
            "Suave",
            "Extremo"
    };

    /**
     * Registered in a field initializer so that it exists before the activity starts, as the
     * Activity Result API requires. On RESULT_OK with a non-null URI it stores the URI and its
     * display name. After that, preview and save use the custom file rather than the spinner tone.
     */
    private final ActivityResultLauncher<Intent> pickAudioLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();

                    if (uri != null) {
                        try {
                            // Asks to keep read access to the document after this session; if the
                            // provider refuses, the exception is swallowed and the URI is still
                            // stored.
                            getContentResolver().takePersistableUriPermission(
                                    uri,
                                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            );
                        } catch (Exception ignored) {
                        }

                        selectedSoundUri = uri.toString();
                        selectedSoundName = getFileNameFromUri(uri);
                        updateSelectedSoundText();
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);

        txtHeaderBack = findViewById(R.id.txtHeaderBack);
        txtSelectedTime = findViewById(R.id.txtSelectedTime);
        txtSelectedSound = findViewById(R.id.txtSelectedSound);
        txtRepeatSummary = findViewById(R.id.txtRepeatSummary);
        txtMissionSummary = findViewById(R.id.txtMissionSummary);

        edtAlarmLabel = findViewById(R.id.edtAlarmLabel);

        btnPickTime = findViewById(R.id.btnPickTime);
        btnSaveAlarm = findViewById(R.id.btnSaveAlarm);
        btnDeleteAlarm = findViewById(R.id.btnDeleteAlarm);
        btnPickCustomSound = findViewById(R.id.btnPickCustomSound);
        btnPreviewSound = findViewById(R.id.btnPreviewSound);
        btnStopPreview = findViewById(R.id.btnStopPreview);
        btnOneTime = findViewById(R.id.btnOneTime);

        checkVibrate = findViewById(R.id.checkVibrate);
        checkProgressiveVolume = findViewById(R.id.checkProgressiveVolume);
        checkExtremeMode = findViewById(R.id.checkExtremeMode);

        spinnerTone = findViewById(R.id.spinnerTone);

        cardMissionNone = findViewById(R.id.cardMissionNone);
        cardMissionMath = findViewById(R.id.cardMissionMath);
        cardMissionTap = findViewById(R.id.cardMissionTap);
        cardMissionShake = findViewById(R.id.cardMissionShake);
        cardMissionWalk = findViewById(R.id.cardMissionWalk);
        cardMissionMemory = findViewById(R.id.cardMissionMemory);

        checkMon = findViewById(R.id.checkMon);
        checkTue = findViewById(R.id.checkTue);
        checkWed = findViewById(R.id.checkWed);
        checkThu = findViewById(R.id.checkThu);
        checkFri = findViewById(R.id.checkFri);
        checkSat = findViewById(R.id.checkSat);
        checkSun = findViewById(R.id.checkSun);

        // The adapter wraps predefinedTones directly, so spinner position i shows
        // predefinedTones[i].
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                predefinedTones
        );
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTone.setAdapter(spinnerAdapter);

        spinnerTone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The spinner fires once on initial layout; that call must not override the loaded sound.
            private boolean firstSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String tone = predefinedTones[position];

                if (firstSelection) {
                    firstSelection = false;
                    return;
                }

                // Choosing a built-in tone drops any custom URI, so preview and save both switch
                // back to the tone.
                selectedSoundUri = null;
                selectedSoundName = tone;
                updateSelectedSoundText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // One listener shared by all seven day boxes keeps the summary text in step with every
        // check change, including the ones made by code while an alarm is loading.
        CompoundButton.OnCheckedChangeListener repeatListener = (buttonView, isChecked) ->
                updateRepeatSummary();

        checkMon.setOnCheckedChangeListener(repeatListener);
        checkTue.setOnCheckedChangeListener(repeatListener);
        checkWed.setOnCheckedChangeListener(repeatListener);
        checkThu.setOnCheckedChangeListener(repeatListener);
        checkFri.setOnCheckedChangeListener(repeatListener);
        checkSat.setOnCheckedChangeListener(repeatListener);
        checkSun.setOnCheckedChangeListener(repeatListener);

        // Each card passes a fixed mission key; these are the strings that setMissionSelection
        // compares and that the save button returns as mission_type.
        cardMissionNone.setOnClickListener(v -> setMissionSelection("none"));
        cardMissionMath.setOnClickListener(v -> setMissionSelection("math"));
        cardMissionTap.setOnClickListener(v -> setMissionSelection("tap"));
        cardMissionShake.setOnClickListener(v -> setMissionSelection("shake"));
        cardMissionWalk.setOnClickListener(v -> setMissionSelection("walk"));
        cardMissionMemory.setOnClickListener(v -> setMissionSelection("memory"));

        // Must run after every view is bound and after the day listeners are attached, because it
        // writes into the views and its setChecked calls refresh the summary.
        loadIncomingAlarmIfAny();
        // After a rotation, the picks made on this screen replace the defaults or loaded values.
        if (savedInstanceState != null) {
            selectedHour = savedInstanceState.getInt("selected_hour");
            selectedMinute = savedInstanceState.getInt("selected_minute");
            selectedSoundUri = savedInstanceState.getString("selected_sound_uri");
            selectedSoundName = savedInstanceState.getString("selected_sound_name");
            selectedMissionType = savedInstanceState.getString("selected_mission_type");
        }
        // These refreshes paint the texts and mission cards from the final field values, whether
        // those came from defaults, extras or saved state.
        updateTimeText();
        updateSelectedSoundText();
        updateRepeatSummary();
        setMissionSelection(selectedMissionType);

        txtHeaderBack.setOnClickListener(v -> finish());

        // Unchecking every day makes buildRepeatType return Una vez.
        btnOneTime.setOnClickListener(v -> {
            clearAllDays();
            updateRepeatSummary();
        });

        // The dialog opens at the current selection and is in 24-hour mode because of the final
        // true argument; picking 6:05 sets the fields and shows 06:05.
        btnPickTime.setOnClickListener(v -> {
            TimePickerDialog dialog = new TimePickerDialog(
                    this,
                    (view, hourOfDay, minute) -> {
                        selectedHour = hourOfDay;
                        selectedMinute = minute;
                        updateTimeText();
                    },
                    selectedHour,
                    selectedMinute,
                    true
            );
            dialog.show();
        });

        btnPickCustomSound.setOnClickListener(v -> openAudioPicker());

        btnPreviewSound.setOnClickListener(v -> previewSelectedSound());
        btnStopPreview.setOnClickListener(v -> stopPreview());

        // Any preview is stopped first so the player is released before the activity finishes.
        btnSaveAlarm.setOnClickListener(v -> {
            stopPreview();

            String tone;
            // With a custom URI, tone_name carries the file's display name; otherwise it is the
            // spinner's visible item, or Digital when nothing is selected.
            if (selectedSoundUri != null && !selectedSoundUri.isEmpty()) {
                tone = selectedSoundName;
            } else {
                tone = spinnerTone.getSelectedItem() != null
                        ? spinnerTone.getSelectedItem().toString()
                        : "Digital";
            }

            Intent result = new Intent();
            result.putExtra("mode", isEditMode ? "edit" : "create");
            // A new alarm's id is the current time in milliseconds cast to int, which keeps only
            // the low 32 bits; an edited alarm keeps its incoming id.
            result.putExtra("alarm_id", isEditMode ? editingAlarmId : (int) System.currentTimeMillis());
            result.putExtra("alarm_hour", selectedHour);
            result.putExtra("alarm_minute", selectedMinute);
            // The label is trimmed, so a label of only spaces is returned as an empty string.
            result.putExtra("alarm_label", edtAlarmLabel.getText().toString().trim());
            // repeat_type uses the encoding that applyRepeatTypeToChecks reads back when this
            // alarm is edited later.
            result.putExtra("repeat_type", buildRepeatType());
            result.putExtra("tone_name", tone);
            // sound_uri is null for a built-in tone, and the caller can tell the two sound kinds
            // apart by that.
            result.putExtra("sound_uri", selectedSoundUri);
            result.putExtra("vibrate", checkVibrate.isChecked());
            result.putExtra("progressive_volume", checkProgressiveVolume.isChecked());
            result.putExtra("extreme_mode", checkExtremeMode.isChecked());
            result.putExtra("mission_type", selectedMissionType);

            setResult(RESULT_OK, result);
            finish();
        });

        // In create mode no result is set, so the caller gets the activity's default cancelled
        // result; only in edit mode does it receive a delete request for editingAlarmId.
        btnDeleteAlarm.setOnClickListener(v -> {
            stopPreview();

            if (isEditMode) {
                Intent result = new Intent();
                result.putExtra("mode", "delete");
                result.putExtra("alarm_id", editingAlarmId);
                setResult(RESULT_OK, result);
            }

            finish();
        });
    }

    /**
     * Plays the current selection once: a custom URI through the content resolver, otherwise the
     * raw resource mapped from selectedSoundName. Any earlier player is released first, so at most
     * one preview plays at a time.
     */
    private void previewSelectedSound() {
        stopPreview();

        try {
            if (selectedSoundUri != null && !selectedSoundUri.isEmpty()) {
                previewPlayer = MediaPlayer.create(this, Uri.parse(selectedSoundUri));
            } else {
                previewPlayer = MediaPlayer.create(this, mapToneNameToRaw(selectedSoundName));
            }

            // MediaPlayer.create returns null when the source cannot be prepared, so that case
            // shows the same failure toast as an exception.
            if (previewPlayer == null) {
                Toast.makeText(this, "No se pudo reproducir el sonido", Toast.LENGTH_SHORT).show();
                return;
            }

            // Releasing on completion frees the player as soon as the single play ends.
            previewPlayer.setOnCompletionListener(mp -> stopPreview());
            previewPlayer.start();

            Toast.makeText(this, "Reproduciendo " + selectedSoundName, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Releases whatever player was created before the failure.
            stopPreview();
            Toast.makeText(this, "No se pudo reproducir el sonido", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Can be called any number of times: after release the field is null, so later calls do
     * nothing. stop and release are guarded separately, so release still runs if stop throws.
     */
    private void stopPreview() {
        if (previewPlayer != null) {
            try {
                if (previewPlayer.isPlaying()) {
                    previewPlayer.stop();
                }
            } catch (Exception ignored) {
            }

            try {
                previewPlayer.release();
            } catch (Exception ignored) {
            }

            previewPlayer = null;
        }
    }

    /**
     * Static, so other code in the package can map a stored tone name to its raw resource without
     * an activity. Null and unknown names fall back to R.raw.digital, and the unaccented Clasico
     * maps the same as Clásico; for example, tone_name Clasico plays R.raw.clasico.
     */
    static int mapToneNameToRaw(String toneName) {
        if (toneName == null) {
            return R.raw.digital;
        }

        switch (toneName) {
            case "Clásico":
            case "Clasico":
                return R.raw.clasico;

            case "Suave":
                return R.raw.suave;

            case "Extremo":
                return R.raw.extremo;

            case "Digital":
            default:
                return R.raw.digital;
        }
    }

    /**
     * Records the mission and repaints all six cards, so a known key highlights its own card
     * alone. An unknown key highlights no card and shows Sin misión, yet it is still stored and
     * returned as given.
     */
    private void setMissionSelection(String missionType) {
        selectedMissionType = missionType == null ? "none" : missionType;

        int selectedColor = Color.parseColor("#4F8CFF");
        int normalColor = Color.parseColor("#1A2638");

        cardMissionNone.setBackgroundColor("none".equals(selectedMissionType) ? selectedColor : normalColor);
        cardMissionMath.setBackgroundColor("math".equals(selectedMissionType) ? selectedColor : normalColor);
        cardMissionTap.setBackgroundColor("tap".equals(selectedMissionType) ? selectedColor : normalColor);
        cardMissionShake.setBackgroundColor("shake".equals(selectedMissionType) ? selectedColor : normalColor);
        cardMissionWalk.setBackgroundColor("walk".equals(selectedMissionType) ? selectedColor : normalColor);
        cardMissionMemory.setBackgroundColor("memory".equals(selectedMissionType) ? selectedColor : normalColor);

        switch (selectedMissionType) {
            case "math":
                txtMissionSummary.setText("Misión elegida: Matemática");
                break;
            case "tap":
                txtMissionSummary.setText("Misión elegida: Toques");
                break;
            case "shake":
                txtMissionSummary.setText("Misión elegida: Movimiento");
                break;
            case "walk":
                txtMissionSummary.setText("Misión elegida: Caminar");
                break;
            case "memory":
                txtMissionSummary.setText("Misión elegida: Memoria");
                break;
            case "none":
            default:
                txtMissionSummary.setText("Misión elegida: Sin misión");
                break;
        }
    }

    /**
     * Each setChecked fires the shared repeat listener, so the summary is recomputed once for each
     * box.
     */
    private void clearAllDays() {
        checkMon.setChecked(false);
        checkTue.setChecked(false);
        checkWed.setChecked(false);
        checkThu.setChecked(false);
        checkFri.setChecked(false);
        checkSat.setChecked(false);
        checkSun.setChecked(false);
    }

    /**
     * The document picker lets pickAudioLauncher ask for persistable read access on the returned
     * URI; only openable audio types are offered.
     */
    private void openAudioPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        pickAudioLauncher.launch(intent);
    }

    /**
     * Fills the form only when the launching Intent sets is_edit_mode to true. Otherwise it keeps
     * the defaults and disables and dims the delete button, since a new alarm has nothing to
     * delete.
     */
    private void loadIncomingAlarmIfAny() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        isEditMode = intent.getBooleanExtra("is_edit_mode", false);

        if (!isEditMode) {
            btnDeleteAlarm.setEnabled(false);
            btnDeleteAlarm.setAlpha(0.45f);
            return;
        }

        // Missing extras fall back to the same values as a new alarm: 07:00, vibrate on,
        // progressive volume and extreme mode off, tone Digital and mission none.
        editingAlarmId = intent.getIntExtra("alarm_id", -1);
        selectedHour = intent.getIntExtra("alarm_hour", 7);
        selectedMinute = intent.getIntExtra("alarm_minute", 0);

        String label = intent.getStringExtra("alarm_label");
        String repeatType = intent.getStringExtra("repeat_type");
        String toneName = intent.getStringExtra("tone_name");
        String soundUri = intent.getStringExtra("sound_uri");
        String missionType = intent.getStringExtra("mission_type");

        boolean vibrate = intent.getBooleanExtra("vibrate", true);
        boolean progressiveVolume = intent.getBooleanExtra("progressive_volume", false);
        boolean extremeMode = intent.getBooleanExtra("extreme_mode", false);

        edtAlarmLabel.setText(label == null ? "" : label);
        selectedSoundUri = soundUri;
        selectedSoundName = toneName == null ? "Digital" : toneName;
        selectedMissionType = missionType == null ? "none" : missionType;

        applyRepeatTypeToChecks(repeatType);

        checkVibrate.setChecked(vibrate);
        checkProgressiveVolume.setChecked(progressiveVolume);
        checkExtremeMode.setChecked(extremeMode);

        // The spinner is moved only for built-in tones, matching either the exact name or the
        // unaccented Clasico against Clásico; a tone name not in the list leaves the spinner where
        // it is.
        if (selectedSoundUri == null || selectedSoundUri.isEmpty()) {
            for (int i = 0; i < spinnerTone.getCount(); i++) {
                String item = spinnerTone.getItemAtPosition(i).toString();
                if (selectedSoundName.equals(item) || ("Clasico".equals(selectedSoundName) && "Clásico".equals(item))) {
                    spinnerTone.setSelection(i);
                    break;
                }
            }
        }

        btnSaveAlarm.setText("Guardar cambios");
    }

    /**
     * Reverses buildRepeatType. It clears all days first, so null or Una vez leaves a one-time
     * alarm, while DAYS:2,4,1 checks Monday, Wednesday and Sunday through the Calendar day
     * constants. Parts that are not integers or not weekday numbers are skipped, and a string
     * matching none of the forms leaves every box clear.
     */
    private void applyRepeatTypeToChecks(String repeatType) {
        clearAllDays();

        if (repeatType == null || "Una vez".equals(repeatType)) {
            return;
        }

        if ("Todos los días".equals(repeatType)) {
            checkMon.setChecked(true);
            checkTue.setChecked(true);
            checkWed.setChecked(true);
            checkThu.setChecked(true);
            checkFri.setChecked(true);
            checkSat.setChecked(true);
            checkSun.setChecked(true);
            return;
        }

        if ("Lunes a viernes".equals(repeatType)) {
            checkMon.setChecked(true);
            checkTue.setChecked(true);
            checkWed.setChecked(true);
            checkThu.setChecked(true);
            checkFri.setChecked(true);
            return;
        }

        if (repeatType.startsWith("DAYS:")) {
            // substring(5) removes the five-character DAYS: prefix.
            String rawDays = repeatType.substring(5);
            String[] parts = rawDays.split(",");

            for (String part : parts) {
                try {
                    int calendarDay = Integer.parseInt(part.trim());
                    switch (calendarDay) {
                        case Calendar.MONDAY:
                            checkMon.setChecked(true);
                            break;
                        case Calendar.TUESDAY:
                            checkTue.setChecked(true);
                            break;
                        case Calendar.WEDNESDAY:
                            checkWed.setChecked(true);
                            break;
                        case Calendar.THURSDAY:
                            checkThu.setChecked(true);
                            break;
                        case Calendar.FRIDAY:
                            checkFri.setChecked(true);
                            break;
                        case Calendar.SATURDAY:
                            checkSat.setChecked(true);
                            break;
                        case Calendar.SUNDAY:
                            checkSun.setChecked(true);
                            break;
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    private String buildRepeatType() {
        List<Integer> days = new ArrayList<>();

        if (checkMon.isChecked()) days.add(Calendar.MONDAY);
        if (checkTue.isChecked()) days.add(Calendar.TUESDAY);
        if (checkWed.isChecked()) days.add(Calendar.WEDNESDAY);
        if (checkThu.isChecked()) days.add(Calendar.THURSDAY);
        if (checkFri.isChecked()) days.add(Calendar.FRIDAY);
        if (checkSat.isChecked()) days.add(Calendar.SATURDAY);
        if (checkSun.isChecked()) days.add(Calendar.SUNDAY);

        if (days.isEmpty()) {
            return "Una vez";
        }

        if (days.size() == 7) {
            return "Todos los días";
        }

        if (checkMon.isChecked()
                && checkTue.isChecked()
                && checkWed.isChecked()
                && checkThu.isChecked()
                && checkFri.isChecked()
                && !checkSat.isChecked()
                && !checkSun.isChecked()) {
            return "Lunes a viernes";
        }

        StringBuilder builder = new StringBuilder("DAYS:");
        for (int i = 0; i < days.size(); i++) {
            builder.append(days.get(i));
            if (i < days.size() - 1) {
                builder.append(",");
            }
        }

        return builder.toString();
    }

    private void updateRepeatSummary() {
        txtRepeatSummary.setText(getRepeatSummaryText());
    }

    /**
     * The three named patterns show their encoded text as it is; any other set is shown as short
     * day names in Monday-first order, so Tuesday and Saturday read Mar, Sáb.
     */
    private String getRepeatSummaryText() {
        String repeatType = buildRepeatType();

        if ("Una vez".equals(repeatType)) {
            return "Una vez";
        }

        if ("Todos los días".equals(repeatType)) {
            return "Todos los días";
        }

        if ("Lunes a viernes".equals(repeatType)) {
            return "Lunes a viernes";
        }

        List<String> labels = new ArrayList<>();
        if (checkMon.isChecked()) labels.add("Lun");
        if (checkTue.isChecked()) labels.add("Mar");
        if (checkWed.isChecked()) labels.add("Mié");
        if (checkThu.isChecked()) labels.add("Jue");
        if (checkFri.isChecked()) labels.add("Vie");
        if (checkSat.isChecked()) labels.add("Sáb");
        if (checkSun.isChecked()) labels.add("Dom");

        if (labels.isEmpty()) {
            return "Una vez";
        }

        return TextUtils.join(", ", labels);
    }

    /**
     * Pads to two digits, so hour 7 and minute 5 show 07:05.
     */
    private void updateTimeText() {
        String text = String.format(Locale.getDefault(), "%02d:%02d", selectedHour, selectedMinute);
        txtSelectedTime.setText(text);
    }

    /**
     * The prefix shows whether the name is a picked file or a built-in tone, using the same URI
     * test as preview and save.
     */
    private void updateSelectedSoundText() {
        if (selectedSoundUri != null && !selectedSoundUri.isEmpty()) {
            txtSelectedSound.setText("Audio personalizado: " + selectedSoundName);
        } else {
            txtSelectedSound.setText("Tono seleccionado: " + selectedSoundName);
        }
    }

    /**
     * Reads the DISPLAY_NAME column of the first row the provider returns. The fallback text is
     * returned when the query throws, returns no row, or lacks that column. The finally block
     * closes the cursor on every path, including the early return from the catch.
     */
    private String getFileNameFromUri(Uri uri) {
        String result = "Audio personalizado";
        Cursor cursor = null;

        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    result = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            return "Audio personalizado";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * These keys must match the ones read in onCreate; only the time, sound and mission fields are
     * written here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_hour", selectedHour);
        outState.putInt("selected_minute", selectedMinute);
        outState.putString("selected_sound_uri", selectedSoundUri);
        outState.putString("selected_sound_name", selectedSoundName);
        outState.putString("selected_mission_type", selectedMissionType);
    }

    /**
     * Stops the preview when the screen leaves the foreground, so the sound does not keep playing
     * behind other screens.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopPreview();
    }

    /**
     * Releases the player before the activity is torn down, which covers exits that bypass the
     * save and delete buttons.
     */
    @Override
    protected void onDestroy() {
        stopPreview();
        super.onDestroy();
    }
}
