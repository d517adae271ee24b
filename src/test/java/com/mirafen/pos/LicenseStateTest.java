/*
 * Checks how a stored licence turns into a status, remaining days and a read-only flag, both
 * through ActivationStateStore, which keeps the licence window and reports its state, and through
 * the LicenseState.evaluate rule run with a fixed clock; it also checks that LicenseGate blocks
 * only order writes.
 */
package com.mirafen.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirafen.pos.BoxApp.server.LicenseGate;
import com.mirafen.pos.activation.LicenseState;
import com.mirafen.pos.bridge.ActivationStateStore;
import com.mirafen.pos.host.Activations;

import fi.iki.elonen.NanoHTTPD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A2: the licence state the app stores and reads, and the read-only gate on order writes. */
@RunWith(RobolectricTestRunner.class)
public class LicenseStateTest {
    /**
     * One day in milliseconds, the unit every offset below is built from.
     */
    private static final long DAY = LicenseState.DAY_MS;

    @Test
    public void storedVerifiedLicenceIsActiveAndServerTimeNeverMovesBack() {
        // The licence Activations.storeMain stores reads as ACTIVE with 365 days left and
        // writable.
        ActivationStateStore store = Activations.storeMain(RuntimeEnvironment.getApplication());
        LicenseState state = store.currentLicenseState();
        assertEquals(LicenseState.Status.ACTIVE, state.status);
        assertEquals(Integer.valueOf(365), state.daysRemaining);
        assertFalse(state.readOnly);

        long now = System.currentTimeMillis();
        // An end ten days out, a 3-day grace and a server time five days back turn the status to
        // EXPIRING with 10 days left.
        store.updateLicenseWindow(Activations.utc(now + 10 * DAY), 3, Activations.utc(now - 5 * DAY));
        state = store.currentLicenseState();
        assertEquals(LicenseState.Status.EXPIRING, state.status);
        assertEquals(Integer.valueOf(10), state.daysRemaining);

        // An end date one day past with no grace is EXPIRED and read-only.
        store.updateLicenseWindow(Activations.utc(now - DAY), null, null);
        assertEquals(LicenseState.Status.EXPIRED, store.currentLicenseState().status);
        assertTrue(store.currentLicenseState().readOnly);
    }

    @Test
    public void rulesGraceOverdueAndUnknown() {
        long now = 1_700_000_000_000L;
        String end = Activations.utc(now - DAY);
        // One day past the end with 3 grace days leaves GRACE with 2 days, still writable; a null
        // last-verified time instead gives UNKNOWN.
        LicenseState grace = LicenseState.evaluate(end, 3, now, null, now);
        assertEquals(LicenseState.Status.GRACE, grace.status);
        assertEquals(Integer.valueOf(2), grace.graceDaysRemaining);
        assertFalse(grace.readOnly);
        // A device clock set back does not extend the licence: the later server time counts.
        assertEquals(LicenseState.Status.EXPIRED,
                LicenseState.evaluate(end, 3, now, now + 3 * DAY, now).status);
        // Not verified online for more than seven days: read-only before the end date is looked at.
        LicenseState overdue = LicenseState.evaluate(Activations.utc(now + 100 * DAY), 0, now - 8 * DAY, null, now);
        assertEquals(LicenseState.Status.CHECK_OVERDUE, overdue.status);
        assertTrue(overdue.readOnly);
        assertEquals(LicenseState.Status.UNKNOWN, LicenseState.evaluate(end, 3, null, null, now).status);
    }

    @Test
    public void gateBlocksOrderWritesOnly() {
        // POSTs under /orders are blocked, nested action paths included; a GET of the same path
        // and POSTs elsewhere pass.
        assertTrue(LicenseGate.isWriteBlockedPath(NanoHTTPD.Method.POST, "/orders"));
        assertTrue(LicenseGate.isWriteBlockedPath(NanoHTTPD.Method.POST, "/orders/o1/payment/complete"));
        assertFalse(LicenseGate.isWriteBlockedPath(NanoHTTPD.Method.GET, "/orders"));
        assertFalse(LicenseGate.isWriteBlockedPath(NanoHTTPD.Method.POST, "/cash-movements"));
    }
}
