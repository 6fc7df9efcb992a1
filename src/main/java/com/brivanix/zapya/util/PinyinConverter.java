package com.brivanix.zapya.util;

public class PinyinConverter {
    public static String toPinyin(String name) {
        char[] cn = name.toCharArray();
        b.a.a.a.b_2 format = new b.a.a.a.b_2();
        format.a(b.a.a.a.a_2.a);
        format.a(b.a.a.a.c_2.b);
        String pinyin_u = "";
        for (int i = 0; i < cn.length; i++) {
            if (cn[i] > 128) {
                try {
                    pinyin_u += b.a.a.c_2.a(cn[i], format)[0].charAt(0);
                } catch (b.a.a.a.a.a_2 e) {
                    e.printStackTrace();
                }
            } else {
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
        b.a.a.a.b_2 format = new b.a.a.a.b_2();
        format.a(b.a.a.a.a_2.b);
        format.a(b.a.a.a.c_2.b);
        format.a(b.a.a.a.d.b);

        char[] inputArray = inputString.trim().toCharArray();
        String output = "";

        try {
            for (int i = 0; i < inputArray.length; i++) {
                if (java.lang.Character.toString(inputArray[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    String[] temp = b.a.a.c_2.a(inputArray[i], format);
                    if (temp != null) {
                        output += temp[0];
                    }
                } else {
                    output += java.lang.Character.toString(inputArray[i]);
                }
            }
        } catch (b.a.a.a.a.a_2 e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String toPinyinSafe(String name) {
        char[] cn = name.toCharArray();
        b.a.a.a.b_2 format = new b.a.a.a.b_2();
        format.a(b.a.a.a.a_2.a);
        format.a(b.a.a.a.c_2.b);
        String pinyin_u = "";
        for (int i = 0; i < cn.length; i++) {
            if (cn[i] > 128) {
                try {
                    String[] pinyin = b.a.a.c_2.a(cn[i], format);
                    if (pinyin != null && pinyin.length > 0) {
                        pinyin_u += b.a.a.c_2.a(cn[i], format)[0].charAt(0);
                    }
                } catch (b.a.a.a.a.a_2 e) {
                    e.printStackTrace();
                }
            } else {
                pinyin_u += cn[i];
            }
        }
        return pinyin_u;
    }
}
