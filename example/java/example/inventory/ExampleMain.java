/*
 * Walks one persistence manager through an entity lifecycle. It creates a site and a device in one
 * transaction, then updates the site and prints its dirty state and version. It reads the site's
 * metadata, then pages and filters devices and runs a full-text search on sites through one
 * finder. All steps share the manager and its single transaction object; the finder is reset
 * between queries and closed before the final delete. Each result is printed as a label and a
 * value.
 */
package example.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityTransaction;

import oracle.communications.platform.persistence.AttributeMetadata;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.EntityMetadata;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.PomsPersistenceHelper;
import oracle.communications.platform.persistence.SearchCriteria;
import oracle.communications.platform.persistence.impl.SearchCriteriaImpl;

/**
 * Example module: keeps a few entities with the persistence manager and queries them with the
 * finder, printing each result. Runs on the database that platform/runtime-poms.properties names.
 */
public class ExampleMain {

	public static void main(String[] args) {
		PersistenceManager manager = PomsPersistenceHelper.makePersistenceManager();
		EntityTransaction tx = manager.getPersistenceManager().getTransaction();

		Site site = PomsPersistenceHelper.makeEntity(Site.class);
		site.setName("Central");
		site.setIndexforsearch("central office fiber");
		print("transient before create", manager.isTransient(site));
		tx.begin();
		// createEntity returns the instance to use, and the reassignment makes the rest of main
		// work on that returned site.
		site = manager.createEntity(site);
		Device device = manager.makeEntity(Device.class);
		device.setName("router-1");
		device.setPorts(24);
		device.setSite(site);
		// setSite filled the device's side; adding through the view fills the site's list as well.
		site.getDevices().add(device);
		manager.createEntityByPersist(device);
		print("persistent, new, transactional", manager.isPersistent(site) + ", " + manager.isNew(site) + ", "
				+ manager.isTransactional(site));
		print("oid", site.getOid());
		tx.commit();

		tx.begin();
		site.setName("Central 2");
		print("dirty, dirty name, dirty attributes", manager.isDirty(site) + ", " + manager.isDirty(site, "name")
				+ ", " + manager.getDirtyAttributeNames(site));
		manager.writeLock(device);
		tx.commit();
		// Read after the commit, once the name change has been written and the @Version field
		// advanced.
		print("version after update", site.getEntityVersion());
		print("found by id", ((Site) manager.getObjectById(Site.class, site.getEntityId())).getName());
		print("found by oid", ((Site) manager.getObjectById(site.getOid())).getName());

		EntityMetadata metadata = manager.getEntityMetadata(Site.class);
		print("table", metadata.getTableName());
		for (AttributeMetadata attribute : metadata.getAttributes()) {
			if (attribute.isRelationship()) {
				print("relationship " + attribute.getName(), attribute.getElementType().getSimpleName()
						+ (attribute.isDependent() ? " dependent" : ""));
			}
		}
		print("name through metadata", metadata.getAttribute(site, "name"));

		tx.begin();
		// Adds devices with 8, 16, 24 and 32 ports; with router-1's 24, four devices pass the
		// ports >= 16 filter: 16, 24, 24 and 32.
		for (int i = 1; i <= 4; i++) {
			Device more = manager.makeEntity(Device.class);
			more.setName("switch-" + i);
			more.setPorts(i * 8);
			manager.createEntity(more);
		}
		tx.commit();
		Finder finder = manager.getFinder();
		finder.setResultClass(Device.class);
		finder.setJPQLFilter("o.ports >= :ports");
		finder.addParameter("ports", 16);
		// Descending order on ports puts switch-4, with 32 ports, first among the matches.
		finder.addDescendingOrdering("ports");
		finder.setRange(0, 1);
		// Passed to findMatches, which fills it with the count printed after the loop.
		List<Long> total = new ArrayList<Long>();
		for (Object match : finder.findMatches(total)) {
			print("page of devices with 16 ports or more", ((Device) match).getName());
		}
		print("total count", total.get(0));

		SearchCriteria criteria = new SearchCriteriaImpl();
		CriteriaItem item = criteria.makeCriteriaItem();
		item.setName("name");
		item.setOperator(CriteriaOperator.BEGINS_WITH);
		item.setValue("switch");
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		// Since no identification variable is set, the field is the bare name, and the parameter
		// is name0: the attribute name plus the count of names collected so far. names and values
		// then line up by index for find.
		String filter = item.extractCriteria(names, values, new StringBuilder()).toString();
		// Reset before reuse, so the earlier filter, ports parameter, ordering and range do not
		// carry into this query.
		finder.reset();
		print("criteria " + filter, finder.find(Device.class, filter, names.toArray(new String[0]), values.toArray()).size());

		finder.reset();
		finder.setResultClass(Site.class);
		// Turns the web syntax, require fiber and exclude copper, into the text query; Central's
		// indexforsearch holds fiber.
		String text = finder.translateWebSearchToOracleText("+fiber -copper");
		for (Object match : finder.findMatches(text)) {
			print("full text " + text, ((Site) match).getName());
		}
		finder.close();

		tx.begin();
		// Deleted in its own transaction, after the finder is closed.
		manager.deleteEntity(device);
		print("deleted", manager.isDeleted(device));
		tx.commit();
		manager.close();
	}

	private static void print(String what, Object value) {
		System.out.println(what + ": " + value);
	}

}
