/*
 * Edits one notification in a form and hands the outcome back to the list screen. onCreate picks
 * the working copy (a clone of the stored entry when editing, a fresh one otherwise), copies its
 * fields into the widgets and wires the choosers. The icon, vibration, picture and sound choosers
 * write straight into that copy, while text fields, checkboxes and spinners are only read back in
 * onSave. Saving with a non-blank title stores the copy through the application object g.
 * Duplicate and delete return just the id and a flag, leaving the store to MainActivity.
 */
package com.elteria.fakenotifications;

import android.content.Intent;
import android.content.res.TypedArray;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.elteria.fakenotifications.data.Notif;
import com.elteria.fakenotifications.ui.GalleryChooser;
import com.elteria.fakenotifications.ui.PrioritySpinner;
import com.elteria.fakenotifications.ui.VibrationChooser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * The editor behind "android.intent.action.FN_NOTIF": "add" starts a new notification, "edit" a
 * copy of the stored one with the long extra "id", so nothing changes until it is saved. The
 * result goes back to MainActivity under its RESULT_* keys.
 */
public class NotifActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to tell the picture pick from the sound pick; they
     * only need to differ.
     */
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_SOUND = 2;

    /**
     * Working copy changed by every control; in edit mode it is a clone, so the stored entry is
     * untouched until onSave hands this object to g.
     */
    private Notif notif;
    /**
     * True only when the "action" extra is exactly "edit"; it decides which menu items are shown
     * and whether onSave replaces or adds.
     */
    private boolean edit;
    /**
     * Colours from R.array.preset_colors by position; the colour spinners list
     * R.array.preset_color_names, so a spinner position indexes this array both when selecting and
     * when saving.
     */
    private int[] presetColors;

    private EditText title, descr, timerValue, actionOneTitle, actionTwoTitle;
    private CheckBox bigText, timer, largeCircle, actionOne, actionTwo, led, vibration, sound;
    private ImageView icon, actionOneIcon, actionTwoIcon;
    private Spinner iconColor, ledColor;
    private PrioritySpinner priority;
    private Button vibrationPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif);
        initToolbar(null, TOOLBAR_BUTTON_CROSS);

        // Calling equals on the literal means a missing "action" extra gives false, so such an
        // intent opens the editor in add mode.
        edit = "edit".equals(getIntent().getStringExtra("action"));
        if (edit) {
            notif = g.getNotif(getIntent().getLongExtra("id", -1)).clone();
        } else {
            notif = new Notif(this);
            // The id is the current time in milliseconds; the picture file names built in
            // onActivityResult also carry it.
            notif.setId(Calendar.getInstance().getTimeInMillis());
        }

        // Read once into plain ints before any spinner is built, because colorSpinner compares
        // against presetColors; the TypedArray is recycled right after, and an entry that is not a
        // colour would read as 0.
        TypedArray colors = getResources().obtainTypedArray(R.array.preset_colors);
        presetColors = new int[colors.length()];
        for (int i = 0; i < presetColors.length; i++) presetColors[i] = colors.getColor(i, 0);
        colors.recycle();

        title = (EditText) findViewById(R.id.notif_edit_title);
        descr = (EditText) findViewById(R.id.notif_edit_descr);
        bigText = (CheckBox) findViewById(R.id.notif_big_text);
        icon = (ImageView) findViewById(R.id.notif_choose_icon);
        iconColor = colorSpinner(R.id.notif_icon_color, notif.getIconColor());
        priority = (PrioritySpinner) findViewById(R.id.notif_priority_spinner);
        // The spinner position itself is the stored priority, 0 to 3 in R.array.priorities order,
        // which NotifService maps onto its PRIORITIES table.
        priority.setAdapter(ArrayAdapter.createFromResource(this, R.array.priorities, android.R.layout.simple_spinner_dropdown_item));
        timer = (CheckBox) findViewById(R.id.notif_timer);
        timerValue = (EditText) findViewById(R.id.notif_timer_value);
        largeCircle = (CheckBox) findViewById(R.id.notif_large_circle);
        actionOne = (CheckBox) findViewById(R.id.notif_action_one);
        actionOneTitle = (EditText) findViewById(R.id.notif_action_one_title);
        actionOneIcon = (ImageView) findViewById(R.id.notif_action_one_icon);
        actionTwo = (CheckBox) findViewById(R.id.notif_action_two);
        actionTwoTitle = (EditText) findViewById(R.id.notif_action_two_title);
        actionTwoIcon = (ImageView) findViewById(R.id.notif_action_two_icon);
        led = (CheckBox) findViewById(R.id.notif_led);
        ledColor = colorSpinner(R.id.notif_led_color, notif.getLedColor());
        vibration = (CheckBox) findViewById(R.id.notif_vibration);
        vibrationPattern = (Button) findViewById(R.id.notif_vibration_pattern);
        sound = (CheckBox) findViewById(R.id.notif_sound);

        title.setText(notif.getTitle());
        descr.setText(notif.getDescription());
        bigText.setChecked(notif.isBigTextEnabled());
        // Icon ids index FakeNotifs.gallery here, and the same ids index FakeNotifs.galleryNotif
        // when NotifService posts.
        icon.setImageResource(FakeNotifs.gallery[notif.getIconId()]);
        priority.setSelection(notif.getPriority());
        timer.setChecked(notif.isTimerEnabled());
        // Stored in milliseconds but shown in whole seconds: 90000 becomes "90", while 1500
        // becomes "1" because integer division drops the rest, so saving turns it into 1000.
        timerValue.setText(Long.toString(notif.getTimerValue() / 1000));
        largeCircle.setChecked(notif.isLargeIconCirlce());
        actionOne.setChecked(notif.isActionOneEnabled());
        actionOneTitle.setText(notif.getActionOneTitle());
        actionOneIcon.setImageResource(FakeNotifs.gallery[notif.getActionOneImage()]);
        actionTwo.setChecked(notif.isActionTwoEnabled());
        actionTwoTitle.setText(notif.getActionTwoTitle());
        actionTwoIcon.setImageResource(FakeNotifs.gallery[notif.getActionTwoImage()]);
        led.setChecked(notif.isLedEnabled());
        vibration.setChecked(notif.isVibrationEnabled());
        // Needs the vibrationPattern button, so it must stay after that view is looked up.
        showVibrationPattern();
        sound.setChecked(notif.isSoundEnabled());

        // One listener for the three icon views: each opens the gallery on its own icon.
        View.OnClickListener iconClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Opens the gallery on the tapped view's current id; a view that is neither icon
                // nor actionOneIcon is taken as the second action's icon.
                GalleryChooser chooser = new GalleryChooser(v == icon ? notif.getIconId() : v == actionOneIcon ? notif.getActionOneImage() : notif.getActionTwoImage());
                chooser.setOnConfirmListener(new GalleryChooser.OnConfirmListener() {
                    @Override
                    public void onConfirm(int iconId) {
                        // The confirmed id goes into the working copy and the tapped view at once,
                        // so onSave does not need to read it back.
                        if (v == icon) notif.setIconId(iconId);
                        else if (v == actionOneIcon) notif.setActionOneImage(iconId);
                        else notif.setActionTwoImage(iconId);
                        ((ImageView) v).setImageResource(FakeNotifs.gallery[iconId]);
                    }
                });
                chooser.show(getFragmentManager(), "gallery");
            }
        };
        icon.setOnClickListener(iconClick);
        actionOneIcon.setOnClickListener(iconClick);
        actionTwoIcon.setOnClickListener(iconClick);
        vibrationPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser starts on the current pattern; on confirm the copy and the button
                // label are updated together.
                VibrationChooser chooser = new VibrationChooser(notif.getVibrationPattern());
                chooser.setOnConfirmListener(new VibrationChooser.OnConfirmListener() {
                    @Override
                    public void onConfirm(int pattern) {
                        notif.setVibrationPattern(pattern);
                        showVibrationPattern();
                    }
                });
                chooser.show(getFragmentManager(), "vibrations");
            }
        });
        findViewById(R.id.notif_large_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked content comes back to onActivityResult under REQUEST_IMAGE, where it
                // is copied into a file.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE);
            }
        });
        findViewById(R.id.notif_large_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the working copy's path; the stored entry keeps its picture unless
                // the edit is saved.
                notif.setLargeIconUri("");
            }
        });
        findViewById(R.id.notif_sound_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // Limits the picker to notification sounds and preselects the current one, parsed
                // from the stored string.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(notif.getSoundUri()));
                startActivityForResult(intent, REQUEST_SOUND);
            }
        });
    }

    /**
     * Fills a spinner with the preset colour names and selects the given colour, or the first
     * preset when it is not one of them.
     */
    private Spinner colorSpinner(int id, int color) {
        Spinner spinner = (Spinner) findViewById(id);
        spinner.setAdapter(ArrayAdapter.createFromResource(this, R.array.preset_color_names, android.R.layout.simple_spinner_dropdown_item));
        // The loop does not stop on a hit, so when several presets equal the colour, the last
        // match is selected.
        for (int i = 0; i < presetColors.length; i++) if (presetColors[i] == color) spinner.setSelection(i);
        return spinner;
    }

    private void showVibrationPattern() {
        // Pattern indexes start at 0 but are shown from 1: pattern 3 is labelled with the string
        // followed by " 4".
        vibrationPattern.setText(getString(R.string.vibration_pattern_number) + " " + (notif.getVibrationPattern() + 1));
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // A cancelled pick or a result without data leaves the working copy as it was.
        if (result != RESULT_OK || data == null) return;
        if (request == REQUEST_IMAGE) {
            // The list and NotifService read a file path, so the picked image is copied into the
            // app's files folder, into a file of its own for each pick: a stored notification's
            // picture, and a duplicate's that shares its file, only change when an edit is saved.
            File file = new File(getFilesDir(), "large_" + notif.getId() + "_" + Calendar.getInstance().getTimeInMillis());
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop; each pass writes
                // only the n bytes just read.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                in.close();
                out.close();
                // The path is set only after the whole copy; if opening, reading or writing
                // throws, the copy keeps its old picture and vibrateError reports the failure.
                notif.setLargeIconUri(file.getAbsolutePath());
            } catch (Exception e) {
                vibrateError();
            }
        } else if (request == REQUEST_SOUND) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // The picker returns null for its silent choice, which leaves the current sound in
            // place.
            if (uri != null) notif.setSoundUri(uri.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notif, menu);
        // A new notification is not stored yet, so it has nothing to duplicate or delete.
        menu.findItem(R.id.action_duplicate).setVisible(edit);
        menu.findItem(R.id.action_delete).setVisible(edit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save, duplicate and delete are handled here; every item, these included, is still passed
        // on to super.
        switch (item.getItemId()) {
            case R.id.action_save:
                onSave();
                break;
            case R.id.action_duplicate:
                // Duplicate and delete ignore unsaved form changes: only the flag and the id go
                // back, and MainActivity works on the stored entry.
                closeWithFlag(MainActivity.RESULT_DUPLICATED);
                break;
            case R.id.action_delete:
                closeWithFlag(MainActivity.RESULT_DELETED);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeWithFlag(String flag) {
        Intent data = new Intent();
        data.putExtra(flag, true);
        // In edit mode the clone keeps the stored id, so this id names the entry MainActivity
        // should act on.
        data.putExtra(MainActivity.RESULT_DATA_NOTIF_ID, notif.getId());
        closeActivityWithResult(RESULT_OK, data);
    }

    private void onSave() {
        // Trimmed only for the check, so a whitespace-only title is refused, while the title saved
        // below keeps its spaces.
        if (title.getText().toString().trim().isEmpty()) {
            vibrateError();
            showSnackbar(getString(R.string.title_needed), SNACKBAR_LENGTH_SHORT);
            return;
        }
        notif.setTitle(title.getText().toString());
        notif.setDescription(descr.getText().toString());
        notif.setBigTextEnabled(bigText.isChecked());
        // The spinner position indexes presetColors, which relies on preset_color_names and
        // preset_colors listing the same colours in the same order.
        notif.setIconColor(presetColors[iconColor.getSelectedItemPosition()]);
        notif.setPriority(priority.getSelectedItemPosition());
        notif.setTimerEnabled(timer.isChecked());
        String seconds = timerValue.getText().toString();
        // Seconds back to milliseconds: "90" gives 90000, and an empty field gives 0.
        notif.setTimerValue(seconds.isEmpty() ? 0 : Long.parseLong(seconds) * 1000);
        notif.setLargeIconCirlce(largeCircle.isChecked());
        notif.setActionOneEnabled(actionOne.isChecked());
        notif.setActionOneTitle(actionOneTitle.getText().toString());
        notif.setActionTwoEnabled(actionTwo.isChecked());
        notif.setActionTwoTitle(actionTwoTitle.getText().toString());
        notif.setLedEnabled(led.isChecked());
        notif.setLedColor(presetColors[ledColor.getSelectedItemPosition()]);
        notif.setVibrationEnabled(vibration.isChecked());
        notif.setSoundEnabled(sound.isChecked());

        // An edit replaces the stored entry through g and reports RESULT_SAVED with the id; a new
        // entry is added, stored, and returned with a bare RESULT_OK.
        if (edit) {
            g.setNotif(notif, true);
            closeWithFlag(MainActivity.RESULT_SAVED);
        } else {
            g.addNotif(notif);
            g.saveNotif(notif);
            closeActivityWithResult(RESULT_OK);
        }
    }
}
