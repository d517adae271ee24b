/*
 * A peer is compatible only when it reports exactly version 1; a null version is incompatible.
 */
package com.mirafen.pos.activation;

public final class LocalProtocol {
    public static final int VERSION = 1;
    public static final String INCOMPATIBLE = "PROTOCOL_INCOMPATIBLE";

    private LocalProtocol() {
    }

    public static boolean isCompatible(Integer peerVersion) {
        return peerVersion != null && peerVersion == VERSION;
    }
}
