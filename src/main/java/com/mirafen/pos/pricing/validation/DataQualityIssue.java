/*
 * Immutable record of one validation finding: severity, code, affected entity, message and an
 * ordered key/value context; DataQualityReport counts these by severity and decides sale safety
 * from the ERROR count.
 */
package com.mirafen.pos.pricing.validation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** An issue found while validating pricing data. */
public final class DataQualityIssue {
    public enum Severity { ERROR, WARNING, INFO }

    public final Severity severity;
    public final String code, entityType, entityId, message;
    public final Map<String, String> context;

    public DataQualityIssue(Severity severity, String code, String entityType,
                            Object entityId, String message, Map<String, String> context) {
        this.severity = severity; this.code = code; this.entityType = entityType;
        // Any id type is stored as its toString text; null stays null.
        this.entityId = entityId == null ? null : entityId.toString();
        this.message = message;
        // The copy keeps insertion order and makes later changes to the caller's map invisible
        // here; a null context becomes an empty map.
        this.context = Collections.unmodifiableMap(new LinkedHashMap<String, String>(
                context == null ? Collections.<String, String>emptyMap() : context));
    }
}
