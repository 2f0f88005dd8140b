/*
 * Delegates to CodeUtils; DeviceModeTest checks the panel receives exactly the typed text.
 */
package com.garnetro.serialport.util;

/**
 * LED屏指令
 */
public class LedUtils {

    /**
     * 发送给LED屏的内容,即文字本身的字节,以十六进制字符串表示
     */
    public static String getLedCode(String content) {
        return CodeUtils.str2HexStr(content);
    }
}
