/*
 * Converts between bytes and text: MD5 digests, lowercase hex, and a Base64 variant without
 * padding in which 'i', '+' and '/' are written as two-character escapes, so the output never
 * contains '+' or '/'. encode writes bits six at a time and decode reads them back eight at a
 * time, and both share the alphabet and its reverse table.
 */
package com.brivanix.library.common.util;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

public class TextCodec {
    private static final String TAG = TextCodec.class.getName();
    private static char[] BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Reverse lookup filled by the static block below, indexed by char code; a char outside the
     * alphabet maps to 0, and one past the table's size throws inside decode.
     */
    private static byte[] DECODE_TABLE = new byte['Ā'];

    static {
        for (int i = 0; i < BASE64_ALPHABET.length; i++)
            DECODE_TABLE[BASE64_ALPHABET[i]] = (byte) i;
    }

    public static String md5Hex(String data) {
        return toHex(md5(data));
    }

    /**
     * Hashes the bytes from the platform default charset, and returns null if the digest cannot be
     * obtained.
     */
    public static byte[] md5(String data) {
        MessageDigest md5;
        byte[] rt = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(data.getBytes());
            rt = md5.digest();
        } catch (Exception e) {
            e.printStackTrace();
            rt = null;
        }
        return rt;
    }

    /**
     * Pads each byte to two lowercase digits; for example, byte -1 becomes "ff" and byte 5 becomes
     * "05".
     */
    public static String toHex(byte[] digest) {
        StringBuilder buf = new StringBuilder("");
        for (int i = 0; i < digest.length; i++) {
            String s = Integer.toHexString(0xFF & digest[i]);
            buf.append((s.length() == 1) ? "0" + s : s);
        }
        return buf.toString();
    }

    /**
     * Returns null for null, odd-length, empty or non-hex input; for example, "0aff" gives {10,
     * -1}.
     */
    public static byte[] fromHex(String hex) {
        byte[] rt = null;
        if (hex == null || hex.length() % 2 != 0
                || !hex.toLowerCase().matches("[0-9a-f]+"))
            return rt;
        rt = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i += 2)
            rt[i / 2] = Integer.valueOf(hex.substring(i, i + 2), 16).byteValue();
        return rt;
    }

    // Base64 alphabet, with 'i', '+' and '/' escaped as "ia", "ib" and "ic".
    public static String encode(byte[] data) {
        StringBuffer buf = new StringBuffer(data.length * 2);
        int i = 0;
        int remain = 0;
        int bits = 0;
        try {
            while (i < data.length) {
                // For the single byte 0x4D, bits becomes 8 and then 2, index 0x4D>>2 = 19 gives
                // 'T', and the remainder 1 is kept.
                remain = remain << 8 | data[i] & 0xFF;
                for (bits += 8; bits > 5; ) {
                    bits -= 6;
                    char c = BASE64_ALPHABET[remain >> bits];
                    buf.append(c == 'i' ? "ia" : c == '+' ? "ib" : c == '/' ? "ic" : Character.valueOf(c));
                    remain &= (1 << bits) - 1;
                }
                i++;
            }
            // The leftover bits are left-aligned into one last character, with no '=' padding: the
            // remainder 1 with 2 bits gives index 16, 'Q', so 0x4D encodes to "TQ".
            if (bits > 0) {
                char c = BASE64_ALPHABET[remain << 6 - bits];
                buf.append(c == 'i' ? "ia" : c == '+' ? "ib" : c == '/' ? "ic" : Character.valueOf(c));
            }
        } catch (Exception e) {
            DebugLog.warn(TAG, e.getMessage());
        }
        return buf.toString();
    }

    public static String encodeText(String text) {

        return text != null ? encode(text.getBytes()) : null;
    }

    /**
     * A bad char or a trailing lone 'i' throws, and the exception is caught, so the bytes decoded
     * up to that point are returned. Leftover bits that do not fill a byte are dropped.
     */
    public static byte[] decode(char[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        int plain = 0;
        int n = 0;
        try {
            for (int i = 0; i < data.length; i++) {
                char c = data[i];
                // An 'i' followed by a, b or c is read as i, + or /. Any other follower is stepped
                // back so that it is read on the next pass, and the 'i' counts as itself.
                if (c == 'i') {
                    c = data[(++i)];
                    if (c == 'a')
                        c = 'i';
                    else if (c == 'b')
                        c = '+';
                    else if (c == 'c')
                        c = '/';
                    else
                        c = data[(--i)];
                }

                plain <<= 6;
                plain |= DECODE_TABLE[c];
                // A byte is written once eight bits are gathered, and its high bits are then
                // masked off.
                for (n += 6; n > 7; ) {
                    n -= 8;
                    out.write(plain >> n);
                    plain &= (1 << n) - 1;
                }
            }

        } catch (Exception e) {
            DebugLog.warn(TAG, e.getMessage());
        }
        return out.toByteArray();
    }

    public static String decodeText(String text) {
        return text != null ? decodeToString(text.toCharArray()) : null;
    }

    public static String decodeToString(char[] data) {
        String result = null;
        if (data != null) {
            byte[] bytes = decode(data);
            result = new String(bytes);
        }

        return result;
    }

    /**
     * Checks only that each char is in the alphabet, so escaped text passes because 'i', 'a', 'b'
     * and 'c' are all members.
     */
    public static boolean isValidEncoding(char[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        boolean valid = true;
        for (int i = 0; i < data.length; i++) {
            char c = data[i];
            boolean ok = false;
            for (int x = 0; x < BASE64_ALPHABET.length; x++) {
                if (BASE64_ALPHABET[x] == c) {
                    ok = true;
                }
            }

            if (!ok) {
                valid = false;
                break;
            }
        }

        return valid;
    }

}
