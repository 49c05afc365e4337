package oracle.communications.platform.persistence;

/**
 * class to hold capacity data
 */
public class CapacityData {

	/**
	 * The provided and required classes are kept apart so each side of a capacity relation can be
	 * mapped to its own type.
	 */
	private Class providedClass;
	private Class requiredClass;

	/**
	 * The consumption, unit and unit specification classes complete the set. Each field is
	 * independent, and any of them may be null because nothing here checks them.
	 */
	private Class consumptionClass;
	private Class unitClass;
	private Class unitSpecClass;

	/**
	 * Constructor for class to hold capacity data
	 * 
	 * @param providedClass
	 *            of type Class
	 * @param requiredClass
	 *            of type Class
	 * @param consumptionClass
	 *            of type Class
	 * @param unitClass
	 *            of type Class
	 * @param unitSpecClass
	 *            of type Class
	 */
	public CapacityData(Class providedClass, Class requiredClass,
			Class consumptionClass, Class unitClass, Class unitSpecClass) {
		// The constructor stores the given references as they are, without checks or copies. A
		// caller that passes null gets null back from the matching getter.
		this.providedClass = providedClass;
		this.requiredClass = requiredClass;
		this.consumptionClass = consumptionClass;
		this.unitClass = unitClass;
		this.unitSpecClass = unitSpecClass;
	}

	/**
	 * @return providedClass
	 */
	public Class getProvidedClass() {
		return providedClass;
	}

	/**
	 * @param _providedClass
	 *            - set the providedClass
	 */
	public void setProvidedClass(Class _providedClass) {
		providedClass = _providedClass;
	}

	/**
	 * @return requiredClass
	 */
	public Class getRequiredClass() {
		return requiredClass;
	}

	/**
	 * @param _requiredClass
	 *            - set the requiredClass
	 */
	public void setRequiredClass(Class _requiredClass) {
		requiredClass = _requiredClass;
	}

	/**
	 * @return consumptionClass
	 */
	public Class getConsumptionClass() {
		return consumptionClass;
	}

	/**
	 * @param _consumptionClass
	 *            - set the consumptionClass
	 */
	public void setConsumptionClass(Class _consumptionClass) {
		consumptionClass = _consumptionClass;
	}

	/**
	 * @return unitClass
	 */
	public Class getUnitClass() {
		return unitClass;
	}

	/**
	 * @param _unitClass
	 *            - set the unitClass
	 */
	public void setUnitClass(Class _unitClass) {
		unitClass = _unitClass;
	}

	/**
	 * @return unitSpecClass
	 */
	public Class getUnitSpecClass() {
		return unitSpecClass;
	}

	/**
	 * @param _unitSpecClass
	 *            - set the unitSpecClass
	 */
	public void setUnitSpecClass(Class _unitSpecClass) {
		unitSpecClass = _unitSpecClass;

	}

}
