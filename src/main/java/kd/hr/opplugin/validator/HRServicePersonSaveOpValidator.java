/*
 * Requires a person on service-person saves, so each saved entity names its person either by
 * reference or by a typed id. HRServicePersonSaveOp later fills the reference from that id.
 */
package kd.hr.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 服务人员保存校验插件
 *
 */
public class HRServicePersonSaveOpValidator extends AbstractValidator{

    @Override
    public void validate() {
        String operateKey = this.getOperateKey();
        // Other operation keys than "save" and "saveandnew" pass unchecked. Each entity needs either
        // a "person" reference or a non-empty "txtpersonid".
        if ("save".equals(operateKey) || "saveandnew".equals(operateKey)){
            for (ExtendedDataEntity dataEntity : this.dataEntities) {
                DynamicObject servicePerson = dataEntity.getDataEntity();
                // An error is raised only when both are absent. An entity with only "txtpersonid"
                // set passes here and is resolved later by setPerson in HRServicePersonSaveOp.
                if (null == servicePerson.getDynamicObject("person") 
                		&& HRStringUtils.isEmpty(servicePerson.getString("txtpersonid"))) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("请先选择人员","HRServicePersonSaveOpValidator_0","hrmp-hbom-opplugin",new Object[0]));
                }
            }
        }
    }
}
