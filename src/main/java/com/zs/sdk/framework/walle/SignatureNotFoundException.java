package com.zs.sdk.framework.walle;

/**
 * APK 中没有可用的签名块（APK Signing Block），或签名块的格式不对。
 * Not an IOException: PayloadReader catches the two separately.
 */
public class SignatureNotFoundException extends Exception {

    public SignatureNotFoundException(String message) {
        super(message);
    }
}
