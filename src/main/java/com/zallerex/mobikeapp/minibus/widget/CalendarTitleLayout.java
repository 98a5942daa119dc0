/*
 * Header that shows one day with buttons to step a day back or forward. setTime stores the day,
 * enables or disables the step buttons by its distance from today, and shows the date label in
 * GMT+8. A step click moves to the start of the adjacent day, calls setTime, then notifies the
 * listener. The child views are looked up in onFinishInflate, so this view must be inflated from
 * XML before setTime or any click.
 */
package com.zallerex.mobikeapp.minibus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.minibus.utils.DateUtils;

import java.util.Calendar;

public class CalendarTitleLayout extends RelativeLayout implements View.OnClickListener, CalendarTitleContract {
    private LayoutInflater inflater;
    private TextView currentDayView;
    private TextView beforeDayView;
    private TextView afterDayView;
    private DayChooseListener dayChooseListener;

    public CalendarTitleLayout(Context context) {
        this(context, null);
    }

    public CalendarTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
        // Attaching to this layout makes the inflated views its children, so the lookups in
        // onFinishInflate find them.
        inflater.inflate(R.layout.mini_bus_calendar_title_bar_layout, this, true);
        calendar = Calendar.getInstance();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        currentDayView = (TextView) findViewById(R.id.calendar_current_day);
        beforeDayView = (TextView) findViewById(R.id.calendar_before_day);
        afterDayView = (TextView) findViewById(R.id.calendar_after_day);
        beforeDayView.setOnClickListener(this);
        afterDayView.setOnClickListener(this);
        currentDayView.setOnClickListener(this);
    }

    private long currentTime;
    /**
     * Scratch calendar in the device zone, reused by every timeOfDayMillis call.
     */
    private Calendar calendar;

    @Override
    public void setTime(long time) {
        currentTime = time;
        // Today disables the back step, and four or more days ahead disables the forward step;
        // nothing here re-enables a button, only the opposite step click does.
        if (DateUtils.daysFromToday(currentTime) == 0) {
            beforeDayView.setEnabled(false);
        } else if (DateUtils.daysFromToday(this.currentTime) >= 4) {
            afterDayView.setEnabled(false);
        }
        currentDayView.setText(DateUtils.formatDayLabel(getContext(), time, true, false, true));
    }

    @Override
    public void setDayChoose(DayChooseListener listener) {
        dayChooseListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar_before_day:
                afterDayView.setEnabled(true);
                // Subtracts a day plus the time of day, landing on the previous day's start to the
                // second: 14:30:20.500 becomes 00:00:00.500 of the day before.
                long before = currentTime - 86400000 - timeOfDayMillis(currentTime);
                setTime(before);
                if (dayChooseListener != null) {
                    dayChooseListener.onBeforeDay(before);
                }
                break;
            case R.id.calendar_after_day:
                beforeDayView.setEnabled(true);
                long after = currentTime + 86400000 - timeOfDayMillis(currentTime);
                setTime(after);
                if (dayChooseListener != null) {
                    dayChooseListener.onAfterDay(after);
                }
                break;
            case R.id.calendar_current_day:
                if (dayChooseListener != null) {
                    dayChooseListener.onCurrentDayClick();
                }
                break;
        }
    }

    private long timeOfDayMillis(long time) {
        calendar.setTimeInMillis(time);
        // Milliseconds are left out, so stepped times keep their original millisecond part; the
        // largest result, 86,399,000, fits in an int.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
                + calendar.get(Calendar.MINUTE) * 60 * 1000
                + calendar.get(Calendar.SECOND) * 1000;
    }
}
