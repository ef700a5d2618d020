/*
 * Stand-in for the host platform's resource manager: there are no translations here, so the text
 * given is the text loaded.
 */
package kd.bos.dataentity.resource;

public class ResManager {

	public static String loadKDString(String text, String resourceId, String project, Object... args) {
		return text;
	}
}
