/*
 * Shows a modal dialog with year, month and day number pickers and, on confirm, hands the chosen
 * date to an OnSelectDateListener. One shared change listener copies each picker's new value into
 * the currentYear/currentMonth/currentDay fields. A year or month change recomputes the day
 * picker's upper bound from that month's length and clamps the day. Every change rebuilds the
 * title, which shows the date with its Chinese weekday name. onCreateView must bind the pickers
 * and title before setDayValues and setText run, since both read those views.
 */
package com.evralio.memberpublic.widget;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evralio.memberpublic.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Select a datePicker
 *
 */
public class SelectDatePickerDialog extends DialogFragment {

    private static final String TAG = "SelectDatePickerDialog";

    private NumberPicker mYear = null;
    private NumberPicker mMonth = null;
    private NumberPicker mDay = null;

    /**
     * The selected date, with the month counted from 1; the title and the confirm callback read
     * these fields rather than the pickers, and the change listener keeps them in step with the
     * wheels.
     */
    private int currentYear = 1980; //current year
    private int currentMonth = 1; //current month
    private int currentDay = 1; //current day

    private TextView mTitle = null;

    private OnSelectDateListener onSelectDateListener = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_date_dialog_layout, container,
               false);

        // Any exception in the setup below is only printed; the steps after it are skipped and the
        // partly wired view is still returned.
        try {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

            // Back presses and outside taps do not close the dialog, so only the cancel and
            // confirm buttons dismiss it.
            setCancelable(false);

            //Current year, the year range is built around it
            SimpleDateFormat sf = new SimpleDateFormat("yyyy");
            // Formatting the current time with the year-only pattern gives the digits of the
            // current year, which are parsed to the number the year range is centred on.
            int dateYear = Integer.parseInt(sf.format(new Date(System.currentTimeMillis())));

            mYear = (NumberPicker) view.findViewById(R.id.mYear);
            mYear.setOnLongPressUpdateInterval(100);
            mYear.setFormatter(myFormatter);
            // The same listener serves all three pickers and tells them apart by view id.
            mYear.setOnValueChangedListener(yearOnValueChangeListener);
            mYear.setMinValue(dateYear  -1000);//Earliest selectable year: 1000 years before the current one
            mYear.setMaxValue(dateYear + 1000);//Latest selectable year: 1000 years after the current one
            // NumberPicker.setValue does not fire the change listener, so the initial day range
            // and title come from the explicit setDayValues and setText calls below.
            mYear.setValue(currentYear);

            mMonth = (NumberPicker) view.findViewById(R.id.mMonth);
            mMonth.setOnLongPressUpdateInterval(100);
            mMonth.setFormatter(myFormatter);
            mMonth.setOnValueChangedListener(yearOnValueChangeListener);
            mMonth.setMinValue(1);
            mMonth.setMaxValue(12);
            mMonth.setValue(currentMonth);

            mDay = (NumberPicker) view.findViewById(R.id.mDay);
            mDay.setOnLongPressUpdateInterval(100);
            mDay.setFormatter(myFormatter);
            mDay.setOnValueChangedListener(yearOnValueChangeListener);
            mDay.setMinValue(1);
            // Needs mDay assigned and the year and month fields set, because it derives the day
            // maximum from currentYear and currentMonth.
            setDayValues();

            mTitle = (TextView) view.findViewById(R.id.mTitle);
            setText();

            //Cancel
            view.findViewById(R.id.clearBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectDatePickerDialog.this.dismiss();
                }
            });
            //Confirm
            view.findViewById(R.id.suerBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onSelectDateListener != null){
                        // Reports the tracked fields rather than reading the wheels; the month is
                        // 1 to 12, as shown on the picker.
                        onSelectDateListener.onSelectDate(currentYear, currentMonth, currentDay);
                    }
                    SelectDatePickerDialog.this.dismiss();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Set the number of days
     */
    private void setDayValues() throws Exception{

        Calendar calendar = new GregorianCalendar();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM");
        // Parses unpadded year-month text, such as a year followed by "-2", into the first day of
        // that month so the calendar can report the month's length.
        calendar.setTime(sf.parse(currentYear+"-"+currentMonth));

        //Calculate the number of days in a month
        int num2 = calendar.getActualMaximum(Calendar.DATE);
        mDay.setMaxValue(num2);

        //If the current day is more than the number of days in the month, clamp it to the last day
        if( currentDay > num2 ){
            currentDay = num2;
        }
        mDay.setValue(currentDay);
    }

    private NumberPicker.OnValueChangeListener yearOnValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            try {
                // Year and month changes can alter the month's length, so they rebuild the day
                // range before the title; a day change only needs the title.
                if(picker.getId() == R.id.mYear){
                    currentYear = newVal;
                    setDayValues();
                    setText();

                }else if(picker.getId() == R.id.mMonth){
                    currentMonth = newVal;
                    setDayValues();
                    setText();

                }else if(picker.getId() == R.id.mDay){
                    currentDay = newVal;
                    setText();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Pads values below 10 with a leading "0"
     */
    private NumberPicker.Formatter myFormatter = new NumberPicker.Formatter() {
        @Override
        public String format(int value) {
            // A single digit gets a leading zero, so 5 shows as "05" while 12 stays "12".
            return value < 10 ? "0" + value : "" + value;
        }
    };

    /**
     * Set text
     */
    private void setText() throws Exception{
        // Builds the heading from the unpadded fields as year 年 month 月 day 日, then 星期 and the
        // weekday character.
        mTitle.setText(currentYear + "年"+currentMonth+"月"+currentDay+"日"
                +" 星期" +getDayForWeekString(currentYear+"-"+currentMonth+"-"+currentDay));
    }

    /**
     * Chinese name of the weekday of the given date
     */
    private String getDayForWeekString(String pTime) throws Exception{
        // Turns the Monday-first number from 1 to 7 into its Chinese weekday character; any other
        // number leaves the empty string.
        int dayInt = dayForWeek(pTime);
        String result = "";
        switch (dayInt){
            case 1:
                result = "一";
                break;
            case 2:
                result = "二";
                break;
            case 3:
                result = "三";
                break;
            case 4:
                result = "四";
                break;
            case 5:
                result = "五";
                break;
            case 6:
                result = "六";
                break;
            case 7:
                result = "日";
                break;
        }
        return result;
    }

    /**
     * Weekday of the given date, 1 for Monday up to 7 for Sunday
     */
    private int dayForWeek(String pTime)  throws Exception{
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.setTime(format.parse(pTime));
        int dayForWeek = 0;
        // Calendar counts Sunday as 1 through Saturday as 7; this shifts to Monday 1 through
        // Sunday 7, so Sunday's 1 becomes 7 and Monday's 2 becomes 1.
        if(c.get(Calendar.DAY_OF_WEEK) == 1){
            dayForWeek = 7;
        }else{
            dayForWeek = c.get(Calendar.DAY_OF_WEEK)-1;
        }
        return dayForWeek;
    }

    public OnSelectDateListener getOnSelectDateListener(){return  this.onSelectDateListener;}

    public void setOnSelectDateListener(OnSelectDateListener onSelectDateListener){
        this.onSelectDateListener = onSelectDateListener;
    }

    /**
     * Receives the confirmed date as plain numbers: the full year, a month from 1 to 12 and a day
     * within that month's length.
     */
    public interface OnSelectDateListener{
        public void onSelectDate(int year, int month, int day);
    }
}
