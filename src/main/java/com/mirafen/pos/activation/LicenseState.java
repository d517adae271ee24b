/*
 * Computes an immutable license status from an end date, grace days and verification times,
 * including whether the app is read-only. The checks run in order: an unparsable end date or no
 * verification time gives UNKNOWN, more than seven days since verification gives CHECK_OVERDUE, a
 * time before the end gives ACTIVE or EXPIRING, a time inside grace gives GRACE, and anything
 * later gives EXPIRED.
 */
package com.mirafen.pos.activation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class LicenseState {
    public static final int WARNING_DAYS = 30;
    public static final int OFFLINE_VALID_DAYS = 7;
    public static final long DAY_MS = 24L * 60L * 60L * 1000L;

    public enum Status { UNKNOWN, ACTIVE, EXPIRING, GRACE, EXPIRED, CHECK_OVERDUE }

    public final Status status;
    public final String endDate;
    public final Integer daysRemaining;
    public final Integer graceDaysRemaining;
    public final boolean readOnly;

    private LicenseState(Status status, String endDate, Integer daysRemaining, Integer graceDaysRemaining) {
        this.status = status;
        this.endDate = endDate;
        this.daysRemaining = daysRemaining;
        this.graceDaysRemaining = graceDaysRemaining;
        // Only EXPIRED and CHECK_OVERDUE are read-only; GRACE and UNKNOWN are not.
        this.readOnly = status == Status.EXPIRED || status == Status.CHECK_OVERDUE;
    }

    public static LicenseState evaluate(
        String endDate,
        Integer graceDays,
        Long lastVerifiedAtMs,
        Long latestServerTimeMs,
        long deviceNowMs
    ) {
        Long endUtcMs = parseUtc(endDate);
        if (endUtcMs == null || lastVerifiedAtMs == null) {
            return new LicenseState(Status.UNKNOWN, endDate, null, null);
        }
        // Using the later of device and server time means a device clock set backwards cannot move
        // now earlier than the last known server time.
        long effectiveNow = latestServerTimeMs == null
            ? deviceNowMs
            : Math.max(deviceNowMs, latestServerTimeMs);
        // With verification at day 0, a now of exactly 7 days is still accepted, while 7 days plus
        // 1 ms is overdue.
        if (effectiveNow - lastVerifiedAtMs > OFFLINE_VALID_DAYS * DAY_MS) {
            return new LicenseState(Status.CHECK_OVERDUE, endDate, null, null);
        }
        if (effectiveNow < endUtcMs) {
            // Partial days round up: 29.5 days left gives 30, which is within WARNING_DAYS and so
            // EXPIRING, while 30 days plus 1 ms gives 31 and ACTIVE.
            int days = ceilDays(endUtcMs - effectiveNow);
            return new LicenseState(days <= WARNING_DAYS ? Status.EXPIRING : Status.ACTIVE, endDate, days, null);
        }
        // Null or negative grace counts as zero, which makes the end date the cutoff.
        long safeGraceDays = Math.max(0, graceDays == null ? 0 : graceDays);
        long graceEnd = endUtcMs + safeGraceDays * DAY_MS;
        if (effectiveNow < graceEnd) {
            return new LicenseState(Status.GRACE, endDate, null, ceilDays(graceEnd - effectiveNow));
        }
        return new LicenseState(Status.EXPIRED, endDate, null, null);
    }

    private static int ceilDays(long duration) {
        // Integer ceiling division: 1 ms gives 1 and exactly one day gives 1. Callers pass only
        // positive durations, since they subtract now from a later instant.
        return (int) ((duration + DAY_MS - 1L) / DAY_MS);
    }

    public static Long parseUtc(String raw) {
        if (raw == null || raw.trim().isEmpty()) return null;
        // Accepts a space or T between date and time, and drops a trailing Z and everything from
        // the first dot onward before trying the patterns from longest to shortest.
        String value = raw.trim().replace(' ', 'T');
        if (value.endsWith("Z")) value = value.substring(0, value.length() - 1);
        int dot = value.indexOf('.');
        if (dot > 0) value = value.substring(0, dot);
        String[] patterns = new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Non-lenient parsing rejects out-of-range fields such as month 13. A date-only value
            // fails the first two patterns and matches the third as midnight UTC.
            format.setLenient(false);
            try {
                Date parsed = format.parse(value);
                if (parsed != null) return parsed.getTime();
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
