/*
 * Looks up a person row by primary key in the hbom_person store, through one helper built when the
 * class loads.
 */
package kd.hr.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员服务
 *
 */
public class PersonServiceHelper {
	private static final HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hbom_person");

	public static DynamicObject getPersonById(Long personId) {
		// queryOne compares keys by text, so 12L and "12" find the same row; it returns null when
		// no row matches.
		return personHelper.queryOne(personId);
	}
}
