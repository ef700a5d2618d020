/*
 * Handles saving service persons for "save" and "saveandnew". Each person is linked to its
 * employee, given a service person card if the employee has none, and has its "hbom_personrole"
 * links made to match the semicolon-separated "txtsysroleids". Role syncing works as a diff:
 * existing links are loaded into a list, and each selected id that matches a link removes that
 * link from the list. Ids with no match get new links saved, and whatever is left in the list is
 * deleted.
 */
package kd.hr.opplugin.web;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.business.PersonServiceHelper;
import kd.hr.business.ServicePersonCardServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.opplugin.validator.HRServicePersonSaveOpValidator;

/**
 * 服务人员保存插件
 *
 */
public class HRServicePersonSaveOp extends HRDataBaseOp{

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new HRServicePersonSaveOpValidator());
	}
	
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e){
		super.beginOperationTransaction(e);
		// Lower-cased so that keys differing only in case still match.
		String operationKey = e.getOperationKey().toLowerCase();
		if ("save".equals(operationKey)||"saveandnew".equals(operationKey)){
			DynamicObject[] servicePersons = e.getDataEntities();
			// Order per entity: fill "person" from "txtpersonid", then ensure the card and sync
			// role links. savePersonCard reads "person" directly, so it needs the reference to be
			// set already.
			for (DynamicObject servicePerson: servicePersons) {
				this.setPerson(servicePerson);
				this.savePersonCard(servicePerson);
				this.savePersonRole(servicePerson);
			}
		}
	}
	
	/**
	 * Looks up a card by the person's id and creates one only when none exists. A new card gets
	 * the person loaded by id and "enable1" set to "1". An existing card is left unchanged.
	 */
	private void savePersonCard(DynamicObject servicePerson) {
		Long personId = servicePerson.getDynamicObject("person").getLong("id");
		DynamicObject servicePersonCard = ServicePersonCardServiceHelper.getByPersonId(personId);
    	// 若员工没有角色卡，则为员工新增角色卡
    	if(null == servicePersonCard) {
    		servicePersonCard = ServicePersonCardServiceHelper.servicePersonCardHelper.generateEmptyDynamicObject();
    		DynamicObject person = PersonServiceHelper.getPersonById(personId);
            servicePersonCard.set("person", person);
            servicePersonCard.set("enable1", "1");
    		ServicePersonCardServiceHelper.servicePersonCardHelper.saveOne(servicePersonCard);
    	}
	}
	
	/**
	 * Leaves an existing reference in place. Otherwise it parses "txtpersonid" as a long, so
	 * "1001" becomes 1001L, then loads that person and stores it. An empty id returns with no
	 * change, and a non-numeric id makes Long.valueOf throw NumberFormatException.
	 */
	private void setPerson(DynamicObject servicePerson) {
		DynamicObject person = servicePerson.getDynamicObject("person");
		if (null == person) {
			String personId = servicePerson.getString("txtpersonid");
			if(HRStringUtils.isEmpty(personId)) {
				return;
			}
			person = PersonServiceHelper.getPersonById(Long.valueOf(personId));
			servicePerson.set("person", person);
		}
	}
    
    /**
     * Example: suppose links exist to roles A and B and "txtsysroleids" is "B;C". B matches and
     * leaves the list, C gets a new link, and A remains in the list and is deleted. Empty pieces,
     * such as those from a leading or doubled semicolon, are skipped.
     */
    private void savePersonRole(DynamicObject servicePerson) {
        Long servicePersonId = servicePerson.getLong("id");
        HRBaseServiceHelper personalRoleHelper = new HRBaseServiceHelper("hbom_personrole");
        QFilter personalIdFilter = new QFilter("hrserviceperson.id", "=", servicePersonId);
        QFilter[] personalRoleFilterArray = {personalIdFilter};
        // "id" is selected for the later deletes, and "hrservicerole" for matching against the
        // selected ids.
        DynamicObject[] oldPersonalRoles = personalRoleHelper.query("id,hrservicerole,hrserviceperson", personalRoleFilterArray);
        LinkedList<DynamicObject> personalRolesToRemoved = new LinkedList<>(Arrays.asList(oldPersonalRoles));
        
        HRBaseServiceHelper roleHelper = new HRBaseServiceHelper("hbom_servicerole");
        // 所选角色的id，将未保存的角色添加到个人角色中
        String[] systemRoleIds = servicePerson.getString("txtsysroleids").split(";");
        for(int i = 0; i < systemRoleIds.length; i ++) {
        	String roleId = systemRoleIds[i];
        	// 若所选角色不存在于服务角色当中，则为服务人员添加这个角色
        	if(!HRStringUtils.isEmpty(roleId) && !this.isRoleExist(personalRolesToRemoved, roleId)) {
        		DynamicObject role = roleHelper.queryOne(roleId);
        		DynamicObject personalRole = this.createPersonalRole(role, servicePerson);
        		// Each new link is saved on its own as soon as it is found, not batched.
        		personalRoleHelper.saveOne(personalRole);
        	}
        }
        // 删除没有选择的服务角色
        this.deleteUnselectedRoles(personalRoleHelper, personalRolesToRemoved);
    }
    
    private void deleteUnselectedRoles(HRBaseServiceHelper personalRoleHelper, LinkedList<DynamicObject> personalRolesToRemoved) {
    	for (DynamicObject personalRoleToRemoved : personalRolesToRemoved) {
    		personalRoleHelper.deleteOne(personalRoleToRemoved.getString("id"));
    	}
    }
    
    /**
     * A matched link is removed from the list, so it is kept rather than deleted. If an
     * already-linked id appears twice in the selection, only its first occurrence matches, and the
     * second creates a new link.
     */
    private boolean isRoleExist(LinkedList<DynamicObject> personalRolesToRemoved, String roleId) {
    	Iterator<DynamicObject> iterator = personalRolesToRemoved.iterator();
    	while(iterator.hasNext()) {
    		DynamicObject personalRole = iterator.next();
    		DynamicObject role = personalRole.getDynamicObject("hrservicerole");
    		if(roleId.equals(role.getString("id"))) {
    			iterator.remove();
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Builds an unsaved link that references the full role object and service person object; the
     * caller saves it.
     */
    private DynamicObject createPersonalRole(DynamicObject role, DynamicObject servicePerson) {
        HRBaseServiceHelper personRoleHelper = new HRBaseServiceHelper("hbom_personrole");
        DynamicObject personalRoleDynObj = personRoleHelper.generateEmptyDynamicObject("hbom_personrole");
        personalRoleDynObj.set("hrservicerole", role);
        personalRoleDynObj.set("hrserviceperson", servicePerson);
        return personalRoleDynObj;
    }
}
