/*
 * Millisecond lengths of common time spans; each product is computed in int and widened to long,
 * one day being 86,400,000.
 */
package com.seldafen.constants;

public class TimeConstants {
    public static final long ONE_DAY_MILLISECONDS = 1000 * 60 * 60 * 24;
    public static final long ONE_HOUR_MILLISECONDS = 1000 * 60 * 60;
    public static final long ONE_MINUTE_MILLISECONDS = 1000 * 60;
    public static final long ONE_SECOND_MILLISECONDS = 1000;
    public static final long TEN_SECONDS_MILLISECONDS = 1000 * 10;
}
