/*
 * Tests strings and single characters against fixed regular expressions: all digits, all ASCII
 * letters, or only symbols. Each call compiles its pattern anew and reports whether the whole
 * input matches.
 */
package com.ralviria.qqy.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckInputUtil {

	/**
	 * 验证是否为数字
	 * @param msg
	 * @return
	 */
	public static boolean isNumber(String msg) {
		Pattern p = Pattern.compile("^[0-9]+$");
		Matcher m = p.matcher(msg);
		return m.matches();
	}
	
	/**
	 * 验证是否为字符
	 * @param msg
	 * @return
	 */
	public static boolean isChar(String msg) {
		Pattern p = Pattern.compile("^[a-zA-Z]+$");
		Matcher m = p.matcher(msg);
		return m.matches();
	}
	
	/**
	 * 验证是否为特殊字符
	 * @param msg
	 * @return
	 */
	public static boolean isSpecialChar(String msg) {
		// \w covers letters, digits and underscore, so an underscore never counts as special. An
		// empty string fails every pattern here, since each needs one or more characters.
		Pattern p = Pattern.compile("^[^\\w\\s]+$");
		Matcher m = p.matcher(msg);
		return m.matches();
	}
	
	/**
	 * 过滤特殊字符
	 * @param c
	 * @return
	 */
	public static boolean filterStr(char c) {
		
		String msg = String.valueOf(c);
		String regEx = "[,.~!@#%*()?]";
		
		Pattern p1 = Pattern.compile("^[0-9]+$");
		Pattern p2 = Pattern.compile("^[a-zA-Z]+$");
		Pattern p3 = Pattern.compile(regEx);
		Matcher m1 = p1.matcher(msg);
		Matcher m2 = p2.matcher(msg);
		Matcher m3 = p3.matcher(msg);
		// Returns false for a digit, an ASCII letter or one of the listed punctuation marks, and
		// true for anything else, such as a space or '$'.
		if(m1.matches() || m2.matches() || m3.matches()) {
			return false;
		}
		return true;
	}

}
