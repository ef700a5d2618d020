/*
 * Validates service roles per operation. Saving needs a non-empty "txtsysfuncids" list of selected
 * functions. Deleting is refused for records flagged as system preset, and that flag is read back
 * from the database by each entity's "id" through a helper bound to the validator's own entity
 * key. Each failing entity gets its own error message, so a batch can mix passing and failing
 * records.
 */
package kd.hr.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 服务角色保存校验插件
 *
 */
public class ServiceRoleSaveValidator extends HRDataBaseValidator{

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        String operateKey = this.getOperateKey();
        // Created once before the loop and reused for every delete lookup.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(this.getEntityKey());
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dy = dataEntity.getDataEntity();
            Long pkId = dy.getLong("id");
            // Keys other than "save", "saveandnew" and "delete" pass without checks.
            switch (operateKey){
                case "saveandnew":
                case "save":
                    //保存时的校验
                    String txtsysfuncids = dy.getString("txtsysfuncids");
                    if (HRStringUtils.isEmpty(txtsysfuncids)){
                    	this.addErrorMessage(dataEntity, ResManager.loadKDString("服务内容不能为空","ServiceRoleSaveValidator_0","hrmp-hbom-opplugin",new Object[0]));
                    }
                    break;
                case "delete":
                    QFilter filter = new QFilter("id", "=", pkId);
                    // Only "issyspreset" is selected, and dy is reassigned, so the preset check
                    // uses the stored value rather than the in-memory entity.
                    dy = helper.queryOne("issyspreset", new QFilter[]{filter});
                    boolean isPreSet = dy.getBoolean("issyspreset");
                    if (isPreSet){
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("不可删除系统预置数据！","ServiceRoleSaveValidator_1","hrmp-hbom-opplugin",new Object[0]));
                    }
            }
        }
    }
}
