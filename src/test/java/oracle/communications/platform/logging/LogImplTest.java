/*
 * Checks that a Log resolves message keys from a resource bundle, formats arguments and dates into
 * the text, filters by the logger's level and raises exceptions carrying the formatted message.
 * Each test attaches a capturing handler to a java.util.logging logger, so records land in the
 * logged list as level and text. The bundle is chosen through a system property set before
 * LogFactory builds the log.
 */
package oracle.communications.platform.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.communications.platform.exception.RelationshipConstraintViolationException;
import oracle.communications.platform.exception.ValidationException;
import oracle.communications.platform.logging.impl.LogFatalException;

import org.junit.Test;

public class LogImplTest {

	private final List<String> logged = new ArrayList<String>();

	private Log log(String name, String bundle, Level level) {
		// Set before getLog, which takes the bundle name from this property.
		System.setProperty(LogFactory.RESOURCE_BUNDLE_PROPERTY, bundle);
		Logger logger = Logger.getLogger(name);
		logger.setLevel(level);
		// Off so records reach only the capturing handler and not the parent handlers.
		logger.setUseParentHandlers(false);
		logger.addHandler(new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getLevel() + " " + record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		return LogFactory.getLog(name);
	}

	@Test
	public void bundleMessagesDatesLevelsAndExceptions() throws Exception {
		Log log = log("test.log.bundle", "test_logging", Level.WARNING);
		try {
			// exception logs at SEVERE and throws an IllegalStateException whose message is the
			// bundle text with North and the date filled in, the date as 2020-01-31.
			log.exception("site.created", new IllegalStateException("raw"), "North",
					new GregorianCalendar(2020, 0, 31).getTime());
			fail();
		}
		catch (IllegalStateException e) {
			assertEquals("Site North created on 2020-01-31", e.getMessage());
		}
		// At WARNING level this info call is dropped, which is why only two records are logged.
		log.info("site.created", "hidden", "x");
		// An unknown key has no bundle text, so the arguments are logged as they are, joined by a
		// space: WARNING 3 a.
		log.warn("no.such.key", 3, "a");
		assertFalse(log.isInfoEnabled());
		assertEquals("SEVERE Site North created on 2020-01-31", logged.get(0));
		assertEquals("WARNING 3 a", logged.get(1));
		assertEquals(2, logged.size());

		try {
			// validationException throws the given exception itself, caught here as a
			// ValidationException, with the formatted message replacing "raw".
			log.validationException("site.created", new RelationshipConstraintViolationException("raw"), "S", "y");
			fail();
		}
		catch (ValidationException e) {
			assertSame(RelationshipConstraintViolationException.class, e.getClass());
			assertEquals("Site S created on y", e.getMessage());
		}
		try {
			// fatal throws a LogFatalException carrying the formatted message.
			log.fatal("site.created", "F", "z");
			fail();
		}
		catch (LogFatalException e) {
			assertEquals("Site F created on z", e.getMessage());
		}
	}

	@Test
	public void anUnknownBundleFallsBackToTheDefault() {
		// Level.ALL enables trace, and the missing bundle falls back to the default one, which
		// still holds poms.invalidDateFormat.
		Log log = log("test.log.default", "no_such_bundle", Level.ALL);
		assertTrue(log.isTraceEnabled());
		log.error("poms.invalidDateFormat", "31.01.2020");
		assertEquals("SEVERE The date 31.01.2020 is not in a valid date format.", logged.get(0));
	}

}
