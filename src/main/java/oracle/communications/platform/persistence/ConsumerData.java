package oracle.communications.platform.persistence;

import java.util.HashMap;

/**
 * class that holds consume data and consumer data
 */
public class ConsumerData {

	/**
	 * The attribute name and the consumer class identify what is being consumed and by which type
	 * of entity.
	 */
	private String attribute;
	private Class consumerClass;
	
	/**
	 * Reservation, assignment and condition classes are the types used for each way of consuming.
	 * The assignment map is keyed by class, so a lookup uses the class as key rather than a name.
	 */
	private Class reservationClass;
	private HashMap<Class, Class> assignmentClassMap;
	private Class assignmentClass;
	
	/**
	 * The type is a free string, and nothing here restricts its values.
	 */
	private Class conditionClass;
	private String type;

	/**
	 * Constructor that holds consume data and consumer data
	 * 
	 * @param attribute
	 *            of type String
	 * @param consumerClass
	 *            of type Class
	 * @param reservationClass
	 *            of type Class
	 * @param assignmentClassMap
	 *            of type HashMap
	 * @param conditionClass
	 *            of type Class
	 * @param type
	 *            of type String
	 */
	public ConsumerData(String attribute, Class consumerClass,
			Class reservationClass,
			HashMap<Class, Class> assignmentClassMap, Class conditionClass,
			String type) {
		// The map reference is stored as given, so later changes the caller makes to that map are
		// seen through getAssignmentClassMap.
		this.attribute = attribute;
		this.consumerClass = consumerClass;
		this.reservationClass = reservationClass;
		this.assignmentClassMap = assignmentClassMap;
		this.assignmentClass = assignmentClass;
		this.conditionClass = conditionClass;
		this.type = type;
	}

	/**
	 * @return attribute
	 */
	public String getAttribute() {
		return attribute;
	}

	/**
	 * @param _attribute
	 *            - set the attribute
	 */
	public void setAttribute(String _attribute) {
		attribute = _attribute;
	}

	/**
	 * @return consumerClass
	 */
	public Class getConsumerClass() {
		return consumerClass;
	}

	/**
	 * @param _consumerClass
	 *            - set the consumerClass
	 */
	public void setConsumerClass(Class _consumerClass) {
		consumerClass = _consumerClass;
	}

	/**
	 * @return reservationClass
	 */
	public Class getReservationClass() {
		return reservationClass;
	}

	/**
	 * @param _reservationClass
	 *            - set the reservationClass
	 */
	public void setReservationClass(Class _reservationClass) {
		reservationClass = _reservationClass;
	}

	/**
	 * @return assignmentClassMap
	 */
	public HashMap<Class, Class> getAssignmentClassMap() {
		// This returns the stored map itself, so callers that modify it change this object's
		// state.
		return assignmentClassMap;
	}

	/**
	 * @param _assignmentClassMap
	 *            - set the assignmentClassMap
	 */
	public void setAssignmentClassMap(
			HashMap<Class, Class> _assignmentClassMap) {
		assignmentClassMap = _assignmentClassMap;

	}

	/**
	 * @return assignmentClass
	 */
	public Class getAssignmentClass() {
		return assignmentClass;
	}

	/**
	 * @param _assignmentClass
	 *            - set the assignmentClass
	 */
	public void setAssignmentClass(Class _assignmentClass) {
		assignmentClass = _assignmentClass;
	}

	/**
	 * @return conditionClass
	 */
	public Class getConditionClass() {
		return conditionClass;
	}

	/**
	 * @param _conditionClass
	 *            - set the conditionClass
	 */
	public void setConditionClass(Class _conditionClass) {
		conditionClass = _conditionClass;
	}

	/**
	 * @return type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param _type
	 *            - set the type
	 */
	public void setType(String _type) {
		type = _type;
	}

}
