/*
 * Stand-in for the host platform's string utilities.
 */
package kd.hr.hbp.common.util;

public class HRStringUtils {

	public static boolean isEmpty(String text) {
		return null == text || text.isEmpty();
	}
}
