/*
 * Converts strings containing Chinese characters to pinyin with the pinyin4j library. toPinyin and
 * toPinyinSafe build uppercase initials, one letter per converted character, and keep characters
 * up to code 128 as they are. toPinyinSegmented replaces each CJK ideograph with its full
 * lowercase syllable. Each call builds its own output format, so the methods share no state.
 */
package com.brivanix.zapya.util;

public class PinyinConverter {
    public static String toPinyin(String name) {
        char[] cn = name.toCharArray();
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        String pinyin_u = "";
        for (int i = 0; i < cn.length; i++) {
            // Only characters above 128 are looked up; a character with no reading (a null or
            // empty array) is dropped from the output rather than kept.
            if (cn[i] > 128) {
                try {
                    String[] pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(cn[i], format);
                    if (pinyin != null && pinyin.length > 0) {
                        // Takes the first letter of the first reading only, so a character with
                        // several readings always uses the first one the library returns.
                        pinyin_u += pinyin[0].charAt(0);
                    }
                } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                // ASCII characters keep their case, so "ab" stays "ab" while converted characters
                // come out uppercase.
                pinyin_u += cn[i];
            }
        }
        return pinyin_u;
    }

    /**
     * 将字符串中的中文转化为拼音,其他字符不变
     * 
     * @param inputString
     *            输入
     * @return 转化后的字符串
     */
    public static String toPinyinSegmented(String inputString) {
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes the ü vowel as the letter v.
        format.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);

        // Leading and trailing whitespace is trimmed before conversion; inner spaces are kept.
        char[] inputArray = inputString.trim().toCharArray();
        String output = "";

        try {
            for (int i = 0; i < inputArray.length; i++) {
                // The regex accepts only U+4E00–U+9FA5; every other character, including ones
                // outside that block that do have readings, is copied unchanged.
                if (java.lang.Character.toString(inputArray[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(inputArray[i], format);
                    if (temp != null) {
                        output += temp[0];
                    }
                } else {
                    output += java.lang.Character.toString(inputArray[i]);
                }
            }
        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String toPinyinSafe(String name) {
        char[] cn = name.toCharArray();
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        String pinyin_u = "";
        for (int i = 0; i < cn.length; i++) {
            if (cn[i] > 128) {
                try {
                    String[] pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(cn[i], format);
                    if (pinyin != null && pinyin.length > 0) {
                        // Gives the same result as toPinyin: the lookup is repeated and the first
                        // letter of its first reading is appended.
                        pinyin_u += net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(cn[i], format)[0].charAt(0);
                    }
                } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyin_u += cn[i];
            }
        }
        return pinyin_u;
    }
}
