/*
 * PushResult has two shapes built only through its factories: accepted carries the revision the
 * server took, with no server revision or message, while conflict carries the server's revision
 * and message with acceptedRevision fixed at -1.
 */
package com.mirafen.pos.order.sync;

/** Uploads an order snapshot to the enterprise service and reports the outcome. */
public interface EnterpriseOrderRemote {
    /**
     * Declared to throw; EnterpriseOrderRepository reports rejections, retryable failures and
     * sign-in problems as OrderUploadException.
     */
    PushResult push(String enterpriseToken, EnterpriseOrderSyncRequest request) throws Exception;

    final class PushResult {
        public final boolean conflict;
        public final long acceptedRevision;
        public final Long serverRevision;
        public final String message;

        private PushResult(boolean conflict, long acceptedRevision, Long serverRevision, String message) {
            this.conflict = conflict;
            this.acceptedRevision = acceptedRevision;
            this.serverRevision = serverRevision;
            this.message = message;
        }

        public static PushResult accepted(long revision) {
            return new PushResult(false, revision, null, null);
        }

        public static PushResult conflict(Long serverRevision, String message) {
            return new PushResult(true, -1L, serverRevision, message);
        }
    }
}
