/*
 * Reads the current time as milliseconds since the epoch through four calls and writes each value
 * to the debug log under the "test" tag. getTime logs the raw numbers. getDetialTime logs each
 * number next to its formatted date text. Neither method keeps state or returns a value; the log
 * is their only output.
 */
package com.example.cursorspectrum.GetSystemTime;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GetSystemTime {
    public void getTime(){
        /**
         * 获取当前时间的方法：得到13位长度的Unix时间戳
         *    1: System.currentTimeMillis();
         *    2: new Date().getTime();
         *    3: System.currentTimeMillis();
         *    4: Calendar.getInstance().getTimeInMillis();
         */
        long time1 = System.currentTimeMillis();
        // Date() and Calendar.getInstance() both read the same system clock as
        // System.currentTimeMillis(), so the four values differ only by the few milliseconds that
        // pass between the calls.
        long time2 = new Date().getTime();
        long time3 = System.currentTimeMillis();
        long time4 = Calendar.getInstance().getTimeInMillis();
        Log.d("test","\u00a0 当前时间1->:"+time1);
        Log.d("test","\u00a0 当前时间2->:"+time2 );
        Log.d("test","\u00a0 当前时间3->:"+time3);
        Log.d("test","\u00a0 当前时间4->:"+time4);
    }
    public void getDetialTime(){
        /**
         * SimpleDateFormat   表示更加详细的日期格式
         * y   表示年   M表示月   d表示天   H表示 小时  m表示分钟
         */
        long time1 = System.currentTimeMillis();
        long time2 = new Date().getTime();
        long time3 = System.currentTimeMillis();
        long time4 = Calendar.getInstance().getTimeInMillis();
        // Pattern: four-digit year, then two-digit month, day, 24-hour hour, minute and second,
        // each followed by a Chinese unit character, then E, the short weekday name in the
        // device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒E", Locale.getDefault());
        // format(Object) accepts the boxed long as a Number and reads it as milliseconds since the
        // epoch.
        String simpleDateFormatTime1 = simpleDateFormat.format(time1);
        String simpleDateFormatTime2 = simpleDateFormat.format(time2);
        String simpleDateFormatTime3 = simpleDateFormat.format(time3);
        String simpleDateFormatTime4 = simpleDateFormat.format(time4);

        // Each line puts the raw milliseconds before the formatted text, so the two forms can be
        // compared line by line.
        Log.d("test",time1+"\u00a0 现在的时间11->:"+simpleDateFormatTime1);
        Log.d("test",time2+"\u00a0 现在的时间22-->:"+simpleDateFormatTime2);
        Log.d("test",time3+"\u00a0 现在的时间33-->:"+simpleDateFormatTime3);
        Log.d("test",time4+"\u00a0 现在的时间44-->:"+simpleDateFormatTime4);
    }
}
