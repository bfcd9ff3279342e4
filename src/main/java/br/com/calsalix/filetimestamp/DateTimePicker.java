/*
 * Combines a date picker, an hour-and-minute time picker and a seconds picker into one view, with
 * two buttons switching between the date and time pages. Each picker change is written into one
 * shared Calendar, which starts at the current time and is the only source for getDate and
 * getDateTimeMillis. The seconds picker also carries its wrap-around into the minute.
 */
package br.com.calsalix.filetimestamp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker extends RelativeLayout implements View.OnClickListener, DatePicker.OnDateChangedListener, NumberPicker.OnValueChangeListener, TimePicker.OnTimeChangedListener {

    private Calendar calendar;
    DatePicker datePicker;
    TimePicker timePicker;
    NumberPicker secondsPicker;
    private ViewSwitcher switcher;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the frame holding the switcher and buttons directly into this view; the date
        // and time pages are inflated detached below and added to the switcher at the end.
        inflater.inflate(R.layout.datetimepicker, this, true);

        // inflates the date and time layouts
        LinearLayout dateLayout = (LinearLayout) inflater.inflate(R.layout.datepicker, null);

        LinearLayout timeLayout = (LinearLayout) inflater.inflate(R.layout.timepicker, null);

        // initialize the calendar
        calendar = Calendar.getInstance();

        switcher = (ViewSwitcher) findViewById(R.id.DateTimePickerVS);

        datePicker = (DatePicker) dateLayout.findViewById(R.id.DatePicker);
        // Starts the date picker at the calendar's current date and registers this view for its
        // changes.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);

        timePicker = (TimePicker) timeLayout.findViewById(R.id.TimePicker);
        timePicker.setOnTimeChangedListener(this);

        secondsPicker = (NumberPicker) timeLayout.findViewById(R.id.numberPicker);
        // seconds range 0-59
        this.secondsPicker.setMinValue(0);
        this.secondsPicker.setMaxValue(59);
        // The seconds picker starts at the calendar's current second.
        this.secondsPicker.setValue(calendar.get(Calendar.SECOND));
        this.secondsPicker.setFormatter(new NumberPicker.Formatter() {

            @Override
            public String format(int i) {
                // Pads to two digits, so 7 shows as "07".
                return String.format("%02d", Integer.valueOf(i));
            }
        });
        this.secondsPicker.setOnValueChangedListener(this);

        ((Button) findViewById(R.id.SwitchToTime)).setOnClickListener(this);

        ((Button) findViewById(R.id.SwitchToDate)).setOnClickListener(this);

        // Index 0 holds the date page and index 1 the time page, which showNext and showPrevious
        // in onClick rely on.
        switcher.addView(dateLayout, 0);
        switcher.addView(timeLayout, 1);

    }

    public Date getDate() {
        // return the time without the milliseconds
        long millis = getDateTimeMillis() / 1000 * 1000;

        // The calendar still holds the milliseconds from Calendar.getInstance, so they are cut
        // off: 45123 becomes 45000.
        return new Date(millis);
    }

    /**
     * getTimeInMillis returns the millisecond even if they're not passed to the DatePicker and the TimePicker
     */
    public long getDateTimeMillis() {
        return calendar.getTimeInMillis();
    }

    @Override
    public void onClick(View v) {
        // The pressed button is disabled and the other enabled, so each button can only move to
        // the page that is not showing.
        switch (v.getId()) {

            case R.id.SwitchToTime:
                v.setEnabled(false);

                findViewById(R.id.SwitchToDate).setEnabled(true);
                switcher.showNext();
                break;
            case R.id.SwitchToDate:
                v.setEnabled(false);

                findViewById(R.id.SwitchToTime).setEnabled(true);
                switcher.showPrevious();
                break;
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Keeps the calendar's hour and minute and takes the seconds from the seconds picker.
        this.calendar.set(year, monthOfYear, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), secondsPicker.getValue());

    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Keeps the calendar's date and second, replacing only hour and minute.
        this.calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, calendar.get(Calendar.SECOND));
    }

    /**
     * NumberPicker listener
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        // Carry the seconds wrap-around into the minute of the TimePicker
        if (oldVal == 59 && newVal == 0) {
            // Scrolling from 59 to 0 moves the minute forward one, and scrolling from 0 to 59
            // moves it back one, as when a clock passes a minute.
            timePicker.setCurrentMinute(timePicker.getCurrentMinute() + 1);
        }

        if (oldVal == 0 && newVal == 59) {
            timePicker.setCurrentMinute(timePicker.getCurrentMinute() - 1);
        }

        // Set the seconds in the calendar
        this.calendar.set(Calendar.SECOND, newVal);

    }

    /**
     * Switches only the time picker between 24-hour and AM/PM display.
     */
    public void setIs24HourView(boolean is24HourView) {
        timePicker.setIs24HourView(is24HourView);
    }

}
