package oracle.communications.inventory.api;

import java.util.Date;

/**
 * The Trackable interface defines behavior for objects
 * that contain the user who last modified or created them,
 * the last modification date and the creation date.
 * 
 */
public interface Trackable {
	/**
	 * @return the name of the last user to modify this entity
	 */
	public String getLastModifiedUser();
	
	/**
	 * @param lastModifiedUser the name of the last user to modify this entity
	 */
	public void setLastModifiedUser(String lastModifiedUser);
	
	/**
	 * @return the date of the last modification to this entity
	 */
	public Date getLastModifiedDate();
	
	/**
	 * @return the name of the user who created this entity
	 */
	public String getCreatedUser();

	/**
	 * @param createdUser the name of the user who created this entity
	 */
	public void setCreatedUser(String createdUser);

	/**
	 * @return the date this entity was created
	 */
	public Date getCreatedDate();

	

	/**
	 * Resets the trackable fields (last modified date, last modifed user, created date, created user).
	 */
	public void resetTrackable();
}
