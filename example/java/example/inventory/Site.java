/*
 * A persisted site with a code, a business id, searchable text, a validity period, its devices and
 * its characteristics, plus the creation and modification fields that Trackable covers. Devices
 * are the inverse side of Device.site, so the foreign key follows each device's site field.
 * Characteristics are owned by the site, and private ownership means one removed from the list is
 * deleted. Both collections cascade every operation from the site.
 */
package example.inventory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import oracle.communications.inventory.api.Trackable;
import oracle.communications.platform.annotations.ColumnIndex;
import oracle.communications.platform.persistence.impl.PomsArrayList;
import oracle.communications.platform.persistence.impl.PomsCustomizer;

import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.annotations.PrivateOwned;

/**
 * Example module: a site that holds devices and characteristics, searchable by its text.
 */
@Entity
@Table(name = "EX_SITE")
@Customizer(PomsCustomizer.class)
public class Site extends InventoryEntity implements Trackable {

	/**
	 * Stored in column SITE_CODE, which gets its own index.
	 */
	@ColumnIndex
	@Column(name = "SITE_CODE")
	protected String code;

	/** The business identifier that findById matches. */
	protected String id;

	/** The text the full-text search matches. */
	protected String indexforsearch;

	@Temporal(TemporalType.TIMESTAMP)
	protected Date startDate;

	@Temporal(TemporalType.TIMESTAMP)
	protected Date endDate;

	@OneToMany(mappedBy = "site", cascade = CascadeType.ALL)
	protected List<Device> devices = new ArrayList<Device>();

	@OneToMany(cascade = CascadeType.ALL)
	@PrivateOwned
	protected List<SiteCharacteristic> characteristics = new ArrayList<SiteCharacteristic>();

	protected String lastModifiedUser;

	@Temporal(TemporalType.TIMESTAMP)
	protected Date lastModifiedDate;

	protected String createdUser;

	@Temporal(TemporalType.TIMESTAMP)
	protected Date createdDate;

	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getIndexforsearch() { return indexforsearch; }
	public void setIndexforsearch(String text) { this.indexforsearch = text; }
	public Date getStartDate() { return startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }
	public Date getEndDate() { return endDate; }
	public void setEndDate(Date endDate) { this.endDate = endDate; }
	/** Adding a device sets its site; in a transaction a transient device is persisted with it. */
	public List<Device> getDevices() {
		// A new view per call over the devices field, naming site as the opposite attribute on
		// Device.
		return new PomsArrayList<Device>(devices, this, null, "devices", Site.class, Device.class, "site", false, false);
	}
	/**
	 * Unlike getDevices, this returns the field itself, so changes go straight into the mapped
	 * list.
	 */
	public List<SiteCharacteristic> getCharacteristics() { return characteristics; }
	public String getLastModifiedUser() { return lastModifiedUser; }
	public void setLastModifiedUser(String user) { this.lastModifiedUser = user; }
	public Date getLastModifiedDate() { return lastModifiedDate; }
	public void setLastModifiedDate(Date date) { this.lastModifiedDate = date; }
	public String getCreatedUser() { return createdUser; }
	public void setCreatedUser(String user) { this.createdUser = user; }
	/**
	 * No setter exists for createdDate; resetTrackable is the only code here that changes it.
	 */
	public Date getCreatedDate() { return createdDate; }

	/**
	 * Clears all four audit fields, leaving the id, the version and the site's own data untouched.
	 */
	public void resetTrackable() {
		lastModifiedUser = null;
		lastModifiedDate = null;
		createdUser = null;
		createdDate = null;
	}

}
