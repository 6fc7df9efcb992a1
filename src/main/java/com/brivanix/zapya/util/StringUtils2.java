/*
 * Stateless helpers for splitting, masking, validating, formatting and hashing strings; the only
 * shared data is a constant hex-digit table.
 */
package com.brivanix.zapya.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String 操作的集合。
 */
public final class StringUtils2 {
	private StringUtils2() {
	}

	/**
	 * 用指定分隔符将第一部分分出。
	 * 
	 * @param str
	 *            - 待处理的字符串
	 * @param divider
	 *            - 分隔符
	 * @return 分出后的字符串
	 */
	public static String splitFirst(String str, String divider) {
		// divider is a regular expression: "name:value" split on ":" gives "name", but a divider
		// such as "." or "|" must be escaped.
		String[] a = str.split(divider);
		return a[0];
	}

	/**
	 * 用指定分隔符将第二部分分出。
	 * 
	 * @param source
	 *            - 待处理的字符串
	 * @param divider
	 *            - 分隔符
	 * @return 分出后的字符串
	 */
	public static String splitSecond(String source, String divider) {
		// Only the second piece comes back, so "a:b:c" gives "b", while "a" and "a:" give ""
		// because split drops trailing empty pieces.
		String[] a = source.split(divider);
		if (a.length < 2) {
			return "";
		}

		return a[1];
	}

	/**
	 * 对字符串的中间部分加 '*'号
	 */
	public static String maskMiddle(String source) {
		StringBuffer b = new StringBuffer();
		int count = source.length();
		for (int i = 0; i < count; ++i) {
			// Indices 3 to 6 become '*', so "13812345678" gives "138****5678" and "abcde" gives
			// "abc**"; strings of three characters or fewer come back unchanged.
			if (i > 2 && i < 7) {
				b.append('*');
			} else {
				b.append(source.charAt(i));
			}
		}

		return b.toString();
	}

	public static String formatZeroPadded(int number, int length) {
		// Builds a pattern such as "%05d", so 42 with length 5 gives "00042"; a wider number is
		// not cut, and 123456 with length 3 stays "123456".
		return String.format(Locale.getDefault(), "%0" + length + "d", number);
	}

	@Deprecated
	public static boolean[] copyBooleanArray(boolean[] original) {
		if (original == null) {
			return null;
		}

		int length = original.length;
		boolean[] copy = new boolean[length];
		// Shallow copy, and null in gives null out; the String variant below works the same way.
		System.arraycopy(original, 0, copy, 0, length);
		return copy;
	}
	
	@Deprecated
	public static String[] copyStringArray(String[] original) {
		if (original == null) {
			return null;
		}

		int length = original.length;
		String[] copy = new String[length];
		System.arraycopy(original, 0, copy, 0, length);
		return copy;
	}

	/**
	 * 随机生成固定位数的数字组成的字符串。
	 * 
	 * @param digit - 需要生成的字符串的位数
	 * @return 长度为 digit 的数字字符串。
	 */
	public static String randomDigits(int digit) {
		if (digit <= 0) {
			return "";
		}

		Random rand = new Random();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < digit; ++i) {
			// Each position is drawn from 0 to 9 on its own, so leading zeros occur, e.g. "0471"
			// for 4 digits.
			b.append(rand.nextInt(10));
		}
		return b.toString();
	}

	/**
	 * 判断字符串是否为空（null 或者长度为 0）。
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.length() == 0;
	}

	/**
	 * 判断字符串是否不为空。
	 */
	public static boolean isNotEmpty(String input) {
		return !isEmpty(input);
	}

	/**
	 * 判断是否为整数。
	 */
	public static boolean isInteger(String input) {
		try {
			// Null, padded text, decimals and values past int range such as "2147483648" all throw
			// NumberFormatException and give false.
			Integer.parseInt(input);
			return true;
		} catch (NumberFormatException e) {
		}

		return false;
	}

	/**
	 * 判断是否为长整数。
	 */
	public static boolean isLong(String input) {
		try {
			Long.parseLong(input);
			return true;
		} catch (NumberFormatException e) {
		}

		return false;
	}

	/**
	 * 判断是否为小数，.0不算小数
	 */
	public static boolean isDouble(String input) {
		try {
			Double.parseDouble(input);
			// A parsable value counts only if it has a dot: "3.0" and "0.5" give true, while "3"
			// and "1e5" give false.
			if (input.contains(".")){
				return true;
			}
		} catch (NumberFormatException e) {
		}
		
		return false;
	}

	/**
	 * 判断是否为数字。
	 */
	public static boolean isNumeric(String input) {
		// Whole numbers past int range and exponent forms without a dot fail both checks, so
		// "12345678901" gives false.
		return isInteger(input) || isDouble(input);
	}

	/**
	 * 截断GBK编码的字符串到指定的长度
	 * @param s 字符串
	 * @param length 截取的最大长度
	 * @param end 如果截断了字符串, 结尾需要添加的字符串
	 */
	public static String truncateGbk(String s, int length, String end) throws UnsupportedEncodingException {
		byte[] bytes = s.getBytes("GBK");
		int len = bytes.length;
		if (len > length) {
			int chineseCharaterCount = 0;
			for(int i = 0; i < length; i++) {
				// Bytes with the high bit set are counted as halves of two-byte characters; an odd
				// count in the first length bytes is taken to mean the cut would split one, so one
				// byte fewer is kept.
				if(bytes[i] < 0) {
					chineseCharaterCount++;
				}
			}
			int finalLength = length;
			if(chineseCharaterCount%2 != 0) {
				finalLength--;
			}
			// Example: "你好ab" is 6 GBK bytes, and with length 3 all 3 kept bytes are high, so 2
			// are kept and "你" plus end is returned; end is added only when the string was cut.
			s = new String(bytes, 0, finalLength, "GBK") + end;
		}
		return s;
	}
	
	/**
	 * 格式化手机号码
	 */
	public static String formatPhone(String phone) {
		// phone must be non-null; only 11-character input is grouped 3-4-4, e.g. "13812345678"
		// becomes "138-1234-5678".
		if (phone.length() == 11) {
			return phone.substring(0, 3) + "-" + phone.substring(3, 7)
					+ "-" + phone.substring(7, 11);
		}else {
			return phone;
		}
	}
	
	/**
	 * 检查是否是手机号码的格式。
	 */
	public static boolean isMobileNumber(String mobileNumber) {
		// Must match the whole string: a three-digit prefix (13x, 15x except 154, 170, 177 or 18x)
		// and then eight digits, 11 in all; the comma in the class only excludes a literal comma.
		String pattern = "^((13[0-9])|(15[^4,\\D])|(170)|(177)|(18[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(mobileNumber);
		return m.matches();
	}

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	public static String md5(String source) {
		String res = source;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the digest of non-ASCII text depends
			// on it.
			md.update(source.getBytes());
			byte[] bytes = md.digest();
			
			final int nbytes = bytes.length;
			char[] result = new char[nbytes * 2];
			int pos = 0;
			byte value;
			for(int i = 0; i < nbytes; i++) {
				value = bytes[i];
				// >>> 4 and & 0xf keep one nibble of the sign-extended byte, so 0xAB (-85) yields
				// 'A' then 'B', and 16 bytes give 32 uppercase hex characters.
				result[pos++] = HEX_DIGITS[(value >>> 4) & 0xf];
				result[pos++] = HEX_DIGITS[value & 0xf];
			}
			return new String(result);
		} catch (Exception e) {
		}
		// Reached only when hashing throws, and a null source ends here and comes back as null.
		return res;
	}
}
