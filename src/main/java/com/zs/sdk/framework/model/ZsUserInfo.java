/*
 * Plain mutable holder for a logged-in user's account, tokens, phone, real-name and contact data;
 * the login callback and ISdk's user accessors pass it around. Every field starts null or 0 until
 * set. The numeric flags use the codes given in their field comments, and nothing here checks
 * them.
 */
package com.zs.sdk.framework.model;

/**
 * <p>Description: 用户数据<p/>
 */

public class ZsUserInfo {

    /**
     * 用户ID
     */
    private String mUserId;
    /**
     * 用户名
     */
    private String mUserName;
    /**
     * 登录token，回调给游戏
     */
    private String mToken;
    /**
     * SDK token
     */
    private String mSdkToken;
    /**
     * 手机号
     */
    private String mPhone;
    /**
     * 是否绑定手机，0未绑定
     */
    private int mBindPhone;
    /**
     * 实名认证状态：1已认证，0未认证，2不强制认证
     */
    private int mIdCheck;
    /**
     * 身份证号
     */
    private String mIdNo;
    /**
     * 真实姓名
     */
    private String mTrueName;
    /**
     * 特殊用户标记
     */
    private String mSpecialUser;
    /**
     * 用户状态
     */
    private int mUserStatus;
    /**
     * 昵称
     */
    private String mNickName;
    /**
     * 渠道ID
     */
    private String mChannelId;
    /**
     * 游戏ID
     */
    private String mGameId;
    /**
     * 用户类型
     */
    private int mUserType;
    /**
     * QQ
     */
    private String mQq;
    /**
     * 微信
     */
    private String mWeixin;
    /**
     * 邮箱
     */
    private String mEmail;

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    /**
     * The token handed to the game, separate from the SDK token returned by getSdkToken.
     */
    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    public String getSdkToken() {
        return mSdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.mSdkToken = sdkToken;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        this.mPhone = phone;
    }

    /**
     * 0 means no phone is bound, and 0 is also the value before any set call.
     */
    public int getBindPhone() {
        return mBindPhone;
    }

    public void setBindPhone(int bindPhone) {
        this.mBindPhone = bindPhone;
    }

    /**
     * 1 verified, 0 not verified, 2 verification not enforced; 0 is also the default, so an unset
     * user reads as not verified.
     */
    public int getIdCheck() {
        return mIdCheck;
    }

    public void setIdCheck(int idCheck) {
        this.mIdCheck = idCheck;
    }

    public String getIdNo() {
        return mIdNo;
    }

    public void setIdNo(String idNo) {
        this.mIdNo = idNo;
    }

    public String getTrueName() {
        return mTrueName;
    }

    public void setTrueName(String trueName) {
        this.mTrueName = trueName;
    }

    public void setSpecialUser(String specialUser) {
        this.mSpecialUser = specialUser;
    }

    public void setUserStatus(int userStatus) {
        this.mUserStatus = userStatus;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    public void setGameId(String gameId) {
        this.mGameId = gameId;
    }

    public void setUserType(int userType) {
        this.mUserType = userType;
    }

    public void setQq(String qq) {
        this.mQq = qq;
    }

    public void setWeixin(String weixin) {
        this.mWeixin = weixin;
    }

    /**
     * Sets the email field; callers must use this exact name, seteMail.
     */
    public void seteMail(String eMail) {
        this.mEmail = eMail;
    }
}
