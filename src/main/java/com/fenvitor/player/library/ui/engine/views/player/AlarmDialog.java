/*
 * Builds an AlertDialog around a layout holding an enable switch, a TimePicker and one checkbox
 * per week day. onCreateDialog fills these controls from the AlarmState given through
 * setAlarmState, or from a new empty one when none was given. The positive button runs save, which
 * writes the controls back into that same object and then passes it to the listener. The negative
 * button only notifies the listener. Time picker access is split by API level because setHour and
 * getHour exist only from Android M.
 */
package com.fenvitor.player.library.ui.engine.views.player;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.fenvitor.player.library.R;
import com.fenvitor.player.library.managers.StringsManager;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Edits the player's alarm: on or off, the time it rings and the week days it repeats on. Save
 * hands the edited state to the listener; a one-off alarm whose time has passed today rings
 * tomorrow.
 */
public class AlarmDialog extends DialogFragment {

    /**
     * Callbacks for the two buttons. onSave receives the very AlarmState object the dialog edited,
     * not a copy.
     */
    public interface AlarmDialogListener {
        void onCancel();

        void onSave(AlarmState alarmState);
    }

    // week days in display order, as Calendar.DAY_OF_WEEK values
    private static final int[] WEEK_DAYS = new int[]{Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
            Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

    /**
     * Edited in place by save, so the caller's object changes even if no listener is set.
     */
    private AlarmState alarmState;
    private AlarmDialogListener listener;

    private SwitchCompat enabledSwitch;
    private TimePicker timePicker;
    /**
     * Filled in WEEK_DAYS order; each box's tag is its Calendar day constant, which save reads
     * back.
     */
    private final List<CheckBox> dayBoxes = new ArrayList<>();

    public void setAlarmState(AlarmState alarmState) {
        this.alarmState = alarmState;
    }

    public void setListener(AlarmDialogListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no alarm given, a fresh state is used: off, with no time and no repeat days.
        if (alarmState == null) {
            alarmState = new AlarmState();
        }
        // Without a stored time, the picker starts at the current hour and minute.
        Calendar date = alarmState.getAlarmDate() != null ? alarmState.getAlarmDate() : Calendar.getInstance();

        View view = getActivity().getLayoutInflater().inflate(R.layout.an_alarm_dialog, null);
        enabledSwitch = (SwitchCompat) view.findViewById(R.id.alarm_switch);
        enabledSwitch.setText(StringsManager.getInstance().getString(R.string.an_alarm_title));
        // a dialog opened on an alarm that is off offers to turn it on
        enabledSwitch.setChecked(true);

        timePicker = (TimePicker) view.findViewById(R.id.alarm_time_picker);
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getActivity()));
        setTime(date.get(Calendar.HOUR_OF_DAY), date.get(Calendar.MINUTE));

        LinearLayout days = (LinearLayout) view.findViewById(R.id.alarm_days);
        // getShortWeekdays is indexed by the Calendar.DAY_OF_WEEK constants, so
        // dayNames[Calendar.MONDAY] is Monday's short name.
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        // Cleared so that a second onCreateDialog on this fragment does not keep boxes from a view
        // that has been discarded.
        dayBoxes.clear();
        for (int day : WEEK_DAYS) {
            CheckBox box = new CheckBox(getActivity());
            box.setText(dayNames[day]);
            box.setTag(day);
            box.setChecked(alarmState.getRepeatCalendarDays().contains(day));
            // Zero width with weight 1 gives each of the seven boxes an equal share of the row.
            days.addView(box, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            dayBoxes.add(box);
        }

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(StringsManager.getInstance().getString(R.string.an_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save();
                    }
                })
                .setNegativeButton(StringsManager.getInstance().getString(R.string.an_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    private void save() {
        // Collected in WEEK_DAYS order, Monday first, from the boxes that are checked.
        List<Integer> repeatDays = new ArrayList<>();
        for (CheckBox box : dayBoxes) {
            if (box.isChecked()) {
                repeatDays.add((Integer) box.getTag());
            }
        }

        // Starts from today's date and replaces only the time of day. Seconds and milliseconds are
        // zeroed so the alarm time falls exactly on the minute.
        Calendar now = Calendar.getInstance();
        Calendar date = (Calendar) now.clone();
        date.set(Calendar.HOUR_OF_DAY, getHour());
        date.set(Calendar.MINUTE, getMinute());
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        // a one-off alarm rings at the next such time: 07:00 chosen at 09:00 rings tomorrow
        if (repeatDays.isEmpty() && !date.after(now)) {
            date.add(Calendar.DAY_OF_YEAR, 1);
        }

        // The switch is saved as it stands; saving with it off stores the new time and days on an
        // alarm that is off.
        alarmState.setEnabled(enabledSwitch.isChecked());
        alarmState.setAlarmDate(date);
        alarmState.setRepeatCalendarDays(repeatDays);

        if (listener != null) {
            listener.onSave(alarmState);
        }
    }

    @SuppressWarnings("deprecation")
    private void setTime(int hour, int minute) {
        // Android M added setHour and setMinute; older versions only have the deprecated
        // setCurrentHour and setCurrentMinute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
    }

    @SuppressWarnings("deprecation")
    private int getHour() {
        // Either getter returns the hour in the 0–23 range, whatever the picker's 12- or 24-hour
        // display.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? timePicker.getHour() : timePicker.getCurrentHour();
    }

    @SuppressWarnings("deprecation")
    private int getMinute() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? timePicker.getMinute() : timePicker.getCurrentMinute();
    }
}
