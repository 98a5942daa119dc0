/*
 * Contract between a one-day date header and its listener, for stepping to the adjacent day or
 * tapping the current day.
 */
package com.zallerex.mobikeapp.minibus.widget;

public interface CalendarTitleContract {

    void setTime(long time);

    void setDayChoose(DayChooseListener listener);

    interface DayChooseListener {

        //时间单位，ms
        void onAfterDay(long time);

        void onBeforeDay(long time);

        void onCurrentDayClick();
    }
}
