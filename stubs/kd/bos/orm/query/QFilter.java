/*
 * Stand-in for the host platform's query filter: "=" or "in" on a property, which may be a dotted
 * path; values compare by their text, so 12L matches "12".
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	/** Platform side: whether a stored row meets this filter. */
	public boolean test(DynamicObject row) {
		String actual = row.getString(property);
		Collection<?> values = "in".equals(cp) && value instanceof Collection ? (Collection<?>) value : Collections.singleton(value);
		for (Object expected : values) {
			if (null != actual && actual.equals(String.valueOf(expected))) {
				return true;
			}
		}
		return false;
	}
}
