/*
 * Fetches a service person row from the hbom_serviceperson store by an id given as text, which
 * matches a stored Long id with the same digits.
 */
package kd.hr.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 服务人员服务
 *
 */
public class ServicePersonServiceHelper {
	public static final HRBaseServiceHelper servicePersonHelper = new HRBaseServiceHelper("hbom_serviceperson");

	public static DynamicObject getById(String servicePersonId) {
		// Returns null when no row has this id.
		return servicePersonHelper.queryOne(servicePersonId);
	}
}
