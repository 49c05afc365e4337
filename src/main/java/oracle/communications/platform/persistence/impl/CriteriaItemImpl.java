package oracle.communications.platform.persistence.impl;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;

/**
 * A name, operator and value that extractCriteria turns into a JPQL condition with a named
 * parameter.
 */
public class CriteriaItemImpl implements CriteriaItem {

	private String name;
	private Object value;
	/**
	 * EQUALS unless another operator is set.
	 */
	private CriteriaOperator operator = CriteriaOperator.EQUALS;
	private Class criteriaClass;
	private String identificationVariable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public CriteriaOperator getOperator() {
		return operator;
	}

	public void setOperator(CriteriaOperator operator) {
		this.operator = operator;
	}

	/**
	 * Appends the condition for the value's type; the parameter is named after the attribute and
	 * the count of parameters already collected, so several items never share a name. The field
	 * is qualified by the identification variable when one is set, else by "o.".
	 */
	public StringBuilder extractCriteria(Collection<String> parameterNames, Collection<Object> parameterValues, StringBuilder str) {
		// A null name throws here. Dots become underscores: "site.name" with two parameters
		// already collected gives "site_name2".
		String parameterName = name.replace('.', '_') + parameterNames.size();
		boolean prefix = identificationVariable == null;
		String fieldName = prefix ? name : identificationVariable + "." + name;
		// Timestamp is a subclass of Date, so it must be tested before the Date branch.
		if (value instanceof String) {
			str.append(CriteriaOperator.translateStringMatch(fieldName, parameterName, operator, prefix));
		}
		else if (value instanceof Timestamp) {
			str.append(CriteriaOperator.translateTimestampMatch(fieldName, parameterName, operator, prefix));
		}
		else if (value instanceof Date || value instanceof Calendar) {
			str.append(CriteriaOperator.translateDateMatch(fieldName, parameterName, operator, prefix));
		}
		else {
			str.append(CriteriaOperator.translateNumericMatch(fieldName, parameterName, operator, prefix));
		}
		// Added only after the condition is built, so the size read above counts earlier items
		// alone.
		parameterNames.add(parameterName);
		parameterValues.add(value);
		return str;
	}

	public boolean isValueSet() {
		// Null and the empty string count as unset; any other value, even an empty collection,
		// counts as set.
		return value != null && !"".equals(value);
	}

	public Class getCriteriaClass() {
		return criteriaClass;
	}

	public void setCriteriaClass(Class criteriaClass) {
		this.criteriaClass = criteriaClass;
	}

	public String getIdentificationVariable() {
		return identificationVariable;
	}

	public void setIdentificationVariable(String identificationVariable) {
		this.identificationVariable = identificationVariable;
	}

}
