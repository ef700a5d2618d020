/*
 * Stand-in for the host platform's operation options: named values that a plug-in sets.
 */
package kd.hr.hbp.opplugin.web;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
	private final Map<String, String> variables = new HashMap<>();

	public void setVariableValue(String name, String value) {
		variables.put(name, value);
	}
}
