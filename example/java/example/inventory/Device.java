package example.inventory;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import oracle.communications.platform.annotations.CompositeIndex;
import oracle.communications.platform.annotations.CompositeIndexList;
import oracle.communications.platform.annotations.FunctionIndex;
import oracle.communications.platform.annotations.FunctionIndexList;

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
public class Device extends InventoryEntity {

	protected int ports;

	@ManyToOne
	protected Site site;

	public int getPorts() { return ports; }
	public void setPorts(int ports) { this.ports = ports; }
	public Site getSite() { return site; }
	public void setSite(Site site) { this.site = site; }

}
