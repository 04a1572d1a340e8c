package cn.draridex.e3.platform.util;

public class StringUtil {
	/**
	 * True for null and for a string of blanks only.
	 */
	public static boolean empty(String str) {
		// trim removes only characters up to U+0020, so a string of other blank characters, such
		// as a no-break space, is not empty.
		return str == null || str.trim().length() == 0;
	}
}
