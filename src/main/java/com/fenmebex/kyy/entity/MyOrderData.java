/*
 * Holds one order of the user: its id, pay and ship status codes and its goods lines, each line
 * pointing to one commodity with the fields and prices the order screens show. Every class in this
 * graph is Serializable, so the whole order can be serialized at once; a field of a new type added
 * to any of them must be Serializable too, or serialization fails.
 */
package com.fenmebex.kyy.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One order of the user with its goods lines. orderId is a String because the order screens read
 * it with getStringExtra.
 */
public class MyOrderData implements Serializable {

    private String orderId;
    /**
     * 0 unpaid, 1 paid.
     */
    private int payStatus;
    /**
     * 0 not shipped, any other value shipped.
     */
    private int shipStatus;
    /**
     * Starts empty, and setOrderDetailBeans turns null into an empty list, so through the
     * constructor and the setter this list is never null.
     */
    private List<OrderDetailBeansBean> orderDetailBeans = new ArrayList<>();

    /**
     * A new order has every field at its default: null id, payStatus 0 (unpaid), shipStatus 0 (not
     * shipped) and no lines.
     */
    public MyOrderData() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    /**
     * Any nonzero value means shipped, so compare with 0, not with 1.
     */
    public int getShipStatus() {
        return shipStatus;
    }

    public void setShipStatus(int shipStatus) {
        this.shipStatus = shipStatus;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes alter this order.
     */
    public List<OrderDetailBeansBean> getOrderDetailBeans() {
        return orderDetailBeans;
    }

    public void setOrderDetailBeans(List<OrderDetailBeansBean> orderDetailBeans) {
        // A missing list stays empty, so the order rows can loop over it without a null check.
        this.orderDetailBeans = orderDetailBeans == null ? new ArrayList<OrderDetailBeansBean>() : orderDetailBeans;
    }

    /**
     * One goods line of an order. appraisalTime stays null until the line is reviewed.
     */
    public static class OrderDetailBeansBean implements Serializable {
        private String detailId;
        private int sum;
        private String appraisalTime;
        private CommodityBeanBean commodityBean;

        public OrderDetailBeansBean() {
        }

        public String getDetailId() {
            return detailId;
        }

        public void setDetailId(String detailId) {
            this.detailId = detailId;
        }

        public int getSum() {
            return sum;
        }

        public void setSum(int sum) {
            this.sum = sum;
        }

        /**
         * Test this for null to tell a reviewed line from one still waiting for its review.
         */
        public String getAppraisalTime() {
            return appraisalTime;
        }

        public void setAppraisalTime(String appraisalTime) {
            this.appraisalTime = appraisalTime;
        }

        public CommodityBeanBean getCommodityBean() {
            return commodityBean;
        }

        public void setCommodityBean(CommodityBeanBean commodityBean) {
            this.commodityBean = commodityBean;
        }
    }

    /**
     * The commodity of a goods line: the fields of ShopCartData.CommodityBeanBean that the order
     * screens show.
     */
    public static class CommodityBeanBean implements Serializable {
        private String commodityCover;
        private String commodityName;
        private String commodityColor;
        private String standard;
        private String typeName;
        /**
         * Prices are doubles, so a total summed from them can carry binary rounding (0.1 + 0.2
         * gives 0.30000000000000004) and is formatted to two places for display.
         */
        private double realPrice;
        private double commodityFreight;

        public CommodityBeanBean() {
        }

        public String getCommodityCover() {
            return commodityCover;
        }

        public void setCommodityCover(String commodityCover) {
            this.commodityCover = commodityCover;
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

        public String getStandard() {
            return standard;
        }

        public void setStandard(String standard) {
            this.standard = standard;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public double getRealPrice() {
            return realPrice;
        }

        public void setRealPrice(double realPrice) {
            this.realPrice = realPrice;
        }

        public double getCommodityFreight() {
            return commodityFreight;
        }

        public void setCommodityFreight(double commodityFreight) {
            this.commodityFreight = commodityFreight;
        }
    }
}
