/*
 * Carries one game order as seven strings that are set once in the constructor and read through
 * getters. Being Serializable lets it be passed as an Intent or Bundle extra.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * One order of the game: product, server, role and the game's own order id and remark.
 */
public class PurchaseInfo implements Serializable {

    /**
     * Fixed at 1 so serialized copies still read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private final String productId;
    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String cpOrderId;
    private final String remark;

    public PurchaseInfo(String productId, String serverId, String roleId, String roleName,
                        String roleLevel, String cpOrderId, String remark) {
        // No argument is checked for null or empty; the constructor stores exactly what it gets.
        this.productId = productId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
    }

    public String getProductId() {
        return productId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getRemark() {
        return remark;
    }
}
