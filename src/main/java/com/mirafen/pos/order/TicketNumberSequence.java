/*
 * Gives the next ticket number within a configured range, wrapping back to its start.
 */
package com.mirafen.pos.order;

public final class TicketNumberSequence {
    private TicketNumberSequence() {
    }

    public static int next(int lastUsed, int rangeFrom, int rangeTo) {
        int from = rangeFrom > 0 ? rangeFrom : 1;
        int to = rangeTo >= from ? rangeTo : 9999;
        // A non-positive start becomes 1 and an end below the start becomes 9999; e.g. for 1..100,
        // 57 gives 58, while 100 or 0 gives 1.
        return lastUsed >= from && lastUsed < to ? lastUsed + 1 : from;
    }
}
