/*
 * Checks a menu row's status code and its optional start and end text against a supplied instant,
 * adding a readable reason for each failed check. The menu counts as active only when no reason
 * was added. parse turns boundaries into epoch milliseconds and tells a missing value (no limit)
 * apart from an unparseable one (which adds its own reason).
 */
package com.mirafen.pos.catalog;

import com.mirafen.pos.sync.persistence.entity.MenuEntities;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Decides whether a synced menu is active at a given time. Boundary values are
 * local wall times in the device time zone; fractional seconds beyond
 * milliseconds are truncated. End dates are inclusive; a date-only end value
 * covers the whole day through 23:59:59.999.
 */
public final class MenuActiveWindow {
    /**
     * Both patterns are applied with matches(), so the whole trimmed value must fit. A trailing Z,
     * an offset, or a space in place of T makes the value invalid.
     */
    private static final Pattern DATE_ONLY =
            Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    // Group 2 holds the optional fractional-second digits (1 to 9).
    private static final Pattern LOCAL_DATE_TIME =
            Pattern.compile("(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d{1,9}))?");

    private MenuActiveWindow() {}

    public static Evaluation evaluate(MenuEntities.MenuEntity menu, long nowMillis, TimeZone deviceTimeZone) {
        if (menu == null) {
            return new Evaluation(false, Collections.singletonList("menu is unavailable"));
        }
        TimeZone zone = deviceTimeZone == null ? TimeZone.getDefault() : deviceTimeZone;
        List<String> reasons = new ArrayList<>();
        // Compared through equals, so a null status counts as not active instead of failing on
        // unboxing; only the value 1 passes.
        if (!Integer.valueOf(1).equals(menu.status)) {
            reasons.add("menu status is not active");
        }
        Boundary start = parse(menu.startDate, false, zone);
        Boundary end = parse(menu.endDate, true, zone);
        if (!start.valid) {
            reasons.add("invalid startDate: " + menu.startDate);
        }
        if (!end.valid) {
            reasons.add("invalid endDate: " + menu.endDate);
        }
        // For an inverted window, now is always before start or after end, so at least one of the
        // next two reasons is also added.
        if (start.valid && end.valid && start.millis != null && end.millis != null
                && start.millis > end.millis) {
            reasons.add("menu startDate is after endDate");
        }
        // Both comparisons are strict, so an instant exactly equal to start or end still counts as
        // inside the window.
        if (start.valid && start.millis != null && nowMillis < start.millis) {
            reasons.add("menu has not started");
        }
        if (end.valid && end.millis != null && nowMillis > end.millis) {
            reasons.add("menu has ended");
        }
        return new Evaluation(reasons.isEmpty(), reasons);
    }

    /**
     * Null or blank text gives a valid, unbounded boundary. A date-only start becomes local
     * midnight, and a date-time value keeps at most millisecond precision.
     */
    private static Boundary parse(String raw, boolean inclusiveEnd, TimeZone zone) {
        if (raw == null || raw.trim().isEmpty()) {
            return Boundary.unbounded();
        }
        String value = raw.trim();
        if (DATE_ONLY.matcher(value).matches()) {
            Date day = parseFully(strictFormat("yyyy-MM-dd", zone), value);
            if (day == null) {
                return Boundary.invalid();
            }
            if (!inclusiveEnd) {
                return Boundary.of(day.getTime());
            }
            // Moves an end date to 23:59:59.999 local time, so the strict after-end check keeps
            // the whole day.
            Calendar end = Calendar.getInstance(zone, Locale.US);
            end.setTime(day);
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            end.set(Calendar.MILLISECOND, 999);
            return Boundary.of(end.getTimeInMillis());
        }
        Matcher local = LOCAL_DATE_TIME.matcher(value);
        if (!local.matches()) {
            return Boundary.invalid();
        }
        String fraction = local.group(2);
        // Pads or cuts the fraction to three digits: 5 becomes 500, 12 becomes 120, 123456789
        // becomes 123, and a missing fraction becomes 000.
        String millisPart = fraction == null ? "000" :
                (fraction.length() >= 3 ? fraction.substring(0, 3) : (fraction + "000").substring(0, 3));
        String normalized = local.group(1) + "." + millisPart;
        Date dateTime = parseFully(strictFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", zone), normalized);
        return dateTime == null ? Boundary.invalid() : Boundary.of(dateTime.getTime());
    }

    /**
     * Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
     * over. Each call builds a new instance, so no formatter state is shared.
     */
    private static SimpleDateFormat strictFormat(String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        format.setTimeZone(zone);
        return format;
    }

    private static Date parseFully(SimpleDateFormat format, String raw) {
        ParsePosition position = new ParsePosition(0);
        Date parsed = format.parse(raw, position);
        // Also rejects a partial parse, where the formatter stopped before the end of the text.
        return parsed == null || position.getIndex() != raw.length() ? null : parsed;
    }

    public static final class Evaluation {
        public final boolean active;
        public final List<String> reasons;

        private Evaluation(boolean active, List<String> reasons) {
            this.active = active;
            this.reasons = Collections.unmodifiableList(new ArrayList<>(reasons));
        }
    }

    /**
     * Has three states: unbounded (valid, no millis), a concrete instant, or invalid. evaluate
     * checks valid and a non-null millis before comparing.
     */
    private static final class Boundary {
        final boolean valid;
        final Long millis;

        private Boundary(boolean valid, Long millis) {
            this.valid = valid;
            this.millis = millis;
        }

        static Boundary unbounded() { return new Boundary(true, null); }

        static Boundary of(long millis) { return new Boundary(true, millis); }

        static Boundary invalid() { return new Boundary(false, null); }
    }
}
