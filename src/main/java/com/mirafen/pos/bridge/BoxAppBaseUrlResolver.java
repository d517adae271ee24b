/*
 * Picks the base URL for reaching BoxApp: a non-blank runtime URL wins and gets a trailing slash,
 * otherwise an http URL is built from host and port, otherwise localhost on port 9999.
 */
package com.mirafen.pos.bridge;

public final class BoxAppBaseUrlResolver {
    private static final int DEFAULT_PORT = 9999;

    private BoxAppBaseUrlResolver() {
    }

    public static String resolve(String runtimeBaseUrl, String boxAppHost, int boxAppPort) {
        String runtime = clean(runtimeBaseUrl);
        if (runtime != null) {
            return trailingSlash(runtime);
        }

        String host = clean(boxAppHost);
        if (host != null) {
            int port = boxAppPort > 0 ? boxAppPort : DEFAULT_PORT;
            return "http://" + host + ":" + port + "/";
        }

        return "http://localhost:" + DEFAULT_PORT + "/";
    }

    private static String clean(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
    }

    private static String trailingSlash(String value) {
        return value.endsWith("/") ? value : value + "/";
    }
}
