/*
 * Describes the user sync payload: a list of users with login name, PIN and store. Each user
 * carries permissions both as plain key strings and as detail records with nullable maxAmount and
 * maxPercentage values.
 */
package com.mirafen.pos.sync.dto;

import com.mirafen.pos.network.ApiResponse;

import java.math.BigDecimal;
import java.util.List;

public class UserSyncResponse extends ApiResponse {
    public List<UserDto> data;

    public static class UserDto {
        public Long id;
        public String firstName;
        public String lastName;
        public String loginName;
        public String pinCode;
        public Long storeId;
        public List<String> permissions;
        public List<PermissionDetail> permissionDetails;
    }
    
    public static class PermissionDetail {
        public Long permissionId;
        public String key;
        public Integer isConfigurable;
        public BigDecimal maxAmount;
        public BigDecimal maxPercentage;
    }
}
