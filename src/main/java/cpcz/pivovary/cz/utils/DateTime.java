/*
 * Date formatting helpers that use the US locale: a shared formatter for full timestamps, and a
 * method that formats a millisecond time with any pattern the caller gives.
 */
package cpcz.pivovary.cz.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateTime
{
    public static DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public static String getDateFromMsec(long msecs, String format)
    {
        // A new formatter is made on each call so the pattern can differ each time. It renders in
        // the default time zone.
        DateFormat formatter = new SimpleDateFormat(format, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(msecs);
        return formatter.format(calendar.getTime());
    }
}
