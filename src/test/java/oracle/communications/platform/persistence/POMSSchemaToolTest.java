/*
 * Runs the schema tool in a child JVM in sql-script output mode against an H2 database whose URL
 * is built from the test folder, then reads the script files it writes there. create-tables must
 * produce the create and alter scripts but no drop script. drop-and-create-tables, run after
 * EX_SITE was created by hand without SITE_CODE, must produce an alter script that adds only that
 * column and creates the rest, and a drop script naming only the table that exists.
 */
package oracle.communications.platform.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import oracle.communications.platform.ChildJvm;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class POMSSchemaToolTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File dir;
	private String url;

	/**
	 * The tool and the test must use the same database, so the URL comes from this test's folder.
	 * The password file is passed as the relative name "pw", which works only because the child
	 * JVM runs in this folder.
	 */
	@Before
	public void setUp() throws IOException {
		dir = folder.getRoot();
		url = ChildJvm.h2Url(dir);
		Files.write(new File(dir, "pw").toPath(), "poms".getBytes("UTF-8"));
	}

	/**
	 * The options are the same for every run, and the operation is always the last argument.
	 */
	private ChildJvm tool(String operation) throws Exception {
		return ChildJvm.run(dir, Collections.<String>emptyList(), POMSSchemaTool.class.getName(),
				"-output_mode", "sql-script", "-jdbc_driver", "org.h2.Driver", "-db_url", url,
				"-db_user", "POMS", "-db_password_file", "pw", operation);
	}

	@Test
	public void createTablesWritesTheGeneratorsScripts() throws Exception {
		ChildJvm run = tool("create-tables");
		// The error stream is the failure message, so a nonzero exit shows the tool's own error.
		assertEquals(run.err, 0, run.code);
		String create = ChildJvm.read(new File(dir, "createDDL.jdbc"));
		assertTrue(create.contains("ddl_table := ddl_tab("));
		assertTrue(create.contains("'CREATE TABLE EX_SITE (ENTITYID NUMBER(19) NOT NULL"));
		assertTrue(create.contains("'CREATE TABLE EX_DEVICE ("));
		assertTrue(create.contains("REFERENCES EX_SITE (ENTITYID) INITIALLY DEFERRED DEFERRABLE'"));
		// Generated index names end in a number, so a regular expression accepts any digits; this
		// also applies at 108.
		assertTrue(create.matches("(?s).*'CREATE INDEX IDX_\\d+ ON EX_DEVICE\\(SITE_ENTITYID\\)'.*"));
		assertTrue(create.matches("(?s).*'CREATE INDEX IDX_\\d+ ON EX_SITE\\(SITE_CODE\\)'.*"));
		assertTrue(create.contains("INDEX EX_DEVICE_NAME_PORTS ON EX_DEVICE(NAME,PORTS)'"));
		assertTrue(create.contains("INDEX EX_DEVICE_UPPER_NAME ON EX_DEVICE(UPPER(NAME))'"));
		assertTrue(create.contains("'CREATE SEQUENCE EX_SEQ"));
		assertTrue(new File(dir, "alterDDL.jdbc").exists());
		assertFalse(new File(dir, "dropDDL.jdbc").exists());
	}

	@Test
	public void anExistingTableIsAlteredAndDropped() throws Exception {
		// EX_SITE gets every column the tool expects except SITE_CODE, and EX_DEVICE is not
		// created.
		ChildJvm.execute(url, "CREATE TABLE EX_SITE (ENTITYID NUMBER(19) NOT NULL PRIMARY KEY, "
				+ "ENTITYVERSION NUMBER(10), NAME VARCHAR2(255), STARTDATE TIMESTAMP, ENDDATE TIMESTAMP, "
				+ "INDEXFORSEARCH VARCHAR2(255))");
		ChildJvm run = tool("drop-and-create-tables");
		assertEquals(run.err, 0, run.code);
		String alter = ChildJvm.read(new File(dir, "alterDDL.jdbc"));
		assertTrue(alter.contains("'Alter Table EX_SITE Add( SITE_CODE VARCHAR2(255) NULL)'"));
		assertTrue(alter.contains("'CREATE SEQUENCE EX_SEQ"));
		// The existing table must be altered, not created again.
		assertFalse(alter.contains("CREATE TABLE EX_SITE "));
		assertTrue(alter.contains("'CREATE TABLE EX_DEVICE ("));
		String drop = ChildJvm.read(new File(dir, "dropDDL.jdbc"));
		assertTrue(drop.contains("'drop table EX_SITE cascade constraints'"));
		// EX_DEVICE did not exist before the run, so it has no drop statement.
		assertFalse(drop.contains("drop table EX_DEVICE"));
	}

}
