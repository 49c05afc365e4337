/*
 * Builds criteria items through SearchCriteriaImpl and renders each with extractCriteria, which
 * returns a JPQL fragment and records its parameter names and values in lists shared by the calls.
 * Each parameter name is the attribute name plus the number of parameters already recorded, so
 * successive calls never reuse a name. A value type that does not fit the operator is rejected,
 * and isValueSet treats null and the empty string as unset.
 */
package oracle.communications.platform.persistence.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;

import org.junit.Test;

public class CriteriaItemImplTest {

	/**
	 * JUnit makes a new instance for each test, so both lists start empty in each one.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	/**
	 * A null identification variable renders as "o", as the expected fragments show.
	 */
	private String extract(String name, CriteriaOperator operator, Object value, String variable) {
		CriteriaItem item = new SearchCriteriaImpl().makeCriteriaItem();
		item.setName(name);
		item.setOperator(operator);
		item.setValue(value);
		item.setIdentificationVariable(variable);
		return item.extractCriteria(names, values, new StringBuilder()).toString();
	}

	@Test
	public void eachValueTypeGetsItsMatchAndAParameterOfItsOwn() {
		Date date = new Date(0);
		Timestamp stamp = new Timestamp(0);
		// The single parameter appears twice in the fragment but is recorded once.
		assertEquals(" SUBSTRING(o.name, 1, LENGTH(:name0)) = :name0 ",
				extract("name", CriteriaOperator.BEGINS_WITH, "ab", null));
		assertEquals(" o.ports > :ports1 ", extract("ports", CriteriaOperator.GREATER_THAN, 4, null));
		assertEquals(" o.startDate <= :startDate2 ",
				extract("startDate", CriteriaOperator.LESS_THAN_EQUAL, date, null));
		assertEquals(" o.endDate = :endDate3 ", extract("endDate", CriteriaOperator.EQUALS, stamp, null));
		// Four parameters came before, so the suffix is 4; the dot in "site.name" becomes an
		// underscore in the parameter name while the path keeps it, prefixed by "s".
		assertEquals(" UPPER(s.site.name) = UPPER(:site_name4) ",
				extract("site.name", CriteriaOperator.EQUALS_IGNORE_CASE, "x", "s"));
		assertEquals(5, names.size());
		assertEquals("name0", names.get(0));
		// Values keep their original objects, such as the Integer 4 here and the Timestamp at
		// index 3.
		assertEquals(4, values.get(1));
		assertEquals(stamp, values.get(3));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aStringOperatorOnANumberIsRejected() {
		// CONTAINS needs a String, and an Integer value throws IllegalArgumentException.
		extract("ports", CriteriaOperator.CONTAINS, 4, null);
	}

	@Test
	public void valueSetMeansNonNullAndNonEmpty() {
		CriteriaItem item = new CriteriaItemImpl();
		assertFalse(item.isValueSet());
		item.setValue("");
		assertFalse(item.isValueSet());
		item.setValue("a");
		assertTrue(item.isValueSet());
	}

}
