/*
 * Plain holder for one saved-account row; its fields match the table columns that DbHelper reads.
 */
package com.zs.sdk.framework.sql;

public class UserData {

    /**
     * The type codes are strings, which matches the text type column.
     */
    public static final String ACCOUNT_TYPE = "1";
    public static final String MOBILE_TYPE = "2";
    public static final String GUEST_TYPE = "3";

    public String uid;
    public String token;
    public String type;
    public String username;
    public String password;

    public UserData(String uid, String token, String type, String username, String password) {
        this.uid = uid;
        this.token = token;
        this.type = type;
        this.username = username;
        this.password = password;
    }
}
