/*
 * Stand-in for the host platform's DynamicObject, which is not to be had here: named values, with
 * only the members that the plug-ins call.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DynamicObject {
	private final Map<String, Object> values = new HashMap<>();

	/** A dotted name such as "person.id" reads through the referenced DynamicObject. */
	public Object get(String name) {
		int dot = name.indexOf('.');
		if (dot < 0) {
			return values.get(name);
		}
		DynamicObject reference = getDynamicObject(name.substring(0, dot));
		return null == reference ? null : reference.get(name.substring(dot + 1));
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public String getString(String name) {
		Object value = get(name);
		return null == value ? null : String.valueOf(value);
	}

	public long getLong(String name) {
		Object value = get(name);
		if (null == value) {
			return 0L;
		}
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
	}

	public int getInt(String name) {
		return (int) getLong(name);
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return null != value && Boolean.parseBoolean(value.toString());
	}

	public Object getPkValue() {
		return get("id");
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}
}
