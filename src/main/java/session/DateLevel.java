package session;

/**
 * How recently a title was added, as the row list's date pill colours it: today, yesterday,
 * this week, last month, older, very old (in that order).
 */
public enum DateLevel {
    TODAY,
    YESTERDAY,
    THIS_WEEK,
    LAST_MONTH,
    OLD,
    VERY_OLD
}
