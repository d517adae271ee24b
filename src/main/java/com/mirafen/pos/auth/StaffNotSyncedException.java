/*
 * StaffAuthException subtype that login throws when the synchronized user table is empty.
 */
package com.mirafen.pos.auth;

public class StaffNotSyncedException extends StaffAuthException {
    public StaffNotSyncedException() {
        super("STAFF_NOT_SYNCED: no staff accounts have synchronized to this BoxApp");
    }
}
