/*
 * Tests ObjectId parsing, id extraction in Utils, date comparisons that ignore the time of day,
 * inclusive ranges, and argument checks that throw IllegalArgumentException when no logger is
 * given.
 */
package oracle.communications.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.GregorianCalendar;

import example.inventory.Site;
import oracle.communications.platform.persistence.ObjectId;

import org.junit.Test;

/**
 * The oid, date and range rules that the finder and the manager rest on.
 */
public class UtilsTest {

	@Test
	public void oidsAndJdoIds() {
		// The oid string is the class name, a dash and the id: the class is loaded by name and the
		// part after the dash is parsed as 42.
		ObjectId oid = new ObjectId(null, "example.inventory.Site-42");
		assertSame(Site.class, oid.getObjectClass());
		assertEquals(42L, oid.getPrimaryKey());
		assertEquals("example.inventory.Site-42", oid.toString());
		// With the class given, the string is the id alone.
		assertEquals(Long.valueOf(7), new ObjectId(Site.class, "7").getPrimaryKey());
		// An unknown class name gives a null class instead of an exception.
		assertNull(new ObjectId(null, "no.such.Class-1").getObjectClass());
		// An unsaved entity has no id, so its oid string is null.
		assertNull(new ObjectId(new Site()).toString());

		// getJdoId takes the digits after the dash, the whole string when there is no dash, and
		// gives 0 when the text is not a number.
		assertEquals(Long.valueOf(1234), Utils.getJdoId("X-1234"));
		assertEquals(Long.valueOf(55), Utils.getJdoId("55"));
		assertEquals(Long.valueOf(0), Utils.getJdoId("X-abc"));
		Site site = new Site();
		site.setPrimaryKey(9L);
		assertEquals(9L, Utils.getJdoId(site));
	}

	@Test
	public void datesIgnoreTheTimeOfDayAndRangesAreInclusive() {
		// morning and evening fall on one day and nextDay on the next, so morning and evening
		// compare equal and neither is earlier.
		Date morning = new GregorianCalendar(2020, 4, 1, 8, 0).getTime();
		Date evening = new GregorianCalendar(2020, 4, 1, 20, 0).getTime();
		Date nextDay = new GregorianCalendar(2020, 4, 2, 1, 0).getTime();
		assertTrue(Utils.equalsIgnoreTime(morning, evening));
		assertFalse(Utils.earlierThan(morning, evening));
		assertTrue(Utils.earlierThan(evening, nextDay));
		assertTrue(Utils.laterThan(nextDay, morning));
		assertTrue(Utils.isInRange(morning, morning, nextDay));
		assertTrue(Utils.isInRange(evening, morning, nextDay));
		// Both bounds fall on the first day, so nextDay is out of range.
		assertFalse(Utils.isInRange(nextDay, morning, evening));
		// Strings compare by compareTo, where "A" sorts before "b", so "b" lies in "A".."c".
		assertTrue(Utils.isInRange("b", "A", "c"));
		assertFalse(Utils.isInRange("d", "a", "c"));
		assertTrue(Utils.isInRange(3, 3, 5));
		assertTrue(Utils.getMinDate().before(Utils.getMaxDate()));
		// A Date's toString text parses back to the same Date.
		assertEquals(morning, Utils.getDate(morning.toString()));
		try {
			Utils.getDate("31.01.2020");
			fail();
		}
		catch (IllegalArgumentException expected) {
			assertEquals("The date 31.01.2020 is not in a valid date format.", expected.getMessage());
		}
	}

	@Test
	public void checksWithoutALoggerThrowIllegalArgument() {
		// Each call must throw IllegalArgumentException; checkTrue throws when it is given true.
		Runnable[] calls = {
			() -> Utils.checkNull(null, "message"),
			() -> Utils.earlierThan(null, new Date()),
			() -> Utils.checkTrue(true, null, "message"),
		};
		for (Runnable call : calls) {
			try {
				call.run();
				fail();
			}
			catch (IllegalArgumentException expected) {
			}
		}
		try {
			// A string of one space counts as blank, and the exception message is exactly the text
			// passed in.
			Utils.checkBlank((Object) " ", "no name");
			fail();
		}
		catch (IllegalArgumentException expected) {
			assertEquals("no name", expected.getMessage());
		}
	}

}
