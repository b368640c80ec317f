package com.lordetor.rmcontrol.tools;

import java.util.Locale;

/**
 * Hex text and bytes: "6E0100" and {0x6E, 0x01, 0x00} are the same frame.
 */
public class ByteUtils {

    /** "6e" gives 110; letter case does not matter. */
    public static int hexToInt(String hex) {
        return Integer.parseInt(hex.trim(), 16);
    }

    /** Two hex digits per byte; spaces are ignored and an odd trailing digit is dropped. */
    public static byte[] hexStr2Bytes(String hex) {
        String clean = hex.replace(" ", "");
        byte[] bytes = new byte[clean.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(clean.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** Upper-case hex, two digits per byte, no separators. */
    public static String bytes2HexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
