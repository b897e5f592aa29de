/*
 * A date picker with year, month and day wheels, covering 1900 to 2100 by default. When a drag on
 * the year or month wheel ends, updateDays rebuilds the day list for that month's length, and the
 * day index is kept but clamped to the new list. setTime turns a Date into wheel indices through
 * mStartYear, and submit builds a Date at midnight of the chosen day. Type has one value, and the
 * constructor doesn't read it.
 */
package com.jalmelio.mxauth.ui.view.pickerview;

import android.content.Context;

import com.jalmelio.mxauth.ui.view.pickerview.adapter.ArrayWheelAdapter;
import com.jalmelio.mxauth.ui.view.pickerview.lib.WheelView;
import com.jalmelio.mxauth.ui.view.pickerview.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器：年、月、日三个滚轮，日数随年月变化
 */
public class TimePickerView extends BasePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private WheelView mYearView;
    private WheelView mMonthView;
    private WheelView mDayView;
    /**
     * The year wheel's index plus mStartYear gives the year, so this must match the first value in
     * the year adapter.
     */
    private int mStartYear = 1900;
    private OnTimeSelectListener mOnTimeSelectListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        mYearView = addWheel();
        mMonthView = addWheel();
        mDayView = addWheel();
        // The month index equals Calendar.MONTH, with 0 meaning January, while the wheel shows 1
        // to 12.
        mMonthView.setAdapter(new ArrayWheelAdapter<Integer>(numbers(1, 12)));
        setRange(mStartYear, 2100);

        OnItemSelectedListener updateDays = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
            }
        };
        mYearView.setOnItemSelectedListener(updateDays);
        mMonthView.setOnItemSelectedListener(updateDays);
    }

    public void setRange(int startYear, int endYear) {
        // The year index is kept and clamped rather than the year. For example, index 100 shows
        // 2000 from a 1900 start, but shows 2080 after setRange(1980, 2100).
        mStartYear = startYear;
        mYearView.setAdapter(new ArrayWheelAdapter<Integer>(numbers(startYear, endYear)));
        updateDays();
    }

    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A year outside the range is clamped to the first or last year.
        mYearView.setCurrentItem(calendar.get(Calendar.YEAR) - mStartYear);
        mMonthView.setCurrentItem(calendar.get(Calendar.MONTH));
        // The day list is rebuilt before the day is set, so day 31 fits: 31 January sets month 0,
        // loads 31 days and picks index 30.
        updateDays();
        mDayView.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    public void setCyclic(boolean cyclic) {
        mYearView.setCyclic(cyclic);
        mMonthView.setCyclic(cyclic);
        mDayView.setCyclic(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mOnTimeSelectListener = listener;
    }

    @Override
    protected void onSubmit() {
        if (mOnTimeSelectListener != null) {
            mOnTimeSelectListener.onTimeSelect(selectedDay(mDayView.getCurrentItem() + 1).getTime());
        }
    }

    // 选中年月的第 day 天，零点
    private Calendar selectedDay(int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, which makes the result midnight of that day.
        calendar.clear();
        calendar.set(mStartYear + mYearView.getCurrentItem(), mMonthView.getCurrentItem(), day);
        return calendar;
    }

    private void updateDays() {
        mDayView.setAdapter(new ArrayWheelAdapter<Integer>(
                numbers(1, selectedDay(1).getActualMaximum(Calendar.DAY_OF_MONTH))));
    }

    private static ArrayList<Integer> numbers(int from, int to) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Both ends are included; if from is greater than to, the list is empty.
        for (int i = from; i <= to; i++) {
            list.add(i);
        }
        return list;
    }
}
