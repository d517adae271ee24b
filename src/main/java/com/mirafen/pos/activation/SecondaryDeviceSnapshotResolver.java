/*
 * Calls fetch once. A usable reply is saved to the cache and returned as online, an outage falls
 * back to a usable cached reply marked offline, and any other error is rethrown unchanged.
 */
package com.mirafen.pos.activation;

import com.mirafen.pos.activation.dto.DevicesResponse;
import com.mirafen.pos.network.ApiException;

import java.io.IOException;

/**
 * Turns enterprise reads into an explicit freshness result. An unavailable enterprise
 * service falls back to a prior successful snapshot, while a denied request is not
 * treated as a transport outage.
 */
public final class SecondaryDeviceSnapshotResolver {
    private SecondaryDeviceSnapshotResolver() {}

    public interface Fetch {
        DevicesResponse get() throws Exception;
    }

    public interface Cache {
        DevicesResponse load();
        void save(DevicesResponse response);
    }

    public static final class Result {
        public final DevicesResponse devices;
        public final boolean offline;
        private Result(DevicesResponse devices, boolean offline) {
            this.devices = devices;
            this.offline = offline;
        }
    }

    public static Result resolve(Fetch fetch, Cache cache) throws Exception {
        DevicesResponse fresh;
        try {
            fresh = fetch.get();
        } catch (Exception e) {
            // Errors that are not outages, such as 401 or 403, propagate without the cache being
            // read.
            if (!isOutage(e)) throw e;
            DevicesResponse cached = cache.load();
            if (usable(cached)) return new Result(cached, true);
            // The original fetch error is rethrown when the cached reply is missing or unusable.
            throw e;
        }
        // An unusable fresh reply is an error rather than an outage, so it is neither cached nor
        // replaced by the cached copy.
        if (!usable(fresh)) throw new IOException("Enterprise returned an incomplete device snapshot");
        cache.save(fresh);
        return new Result(fresh, false);
    }

    private static boolean usable(DevicesResponse response) {
        return response != null && response.isSuccessful() && response.data != null;
    }

    private static boolean isOutage(Exception e) {
        if (e instanceof IOException) return true;
        if (!(e instanceof ApiException)) return false;
        ApiException api = (ApiException) e;
        Integer code = api.getApiCode();
        // An API code of 401 or 403 takes precedence over the HTTP status, so a denied request
        // with HTTP 503 is still not an outage.
        if (code != null && (code == 401 || code == 403)) return false;
        int http = api.getHttpCode();
        // HTTP 500, 408 and 429 are outages, HTTP 200 counts only with an API code from 500 to
        // 599, and HTTP 404 does not count.
        return http >= 500 || http == 408 || http == 429
                || (http == 200 && code != null && code >= 500 && code <= 599);
    }
}
