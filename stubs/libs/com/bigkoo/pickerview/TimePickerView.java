// Stands in for com.bigkoo.pickerview.TimePickerView (Android-PickerView library, not served by any registry here).
// A dialog of number wheels for the year, month, day, hour, minute and second fields that setType shows, starting
// from the date given to setDate; OK hands the chosen Date to the listener. Text sizes are accepted and not used.
// Only what the app calls.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setTitleSize(int size) {
            return this;
        }

        /** Which of year, month, day, hour, minute and second are shown. */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private Calendar date = Calendar.getInstance();

    private TimePickerView(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        type = builder.type;
    }

    public void setDate(Calendar date) {
        this.date = (Calendar) date.clone();
    }

    private boolean shown(int i) {
        return i < type.length && type[i];
    }

    public void show() {
        final LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(MIN[i]);
            picker.setMaxValue(i == 2 ? date.getActualMaximum(Calendar.DAY_OF_MONTH) : MAX[i]);
            picker.setValue(date.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            picker.setVisibility(shown(i) ? View.VISIBLE : View.GONE);
            wheels.addView(picker);
            pickers[i] = picker;
        }
        // The day wheel follows the length of the chosen month; NumberPicker lowers its value with the maximum.
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar month = Calendar.getInstance();
                month.clear();
                month.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1);
                pickers[2].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        pickers[0].setOnValueChangedListener(monthLength);
        pickers[1].setOnValueChangedListener(monthLength);

        new AlertDialog.Builder(context)
                .setView(wheels)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Fields not shown keep the values of the date that was set.
                    Calendar chosen = (Calendar) date.clone();
                    chosen.set(Calendar.MILLISECOND, 0);
                    chosen.set(Calendar.DAY_OF_MONTH, 1);
                    for (int i = 0; i < 2; i++) {
                        if (shown(i)) {
                            chosen.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
                        }
                    }
                    chosen.set(Calendar.DAY_OF_MONTH, shown(2) ? pickers[2].getValue()
                            : Math.min(date.get(Calendar.DAY_OF_MONTH), chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    for (int i = 3; i < FIELDS.length; i++) {
                        if (shown(i)) {
                            chosen.set(FIELDS[i], pickers[i].getValue());
                        }
                    }
                    listener.onTimeSelect(chosen.getTime(), wheels);
                })
                .show();
    }
}
