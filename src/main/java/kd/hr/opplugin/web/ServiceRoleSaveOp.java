/*
 * Keeps a service role's links to service functions in "hbom_servicefuncrole". On save, the stored
 * links for the role are compared with the semicolon-separated ids in "txtsysfuncids". Ids already
 * linked are kept, new ones are created and saved together in one batch, and links no longer
 * selected are deleted one by one. On delete, every link of the role is removed by a filter.
 * Registering the validator also sets an "ignorerefentityids" option naming the role and link
 * entities.
 */
package kd.hr.opplugin.web;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.opplugin.validator.ServiceRoleSaveValidator;

/**
 * 服务角色保存
 *
 */
public class ServiceRoleSaveOp extends HRDataBaseOp{

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // The option value is the two entity ids joined by a comma:
        // "hbom_servicerole,hbom_servicefuncrole".
        this.getOption().setVariableValue("ignorerefentityids", "hbom_servicerole" + "," + "hbom_servicefuncrole");
        e.addValidator(new ServiceRoleSaveValidator());
    }

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e){
		super.beginOperationTransaction(e);
		String operationKey = e.getOperationKey().toLowerCase();
		if ("save".equals(operationKey)||"saveandnew".equals(operationKey)){
			DynamicObject[] dys = e.getDataEntities();
			for (DynamicObject dy: dys) {
				this.saveFuncRole(dy);
			}
		}else if ("delete".equals(operationKey)){
			DynamicObject[] dys = e.getDataEntities();
			for (DynamicObject dy: dys) {
				this.deleteFuncRole(dy);
			}
		}
	}
	
	private void saveFuncRole(DynamicObject serviceRole) {
		// 保存前处理，已保存的功能不能再次保存，因此对要保存的功能与数据库内的功能进行比较，如果一致，则不增加，只将新的功能，新增到服务功能中
        Long serviceRoleId = serviceRole.getLong("id");
        HRBaseServiceHelper funcRoleHelper = new HRBaseServiceHelper("hbom_servicefuncrole");
        QFilter serviceRoleIdFilter = new QFilter("servicerole.id", "=", serviceRoleId);
        QFilter[] serviceRoleIdFilters = {serviceRoleIdFilter};
        // Existing links are fetched by the role's id and copied into a mutable list, which
        // isFuncExist shrinks as matches are found.
        DynamicObject[] oldFuncRoles = funcRoleHelper.query("servicefunc", serviceRoleIdFilters);
        LinkedList<DynamicObject> funcRolesToRemoved = new LinkedList<>(Arrays.asList(oldFuncRoles));
        
        HRBaseServiceHelper funcHelper = new HRBaseServiceHelper("hbss_servicefunction");
        // 所选功能的id，对未保存的功能，增加到服务功能中
        String[] systemFuncIds = serviceRole.getString("txtsysfuncids").split(";");
        DynamicObjectCollection funcRoles = new DynamicObjectCollection();
        for(int i = 0; i < systemFuncIds.length; i ++) {
        	String funcId = systemFuncIds[i];
        	// 若所选角色不存在于服务功能当中，则为服务角色添加这个功能
        	if(!HRStringUtils.isEmpty(funcId) && !this.isFuncExist(funcRolesToRemoved, funcId)) {
        		DynamicObject func = funcHelper.queryOne(funcId);
        		DynamicObject funcRole = this.createFuncRole(serviceRole,func);
        		funcRoles.add(funcRole);
        	}
        }
        //批量保存服务功能
        funcRoleHelper.save(funcRoles);
        // 删除没有选择的服务功能
        this.deleteUnselectedFuncs(funcRoleHelper, funcRolesToRemoved);
	}

	/**
	 * 删除服务功能
	 */
	private void deleteFuncRole(DynamicObject serviceRole) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hbom_servicefuncrole");
		Long serviceRoleId = (Long)serviceRole.get("id");
		// An "in" filter with a single id matches every link whose role is this one.
		QFilter idFilter = new QFilter("servicerole.id","in",serviceRoleId);
		QFilter[] serviceRoleIdFilters  ={idFilter};
		serviceHelper.deleteByFilter(serviceRoleIdFilters);
	}
    
    private void deleteUnselectedFuncs(HRBaseServiceHelper funcRoleHelper, LinkedList<DynamicObject> funcRolesToRemoved) {
    	for (DynamicObject funcRoleToRemoved : funcRolesToRemoved) {
    		funcRoleHelper.deleteOne(funcRoleToRemoved.getString("id"));
    	}
    }
    
    /**
     * A matched link is removed from the list so it survives, and whatever is still unmatched at
     * the end is deleted by deleteUnselectedFuncs.
     */
    private boolean isFuncExist(LinkedList<DynamicObject> funcRolesToRemoved, String funcId) {
    	Iterator<DynamicObject> iterator = funcRolesToRemoved.iterator();
    	while(iterator.hasNext()) {
    		DynamicObject funcRole = iterator.next();
    		DynamicObject func = funcRole.getDynamicObject("servicefunc");
    		if(funcId.equals(func.getString("id"))) {
    			iterator.remove();
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Builds an unsaved link that references the role and function objects; saveFuncRole adds it
     * to the batch.
     */
    private DynamicObject createFuncRole(DynamicObject role, DynamicObject func) {
        HRBaseServiceHelper funcRoleHelper = new HRBaseServiceHelper("hbom_servicefuncrole");
        DynamicObject funcRoleDynObj = funcRoleHelper.generateEmptyDynamicObject();
        funcRoleDynObj.set("servicerole", role);
        funcRoleDynObj.set("servicefunc", func);
        return funcRoleDynObj;
    }
}
