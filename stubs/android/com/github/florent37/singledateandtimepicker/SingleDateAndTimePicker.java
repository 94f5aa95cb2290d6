// Stand-in for SingleDateAndTimePicker (not served): day, hour and minute wheels (from today on, a year
// ahead) that report the chosen date to the listeners on every change.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleDateAndTimePicker extends LinearLayout {
    private static final int DAYS = 365;

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private final Calendar today = Calendar.getInstance();
    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;
    private int stepMinutes;

    /**
     * XML attributes reach only LinearLayout here, so none of the library's own picker attributes
     * take effect in this stub.
     */
    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = (Calendar) today.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        String[] days = new String[DAYS];
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        for (int i = 0; i < DAYS; i++) {
            Calendar c = (Calendar) today.clone();
            c.add(Calendar.DAY_OF_YEAR, i);
            days[i] = dayFormat.format(c.getTime());
        }
        day = addWheel(DAYS - 1, days);
        hour = addWheel(23, null);
        hour.setValue(now.get(Calendar.HOUR_OF_DAY));
        minute = addWheel(59, null);
        setStepMinutes(1);
        minute.setValue(now.get(Calendar.MINUTE));
    }

    public void setStepMinutes(int minutesStep) {
        String[] labels = new String[60 / minutesStep];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.format(Locale.getDefault(), "%02d", i * minutesStep);
        }
        int value = stepMinutes == 0 ? 0 : minute.getValue() * stepMinutes / minutesStep;
        stepMinutes = minutesStep;
        minute.setDisplayedValues(null);
        minute.setMaxValue(labels.length - 1);
        minute.setDisplayedValues(labels);
        minute.setValue(value);
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    private NumberPicker addWheel(int max, String[] labels) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        wheel.setDisplayedValues(labels);
        wheel.setOnValueChangedListener((picker, oldValue, newValue) -> dateChanged());
        addView(wheel);
        return wheel;
    }

    private void dateChanged() {
        Calendar c = (Calendar) today.clone();
        c.add(Calendar.DAY_OF_YEAR, day.getValue());
        c.set(Calendar.HOUR_OF_DAY, hour.getValue());
        c.set(Calendar.MINUTE, minute.getValue() * stepMinutes);
        Date date = c.getTime();
        String displayed = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        for (OnDateChangedListener listener : listeners) {
            listener.onDateChanged(displayed, date);
        }
    }
}
