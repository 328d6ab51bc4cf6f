/*
 * Builds labels for the hours of a day in 12-hour AM/PM form, keyed by hour of day.
 * getHoursOfDayMap takes the hour range from a calendar for the session's selected locale, 0 to 23
 * for the usual calendars. It returns a TreeMap, so keys iterate in ascending hour order.
 */
package com.ixleria.server.web;

import com.ixleria.server.web.session.SessionUtil;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class FrequencyUtil {


    public static Map<Integer, String> getHoursOfDayMap() {
        final Map<Integer, String> hoursOfDayMap = new TreeMap<Integer, String>();
        final Calendar calendar =
                Calendar.getInstance(SessionUtil.getSelectedLocale());
        final int min = calendar.getMinimum(Calendar.HOUR_OF_DAY);
        final int max = calendar.getMaximum(Calendar.HOUR_OF_DAY);
        for (int hour = min; hour <= max; hour++) {
            // For example, 0 gives 12AM, 9 gives 9AM, 12 gives 12PM and 17 gives 5PM (17 % 12 =
            // 5).
            if (hour == 0) {
                hoursOfDayMap.put(hour, "12AM");
            } else if (hour < 12) {
                hoursOfDayMap.put(hour, hour + "AM");
            } else if (hour == 12) {
                hoursOfDayMap.put(hour, "12PM");
            } else {
                hoursOfDayMap.put(hour, (hour % 12) + "PM");
            }
        }
        return hoursOfDayMap;
    }

}
