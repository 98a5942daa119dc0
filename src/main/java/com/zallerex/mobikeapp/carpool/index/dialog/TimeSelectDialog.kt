/*
 * Shows a three-wheel picker of day, hour and minute for a ride start time and reports the chosen
 * moment as a Date to a TimeSelectListener. show builds the day list and, for each day, parallel
 * hour and minute lists bounded by the earliest and latest allowed time. It hands them to
 * OptionsPickerView and can preselect an earlier choice. The companion labels days as today,
 * tomorrow or month and day, and the day wheel uses it. Each show call dismisses and replaces any
 * picker still held from a previous call.
 */
package com.zallerex.mobikeapp.carpool.index.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.model.IPickerViewData
import com.zallerex.android.getAppResources
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.model.utils.LocaleHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class TimeSelectDialog(private val context: Context, private val listener: TimeSelectListener) {

    interface TimeSelectListener {
        fun onTimeSelected(date: Date)
    }

    companion object DateTextFormatter {
        private const val DATE_TIME_PATTERN = "MM月dd日 HH:mm"
        private const val TIME_PATTERN = "HH:mm"
        private const val DATE_PATTERN = "MM月dd日"

        /**
         * Month, day and time of a booked ride, in the locale the app had when this was first used.
         */
        @JvmField
        val FORMATTER = SimpleDateFormat(DATE_TIME_PATTERN, LocaleHelper.currentLocale())


        /**
         * Labels a date against the device clock. The same year and day of year gives the today
         * string, exactly one day of year later gives the tomorrow string, and anything else falls
         * back to month and day. The comparison only runs within one calendar year, so a date in
         * the following January is printed as month and day.
         */
        fun formatDay(date: Date): String {
            val cal = GregorianCalendar()
            cal.time = date
            val now = GregorianCalendar()
            now.timeInMillis = System.currentTimeMillis()

            if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
                val dayOfYear = cal.get(Calendar.DAY_OF_YEAR)
                val nowDayOfYear = now.get(Calendar.DAY_OF_YEAR)
                if (dayOfYear == nowDayOfYear) {
                    return getAppResources().getString(R.string.zallerex_time_today)!!
                } else if (dayOfYear - nowDayOfYear == 1) {
                    return getAppResources().getString(R.string.zallerex_time_tomorrow)!!
                }
            }
            return SimpleDateFormat(DATE_PATTERN, LocaleHelper.currentLocale()).format(date)
        }

        /**
         * Joins the day label with the 24-hour time, for example the tomorrow label followed by
         * 09:30.
         */
        fun formatDateTime(date: Date): String {
            return formatDay(date) + " " + SimpleDateFormat(TIME_PATTERN, LocaleHelper.currentLocale()).format(date)
        }

        /**
         * Compares calendar fields, not instants, so 00:10 and 23:50 on one date match, while the
         * same day of year in different years does not.
         */
        fun isSameDay(cal1: Calendar, cal2: Calendar): Boolean {
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                    && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
        }
    }

    /**
     * Full option sets built once in init: 24 hours, and 12 minutes in steps of five (0, 5, ...,
     * 55). show only copies filtered subsets, so these lists stay whole across calls.
     */
    private val hours = ArrayList<TimePickerItem>()
    private val minutes = ArrayList<TimePickerItem>()

    init {
        val hourString = getAppResources().getString(R.string.time_select_hour)!!;
        val minuteString = getAppResources().getString(R.string.time_select_minute)!!;

        for (h in 0..23) {
            hours.add(TimePickerItem(h, hourString))
        }
        for (m in 0 until 60 step 5) {
            minutes.add(TimePickerItem(m, minuteString))
        }
    }

    /**
     * Held so the submit and cancel buttons and the next show call reach the current dialog.
     */
    private var pickerView: OptionsPickerView<Any>? = null

    /**
     * now plus minStartDiff minutes is the earliest pickable time, and the picker offers dayRange
     * further days after that day. A non-null currentDate that falls in range becomes the initial
     * wheel position.
     */
    fun show(now: Date, dayRange: Int, minStartDiff: Int, currentDate: Date?) {

        if (pickerView != null) {
            dismissPicker()
        }

        val cal = GregorianCalendar()
        cal.time = now

        cal.add(Calendar.MINUTE, minStartDiff)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)

        // Copy taken before rounding. Its hour and minute cap the last day, so with now at 10:26
        // and minStartDiff 30 the final day ends at 10:56 even though the start becomes 11:00.
        val newCal = GregorianCalendar()
        newCal.time = cal.time
        val newCalMinute = newCal.get(Calendar.MINUTE)
        val newCalHour = newCal.get(Calendar.HOUR_OF_DAY)

        // Within five minutes of the next full hour, start from that hour
        val diff = 60 - cal.get(Calendar.MINUTE)
        // Minutes 55 to 59 roll to the next full hour (10:56 plus 4 gives 11:00, and 23:57 moves
        // to the next day). Afterwards the start minute is 0 to 54, so the start-minute filter
        // below always keeps at least the 55 entry.
        if (diff <= 5) {
            cal.add(Calendar.MINUTE, diff)
        }

        val minute = cal.get(Calendar.MINUTE)
        val hour = cal.get(Calendar.HOUR_OF_DAY)

        val days = ArrayList<DayPickerItem>()
        val dayHours = ArrayList<ArrayList<TimePickerItem>>()
        val dayMinutes = ArrayList<ArrayList<ArrayList<TimePickerItem>>>()


        // A dayRange of 2 yields three items, each carrying the rounded start time on successive
        // days. A negative dayRange yields none, which the empty check further down turns into a
        // return without showing.
        for (i in 0..dayRange) {
            if (i > 0) {
                cal.add(Calendar.DAY_OF_YEAR, 1)
            }
            days.add(DayPickerItem(cal.time))
        }

        days.forEachIndexed { index, i ->
            val isStartDay = index == 0
            val isEndDay = index == days.size - 1

            val hourList = ArrayList<TimePickerItem>()

            // With a single day, the start branch is checked first, so that day gets the
            // start-hour filter and not the end-day hour cap.
            if (isStartDay) {
                hourList.addAll(hours.filter { it.value >= hour })
            } else if (isEndDay) {
                // Hours up to the unrounded end hour; 0 always passes, so the list is never empty.
                hourList.addAll(hours.filter { it.value <= newCalHour })
            } else {
                hourList.addAll(hours)
            }

            dayHours.add(hourList)

            val minuteList = ArrayList<ArrayList<TimePickerItem>>()

            // Each minute list is built parallel to hourList, so options2 indexes both
            // dayHours[options1] and dayMinutes[options1] the same way.
            hourList.forEachIndexed { index, timePickerItem ->
                val isStartTime = isStartDay && index == 0
                val isEndTime = isEndDay && index == hourList.size - 1

                val list = ArrayList<TimePickerItem>()

                // Only the first hour of the first day is trimmed to the start minute, e.g. a
                // start of 11:27 leaves 30 to 55. Only the last hour of the last day is trimmed to
                // the end minute, which always keeps 0.
                if (isStartTime) {
                    list.addAll(minutes.filter { it.value >= minute })
                } else if (isEndTime) {
                    list.addAll(minutes.filter { it.value <= newCalMinute })
                } else {
                    list.addAll(minutes)
                }
                minuteList.add(list)
            }

            dayMinutes.add(minuteList)
        }

        // Shadows the constructor listener; notifyListener still reaches the constructor one
        // because it reads the class property.
        val listener = object : OptionsPickerView.OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, view: View?) {
                // The three option indices address days, dayHours and dayMinutes in step. The lists are
                // captured here, so a later show() call does not change them.
                val day = days[options1]
                val itemHour = dayHours[options1][options2]
                val itemMinute = dayMinutes[options1][options2][options3]

                // day.date already has seconds and milliseconds cleared from the start calendar,
                // so after hour, minute and second are set the result has no sub-minute remainder.
                val dateCal = GregorianCalendar()
                dateCal.time = day.date

                dateCal.set(Calendar.HOUR_OF_DAY, itemHour.value)
                dateCal.set(Calendar.MINUTE, itemMinute.value)
                dateCal.set(Calendar.SECOND, 0)

                notifyListener(dateCal.time)
            }
        }

        pickerView = OptionsPickerView.Builder(context, listener)
                .setLayoutRes(R.layout.time_select_dialog, object : CustomListener {
                    override fun customLayout(view: View?) {
                        (view?.findViewById<View>(R.id.btn_submit) as TextView).setOnClickListener {
                            pickerView?.returnData()
                            pickerView?.dismiss()
                        }
                        (view?.findViewById<View>(R.id.btn_cancel) as TextView).setOnClickListener {
                            pickerView?.dismiss()
                        }
                    }
                })
                .setContentTextSize(18)
                .setTextColorCenter(Color.parseColor("#373737"))
                .setLineSpacingMultiplier(3f)
                .build()

        if (days.isEmpty() || dayHours.isEmpty() || dayMinutes.isEmpty()) {
            return
        }

        pickerView?.setPicker(days, dayHours, dayMinutes)
        if (currentDate != null) {
            val cal = GregorianCalendar()
            cal.time = currentDate
            val selectHour = cal.get(Calendar.HOUR_OF_DAY)
            val selectMinute = cal.get(Calendar.MINUTE)

            val c = GregorianCalendar()

            // Finds the index of the first day sharing currentDate's calendar day, or falls back
            // to 0 when none matches. The recheck below then skips preselection if day 0 is not a
            // match either.
            var daySelectIndex = 0
            for (day in days) {
                c.time = day.date
                if (isSameDay(cal, c)) {
                    break
                }
                daySelectIndex++
            }
            if (daySelectIndex >= days.size) {
                daySelectIndex = 0
            }

            c.time = days[daySelectIndex].date
            if (isSameDay(cal, c)) {

                val hourSelectList = dayHours[daySelectIndex]

                // Finds the first offered hour at or after selectHour. Preselection only goes
                // ahead when that hour equals selectHour exactly, so an hour the day does not
                // offer leaves the default position.
                var hourSelectIndex = 0
                for (item in hourSelectList) {
                    if (item.value >= selectHour) {
                        break
                    }
                    hourSelectIndex++
                }
                if (hourSelectIndex >= dayHours[daySelectIndex].size) {
                    hourSelectIndex = 0
                }

                if (dayHours[daySelectIndex][hourSelectIndex].value == selectHour) {
                    val minuteSelectList = dayMinutes[daySelectIndex][hourSelectIndex]
                    // Finds the first five-minute step at or after selectMinute, so 10:12 selects
                    // 10:15. A minute of 57 matches nothing and falls back to the list's first
                    // entry.
                    var minuteSelectIndex = 0
                    for (item in minuteSelectList) {
                        if (item.value >= selectMinute) {
                            break
                        }
                        minuteSelectIndex++
                    }
                    if (minuteSelectIndex >= dayMinutes[daySelectIndex][hourSelectIndex].size) {
                        minuteSelectIndex = 0;
                    }

                    pickerView?.setSelectOptions(daySelectIndex, hourSelectIndex, minuteSelectIndex)
                }
            }
        }
        // Shown whether or not a preselection was applied.
        pickerView?.show()
    }


    private fun notifyListener(date: Date) {
        listener.onTimeSelected(date)
    }

    /**
     * Called at the start of show, so only one dialog is held at a time.
     */
    private fun dismissPicker() {
        pickerView?.dismiss()
        pickerView = null
    }

    /**
     * Day wheel entry. Equality and hash follow the exact instant of date, so two items on the
     * same day with different times are not equal.
     */
    class DayPickerItem(val date: Date) : IPickerViewData {
        override fun getPickerViewText(): String {
            return DateTextFormatter.formatDay(date)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DayPickerItem) return false

            if (date != other.date) return false

            return true
        }

        override fun hashCode(): Int {
            return date.hashCode()
        }

        override fun toString(): String {
            return "DayPickerItem(date=$date)"
        }
    }

    /**
     * Hour or minute wheel entry. format is the resource string passed from init and receives
     * value as its only argument. Equality uses both value and format.
     */
    class TimePickerItem(val value: Int, private val format: String) : IPickerViewData {
        override fun getPickerViewText(): String {
            return String.format(format, value)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TimePickerItem) return false

            if (value != other.value) return false
            if (format != other.format) return false

            return true
        }

        override fun hashCode(): Int {
            var result = value
            result = 31 * result + format.hashCode()
            return result
        }

        override fun toString(): String {
            return "TimePickerItem(data=$value, format=$format)"
        }


    }
}
