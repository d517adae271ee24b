/*
 * Stores the whole store profile as one JSON payload, converting to and from the DTO with Gson.
 */
package com.mirafen.pos.sync.persistence.entity;

import com.google.gson.Gson;
import com.mirafen.pos.sync.dto.StoreProfileResponse;

public class StoreProfileEntity {
    /**
     * from() never sets it, so every entity built there keeps id 1.
     */
    public int id = 1;
    public String payload;

    public StoreProfileResponse.StoreProfileDto profile() {
        // A null payload yields null rather than an error.
        return payload == null ? null : new Gson().fromJson(payload, StoreProfileResponse.StoreProfileDto.class);
    }

    public static StoreProfileEntity from(StoreProfileResponse.StoreProfileDto profile) {
        if (profile == null || profile.storeId == null) {
            throw new IllegalArgumentException("storeProfile.storeId is required");
        }
        StoreProfileEntity entity = new StoreProfileEntity();
        entity.payload = new Gson().toJson(profile);
        return entity;
    }
}
