package kd.hr.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 服务人员角色卡服务
 *
 */
public class ServicePersonCardServiceHelper {
	public static final HRBaseServiceHelper servicePersonCardHelper = new HRBaseServiceHelper("hbom_servicepersoncard");

	/**
	 * The stored card of the person with this id, or null when the person has none.
	 */
	public static DynamicObject getByPersonId(Long personId) {
		// Matches through the card's person reference. Where a person has several cards, only one
		// comes back.
		QFilter personIdFilter = new QFilter("person.id", "=", personId);
		return servicePersonCardHelper.queryOne("id,person", new QFilter[]{personIdFilter});
	}
}
