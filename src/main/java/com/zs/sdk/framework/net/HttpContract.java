/*
 * Holds the server addresses that the SDK's requests are sent to, as static strings. Each address
 * is put together from a host and a fixed path or query. Most of them use a "?method=" query, some
 * use a path, and a few use "ct"/"ac" query pairs. The strings are built once, when the class is
 * first loaded.
 */
package com.zs.sdk.framework.net;

/**
 * Http请求对应的地址
 */
public class HttpContract {

    /**
     * Both hosts end with "/", so the paths and query strings below are appended directly. The
     * system property "zs.sdk.host" replaces the default host when set.
     */
    public static String SDK_BASE_HOST = System.getProperty("zs.sdk.host", "https://sdkweb.example/");
    /**
     * It reads the same property and default as SDK_BASE_HOST, so both hosts are always the same
     * string unless one of them is reassigned.
     */
    public static String SDK_EVENT_HOST = System.getProperty("zs.sdk.host", "https://sdkweb.example/");

    /**
     * Field values are computed at class initialisation. Reassigning SDK_BASE_HOST later does not
     * change any address already built from it.
     */
    public static String SDK_INIT_URL = SDK_BASE_HOST + "?method=user.init";
    /**
     * It resolves to the same address as SDK_LOG_URL, because both hosts come from one property
     * and one default.
     */
    public static String SDK_EVENT_URL = SDK_EVENT_HOST + "?method=user.log"; //上报数据请求地址
    public static String SDK_LOG_URL = SDK_BASE_HOST + "?method=user.log"; //日志上报地址
    /**
     * Partner addresses use path segments instead of a method query. Http appends its parameters
     * to these as well.
     */
    public static String SDK_PARTNER_LOGIN_URL = SDK_BASE_HOST + "partner/auth";           //渠道登录地址
    public static String SDK_RAND_USER = SDK_BASE_HOST + "?method=user.getRandUser"; //拿随机用户名地址
    /**
     * It joins a path with "ct" and "ac" query values. The double space before "+" has no effect
     * on the resulting string.
     */
    public static String SDK_GET_PARTNER_PAY_STATUS_URL = SDK_BASE_HOST  + "game/?ct=Games&ac=getPartnerPayStatus";
    public static String SDK_ORDER_ID_URL = SDK_BASE_HOST + "?method=pay.order";                                 //获取支付订单id地址
    public static String SDK_PAY_URL = SDK_BASE_HOST + "?method=pay.pay";              //支付请求地址
    public static String SDK_PAY_CHECK_URL = SDK_BASE_HOST + "?method=pay.check";      //检查支付结果请求
    public static String SDK_PARTNER_ORDER_URL = SDK_BASE_HOST + "partner/order";       //渠道下单地址
    public static String SDK_PARTNER_PAY_URL = SDK_BASE_HOST + "partner/pay";           //渠道支付地址
    public static String SDK_LOGIN_URL = SDK_BASE_HOST + "?method=user.login";         //登录请求
    public static String SDK_REGISTER_URL = SDK_BASE_HOST + "?method=user.userReg";    //注册用户
    public static String SDK_GUEST_URL = SDK_BASE_HOST + "?method=user.guestLogin";    //游客登录地址
    /**
     * These three are page addresses that carry a "ct" query rather than an API method call.
     */
    public static String SDK_GO_URL = SDK_BASE_HOST + "game/?ct=goUrl";//协议地址
    public static String SDK_SERVICE_NORMAL_URL = SDK_BASE_HOST + "qidai.html?ct=goUrl";//客服中心地址
    public static String SDK_SERVICE_URL = SDK_BASE_HOST + "53kf.html?ct=goUrl";//客服中心地址
    public static String SDK_SMS_URL = SDK_BASE_HOST + "?method=user.sendSmsCode";//获取短信验证码
    /**
     * The "V4" variants (here and for guest phone binding) are separate server methods from the
     * unversioned ones, such as user.login.
     */
    public static String SDK_MOBILE_URL = SDK_BASE_HOST + "?method=user.loginV4"; //手机登陆V4
    public static String SDK_TOKEN_LOGIN_URL = SDK_BASE_HOST + "?method=user.tokenLogin";            //Token登录请求
    public static String SDK_BIND_ID_URL = SDK_BASE_HOST + "?method=user.editIdCheck";               //绑定id信息
    public static String SDK_GUEST_BIND_PHONE_GUEST_URL = SDK_BASE_HOST + "?method=user.guestBindPhoneV4";    //游客绑定手机号
    public static String SDK_BIND_PHONE_GUEST_URL = SDK_BASE_HOST + "?method=user.bindPhone";    //绑定正式账号手机号
    public static String SDK_CHANGE_BIND_PHONE_GUEST_URL = SDK_BASE_HOST + "?method=user.changeBindPhone";    //更换绑定手机号
    public static String SDK_CHANGE_PWD_URL = SDK_BASE_HOST + "?method=user.editPwdByOld";                   //修改密码
    public static String SDK_CHANGE_PWD_MOBILE_URL = SDK_BASE_HOST + "?method=user.editPwd";                  //修改密码 手机号补充信息
    public static String  SDK_TIPS_ONLINE = SDK_BASE_HOST + "?method=user.tipsOnline";           //在线提示
    public static String  SDK_GET_ID_URL = SDK_BASE_HOST + "?method=user.getIdCheckInfo";           //玩家需要补充实名信息,获取
    public static String SDK_GET_PHONE_BY_NAME_URL = SDK_BASE_HOST + "?method=user.getBindPhoneByUserName";  //获取游客绑定的手机号
    public static String  SDK_PHONE_AUTH_URL = SDK_BASE_HOST + "?method=user.phoneAuthLogin";           //手机号一键登录
    /**
     * It uses a "user/" path with an "ac" value, unlike the other user.* calls, which go through
     * the method query.
     */
    public static String  SDK_BIND_THIRD_URL = SDK_BASE_HOST + "user/?ac=editOtherInfo";           //绑定三方账号
    public static String SDK_OPEN_THIRD_QQ_KEY_URL = SDK_BASE_HOST + "game/?ct=Games&ac=getOtherConfig";  //获取第三方QQ配置
    public static String  SDK_CHANGE_BIND_PHONE_URL = SDK_BASE_HOST + "?method=user.editPhone";           //更换绑定手机号
    public static String  SDK_GET_GIFT_CODE_URL = SDK_BASE_HOST + "act/?ct=gift&ac=getCode";           //获取礼包码
    public static String  SDK_ID_CARD_BY_R_URL = SDK_BASE_HOST + "?method=user.getIdCardByR";           //（随机数获取实名名字）
    /**
     * The two real-name gift addresses share the "act/?ct=gift" prefix with SDK_GET_GIFT_CODE_URL
     * and differ only in "ac".
     */
    public static String SDK_ID_CARD_GET_GIFT_ID_URL = SDK_BASE_HOST + "act/?ct=gift&ac=getIdCheckGiftId";
    public static String SDK_ID_CARD_GET_GIFT_CODE_URL = SDK_BASE_HOST + "act/?ct=gift&ac=getGiftCode";

}
