package com.mirafen.pos.order.sync;

/**
 * Failure flags read by the sync processor when it records the failure.
 */
public final class OrderUploadException extends Exception {
    /**
     * Sends the entry to support on this failure, without retries.
     */
    public final boolean terminal;
    /** Server-side failure; retried a bounded number of times before it needs support. */
    public final boolean serverFailure;
    /**
     * Makes the processor stop the current batch.
     */
    public final boolean authentication;
    /** Error code reported for the failure, or null if none. */
    public final String errorCode;

    /**
     * Leaves errorCode null.
     */
    public OrderUploadException(String message, boolean terminal, boolean serverFailure, boolean authentication) {
        this(message, terminal, serverFailure, authentication, null);
    }

    public OrderUploadException(String message, boolean terminal, boolean serverFailure,
                                boolean authentication, String errorCode) {
        super(message);
        this.terminal = terminal;
        this.serverFailure = serverFailure;
        this.authentication = authentication;
        this.errorCode = errorCode;
    }
}
