package cn.draridex.e3.platform.privilege.util;

public class StringUtil {
	/**
	 * True for null and for a string of blanks only.
	 */
	public static boolean isEmpty(String str) {
		// Tabs, newlines and other control chars count as blank too, because trim removes them.
		return str == null || str.trim().length() == 0;
	}
}
