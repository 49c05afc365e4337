/*
 * A mapped superclass giving every example entity a sequence-generated id, an optimistic-locking
 * version, a name and the state checks that PersistentImpl expects. Identity comes from entityId,
 * with zero meaning not yet assigned: the oid, the primary key and isEntityIdValid return null or
 * false at zero. Lifecycle state combines the version with whether a persistence manager holds the
 * instance. Each descriptor event callback appends its own name to the transient events list.
 */
package example.inventory;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;
import javax.persistence.Version;

import oracle.communications.platform.persistence.Identifier;
import oracle.communications.platform.persistence.impl.PersistentImpl;

import org.eclipse.persistence.descriptors.DescriptorEvent;

/**
 * Example module: the base of its entities, with the id from a sequence, the version and the
 * name that the framework's finders query.
 */
@MappedSuperclass
public abstract class InventoryEntity extends PersistentImpl {

	/**
	 * allocationSize 1 makes each insert draw its own value from EX_SEQ instead of reserving ids
	 * in blocks.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EX_SEQ")
	@SequenceGenerator(name = "EX_SEQ", sequenceName = "EX_SEQ", allocationSize = 1)
	protected long entityId;

	@Version
	protected int entityVersion;

	protected String name;

	/** Descriptor events EclipseLink called on this instance, for entities with PomsCustomizer. */
	@Transient
	public transient List<String> events = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class getEntityType() {
		return getClass();
	}

	public String getOid() {
		// A Site with entityId 7 has the oid example.inventory.Site-7; before an id is assigned
		// this is null.
		return entityId == 0 ? null : getClass().getName() + "-" + entityId;
	}

	public Object getPrimaryKey() {
		return entityId == 0 ? null : Long.valueOf(entityId);
	}

	public void setPrimaryKey(Object primaryKey) {
		// Accepts any Number, such as an Integer or a Long; a null or non-numeric key throws
		// instead.
		entityId = ((Number) primaryKey).longValue();
	}

	public long getEntityId() {
		return entityId;
	}

	public String getEntityClass() {
		return getClass().getName();
	}

	public int getEntityVersion() {
		return entityVersion;
	}

	public boolean isEntityIdValid() {
		return entityId != 0;
	}

	/** The example's entities are keyed by entityId alone. */
	public Identifier makeIdentifier() {
		return null;
	}

	public void makeTransient() {
		// Zeroing both makes the entity transient again once no manager holds it, and turns the
		// oid and the primary key to null.
		entityId = 0;
		entityVersion = 0;
	}

	public boolean isPopulated(String attributeName) {
		return true;
	}

	public void unpopulate(String attributeName) {
	}

	public boolean isPersistent() {
		return getPersistenceManager(this) != null;
	}

	public boolean isTransient() {
		return entityVersion == 0 && !isPersistent();
	}

	public boolean isDetached() {
		// A version above zero means the entity has been written, so without a manager it counts
		// as detached rather than transient.
		return entityVersion > 0 && !isPersistent();
	}

	/**
	 * Each callback only records its name; nothing here clears the list, and as a transient field
	 * it is skipped by serialization.
	 */
	public void prePersist(DescriptorEvent event) { events.add("prePersist"); }
	public void aboutToInsert(DescriptorEvent event) { events.add("aboutToInsert"); }
	public void postInsert(DescriptorEvent event) { events.add("postInsert"); }
	public void preUpdate(DescriptorEvent event) { events.add("preUpdate"); }
	public void aboutToUpdate(DescriptorEvent event) { events.add("aboutToUpdate"); }
	public void postUpdate(DescriptorEvent event) { events.add("postUpdate"); }
	public void preDelete(DescriptorEvent event) { events.add("preDelete"); }
	public void postDelete(DescriptorEvent event) { events.add("postDelete"); }
	public void postMerge(DescriptorEvent event) { events.add("postMerge"); }
	public void postBuild(DescriptorEvent event) { events.add("postBuild"); }
	public void postRefresh(DescriptorEvent event) { events.add("postRefresh"); }

}
