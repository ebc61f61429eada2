/*
 * Turns a millisecond timestamp or a Calendar into display text for data binding, with the format
 * chosen by a keyword in the second argument. calculateValue hands every argument list to the
 * static formatValue, which can also be called without a converter instance. The first argument's
 * type picks the branch and the keyword picks the format; any other pairing falls through to null.
 * Branches that use the shared static SimpleDateFormat set its pattern right before formatting,
 * because an earlier call may have left a different pattern on it.
 */
package com.dradatro.android.common.viewmodel.converter;

import com.dradatro.android.common.util.CommonUtils;

import gueei.binding.Converter;
import gueei.binding.IObservable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DATEFORMAT extends Converter<CharSequence> {
    /**
     * A single instance shared by all converters and calls; its pattern is state that each branch
     * overwrites before use.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat();

    public DATEFORMAT(IObservable<?>[] dependents) {
        super(CharSequence.class, dependents);
    }

    public static CharSequence formatValue(Object... args) throws Exception {

        // Returns null when CommonUtils.isNotEmpty rejects args; past this point args[1] must be a
        // String keyword, or the cast below throws.
        if (CommonUtils.isNotEmpty(args) == false) {
            return null;
        }

        String type = (String) args[1];

        if (args[0] instanceof Number) {
            Number time = (Number) args[0];

            if (time == null) {
                return null;
            }

            if (type.equalsIgnoreCase("sessionSummary")) {
                // This keyword needs four arguments: args[2] is a month counted from 1 and args[3]
                // the year, while the timestamp in args[0] is not read. Month 3 becomes Calendar
                // month 2 (March) on day 1 at 01:00:00, printed as the abbreviated month name and
                // a four-digit year.
                int year = (Integer) args[3];
                int month = (Integer) args[2];
                Calendar cal = Calendar.getInstance();
                cal.set(year, month - 1, 1, 1, 0, 0);
                formatter.applyPattern("MMM yyyy");
                return formatter.format(cal.getTime());
            } else if (type.equalsIgnoreCase("sessionDetail")) {
                Calendar now = Calendar.getInstance();
                int thisWeek = now.get(Calendar.WEEK_OF_YEAR);
                int thisYear = now.get(Calendar.YEAR);
                Calendar valueDate = Calendar.getInstance();
                // The timestamp is read as milliseconds through longValue, so fractional Number
                // values lose their fraction.
                valueDate.setTimeInMillis(time.longValue());
                // Both dates are moved to the first day of their week, which must then match in
                // year and day. Weeks follow the default locale's first-day-of-week rule.
                Calendar weekStart = (Calendar) now.clone();
                weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());
                Calendar valueWeekStart = (Calendar) valueDate.clone();
                valueWeekStart.set(Calendar.DAY_OF_WEEK, valueWeekStart.getFirstDayOfWeek());
                boolean isThisWeek = (valueWeekStart.get(Calendar.YEAR) == weekStart.get(Calendar.YEAR) && valueWeekStart.get(Calendar.DAY_OF_YEAR) == weekStart.get(Calendar.DAY_OF_YEAR));

                if (isThisWeek) {
                    // dates within the current week show only the weekday
                    formatter.applyPattern("EEEE");
                    return formatter.format(valueDate.getTime());
                } else {
                    // Dates outside the current week use the default locale's medium date style.
                    DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    return df.format(valueDate.getTime());
                }
            } else if (type.equalsIgnoreCase("historyDetail")) {
                Calendar valueDate = Calendar.getInstance();
                valueDate.setTimeInMillis(time.longValue());
                // Uses the default locale's short date-and-time style.
                DateFormat df = DateFormat.getInstance();
                return df.format(valueDate.getTime());
            }
        } else if (args[0] instanceof Calendar) {
            Calendar date = (Calendar) args[0];

            // Only the "birthday" keyword is handled for Calendar input; other keywords return
            // null.
            if (type.equalsIgnoreCase("birthday")) {
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                return df.format(date.getTime());
            }
        }

        return null;

    }

    @Override
    public CharSequence calculateValue(Object... args) throws Exception {
        return formatValue(args);
    }
}
