/*
 * Checks an enable or disable request against the role row that a service person card currently
 * points at. Only the first data entity is examined. Its "currententryindex" selects one row of
 * "roleentity", and the service person linked from that row is loaded so its stored "enable" flag
 * can be read. An index below zero, a missing collection or an index past the end gives a "select
 * data first" error instead.
 */
package kd.hr.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.business.ServicePersonServiceHelper;

/**
 * 启用与禁用服务人员插件
 *
 */
public class HRServicePersonEnableOpValidator extends AbstractValidator{

    @Override
    public void validate() {
        String operateKey = this.getOperateKey();
        ExtendedDataEntity dataEntity = this.dataEntities[0];
        DynamicObject servicePersonCard = dataEntity.getDataEntity();
        int currentEntryIndex = servicePersonCard.getInt("currententryindex");
        DynamicObjectCollection entries = servicePersonCard.getDynamicObjectCollection("roleentity");
        // The size must be strictly greater than the index: with 3 rows, indices 0 to 2 pass, and
        // index 3 falls through to the else branch.
        if(currentEntryIndex > -1 && null != entries && entries.size() > currentEntryIndex) {
            DynamicObject entryToEnable = entries.get(currentEntryIndex);
            DynamicObject servicePerson = getServicePerson(entryToEnable);
            // 启用状态不能再次启用
            if("enablecustom".equals(operateKey) && isEnabled(servicePerson)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("启用状态不能再次启用","HRServicePersonEnableOpValidator_0","hrmp-hbom-opplugin",new Object[0]));
            }
            // 禁用状态不能再次禁用
            if("disablecustom".equals(operateKey) && isDisabled(servicePerson)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("禁用状态不能再次禁用","HRServicePersonEnableOpValidator_1","hrmp-hbom-opplugin",new Object[0]));
            }
        } else {
            this.addErrorMessage(dataEntity, ResManager.loadKDString("请先选择数据","HRServicePersonEnableOpValidator_2","hrmp-hbom-opplugin",new Object[0]));
        }
    }
    
    /**
     * The flag is compared as a string, so only "1" counts as enabled and any other value,
     * including null, does not.
     */
    private boolean isEnabled(DynamicObject servicePerson) {
    	return "1".equals(servicePerson.getString("enable"));
    }
    
    /**
     * Only "0" counts as disabled, so a null or other flag value passes both the enable and the
     * disable check.
     */
    private boolean isDisabled(DynamicObject servicePerson) {
    	return "0".equals(servicePerson.getString("enable"));
    }
    
    /**
     * The flag comes from the record that ServicePersonServiceHelper returns for the row's
     * "servicepersonid", not from the row itself.
     */
    private DynamicObject getServicePerson(DynamicObject entryToEnable) {
    	String servicePersonId = entryToEnable.getString("servicepersonid");
        return ServicePersonServiceHelper.getById(servicePersonId);
    }
}
