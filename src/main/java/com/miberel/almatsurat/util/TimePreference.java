/*
 * Keeps a time of day as a zero-padded 24-hour "HH:mm" string behind a dialog preference.
 * onSetInitialValue loads the stored value, or stores the default when there is none.
 * onBindDialogView splits the value into hour and minute for the picker that onCreateDialogView
 * builds. onDialogClosed formats the picker back into "HH:mm" and stores it, but only when the
 * dialog is confirmed and the change listener accepts the value.
 */
package com.miberel.almatsurat.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Picks a time of day in a dialog and stores it as the "HH:mm" string that PrefsHelper and
 * NotificationReceiver read.
 */
public class TimePreference extends DialogPreference {
    /**
     * Used when nothing is stored yet. It must keep the "HH:mm" shape, because onBindDialogView
     * parses both halves as integers.
     */
    private String time = "00:00";
    private TimePicker picker;

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        picker.setIs24HourView(true);
        return picker;
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // A value without a colon, or with a part that is not a number, throws here. "06:15" gives
        // hour 6 and minute 15.
        String[] timeArr = time.split(":");
        picker.setHour(Integer.parseInt(timeArr[0]));
        picker.setMinute(Integer.parseInt(timeArr[1]));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        //only OK keeps the picked time
        if (positiveResult) {
            // Locale.US keeps the digits ASCII, and %02d pads them, so 6 and 5 become "06:05".
            String value = String.format(Locale.US, "%02d:%02d", picker.getHour(), picker.getMinute());
            // If the listener rejects the value, neither the field nor the stored string changes.
            if (callChangeListener(value)) {
                time = value;
                persistString(value);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        time = restorePersistedValue ? getPersistedString(time) : (String) defaultValue;
        if (!restorePersistedValue) persistString(time);
    }
}
