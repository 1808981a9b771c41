/*
 * Lets the user adjust a date and time with plus and minus buttons for day, month, year, hour and
 * minute, all backed by one shared Calendar that starts at the current moment. Each button
 * listener changes the Calendar and then calls populate to redraw every display field from it, and
 * getDateTime reads the result back. Construction inflates the layout, then initializeReference
 * binds each view and listener and calls initData. initData can lock every control when
 * ConfigManager says the driver may not alter times.
 */
package com.zalrorix.rms.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.zalrorix.rms.PdaApp;
import com.zalrorix.rms.R;
import com.zalrorix.rms.config.ConfigManager;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker extends RelativeLayout {

    private Button hour_plus;
    private EditText hour_display;
    private Button hour_minus;
    private Button min_plus;
    private EditText min_display;
    private Button min_minus;
    private Button month_plus;
    private EditText month_display;
    private Button month_minus;
    private Button date_plus;
    private EditText date_display;
    private Button date_minus;
    private Button year_plus;
    private EditText year_display;
    private Button year_minus;
    private View myPickerView;

    /**
     * Sole holder of the picked value: the display fields are only written from it and never read
     * back, so text typed into them does not change getDateTime.
     */
    private Calendar cal;
    /**
     * Bounds used only by the year buttons, which wrap from one end to the other; day, month, hour
     * or minute steps can still carry the year past them.
     */
    private int startYear = 2010;
    private int endYear = 2040;

    public DateTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and then added, so the whole layout becomes a single child of
        // this RelativeLayout.
        myPickerView = inflater.inflate(R.layout.datetimepicker, null);
        addView(myPickerView);
        initializeReference();
    }

    public DateTimePicker(Context context) {
        super(context);
        init(context);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context mContext) {
        final LayoutInflater inflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myPickerView = inflater.inflate(R.layout.datetimepicker, null);
        addView(myPickerView);
        initializeReference();
    }

    /**
     * Runs during construction, after the field initializers, so the listener fields it attaches
     * are already set.
     */
    private void initializeReference() {
        month_plus = myPickerView.findViewById(R.id.month_plus);
        month_plus.setOnClickListener(month_plus_listener);
        month_display = myPickerView.findViewById(R.id.month_display);
        month_minus = myPickerView.findViewById(R.id.month_minus);
        month_minus.setOnClickListener(month_minus_listener);
        date_plus = myPickerView.findViewById(R.id.date_plus);
        date_plus.setOnClickListener(date_plus_listener);
        date_display = myPickerView.findViewById(R.id.date_display);
        date_minus = myPickerView.findViewById(R.id.date_minus);
        date_minus.setOnClickListener(date_minus_listener);
        year_plus = myPickerView.findViewById(R.id.year_plus);
        year_plus.setOnClickListener(year_plus_listener);
        year_display = myPickerView.findViewById(R.id.year_display);
        year_minus = myPickerView.findViewById(R.id.year_minus);
        year_minus.setOnClickListener(year_minus_listener);
        hour_plus = myPickerView.findViewById(R.id.hour_plus);
        hour_plus.setOnClickListener(hour_plus_listener);
        hour_display = myPickerView.findViewById(R.id.hour_display);
        hour_minus = myPickerView.findViewById(R.id.hour_minus);
        hour_minus.setOnClickListener(hour_minus_listener);
        min_plus = myPickerView.findViewById(R.id.min_plus);
        min_plus.setOnClickListener(min_plus_listener);
        min_display = myPickerView.findViewById(R.id.min_display);
        min_minus = myPickerView.findViewById(R.id.min_minus);
        min_minus.setOnClickListener(min_minus_listener);
        initData();
    }

    public void initData() {
        // Resets the value to the current moment on every call, discarding any earlier
        // adjustments.
        cal = Calendar.getInstance();

        // When this flag is on, every button and display is disabled and its text greyed, leaving
        // the current time fixed and read-only.
        if ((ConfigManager.getInstance().isPreventDriverFromAlteringTimesEnabled(PdaApp.context))) {
            month_plus.setEnabled(false);
            month_display.setEnabled(false);
            int _color = ContextCompat.getColor(PdaApp.context,R.color.gray);
            month_display.setTextColor(_color);
            month_minus.setEnabled(false);
            date_plus.setEnabled(false);
            date_display.setEnabled(false);
            date_display.setTextColor(_color);
            date_minus.setEnabled(false);
            year_plus.setEnabled(false);
            year_display.setEnabled(false);
            year_display.setTextColor(_color);
            year_minus.setEnabled(false);
            hour_plus.setEnabled(false);
            hour_display.setEnabled(false);
            hour_display.setTextColor(_color);
            hour_minus.setEnabled(false);
            min_plus.setEnabled(false);
            min_display.setEnabled(false);
            min_display.setTextColor(_color);
            min_minus.setEnabled(false);
        }

        populate();
    }

    /**
     * Calendar.add carries into larger fields, e.g. 23:00 plus one hour gives 00:00 on the next
     * day.
     */
    OnClickListener hour_plus_listener = new OnClickListener() {
        public void onClick(View v) {
            try {
                cal.add(Calendar.HOUR_OF_DAY, 1);
                populate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    OnClickListener hour_minus_listener = new OnClickListener() {
        public void onClick(View v) {
            try {
                cal.add(Calendar.HOUR_OF_DAY, -1);
                populate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    OnClickListener min_plus_listener = new OnClickListener() {
        public void onClick(View v) {
            try {
                cal.add(Calendar.MINUTE, 1);
                populate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Minute steps carry the same way, e.g. 00:00 minus one minute goes back to 23:59 of the
     * previous day.
     */
    OnClickListener min_minus_listener = new OnClickListener() {
        public void onClick(View v) {
            try {
                cal.add(Calendar.MINUTE, -1);
                populate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Indexed by Calendar.MONTH, which is zero-based, so January is index 0 and December index 11.
     */
    String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * Adding a month pins the day to the new month's length, e.g. 31 Jan plus one month gives 28
     * Feb, or 29 Feb in a leap year.
     */
    OnClickListener month_plus_listener = new OnClickListener() {
        public void onClick(View v) {
            try {
                cal.add(Calendar.MONTH, 1);
                populate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    OnClickListener month_minus_listener = new OnClickListener() {
        public void onClick(View v) {
            try {
                cal.add(Calendar.MONTH, -1);
                populate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Day steps roll over month and year ends, e.g. 31 Dec 2020 plus one day gives 1 Jan 2021.
     */
    OnClickListener date_plus_listener = new OnClickListener() {
        public void onClick(View v) {
            try {
                cal.add(Calendar.DAY_OF_MONTH, 1);
                populate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    OnClickListener date_minus_listener = new OnClickListener() {
        public void onClick(View v) {
            try {
                cal.add(Calendar.DAY_OF_MONTH, -1);
                populate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * At or past endYear the year jumps back to startYear, e.g. 2040 becomes 2010. Because set
     * keeps the month and day, 29 Feb 2040 resolves to 1 Mar 2010, whereas add would pin it to 28
     * Feb.
     */
    OnClickListener year_plus_listener = new OnClickListener() {
        public void onClick(View v) {
            try {
                if (cal.get(Calendar.YEAR) >= endYear) {
                    cal.set(Calendar.YEAR, startYear);
                } else {
                    cal.add(Calendar.YEAR, 1);
                }

                populate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * At or before startYear the year wraps to endYear, e.g. 2010 becomes 2040; otherwise it steps
     * back by one.
     */
    OnClickListener year_minus_listener = new OnClickListener() {
        public void onClick(View v) {
            try {
                if (cal.get(Calendar.YEAR) <= startYear) {
                    cal.set(Calendar.YEAR, endYear);
                } else {
                    cal.add(Calendar.YEAR, -1);
                }

                populate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void populate() {
        // Day and year are shown unpadded, while hour and minute are zero-padded to two digits,
        // e.g. 7:05 shows as 07 and 05.
        date_display.setText(String.valueOf(cal.get(Calendar.DATE)));
        month_display.setText(months[(cal.get(Calendar.MONTH))]);
        year_display.setText(String.valueOf(cal.get(Calendar.YEAR)));
        hour_display.setText(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY)));
        min_display.setText(String.format("%02d", cal.get(Calendar.MINUTE)));
    }

    /**
     * Returns to the current moment and reapplies the lock check through initData.
     */
    public void reset() {
        cal = Calendar.getInstance();
        initData();

        populate();
    }

    /**
     * Builds a Date from the Calendar's current value, including any button adjustments.
     */
    public Date getDateTime() {
        return cal.getTime();
    }
}
