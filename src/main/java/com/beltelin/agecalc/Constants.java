/*
 * Collects app-wide constant values: birthday id markers, time spans in milliseconds, ad network
 * ids and service addresses.
 */
package com.beltelin.agecalc;

public class Constants {

    public static final int NEW_BIRTHDAY = 0;
    /**
     * The value -1 cannot match a row id from the AUTOINCREMENT birthdays table, whose ids start
     * at 1.
     */
    public static final int BIRTHDAYID_NOT_SET = -1;

    /**
     * These units build on each other in milliseconds; for example, ONE_WEEK = 1000 × 60 × 60 × 24
     * × 7 = 604,800,000.
     */
    public static final long ONE_SECOND = 1000;
    public static final long ONE_MINUTE = ONE_SECOND * 60;
    public static final long ONE_HOUR = ONE_MINUTE * 60;
    public static final long ONE_DAY = ONE_HOUR * 24;
    public static final long ONE_WEEK = ONE_DAY * 7;
    /**
     * Month and year are fixed approximations, not multiples of ONE_DAY: 2,630,000,000 ms is about
     * 30.44 days, and 31,560,000,000 ms is about 365.28 days.
     */
    public static final long ONE_MONTH = 2630000000L;
    public static final long ONE_YEAR = 31560000000L;

    public static final String VUNGLE_APP_ID = "YOUR_VUNGLE_APP_ID";

    public static final String ADCOLONY_APP_ID = "YOUR_ADCOLONY_APP_ID";
    public static final String ADCOLONY_ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";

    public static final String EMPTY = "empty";

    public static final String PERSON_PNG_URL = "http://www.agecalc-host.example/birthdayfacts/img/person.png";
    public static final String SECRET = "YOUR_SECRET";
    public static final String URL_KD_LISTENER = "http://www.agecalc-host.example/birthdayfacts/services/listener.php";
}
