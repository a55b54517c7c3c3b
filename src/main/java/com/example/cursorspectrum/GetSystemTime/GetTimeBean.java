/*
 * Plain holder for three parts of a displayed time: hour and minute, year-month-day, and weekday.
 * Each part is kept as a preformatted string with a getter and a setter, and none of them is
 * validated.
 */
package com.example.cursorspectrum.GetSystemTime;

public class GetTimeBean {
    private String hour_min;//分及小时
    private String year_month_day;//年月日
    private String week;//周日等

    public String getHour_min() {
        return hour_min;
    }

    public void setHour_min(String hour_min) {
        this.hour_min = hour_min;
    }

    public String getYear_month_day() {
        return year_month_day;
    }

    public void setYear_month_day(String year_month_day) {
        this.year_month_day = year_month_day;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
