package com.fenmebex.kyy.entity;

import java.io.Serializable;

/**
 * One product bound to the user, as the products list returns it.
 */
public class MyProductData implements Serializable {

    private String productId;
    /**
     * Model or serial number typed by the user when binding; shown as the row title.
     */
    private String productNo;
    private String productInfo;
    /**
     * 1 marks a Bluetooth mattress, which offers a connect button. Any other value has none.
     */
    private int productType;

    public MyProductData() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

}
