package example.inventory;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Example module: a name and value describing a site.
 */
@Entity
@Table(name = "EX_SITE_CHAR")
public class SiteCharacteristic extends InventoryEntity {

	/**
	 * The value paired with the inherited name.
	 */
	protected String value;

	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }

}
