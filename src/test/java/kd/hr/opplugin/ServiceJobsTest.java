/*
 * Checks each job by calling PlatformExample.run with the real op plug-in, then reading the static
 * in-memory store back through HRBaseServiceHelper. Rows persist between tests because the store
 * is static, so each test makes its own rows with fresh ids and filters link rows by owner id,
 * which keeps other tests' rows out of its assertions. Success is checked as run returning PASSED;
 * a refusal is checked as the exact message list, with the store left unchanged.
 */
package kd.hr.opplugin;

import static kd.hr.example.PlatformExample.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.opplugin.web.HRServicePersonEnableOp;
import kd.hr.opplugin.web.HRServicePersonSaveOp;
import kd.hr.opplugin.web.ServiceRoleSaveOp;

/**
 * The jobs of ../shared/JOBS.md, each run through the example's platform part and read back from
 * the store.
 */
public class ServiceJobsTest {
	/**
	 * run returns an empty ArrayList, and List.equals compares elements only, so it equals this
	 * empty list.
	 */
	private static final List<String> PASSED = Collections.emptyList();

	@Test
	public void saveRoleLinksSelectedFunctionsAndDropsUnselected() {
		// Each function is stored with a fresh id, so the ids differ within this test and from
		// other tests' rows.
		DynamicObject f1 = stored("hbss_servicefunction"), f2 = stored("hbss_servicefunction"), f3 = stored("hbss_servicefunction");
		DynamicObject role = new DynamicObject();
		// Becomes text such as "1002;1003", the form the role save reads.
		role.set("txtsysfuncids", ids(f1, f2));
		assertEquals(PASSED, run(new ServiceRoleSaveOp(), "hbom_servicerole", "save", role));
		// Maps each linked function id to the id of its link row.
		Map<String, Object> first = links("hbom_servicefuncrole", "servicerole.id", role, "servicefunc.id");
		assertEquals(keys(f1, f2), first.keySet());

		role.set("txtsysfuncids", ids(f2, f3));
		assertEquals(PASSED, run(new ServiceRoleSaveOp(), "hbom_servicerole", "saveandnew", role));
		Map<String, Object> second = links("hbom_servicefuncrole", "servicerole.id", role, "servicefunc.id");
		assertEquals(keys(f2, f3), second.keySet());
		// The f2 link keeps its row id across both saves, so a link that stays selected is
		// expected to be kept, not dropped and re-created.
		assertEquals(first.get(f2.getString("id")), second.get(f2.getString("id")));
	}

	@Test
	public void deleteRoleRemovesItsLinksOnly() {
		DynamicObject func = stored("hbss_servicefunction");
		DynamicObject role = new DynamicObject(), other = new DynamicObject();
		role.set("txtsysfuncids", ids(func));
		other.set("txtsysfuncids", ids(func));
		// Both roles are saved in one run, and each links the same function.
		run(new ServiceRoleSaveOp(), "hbom_servicerole", "save", role, other);

		assertEquals(PASSED, run(new ServiceRoleSaveOp(), "hbom_servicerole", "delete", role));
		assertNull(new HRBaseServiceHelper("hbom_servicerole").queryOne(role.getPkValue()));
		assertEquals(0, links("hbom_servicefuncrole", "servicerole.id", role, "servicefunc.id").size());
		// The other role still has its one link, so the delete is expected to remove only links
		// whose servicerole.id is the deleted role's id.
		assertEquals(1, links("hbom_servicefuncrole", "servicerole.id", other, "servicefunc.id").size());
	}

	@Test
	public void savePersonCreatesCardOnceAndSyncsRoles() {
		DynamicObject person = stored("hbom_person");
		DynamicObject r1 = stored("hbom_servicerole"), r2 = stored("hbom_servicerole"), r3 = stored("hbom_servicerole");
		DynamicObject servicePerson = new DynamicObject();
		servicePerson.set("person", person);
		servicePerson.set("txtsysroleids", ids(r1, r2));
		assertEquals(PASSED, run(new HRServicePersonSaveOp(), "hbom_serviceperson", "save", servicePerson));
		DynamicObject[] cards = cardsOf(person);
		assertEquals(1, cards.length);
		// The card is expected to be created enabled, as the text "1".
		assertEquals("1", cards[0].getString("enable1"));
		Map<String, Object> first = links("hbom_personrole", "hrserviceperson.id", servicePerson, "hrservicerole.id");
		assertEquals(keys(r1, r2), first.keySet());

		servicePerson.set("txtsysroleids", ids(r2, r3));
		assertEquals(PASSED, run(new HRServicePersonSaveOp(), "hbom_serviceperson", "saveandnew", servicePerson));
		// DynamicObject does not override equals, so this compares identity: the second save must
		// leave the same stored card objects, not add or replace any.
		assertEquals(Arrays.asList(cards), Arrays.asList(cardsOf(person)));
		Map<String, Object> second = links("hbom_personrole", "hrserviceperson.id", servicePerson, "hrservicerole.id");
		assertEquals(keys(r2, r3), second.keySet());
		// The r2 link keeps its row id, so a role that stays selected keeps its link row.
		assertEquals(first.get(r2.getString("id")), second.get(r2.getString("id")));
	}

	@Test
	public void savePersonByTxtPersonIdFillsPerson() {
		DynamicObject person = stored("hbom_person");
		DynamicObject role = stored("hbom_servicerole");
		DynamicObject servicePerson = new DynamicObject();
		servicePerson.set("txtpersonid", person.getString("id"));
		servicePerson.set("txtsysroleids", ids(role));
		assertEquals(PASSED, run(new HRServicePersonSaveOp(), "hbom_serviceperson", "save", servicePerson));
		// This is an identity check, so person must be the stored person object found through
		// txtpersonid.
		assertEquals(person, servicePerson.getDynamicObject("person"));
		assertEquals("1", cardsOf(person)[0].getString("enable1"));
		assertEquals(keys(role), links("hbom_personrole", "hrserviceperson.id", servicePerson, "hrservicerole.id").keySet());
	}

	@Test
	public void enableSetsSelectedServicePersonAndDropsOtherCard() {
		DynamicObject person = stored("hbom_person");
		// A card already stored for the person, separate from the unsaved card that the enable
		// receives.
		DynamicObject oldCard = stored("hbom_servicepersoncard", "person", person);
		DynamicObject sp1 = stored("hbom_serviceperson"), sp2 = stored("hbom_serviceperson");
		// Index 1 selects sp2. Because enablecustom stores nothing in run, any change comes from
		// the plug-in's hook.
		assertEquals(PASSED, run(new HRServicePersonEnableOp(), "hbom_servicepersoncard", "enablecustom", card(person, 1, sp1, sp2)));
		assertEquals("1", servicePerson(sp2).getString("enable"));
		// sp1 never had enable set and is expected to stay untouched, so getString gives null.
		assertNull(servicePerson(sp1).getString("enable"));
		assertNull(new HRBaseServiceHelper("hbom_servicepersoncard").queryOne(oldCard.getPkValue()));
	}

	@Test
	public void disableSetsSelectedServicePerson() {
		DynamicObject person = stored("hbom_person");
		// Both start enabled with Integer 1, which getString reads as "1".
		DynamicObject sp1 = stored("hbom_serviceperson", "enable", 1), sp2 = stored("hbom_serviceperson", "enable", 1);
		assertEquals(PASSED, run(new HRServicePersonEnableOp(), "hbom_servicepersoncard", "disablecustom", card(person, 0, sp1, sp2)));
		// Index 0 selects sp1 only, so sp2 keeps "1".
		assertEquals("0", servicePerson(sp1).getString("enable"));
		assertEquals("1", servicePerson(sp2).getString("enable"));
	}

	@Test
	public void saveAndDeleteRefusals() {
		DynamicObject role = new DynamicObject();
		assertEquals(Arrays.asList("服务内容不能为空"), run(new ServiceRoleSaveOp(), "hbom_servicerole", "save", role));
		// A refused run gives no id, because ids are given only after validation passes.
		assertNull(role.getPkValue());
		role.set("txtsysfuncids", ids(stored("hbss_servicefunction")));
		run(new ServiceRoleSaveOp(), "hbom_servicerole", "save", role);
		// An empty string must be refused just like a missing value.
		role.set("txtsysfuncids", "");
		assertEquals(Arrays.asList("服务内容不能为空"), run(new ServiceRoleSaveOp(), "hbom_servicerole", "saveandnew", role));
		// The refused saveandnew must leave the one link from the earlier save.
		assertEquals(1, links("hbom_servicefuncrole", "servicerole.id", role, "servicefunc.id").size());

		DynamicObject preset = stored("hbom_servicerole", "issyspreset", true);
		// A row with issyspreset true is expected to refuse deletion and stay stored.
		assertEquals(Arrays.asList("不可删除系统预置数据！"), run(new ServiceRoleSaveOp(), "hbom_servicerole", "delete", preset));
		assertNotNull(new HRBaseServiceHelper("hbom_servicerole").queryOne(preset.getPkValue()));

		// A service person with neither person nor txtpersonid is refused for both save keys.
		assertEquals(Arrays.asList("请先选择人员"), run(new HRServicePersonSaveOp(), "hbom_serviceperson", "save", new DynamicObject()));
		assertEquals(Arrays.asList("请先选择人员"), run(new HRServicePersonSaveOp(), "hbom_serviceperson", "saveandnew", new DynamicObject()));
	}

	@Test
	public void enableAndDisableRefusals() {
		DynamicObject person = stored("hbom_person");
		DynamicObject oldCard = stored("hbom_servicepersoncard", "person", person);
		DynamicObject enabled = stored("hbom_serviceperson", "enable", 1), disabled = stored("hbom_serviceperson", "enable", 0);
		HRServicePersonEnableOp op = new HRServicePersonEnableOp();
		// Index 0 selects the already enabled person, and index 1 on the next line selects the
		// already disabled one.
		assertEquals(Arrays.asList("启用状态不能再次启用"), run(op, "hbom_servicepersoncard", "enablecustom", card(person, 0, enabled, disabled)));
		assertEquals(Arrays.asList("禁用状态不能再次禁用"), run(op, "hbom_servicepersoncard", "disablecustom", card(person, 1, enabled, disabled)));
		// Index -1 selects nothing, and index 1 on a one-entry list is past its end; both are
		// expected to give the same refusal.
		assertEquals(Arrays.asList("请先选择数据"), run(op, "hbom_servicepersoncard", "enablecustom", card(person, -1, disabled)));
		assertEquals(Arrays.asList("请先选择数据"), run(op, "hbom_servicepersoncard", "disablecustom", card(person, 1, enabled)));
		// Every run above was refused, so the other card must still be stored.
		assertNotNull(new HRBaseServiceHelper("hbom_servicepersoncard").queryOne(oldCard.getPkValue()));
	}

	/**
	 * Takes name and value pairs; an odd count throws ArrayIndexOutOfBoundsException when the last
	 * value is read.
	 */
	private static DynamicObject stored(String entityName, Object... fieldsAndValues) {
		DynamicObject row = new DynamicObject();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		new HRBaseServiceHelper(entityName).saveOne(row);
		return row;
	}

	/**
	 * Builds an unsaved card whose entries hold service person ids in the order given;
	 * currentEntryIndex picks one of them, or none when out of range.
	 */
	private static DynamicObject card(DynamicObject person, int currentEntryIndex, DynamicObject... servicePersons) {
		DynamicObjectCollection entries = new DynamicObjectCollection();
		for (DynamicObject servicePerson : servicePersons) {
			DynamicObject entry = new DynamicObject();
			entry.set("servicepersonid", servicePerson.getPkValue());
			entries.add(entry);
		}
		DynamicObject card = new DynamicObject();
		card.set("person", person);
		card.set("roleentity", entries);
		card.set("currententryindex", currentEntryIndex);
		return card;
	}

	private static DynamicObject servicePerson(DynamicObject servicePerson) {
		// Reads the row back from the store by id to see what the run left there.
		return new HRBaseServiceHelper("hbom_serviceperson").queryOne(servicePerson.getPkValue());
	}

	private static DynamicObject[] cardsOf(DynamicObject person) {
		// Finds every card whose person.id matches the person's id by text.
		return new HRBaseServiceHelper("hbom_servicepersoncard").query("id", new QFilter[]{new QFilter("person.id", "=", person.getPkValue())});
	}

	/** The stored link rows of an owner: the linked row's id to the link row's id. */
	private static Map<String, Object> links(String entityName, String ownerProperty, DynamicObject owner, String linkedProperty) {
		// Keys are getString of the linked property, for example "1002", so they compare directly
		// with keys(...). A second link to the same row would overwrite the first and show as one
		// key.
		Map<String, Object> links = new HashMap<>();
		for (DynamicObject link : new HRBaseServiceHelper(entityName).query("id", new QFilter[]{new QFilter(ownerProperty, "=", owner.getPkValue())})) {
			links.put(link.getString(linkedProperty), link.getPkValue());
		}
		return links;
	}

	private static String ids(DynamicObject... rows) {
		// Joins ids with ";", for example "1002;1003"; with no rows it gives "".
		return Arrays.stream(rows).map(row -> row.getString("id")).collect(Collectors.joining(";"));
	}

	/**
	 * A set of id texts, so comparing it with a keySet ignores order.
	 */
	private static HashSet<String> keys(DynamicObject... rows) {
		HashSet<String> keys = new HashSet<>();
		for (DynamicObject row : rows) {
			keys.add(row.getString("id"));
		}
		return keys;
	}
}
