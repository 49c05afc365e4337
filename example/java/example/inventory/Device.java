/*
 * A persisted device with a port count, an optional owning site and a many-to-many link set to
 * other devices whose inverse side is linkedFrom. The named query filters on a minimum port count,
 * and the composite and function indexes cover name with ports and the upper-cased name. Both link
 * getters return PomsHashSet views built over the fields, naming this owner, the attribute and the
 * opposite attribute, rather than the raw sets.
 */
package example.inventory;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import oracle.communications.platform.annotations.CompositeIndex;
import oracle.communications.platform.annotations.CompositeIndexList;
import oracle.communications.platform.annotations.FunctionIndex;
import oracle.communications.platform.annotations.FunctionIndexList;
import oracle.communications.platform.annotations.OverrideAccessor;
import oracle.communications.platform.persistence.impl.PomsGridCacheCustomizer;
import oracle.communications.platform.persistence.impl.PomsHashSet;

import org.eclipse.persistence.annotations.Customizer;

/**
 * Example module: a device at a site.
 */
@Entity
@Table(name = "EX_DEVICE")
@NamedQuery(name = "Device.byMinPorts", query = "SELECT o FROM Device o WHERE o.ports >= :ports")
@CompositeIndexList(compositeIndex = {
	@CompositeIndex(name = "EX_DEVICE_NAME_PORTS", unique = "false", columnNames = { "NAME", "PORTS" }) })
@FunctionIndexList(functionIndex = {
	@FunctionIndex(name = "EX_DEVICE_UPPER_NAME", unique = "false", functions = { "UPPER(NAME)" }) })
@Customizer(PomsGridCacheCustomizer.class)
public class Device extends InventoryEntity {

	/** Read and written through its accessors, as @OverrideAccessor names them. */
	@OverrideAccessor(getter = "getPorts", setter = "setPorts")
	protected int ports;

	// Owning side of Site's devices list, which is mappedBy site, so the foreign key follows this
	// field.
	@ManyToOne
	protected Site site;

	/** Devices this one is linked to; each link is also in the other device's linkedFrom. */
	@ManyToMany
	protected Set<Device> links = new HashSet<Device>();

	// mappedBy links makes links the owning side, so the join rows are written from the links set
	// alone.
	@ManyToMany(mappedBy = "links")
	protected Set<Device> linkedFrom = new HashSet<Device>();

	public int getPorts() { return ports; }
	public void setPorts(int ports) { this.ports = ports; }
	public Site getSite() { return site; }
	// Sets only this side; ExampleMain also adds the device through site.getDevices() so both
	// sides agree.
	public void setSite(Site site) { this.site = site; }

	/** The other side's setter that Site's device list calls. */
	public void setSite(Site site, boolean updateOtherSide) { this.site = site; }

	public Set<Device> getLinks() {
		// Each call builds a new view over the same links set; links and linkedFrom are named as
		// each other's opposite attribute.
		return new PomsHashSet<Device>(links, this, "links", Device.class, Device.class, "linkedFrom", true, false);
	}

	public Set<Device> getLinkedFrom() {
		return new PomsHashSet<Device>(linkedFrom, this, "linkedFrom", Device.class, Device.class, "links", true, false);
	}

}
