/*
 * Plain mutable holder for one payment's order, product, price, server and role data;
 * IPluginProxy.pay and the statistics payment calls take it as a parameter. Every field starts
 * null or zero except the two pay-type strings, which start as "". No setter checks its input.
 */
package com.zs.sdk.framework.model;

/**
 * <p>Description: 支付数据<p/>
 */

public class ZsPayParam {

    /**
     * CP订单号
     */
    private String mCpBill;
    /**
     * SDK订单号
     */
    private String mOrderID;
    /**
     * 商品ID
     */
    private String mProductId;
    /**
     * 商品名称
     */
    private String mProductName;
    /**
     * 商品描述
     */
    private String mProductDesc;
    /**
     * 价格，单位元
     */
    private float mPrice;
    /**
     * 透传参数
     */
    private String mExtension;
    /**
     * 服务器ID
     */
    private String mServerId;
    /**
     * 服务器名称
     */
    private String mServerName;
    /**
     * 角色ID
     */
    private String mRoleId;
    /**
     * 角色名字
     */
    private String mRoleName;
    /**
     * 角色等级
     */
    private int mRoleLevel;
    /**
     * 是否切换为官方支付，1是
     */
    private int mPartnerOut;
    /**
     * 是否使用SDK支付，1是
     */
    private int mIsZsPay;
    /**
     * 上次使用的支付方式，为空时显示支付方式列表
     */
    private String mOldPayType = "";
    /**
     * 支付方式
     */
    private String mPayType = "";

    /**
     * The game-side order number, separate from the SDK order number returned by getOrderID.
     */
    public String getCpBill() {
        return mCpBill;
    }

    public void setCpBill(String cpBill) {
        this.mCpBill = cpBill;
    }

    public String getOrderID() {
        return mOrderID;
    }

    public void setOrderID(String orderID) {
        this.mOrderID = orderID;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public String getProductName() {
        return mProductName;
    }

    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    public String getProductDesc() {
        return mProductDesc;
    }

    public void setProductDesc(String productDesc) {
        this.mProductDesc = productDesc;
    }

    /**
     * The price is a float in yuan, so a value like 0.1 is not stored exactly; convert with care
     * before comparing or adding amounts.
     */
    public float getPrice() {
        return mPrice;
    }

    /**
     * No range check: zero or negative prices are stored as given.
     */
    public void setPrice(float price) {
        this.mPrice = price;
    }

    public String getExtension() {
        return mExtension;
    }

    public void setExtension(String extension) {
        this.mExtension = extension;
    }

    public String getServerId() {
        return mServerId;
    }

    public void setServerId(String serverId) {
        this.mServerId = serverId;
    }

    public String getServerName() {
        return mServerName;
    }

    public void setServerName(String serverName) {
        this.mServerName = serverName;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleId(String roleId) {
        this.mRoleId = roleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String roleName) {
        this.mRoleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.mRoleLevel = roleLevel;
    }

    /**
     * Returns the raw flag; per its field comment, 1 means switch to official payment and any
     * other value means not.
     */
    public int getPartner_out() {
        return mPartnerOut;
    }

    public void setPartner_out(int partner_out) {
        this.mPartnerOut = partner_out;
    }

    /**
     * Returns the raw flag; per its field comment, 1 means pay through the SDK.
     */
    public int getIs_zs_pay() {
        return mIsZsPay;
    }

    public void setIs_zs_pay(int is_zs_pay) {
        this.mIsZsPay = is_zs_pay;
    }

    /**
     * "" by default, which per its field comment means the pay-type list is shown.
     */
    public String getOldPayType() {
        return mOldPayType;
    }

    public void setOldPayType(String oldPayType) {
        this.mOldPayType = oldPayType;
    }

    public String getPayType() {
        return mPayType;
    }
}
