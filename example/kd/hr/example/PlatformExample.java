/*
 * The platform's part, and no more: runs an op plug-in the way the host platform does, on the
 * in-memory store of the stand-in in stubs/. Its main runs each of the five jobs once.
 */
package kd.hr.example;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.business.ServicePersonCardServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.hr.opplugin.web.HRServicePersonEnableOp;
import kd.hr.opplugin.web.HRServicePersonSaveOp;
import kd.hr.opplugin.web.ServiceRoleSaveOp;

/**
 * Drives an op plug-in in a fixed order against the shared HRBaseServiceHelper store: validators,
 * then ids for new rows, then the beginOperationTransaction hook, then the store write. The
 * plug-in therefore never sees a refused row in its hook.
 */
public class PlatformExample {

	/**
	 * Runs the validators; on any message nothing changes and the messages come back. Else gives
	 * each row with no id a new id, calls beginOperationTransaction, then stores ("save",
	 * "saveandnew") or removes ("delete") the rows. Other keys store nothing.
	 */
	public static List<String> run(HRDataBaseOp op, String entityName, String operationKey, DynamicObject... rows) {
		// onAddValidators has to run before the validator loop below; without it the list is empty
		// and every row passes.
		AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
		op.onAddValidators(validatorArgs);
		// The wrappers hold the very row objects that are later given ids and saved, so a
		// validator reads the same data that gets stored.
		ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[rows.length];
		for (int i = 0; i < rows.length; i++) {
			dataEntities[i] = new ExtendedDataEntity(rows[i]);
		}
		// Messages from every validator are gathered before the check. If two validators each add
		// one message, both come back, and a later validator still runs after an earlier one has
		// refused.
		List<String> messages = new ArrayList<>();
		for (AbstractValidator validator : validatorArgs.getValidators()) {
			// initialize must come before validate, because validate reads the rows and keys set
			// here; every validator gets the same array.
			validator.initialize(entityName, operationKey, dataEntities);
			validator.validate();
			messages.addAll(validator.getErrorMessages());
		}
		// Any message returns before ids are given or anything is stored, so a refused new row
		// keeps a null id.
		if (!messages.isEmpty()) {
			return messages;
		}
		// Ids are given before the hook so that beginOperationTransaction already sees each row's
		// final id. saveOne later keeps that id instead of drawing another.
		for (DynamicObject row : rows) {
			if (null == row.getPkValue()) {
				row.set("id", HRBaseServiceHelper.newId());
			}
		}
		op.beginOperationTransaction(new BeginOperationTransactionArgs(operationKey, rows));
		HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
		for (DynamicObject row : rows) {
			// Keys compare exactly. For "enablecustom" or "disablecustom" this loop stores
			// nothing, and only the hook's own writes take effect.
			if ("save".equals(operationKey) || "saveandnew".equals(operationKey)) {
				helper.saveOne(row);
			} else if ("delete".equals(operationKey)) {
				// Every row has an id by now because of the earlier loop, so deleteOne always gets
				// a real key.
				helper.deleteOne(row.getPkValue());
			}
		}
		// On success this is an empty list, which callers compare with an empty list.
		return messages;
	}

	/**
	 * Runs the jobs in the order 1, 3, 4, 5, 2, so the role is deleted only after the service
	 * person naming its id has been saved, enabled and disabled.
	 */
	public static void main(String[] args) {
		// Reference rows go straight into the store through saveOne, which gives each one an id
		// from the shared counter.
		DynamicObject person = stored("hbom_person", "name", "张三");
		DynamicObject f1 = stored("hbss_servicefunction", "name", "F1");
		DynamicObject f2 = stored("hbss_servicefunction", "name", "F2");
		DynamicObject f3 = stored("hbss_servicefunction", "name", "F3");

		System.out.println("1. Save a service role");
		DynamicObject role = new DynamicObject();
		// Function ids are joined by ";". In a fresh process the counter gives person 1001, F1
		// 1002 and F2 1003, so this is "1002;1003".
		role.set("txtsysfuncids", f1.getPkValue() + ";" + f2.getPkValue());
		run(new ServiceRoleSaveOp(), "hbom_servicerole", "save", role);
		// The same role object now has an id, so this second save replaces the stored role instead
		// of adding one.
		role.set("txtsysfuncids", f2.getPkValue() + ";" + f3.getPkValue());
		run(new ServiceRoleSaveOp(), "hbom_servicerole", "saveandnew", role);
		print("hbom_servicefuncrole", "servicerole.id", "servicefunc.name");

		System.out.println("3. Save a service person");
		DynamicObject servicePerson = new DynamicObject();
		// The person id is passed as text, for example "1001"; the store keys rows by text, so it
		// still matches the Long id.
		servicePerson.set("txtpersonid", person.getString("id"));
		servicePerson.set("txtsysroleids", role.getString("id"));
		run(new HRServicePersonSaveOp(), "hbom_serviceperson", "save", servicePerson);
		print("hbom_serviceperson", "person.name", "txtsysroleids");
		print("hbom_servicepersoncard", "person.name", "enable1");
		print("hbom_personrole", "hrserviceperson.id", "hrservicerole.id");

		System.out.println("4. Enable the selected role's service person");
		// Relies on the card stored for this person by the save in job 3.
		DynamicObject card = ServicePersonCardServiceHelper.getByPersonId(person.getLong("id"));
		DynamicObject entry = new DynamicObject();
		entry.set("servicepersonid", servicePerson.getPkValue());
		DynamicObjectCollection entries = new DynamicObjectCollection();
		entries.add(entry);
		card.set("roleentity", entries);
		// Index 0 selects the first and only entry in roleentity.
		card.set("currententryindex", 0);
		run(new HRServicePersonEnableOp(), "hbom_servicepersoncard", "enablecustom", card);
		print("hbom_serviceperson", "person.name", "enable");
		print("hbom_servicepersoncard", "person.name", "enable1");
		// Repeats the enable on the already enabled person and prints the messages that run
		// returns.
		System.out.println("   again: " + run(new HRServicePersonEnableOp(), "hbom_servicepersoncard", "enablecustom", card));

		System.out.println("5. Disable it");
		run(new HRServicePersonEnableOp(), "hbom_servicepersoncard", "disablecustom", card);
		print("hbom_serviceperson", "person.name", "enable");

		System.out.println("2. Delete the service role");
		run(new ServiceRoleSaveOp(), "hbom_servicerole", "delete", role);
		print("hbom_servicerole", "id", "txtsysfuncids");
		print("hbom_servicefuncrole", "servicerole.id", "servicefunc.name");
	}

	/**
	 * The new row has no id, so saveOne gives it a fresh one before it is returned.
	 */
	private static DynamicObject stored(String entityName, String field, Object value) {
		DynamicObject row = new DynamicObject();
		row.set(field, value);
		new HRBaseServiceHelper(entityName).saveOne(row);
		return row;
	}

	private static void print(String entityName, String first, String second) {
		// An empty filter array matches every row, because matches loops over no filters and
		// returns true.
		DynamicObject[] rows = new HRBaseServiceHelper(entityName).query("id", new QFilter[0]);
		System.out.println("   " + entityName + ": " + rows.length + " row(s)");
		for (DynamicObject row : rows) {
			// getString follows dotted names through the referenced row and prints null when the
			// reference is absent.
			System.out.println("     id " + row.getPkValue() + ", " + first + " " + row.getString(first) + ", " + second + " " + row.getString(second));
		}
	}
}
