/*
 * Holds one stored version record for a data module; SyncDataDao.replaceDataVersions replaces
 * these records as a set.
 */
package com.mirafen.pos.sync.persistence.entity;

public class DataVersionEntity {
    public String dataModule;
    public Long storeId;
    public Long version;
    public Long serverId;
    public String updateTime;
    public String localUpdateTime;
    public String url;
}
