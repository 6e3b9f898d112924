package com.obbelix.plateform.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimestampUtils {
    private TimestampUtils() {

    }

    /**
     * The current UTC time to the millisecond, for example "2024-05-01T08:30:00.123Z". Values of
     * this fixed format sort in time order as plain strings.
     */
    public static String computeISO8601Timestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
