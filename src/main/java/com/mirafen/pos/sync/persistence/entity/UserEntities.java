/*
 * Plain user records and a flat list of permission-to-user pairs, linked by userId.
 */
package com.mirafen.pos.sync.persistence.entity;

public final class UserEntities {
    private UserEntities() {
    }

    public static class UserEntity {
        public Long id;
        public Long storeId;
        public String firstName;
        public String lastName;
        public String loginName;
        public String pinCode;
        /**
         * Permission details are kept as raw JSON text, separate from UserPermissionEntity rows.
         */
        public String permissionDetailsJson;
    }

    public static class UserPermissionEntity {
        public String permission;
        public Long userId;
    }
}
