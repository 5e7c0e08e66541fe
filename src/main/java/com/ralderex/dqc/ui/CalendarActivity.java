/*
 * Lets the user pick a check-in date and then a check-out date on a CalendarView limited to today
 * onward. The first tap, or a tap on or before the stored check-in, sets check-in and asks for
 * check-out; a later date completes the pair, saves both as yyyy-MM-dd strings and closes the
 * screen. Leaving through the back icon saves nothing.
 */
package com.ralderex.dqc.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderex.dqc.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 选择入住、离店日期，结果写入 "date" 的 dateIn / dateOut
 */
public class CalendarActivity extends BaseActivity implements View.OnClickListener, CalendarView.OnDateChangeListener {

    private ImageView backIv;
    private TextView titleTv, tipTv;
    private CalendarView dateCv;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /** 已选的入住日期，未选时为空 */
    private Calendar inCal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        initView();
    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.titleleft_iv);
        backIv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.titlename_tv);
        titleTv.setText("选择日期");
        tipTv = (TextView) findViewById(R.id.tv_tip);
        tipTv.setText("请选择入住日期");
        dateCv = (CalendarView) findViewById(R.id.cv_date);
        // The minimum is set just before now, so days before today cannot be chosen.
        dateCv.setMinDate(System.currentTimeMillis() - 1000);
        dateCv.setOnDateChangeListener(this);
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        // clear() drops the time of day, so two picks of the same day compare equal instead of by
        // when they were tapped.
        cal.clear();
        cal.set(year, month, dayOfMonth);
        // 先选入住日期；离店日期须晚于入住日期，否则重新作为入住日期
        if (inCal == null || !cal.after(inCal)) {
            // E.g. with check-in on the 10th, tapping the 8th or the 10th makes that day the new
            // check-in, while tapping the 12th saves the 10th and the 12th.
            inCal = cal;
            tipTv.setText("请选择离店日期");
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences("date", MODE_PRIVATE).edit();
        editor.putString("dateIn", simpleDateFormat.format(inCal.getTime()));
        editor.putString("dateOut", simpleDateFormat.format(cal.getTime()));
        // commit writes synchronously, so both dates are stored before finish runs.
        editor.commit();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; other clicks do nothing.
        switch (v.getId()) {
            case R.id.titleleft_iv:
                finish();
                break;
        }
    }
}
