/*
 * Builds order numbers from a four-character alphanumeric store code, a yyMMddHHmmss timestamp
 * taken from the request's local time and a two-digit station number. The caller's exists
 * predicate tells which candidates are already taken. allocate tries the given station and up to
 * three after it, while allocateSplit walks all 99 stations, wrapping around. nextUpdate keeps
 * successive update timestamps strictly increasing at millisecond precision.
 */
package com.mirafen.pos.order;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.function.Predicate;

/** Allocates {@code store(4) yyMMddHHmmss station(2)} numbers. */
public final class OrderNumberGenerator {
  private OrderNumberGenerator() {}

  public static String allocate(
      String storeCode, String localTime, String stationNumber,
      Predicate<String> exists) {
    if (storeCode == null || !storeCode.matches("[A-Za-z0-9]{4}"))
      throw new OrderValidationException(
          "Order numbers require a four-character Enterprise store code");
    // Accepts only 01 through 99; "00", "1" and "100" are rejected.
    if (stationNumber == null || !stationNumber.matches("(?:0[1-9]|[1-9][0-9])"))
      throw new OrderValidationException(
          "An Enterprise Station Number from 01 to 99 is required");
    // The wall-clock fields of localTime are formatted as given, without converting its offset.
    String timestamp = OffsetDateTime.parse(localTime)
        .format(DateTimeFormatter.ofPattern("yyMMddHHmmss", Locale.US));
    // On a collision, try up to three following station numbers (never past 99).
    int start = Integer.parseInt(stationNumber);
    for (int offset = 0; offset <= 3; offset++) {
      int current = start + offset;
      // Example: station 97 tries 97, 98 and 99, then stops.
      if (current > 99) break;
      String candidate = storeCode + timestamp + String.format(
          Locale.US, "%02d", current);
      if (!exists.test(candidate)) return candidate;
    }
    throw new OrderValidationException("Order number collision; retry creating the order");
  }

  public static String allocateSplit(
      String storeCode, String localTime, String stationNumber,
      Predicate<String> exists) {
    if (storeCode == null || !storeCode.matches("[A-Za-z0-9]{4}")
        || stationNumber == null
        || !stationNumber.matches("(?:0[1-9]|[1-9][0-9])")) {
      throw new OrderValidationException(
          "A valid store and station are required to split an order");
    }
    String timestamp = OffsetDateTime.parse(localTime)
        .format(DateTimeFormatter.ofPattern("yyMMddHHmmss", Locale.US));
    int start = Integer.parseInt(stationNumber);
    for (int offset = 0; offset < 99; offset++) {
      // Wraps from 99 back to 01; for example, start 98 tries 98, 99, 01, 02 and so on, so each
      // station is tried once.
      int number = ((start - 1 + offset) % 99) + 1;
      String candidate = storeCode + timestamp
          + String.format(Locale.US, "%02d", number);
      if (!exists.test(candidate)) return candidate;
    }
    throw new OrderValidationException(
        "Order number capacity reached; retry splitting in a moment"
    );
  }

  /** Keeps update times strictly increasing relative to the previous one. */
  public static String nextUpdate(String previousUtc, String incomingUtc) {
    // Incoming is cut to milliseconds; if it is not after previous, previous plus one millisecond
    // is used instead. For example, previous 12:00:00.500Z with incoming 12:00:00.400Z yields
    // 12:00:00.501Z, keeping the offset of whichever value was chosen.
    OffsetDateTime incoming = OffsetDateTime.parse(incomingUtc)
        .truncatedTo(ChronoUnit.MILLIS);
    if (previousUtc != null) {
      OffsetDateTime previous = OffsetDateTime.parse(previousUtc);
      if (!incoming.toInstant().isAfter(previous.toInstant())) {
        incoming = previous.plusNanos(1_000_000L);
      }
    }
    // The XXX pattern prints a zero offset as Z.
    return incoming.format(
        DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US));
  }
}
