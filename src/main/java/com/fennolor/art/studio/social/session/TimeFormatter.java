/*
 * Formats millisecond timestamps for display: as HH:mm for a time today, or otherwise as a
 * relative date followed by the time, both in the device's default time zone.
 */
package com.fennolor.art.studio.social.session;

import android.content.Context;
import android.text.format.DateUtils;

import cas.sweet.selfie.beauty.camera.R;

import java.util.Calendar;

public class TimeFormatter
{
    public static String formatTime(long dateTime)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(dateTime);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // Uses a 24-hour clock with zero padding: 9:05 in the evening becomes "21:05".
        return String.format("%02d:%02d", hour, minute);
    }

    public static String formatRelativeTime(Context ctx, long dateTime)
    {
        long now = System.currentTimeMillis();

        long days = dateTime / DateUtils.DAY_IN_MILLIS;

        if (DateUtils.isToday(dateTime))
        {
            return formatTime(dateTime);
        }

        // Day granularity makes the span read in whole days or as a month and day without the
        // year; the localized "at" string joins it to the clock time from formatTime.
        return DateUtils.getRelativeTimeSpanString(dateTime, now, DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR).toString()
                + " " + ctx.getString(R.string.at) + " " + formatTime(dateTime);
    }
}
