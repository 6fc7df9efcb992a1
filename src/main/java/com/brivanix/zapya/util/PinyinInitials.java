/*
 * Assigns each string a section initial (a letter, '*' for a leading digit, or '#') and groups or
 * sections BaseInfo lists by the initial of userName. Chinese characters are classified by
 * encoding them in GBK and finding which of 26 code ranges contains the code; the ranges are built
 * once from BOUNDARY_CHARS into BOUNDARY_CODES. INITIALS, UPPER_LETTERS and LOWER_LETTERS share
 * one indexing: 0 is '#', 1 is '*', and 2–27 are A–Z, so range i maps to index i+2.
 */
package com.brivanix.zapya.util;

import com.brivanix.zapya.object.BaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinyinInitials {

    public static String[] INITIALS = { "#", "*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

    /**
     * 中文
     */
    private static char[] BOUNDARY_CHARS = { '\u554a', '\u82ad', '\u64e6', '\u642d', '\u86fe', '\u53d1', '\u5676',
            '\u54c8', '\u54c8', '\u51fb', '\u5580', '\u5783', '\u5988', '\u62ff', '\u54e6', '\u556a', '\u671f',
            '\u7136', '\u6492', '\u584c', '\u584c', '\u584c', '\u6316', '\u6614', '\u538b', '\u531d', '\u5ea7' };

    public static char[] UPPER_LETTERS = { '#', '*', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

    private static char[] LOWER_LETTERS = { '#', '*', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l',
            'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };

    /**
     * Every one of the 28 initials gets a key, even when its list is empty. Each initial rescans
     * the whole list, and items whose userName is null or empty yield "" and land in no group.
     */
    public static <T extends BaseInfo> Map<String, ArrayList<T>> groupByInitial(List<T> list) {
        Map<String, ArrayList<T>> result = new HashMap<String, ArrayList<T>>();
        ArrayList<T> section = new ArrayList<T>();
        for (String initial : INITIALS) {
            for (int i = 0; i < list.size(); i++) {
                if (initial.equals(firstInitial(list.get(i).userName, "b"))) {
                    section.add(list.get(i));
                }
            }
            result.put(initial, section);
            section = new ArrayList<T>();
        }
        return result;
    }

    /**
     * Returns the INITIALS index of the header's first initial; an unmatched or empty header
     * returns 0, the same index as '#'.
     */
    public static int indexOfInitial(String header) {
        int i;
        for (i = 0; i < INITIALS.length; i++) {
            if (INITIALS[i].equals(firstInitial(header, "b"))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds a flat list in which each non-empty section is preceded by a header made with
     * cls.newInstance(), so T needs an accessible no-argument constructor; the header gets status
     * 1 and the initial as userName. Items keep their input order within a section.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseInfo> ArrayList<T> buildSectionedList(ArrayList<T> list, Class<T> cls)
            throws InstantiationException, IllegalAccessException {
        ArrayList<T> result = new ArrayList<T>();
        ArrayList<T> section = new ArrayList<T>();
        for (String initial : INITIALS) {
            for (int i = 0; i < list.size(); i++) {
                if (initial.equals(firstInitial(list.get(i).userName, "b"))) {
                    section.add(list.get(i));
                }
            }
            if (!section.isEmpty()) {
                // build the header
                T header = cls.newInstance();
                header.status = 1;
                header.userName = initial;
                result.add(header);
                result.addAll(section);
            }
            section = new ArrayList<T>();
        }
        return result;
    }

    /**
     * Lowercase ASCII letters are uppercased whatever the type, e.g. 'c' (99) becomes 99-97+65 =
     * 67, 'C'. Only letters found through the GBK ranges honour type, where "b" picks uppercase.
     */
    public static char toInitialChar(char ch, String type) {
        if (ch >= 'a' && ch <= 'z') {
            ch = (char) (ch - 97 + 65);
        } else if (ch >= 'A' && ch <= 'Z') {
        } else {
            if (ch >= '0' && ch <= '9') {
                ch = '*';
            } else {
                int i;
                // GBK编码范围
                int code = gbkCode(ch);
                // GBK中标点符号、韩文等没有拼音的字符归为'#'
                if (code < BOUNDARY_CODES[0]) {
                    ch = '#';
                } else {
                    // Takes the first range whose lower bound the code reaches and which ends
                    // below the next distinct boundary; if none matches, i stays 26 and the
                    // character becomes '#'.
                    for (i = 0; i < 26; i++) {
                        if (isInRange(i, code)) {
                            break;
                        }
                    }
                    if (i >= 26) {
                        ch = '#';
                    } else {
                        ch = "b".equals(type) ? UPPER_LETTERS[i + 2] : LOWER_LETTERS[i + 2];
                    }
                }
            }
        }
        return ch;
    }

    /**
     * Converts every character; any exception on a character discards the whole result and returns
     * "".
     */
    private String toInitials(String content, String type) {
        int lengthMax = content.length();
        String result = "";
        for (int i = 0; i < lengthMax; i++) {
            try {
                result += toInitialChar(content.charAt(i), type);
            } catch (Exception e) {
                result = "";
                break;
            }
        }
        return result;
    }

    /**
     * A null or empty content makes charAt throw; the exception is caught, so the result is ""
     * rather than an error.
     */
    private static String firstInitial(String content, String type) {
        String result = "";
        try {
            result += toInitialChar(content.charAt(0), type);
        } catch (Exception e) {
            // empty or null content
        }
        return result;
    }

    /**
     * Repeated boundary codes are skipped, so range i ends at the next larger boundary; the first
     * index of such a run claims the range. The last range, which reaches index 26, includes its
     * upper bound.
     */
    private static boolean isInRange(int i, int code) {
        if (code < BOUNDARY_CODES[i]) {
            return false;
        }
        int j = i + 1;
        // 跳过与当前边界编码相同的后续边界
        while (j < 26 && BOUNDARY_CODES[j] == BOUNDARY_CODES[i]) {
            j++;
        }
        if (j == 26) {
            return code <= BOUNDARY_CODES[j];
        } else {
            return code < BOUNDARY_CODES[j];
        }
    }

    /**
     * Filled by the static block below. Static initializers run in text order, so BOUNDARY_CHARS,
     * declared earlier, is already set when that block runs.
     */
    private static int[] BOUNDARY_CODES = new int[27];
    static {
        for (int i = 0; i < 27; i++) {
            BOUNDARY_CODES[i] = gbkCode(BOUNDARY_CHARS[i]);
        }
    }

    private static int gbkCode(char ch) {
        String text = new String() + ch;
        int ans = 0;
        try {
            byte[] tmp = text.getBytes("GBK");
            if (tmp.length >= 2) {
                // Joins the first two GBK bytes into an unsigned 16-bit value; masking with 0xFF00
                // and 0xFF removes the sign of Java's signed bytes, e.g. bytes 0xB0 and 0xA1 give
                // 0xB0A1. A character that encodes to one byte, or a failed encoding, leaves 0.
                ans = ((tmp[0] << 8) & 0xFF00) + (tmp[1] & 0xFF);
            }
        } catch (Exception e) {
        }
        return ans;
    }
}
