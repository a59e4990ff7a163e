/*
 * Holds one row of the sales report as plain strings; SaleReportList copies them from the reply's
 * JSON fields and they are read back through getters. Every text field starts as an empty string,
 * so a getter returns null only if its setter was given null.
 */
package com.misavia.flexi;

public class SaleReportModel {
    /**
     * Values keep the reply's text, trimmed by the parser, rather than being converted to numbers
     * or dates.
     */
    private String deviceNo = "", operator = "", refNo = "", saleDate = "", amount = "", convenienceCharge = "", totalAmount = "";
    private String customerMobile = "";
    private String rechargeStatus = "";
    private String refundDate = "";
    /**
     * Stays empty when the reply element has no coupon key.
     */
    private String couponCode = "";
    /**
     * A per-row flag, false by default and changed only through setIsview; its getter is named
     * isview().
     */
    private boolean isview = false;

    public boolean isview() {
        return isview;
    }

    public void setIsview(boolean isview) {
        this.isview = isview;
    }

    public String getRechargeStatus() {
        return rechargeStatus;
    }

    public void setRechargeStatus(String rechargeStatus) {
        this.rechargeStatus = rechargeStatus;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getConvenienceCharge() {
        return convenienceCharge;
    }

    public void setConvenienceCharge(String convenienceCharge) {
        this.convenienceCharge = convenienceCharge;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getSaleDate() {
        return saleDate;
    }

    public void setSaleDate(String saleDate) {
        this.saleDate = saleDate;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRefundDate() {
        return refundDate;
    }

    public void setRefundDate(String refundDate) {
        this.refundDate = refundDate;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }
}
