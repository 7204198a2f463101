/*
 * One cart entry as a plain Serializable bean: the nested commodity details, a count, the cart,
 * user and commodity ids, a creation time and an isChoose flag. The commodity id appears both here
 * and inside CommodityBeanBean, and nothing in this class keeps the two equal. The nested class
 * must also be Serializable so that serializing an entry does not fail on its commodityBean field.
 * No serialVersionUID is declared, so changing the fields changes the derived id and older
 * serialized entries can no longer be read.
 */
package com.fenmebex.kyy.entity;

import java.io.Serializable;

public class ShopCartData implements Serializable {

    /**
     * Null until setCommodityBean is called.
     */
    private CommodityBeanBean commodityBean;
    /**
     * Defaults to 0; not checked against commodityStock.
     */
    private int commoditySum;
    /**
     * Separate from commodityBean.commodityId; both must be set for them to agree.
     */
    private String commodityId;
    private String cartId;
    private String userId;
    private String createTime;

    /**
     * A new entry starts unchosen (false).
     */
    private boolean isChoose;

    public CommodityBeanBean getCommodityBean() {
        return commodityBean;
    }

    public void setCommodityBean(CommodityBeanBean commodityBean) {
        this.commodityBean = commodityBean;
    }

    public int getCommoditySum() {
        return commoditySum;
    }

    public void setCommoditySum(int commoditySum) {
        this.commoditySum = commoditySum;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Named isIsChoose because JavaBean convention prefixes the boolean field name isChoose with
     * "is". Renaming either the field or the accessor changes the property name that
     * convention-based tools see.
     */
    public boolean isIsChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    /**
     * Same field set as OrderConfirmData.CommodityBean and ShoppingMallData, but a distinct type,
     * so values must be copied across field by field.
     */
    public static class CommodityBeanBean implements Serializable {
        private String commodityCover;
        private String longPicture;
        private String typeName;
        private String typeId;
        /**
         * A whole-number price as an int, while realPrice and commodityFreight are doubles.
         */
        private int originalPrice;
        private String commodityName;
        private String commodityColor;
        private String standard;
        private String commodityId;
        private String commodityDes;
        /**
         * Flags kept as raw ints with no range check.
         */
        private int isShelf;
        private int commodityStock;
        private int commoditySales;
        /**
         * A double, unlike ShoppingMallData, which holds freight as an int. Copying from there
         * widens without loss; copying back needs a cast that drops the fraction.
         */
        private double commodityFreight;
        private double realPrice;
        /**
         * An unparsed timestamp string.
         */
        private String createTime;
        private int isDelete;

        public int getOriginalPrice() {
            return originalPrice;
        }

        public void setOriginalPrice(int originalPrice) {
            this.originalPrice = originalPrice;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getCommodityCover() {
            return commodityCover;
        }

        public void setCommodityCover(String commodityCover) {
            this.commodityCover = commodityCover;
        }

        public String getStandard() {
            return standard;
        }

        public void setStandard(String standard) {
            this.standard = standard;
        }

        public int getIsDelete() {
            return isDelete;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public String getCommodityName() {
            return commodityName;
        }

        public void setCommodityName(String commodityName) {
            this.commodityName = commodityName;
        }

        public String getCommodityColor() {
            return commodityColor;
        }

        public void setCommodityColor(String commodityColor) {
            this.commodityColor = commodityColor;
        }

        public int getIsShelf() {
            return isShelf;
        }

        public void setIsShelf(int isShelf) {
            this.isShelf = isShelf;
        }

        public int getCommodityStock() {
            return commodityStock;
        }

        public void setCommodityStock(int commodityStock) {
            this.commodityStock = commodityStock;
        }

        public int getCommoditySales() {
            return commoditySales;
        }

        public void setCommoditySales(int commoditySales) {
            this.commoditySales = commoditySales;
        }

        public double getCommodityFreight() {
            return commodityFreight;
        }

        public void setCommodityFreight(double commodityFreight) {
            this.commodityFreight = commodityFreight;
        }

        public double getRealPrice() {
            return realPrice;
        }

        public void setRealPrice(double realPrice) {
            this.realPrice = realPrice;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public String getLongPicture() {
            return longPicture;
        }

        public void setLongPicture(String longPicture) {
            this.longPicture = longPicture;
        }

        public String getCommodityDes() {
            return commodityDes;
        }

        public void setCommodityDes(String commodityDes) {
            this.commodityDes = commodityDes;
        }
    }
}
