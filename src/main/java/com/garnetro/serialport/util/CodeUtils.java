/*
 * Converts text to upper-case hex and back: str2HexStr builds on intToHex, and hexStr2Str builds
 * on hexStringToBytes. Text is encoded and decoded in the platform default charset.
 */
package com.garnetro.serialport.util;

/**
 * 字符串、十六进制字符串与字节数组之间的转换
 */
public class CodeUtils {

    /**
     * 字符串转十六进制字符串(大写,无分隔符),例如 "*\r" 转为 "2A0D"
     */
    public static String str2HexStr(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : str.getBytes()) {
            // Masking keeps a negative byte such as -28 (0xE4) at 228, so it prints as "E4" and
            // not "FFFFFFE4".
            stringBuilder.append(intToHex(b & 0xFF));
        }
        return stringBuilder.toString();
    }

    /**
     * 十六进制字符串(大小写均可)转字符串
     */
    public static String hexStr2Str(String hexStr) {
        return new String(hexStringToBytes(hexStr));
    }

    /**
     * 十六进制字符串(大小写均可)转字节数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Each pair of characters is parsed as base 16, so "2a" gives 42; with an odd length
            // the last character is never read.
            bytes[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * 整数转两位大写十六进制字符串,不足两位补0
     */
    public static String intToHex(int n) {
        return String.format("%02X", n);
    }
}
