/*
 * One delivery address record as a Serializable bean: user and ship ids, the address split into
 * prefix and suffix, buyer name and phone, a default flag and a creation time, with plain
 * accessors and no logic.
 */
package com.fenmebex.kyy.entity;

import java.io.Serializable;

public class UserAddressData implements Serializable {

    private String userId;
    /**
     * Stored separately from addrSuffix; combining the two into a full address is left to callers.
     */
    private String addrPrefix;
    private String addrSuffix;
    private String buyTel;
    /**
     * The default flag is kept as an int; nothing here ensures that only one address per user has
     * it set.
     */
    private int isDefault;
    private String createTime;
    private String shipId;
    private String buyNickname;

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAddrPrefix() {
        return addrPrefix;
    }

    public void setAddrPrefix(String addrPrefix) {
        this.addrPrefix = addrPrefix;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAddrSuffix() {
        return addrSuffix;
    }

    public void setAddrSuffix(String addrSuffix) {
        this.addrSuffix = addrSuffix;
    }

    public String getBuyTel() {
        return buyTel;
    }

    public void setBuyTel(String buyTel) {
        this.buyTel = buyTel;
    }

    public String getShipId() {
        return shipId;
    }

    public void setShipId(String shipId) {
        this.shipId = shipId;
    }

    public String getBuyNickname() {
        return buyNickname;
    }

    public void setBuyNickname(String buyNickname) {
        this.buyNickname = buyNickname;
    }
}
