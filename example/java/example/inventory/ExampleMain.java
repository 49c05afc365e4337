package example.inventory;

import javax.persistence.EntityTransaction;

import oracle.communications.platform.persistence.AttributeMetadata;
import oracle.communications.platform.persistence.EntityMetadata;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.PomsPersistenceHelper;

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
		site = manager.createEntity(site);
		Device device = manager.makeEntity(Device.class);
		device.setName("router-1");
		device.setPorts(24);
		device.setSite(site);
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
		print("version after update", site.getEntityVersion());
		print("found by id", ((Site) manager.getObjectById(Site.class, site.getEntityId())).getName());
		print("found by oid", ((Site) manager.getObjectById(site.getOid())).getName());

		EntityMetadata metadata = manager.getEntityMetadata(Site.class);
		print("table", metadata.getTableName());
		for (AttributeMetadata attribute : metadata.getAttributes()) {
			print("attribute " + attribute.getName(), attribute.getAttributeType().getSimpleName()
					+ (attribute.isRelationship() ? " relationship" : "") + (attribute.isDependent() ? " dependent" : ""));
		}
		print("name through metadata", metadata.getAttribute(site, "name"));

		tx.begin();
		manager.deleteEntity(device);
		print("deleted", manager.isDeleted(device));
		tx.commit();
		manager.close();
	}

	private static void print(String what, Object value) {
		System.out.println(what + ": " + value);
	}

}
