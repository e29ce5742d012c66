/*
 * Checks user input strings against fixed regular expressions for a Chinese real name, an ID
 * number and a mobile number; each check needs a non-null string.
 */
package com.zs.sdk.framework.util;

/**
 * 参数校验工具类
 *
 */
public class ParamsUtil {

    /**
     * 检查真实姓名是否合法（可以带·）
     *
     * @param str
     * @return 合法-true,不合法-false
     */
    public static boolean checkRealName(String str) {
        String reg = "^[\\u4e00-\\u9fa5]+$";
        // A name containing a middle dot must have exactly one dot, with Chinese characters on
        // both sides of it; otherwise it may contain only Chinese characters.
        if (str.contains("·") || str.contains("•"))
            reg = "^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$";
        return str.matches(reg);
    }

    /**
     * 检查身份证是否合法
     *
     * @param str
     * @return 合法-true,不合法-false
     */
    public static boolean checkIdCard(String str) {
        String reg = "^\\d{15}$|^\\d{17}[0-9Xx]$";
        return str.matches(reg);
    }

    /**
     * 检查手机号合法性
     *
     * @param mobile
     * @return 合法-true,不合法-false
     */
    public static boolean checkMobile(String mobile) {
        // String.matches needs the whole string to match, so any 11-digit string beginning with 1
        // passes.
        String reg = "(1[0-9][0-9]|15[0-9]|18[0-9])\\d{8}";

        return mobile.matches(reg);
    }
}
