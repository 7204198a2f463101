/*
 * One commodity's catalogue details as a flat Serializable bean, with a getter and setter per
 * field and no other logic. Its fields match those of the nested commodity classes in
 * OrderConfirmData and ShopCartData, except that freight is an int here and a double there. No
 * serialVersionUID is declared, so the JVM derives one from the field set; adding or removing
 * fields stops previously serialized instances from being read.
 */
package com.fenmebex.kyy.entity;

import java.io.Serializable;

public class ShoppingMallData implements Serializable {

    /**
     * Kept as an unparsed String.
     */
    private String createTime;
    /**
     * isShelf is a raw int flag; its allowed values are not checked here.
     */
    private int isShelf;
    private String commodityColor;
    /**
     * A whole-number price, while realPrice is a double.
     */
    private int originalPrice;
    private String commodityId;
    /**
     * Defaults to 0; no check keeps it non-negative or at least as large as commoditySales.
     */
    private int commodityStock;
    private String typeId;
    private String typeName;
    private String longPicture;
    private String commodityName;
    /**
     * A double, so amounts such as 19.9 are held as binary approximations.
     */
    private double realPrice;
    private int commoditySales;
    private String commodityCover;
    private String commodityDes;
    /**
     * An int, so fractional freight cannot be stored; assigning a double value needs a cast that
     * truncates, so 12.5 becomes 12.
     */
    private int commodityFreight;
    private String standard;

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public void setCommodityId(String commodityId) {
        this.commodityId = commodityId;
    }

    public int getCommodityStock() {
        return commodityStock;
    }

    public void setCommodityStock(int commodityStock) {
        this.commodityStock = commodityStock;
    }

    public String getCommodityColor() {
        return commodityColor;
    }

    public void setCommodityColor(String commodityColor) {
        this.commodityColor = commodityColor;
    }

    public String getCommodityCover() {
        return commodityCover;
    }

    public void setCommodityCover(String commodityCover) {
        this.commodityCover = commodityCover;
    }

    public int getCommoditySales() {
        return commoditySales;
    }

    public void setCommoditySales(int commoditySales) {
        this.commoditySales = commoditySales;
    }

    public double getRealPrice() {
        return realPrice;
    }

    public void setRealPrice(double realPrice) {
        this.realPrice = realPrice;
    }

    public String getLongPicture() {
        return longPicture;
    }

    public void setLongPicture(String longPicture) {
        this.longPicture = longPicture;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getIsShelf() {
        return isShelf;
    }

    public void setIsShelf(int isShelf) {
        this.isShelf = isShelf;
    }

    public int getCommodityFreight() {
        return commodityFreight;
    }

    public void setCommodityFreight(int commodityFreight) {
        this.commodityFreight = commodityFreight;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public String getCommodityDes() {
        return commodityDes;
    }

    public void setCommodityDes(String commodityDes) {
        this.commodityDes = commodityDes;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }


}
