/*
 * Formats the current moment as local time, with Chinese year, month and day labels and
 * milliseconds after the seconds.
 */
package com.garnetro.serialport.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Timeutils {
    /**
     * 获取当前时间字符串
     *
     * @return --
     */
    public static String getCurrentDateStr() {
        SimpleDateFormat allInfoFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss:SSS");
        return allInfoFormat.format(new Date());
    }
}
