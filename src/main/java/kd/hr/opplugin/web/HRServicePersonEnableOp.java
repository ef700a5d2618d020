/*
 * Runs the enable and disable operation on a service person card, after the validator registered
 * here has passed. Inside the transaction, any other card stored for the same person is deleted
 * first, whatever the operation key. Then, only for "enablecustom" or "disablecustom", the service
 * person referenced by the currently selected role row gets its "enable" flag set to 1 or 0 and is
 * saved. Only the first data entity is processed.
 */
package kd.hr.opplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.business.ServicePersonCardServiceHelper;
import kd.hr.business.ServicePersonServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.opplugin.validator.HRServicePersonEnableOpValidator;

/**
 * 启用與禁用服务人员插件
 *
 */
public class HRServicePersonEnableOp extends HRDataBaseOp{
	/**
	 * Compared against the lower-cased operation key, so these constants must stay lower case.
	 */
	public static final String ENABLE = "enablecustom";
	public static final String DISABLE = "disablecustom";

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new HRServicePersonEnableOpValidator());
	}
	
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e){
		super.beginOperationTransaction(e);
		// Lower-casing lets keys that differ only in case still match ENABLE and DISABLE.
		String operationKey = e.getOperationKey().toLowerCase();
		DynamicObject servicePersonCard =  e.getDataEntities()[0];
		Long personId = servicePersonCard.getLong("person.id");
		DynamicObject sameCard = ServicePersonCardServiceHelper.getByPersonId(personId);
		// 同一员工已有其他角色卡时，删除其他角色卡
		if(null != sameCard && !sameCard.getPkValue().equals(servicePersonCard.getPkValue())) {
			ServicePersonCardServiceHelper.servicePersonCardHelper.deleteOne(sameCard.getPkValue());
		}
		if(!ENABLE.equals(operationKey) && !DISABLE.equals(operationKey)) {
			return;
		}
    	int currentEntryIndex = servicePersonCard.getInt("currententryindex");
        DynamicObjectCollection entries = servicePersonCard.getDynamicObjectCollection("roleentity");
        // 设置启用和禁用状态
        if(currentEntryIndex > -1 && null != entries && entries.size() > 0) {
        	// 启用和禁用应只针对当前选择的角色服务人员
            DynamicObject entryToEnable = entries.get(currentEntryIndex);
            if(ENABLE.equals(operationKey)) {
            	setEnable(entryToEnable, 1);
            }
            if(DISABLE.equals(operationKey)) {
            	setEnable(entryToEnable, 0);
            }
        }
	}
	
	/**
	 * Changes and saves the stored service person record, not the role row. Here 1 is used for
	 * enable and 0 for disable, the same values the validator reads back as strings.
	 */
	private void setEnable(DynamicObject entryToEnable, int isEnabled) {
		DynamicObject servicePerson = getServicePerson(entryToEnable);
		servicePerson.set("enable", isEnabled);
		ServicePersonServiceHelper.servicePersonHelper.saveOne(servicePerson);
	}
	
	private DynamicObject getServicePerson(DynamicObject entryToEnable) {
		String servicePersonId = entryToEnable.getString("servicepersonid");
        return ServicePersonServiceHelper.getById(servicePersonId);
	}
}
