/*
 * Stand-in for the host platform's data service: an in-memory store per entity name, shared by
 * every helper in the process. Rows are keyed by the text of their id, so a pk "12" finds 12L.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
	private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();
	private static final AtomicLong IDS = new AtomicLong(1000L);
	private final Map<String, DynamicObject> rows;

	public HRBaseServiceHelper(String entityName) {
		this.rows = STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
	}

	/** Platform side: a new id, never given before in this process. */
	public static long newId() {
		return IDS.incrementAndGet();
	}

	public DynamicObject generateEmptyDynamicObject() {
		return new DynamicObject();
	}

	public DynamicObject generateEmptyDynamicObject(String entityName) {
		return new DynamicObject();
	}

	/** A row with no id gets a new one; a row with an id replaces the stored one. */
	public void saveOne(DynamicObject row) {
		if (null == row.getPkValue()) {
			row.set("id", newId());
		}
		rows.put(String.valueOf(row.getPkValue()), row);
	}

	public void save(DynamicObjectCollection collection) {
		for (DynamicObject row : collection) {
			saveOne(row);
		}
	}

	public DynamicObject queryOne(Object pk) {
		return rows.get(String.valueOf(pk));
	}

	public DynamicObject queryOne(String fields, QFilter[] filters) {
		DynamicObject[] found = query(fields, filters);
		return found.length > 0 ? found[0] : null;
	}

	/** Every row that meets all the filters, whole, whatever the fields asked for. */
	public DynamicObject[] query(String fields, QFilter[] filters) {
		return rows.values().stream().filter(row -> matches(row, filters)).toArray(DynamicObject[]::new);
	}

	public void deleteOne(Object pk) {
		rows.remove(String.valueOf(pk));
	}

	public void deleteByFilter(QFilter[] filters) {
		rows.values().removeIf(row -> matches(row, filters));
	}

	private static boolean matches(DynamicObject row, QFilter[] filters) {
		for (QFilter filter : filters) {
			if (!filter.test(row)) {
				return false;
			}
		}
		return true;
	}
}
