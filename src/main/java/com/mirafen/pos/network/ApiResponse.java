package com.mirafen.pos.network;

/** Common enterprise API envelope containing a business result code and message. */
public class ApiResponse {
    public Integer code;
    public String msg;
    public String stamp;

    /**
     * A null code counts as failure.
     */
    public boolean isSuccessful() { return code != null && code == 200; }
}
