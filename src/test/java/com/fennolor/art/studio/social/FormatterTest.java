/*
 * Checks TimeFormatter's relative time text and CountFormatter's compact counts. A time from today
 * shows only a 24-hour clock, and an older time shows a date followed by " at " and the clock.
 * Counts below a thousand drop their fraction. Larger counts are truncated to one decimal with a K
 * or M suffix, and a zero decimal is dropped.
 */
package com.fennolor.art.studio.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.fennolor.art.studio.social.data.CountFormatter;
import com.fennolor.art.studio.social.session.TimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FormatterTest {

    @Test
    public void relativeTimeShowsClockTodayAndDateAtClockOtherDays() {
        Context context = RuntimeEnvironment.getApplication();
        // DateUtils reads Robolectric's clock, the formatter the real one: put them together.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Seconds and milliseconds stay as they are now; only the hour and minute reach the
        // output.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 7);
        assertEquals("00:07", TimeFormatter.formatRelativeTime(context, today.getTimeInMillis()));

        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.DAY_OF_YEAR, -40);
        earlier.set(Calendar.HOUR_OF_DAY, 14);
        earlier.set(Calendar.MINUTE, 5);
        String text = TimeFormatter.formatRelativeTime(context, earlier.getTimeInMillis());
        // Only the " at 14:05" tail is fixed; the date before it depends on locale and day, so a
        // single digit there is enough.
        assertTrue(text, text.matches(".*\\d.* at 14:05"));
    }

    @Test
    public void countsAreWholeBelowThousandThenTruncatedWithSuffix() {
        assertEquals("999", CountFormatter.formatCount(999.9, 0));
        assertEquals("1K", CountFormatter.formatCount(1000, 0));
        // 1999 gives 1.9K, not 2.0K: the decimal is cut, not rounded, as 999.9 giving 999 shows
        // below a thousand.
        assertEquals("1.9K", CountFormatter.formatCount(1999, 0));
        assertEquals("1.5M", CountFormatter.formatCount(1500000, 0));
    }
}
