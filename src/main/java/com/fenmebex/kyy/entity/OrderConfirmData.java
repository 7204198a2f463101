/*
 * Holds one commodity with a quantity and a price as a plain Java bean. Both the outer class and
 * the nested commodity class implement Serializable. The nested class needs this because a field
 * of a non-serializable type would make serializing the outer object throw
 * NotSerializableException. Neither class declares serialVersionUID, so the JVM derives one from
 * the class shape; adding or removing fields changes it, and earlier serialized instances then
 * fail to load.
 */
package com.fenmebex.kyy.entity;

import java.io.Serializable;

public class OrderConfirmData implements Serializable {

    /**
     * Null until setCommodity is called.
     */
    private CommodityBean commodity;
    /**
     * Defaults to 0; no range is enforced here.
     */
    private int num;
    /**
     * Stored as given; nothing here computes it from num or from the commodity's prices.
     */
    private double price;

    /**
     * Returns the stored value without rounding; being a double, amounts such as 0.1 are not
     * exact.
     */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public CommodityBean getCommodity() {
        return commodity;
    }

    public void setCommodity(CommodityBean commodity) {
        this.commodity = commodity;
    }

    /**
     * Mirrors the fields of ShopCartData.CommodityBeanBean and ShoppingMallData but is a separate
     * type, so converting between them means copying fields one by one.
     */
    public static class CommodityBean implements Serializable {

        private String commodityId;
        private String commodityCover;
        private String longPicture;
        private String typeName;
        private String typeId;
        /**
         * Held as an int, so this price holds whole numbers only, unlike realPrice and
         * commodityFreight, which are doubles.
         */
        private int originalPrice;
        private String commodityName;
        private String commodityColor;
        private String standard;
        private String commodityDes;
        /**
         * isShelf and isDelete are stored as plain ints; this class does not restrict their
         * values.
         */
        private int isShelf;
        /**
         * Stock and sales default to 0 and accept any int, including negatives.
         */
        private int commodityStock;
        private int commoditySales;
        private double commodityFreight;
        private double realPrice;
        /**
         * Kept as an unparsed String.
         */
        private String createTime;
        private int isDelete;

        public double getRealPrice() {
            return realPrice;
        }

        public void setRealPrice(double realPrice) {
            this.realPrice = realPrice;
        }

        public int getOriginalPrice() {
            return originalPrice;
        }

        public void setOriginalPrice(int originalPrice) {
            this.originalPrice = originalPrice;
        }

        public String getCommodityDes() {
            return commodityDes;
        }

        public void setCommodityDes(String commodityDes) {
            this.commodityDes = commodityDes;
        }

        public String getCommodityCover() {
            return commodityCover;
        }

        public void setCommodityCover(String commodityCover) {
            this.commodityCover = commodityCover;
        }

        public String getCommodityId() {
            return commodityId;
        }

        public void setCommodityId(String commodityId) {
            this.commodityId = commodityId;
        }

        public int getCommoditySales() {
            return commoditySales;
        }

        public void setCommoditySales(int commoditySales) {
            this.commoditySales = commoditySales;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public int getIsDelete() {
            return isDelete;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public double getCommodityFreight() {
            return commodityFreight;
        }

        public void setCommodityFreight(double commodityFreight) {
            this.commodityFreight = commodityFreight;
        }

        public String getStandard() {
            return standard;
        }

        public void setStandard(String standard) {
            this.standard = standard;
        }

        public String getCommodityName() {
            return commodityName;
        }

        public void setCommodityName(String commodityName) {
            this.commodityName = commodityName;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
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

        public String getLongPicture() {
            return longPicture;
        }

        public void setLongPicture(String longPicture) {
            this.longPicture = longPicture;
        }

        public int getCommodityStock() {
            return commodityStock;
        }

        public void setCommodityStock(int commodityStock) {
            this.commodityStock = commodityStock;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }
    }


}
