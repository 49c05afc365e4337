/*
 * Runs DDLGenerator and AlterDDLGenerator each through its main in a child JVM, against an H2 file
 * database in a temporary folder. run passes the JDBC settings as system properties, appends each
 * test's own settings and returns the child's exit code and stderr. Tables created beforehand with
 * ChildJvm.execute leave a partial schema, so the scripts have to create, extend or modify, not
 * only create. Results are checked by reading the scripts the child writes into the folder or by
 * querying the tables it builds.
 */
package oracle.communications.platform.persistence.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.communications.platform.ChildJvm;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DDLGenerator and AlterDDLGenerator, each through its main in a child JVM, on the example
 * module's unit "default" against an H2 file database.
 */
public class SchemaProgramsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File dir;
	private String url;

	@Before
	public void setUp() {
		// A fresh folder per test gives each test its own database file and its own script output.
		dir = folder.getRoot();
		url = ChildJvm.h2Url(dir);
	}

	/**
	 * Each test's settings are added after the four JDBC settings.
	 */
	private ChildJvm run(Class<?> program, String... settings) throws Exception {
		List<String> options = new ArrayList<String>(Arrays.asList("-Djavax.persistence.jdbc.driver=org.h2.Driver",
				"-Djavax.persistence.jdbc.url=" + url, "-Djavax.persistence.jdbc.user=POMS",
				"-Djavax.persistence.jdbc.password=poms"));
		options.addAll(Arrays.asList(settings));
		// The child runs in dir, which is where script() reads the generated files from.
		return ChildJvm.run(dir, options, program.getName());
	}

	private String script(String name) throws Exception {
		return ChildJvm.read(new File(dir, name));
	}

	@Test
	public void ddlGeneratorWritesScriptsForOracleAndLetsEclipseLinkCreateTablesElse() throws Exception {
		// EX_SITE exists with only ENTITYID, so the alter script has to add NAME.
		ChildJvm.execute(url, "CREATE TABLE EX_SITE (ENTITYID NUMBER(19) NOT NULL PRIMARY KEY)");
		// Writes SQL scripts with poms.ConnectionDriverName set to a driver other than H2's.
		ChildJvm run = run(DDLGenerator.class, "-Dpoms.DDLGeneration=drop-and-create-tables",
				"-Dpoms.DDLGenerationMode=sql-script", "-Dpoms.ConnectionDriverName=oracle.jdbc.OracleDriver");
		// stderr is the assertion message, so a failed child run shows its own error.
		assertEquals(run.err, 0, run.code);
		assertTrue(script("createDDL.jdbc").contains("'CREATE TABLE EX_DEVICE ("));
		assertTrue(script("alterDDL.jdbc").contains("'Alter Table EX_SITE Add( NAME VARCHAR2(255) NULL)'"));
		assertTrue(script("dropDDL.jdbc").contains("'drop table EX_SITE cascade constraints'"));

		// The second run lets EclipseLink create or extend the tables directly, and then queries
		// the columns it should have added.
		run = run(DDLGenerator.class, "-Dpoms.DDLGeneration=create-tables", "-Dpoms.ConnectionDriverName=org.h2.Driver",
				"-Declipselink.ddl-generation=create-or-extend-tables");
		assertEquals(run.err, 0, run.code);
		ChildJvm.execute(url, "SELECT PORTS, SITE_ENTITYID FROM EX_DEVICE", "SELECT NAME FROM EX_SITE");

		// Without the driver name setting, the run is expected to report a NullPointerException on
		// stderr; the exit code is not checked.
		run = run(DDLGenerator.class, "-Dpoms.DDLGeneration=create-tables");
		assertTrue(run.err.contains("NullPointerException"));
	}

	@Test
	public void alterScriptCreatesMissingTablesAddsColumnsAndModifiesNullability() throws Exception {
		// EX_DEVICE exists with NAME NOT NULL and without PORTS, and EX_SITE is missing.
		ChildJvm.execute(url, "CREATE TABLE EX_DEVICE (ENTITYID NUMBER(19) NOT NULL PRIMARY KEY, "
				+ "ENTITYVERSION NUMBER(10), NAME VARCHAR2(255) NOT NULL, SITE_ENTITYID NUMBER(19))");
		ChildJvm run = run(AlterDDLGenerator.class, "-Dpoms.DDLGenerationMode=sql-script",
				"-Declipselink.alter-ddl-jdbc-file-name=alter.sql");
		assertEquals(run.err, 0, run.code);
		String alter = script("alter.sql");
		assertTrue(alter.contains("'CREATE TABLE EX_SITE (ENTITYID NUMBER(19) NOT NULL"));
		// From that schema the script creates only EX_SITE, adds PORTS and relaxes NAME, leaves
		// the already nullable SITE_ENTITYID alone and adds the foreign key.
		assertFalse(alter.contains("CREATE TABLE EX_DEVICE ("));
		assertTrue(alter.contains("'Alter Table EX_DEVICE Add( PORTS NUMBER(10) NULL)'"));
		assertTrue(alter.contains("'Alter Table EX_DEVICE Modify(NAME NULL)'"));
		assertFalse(alter.contains("Modify(SITE_ENTITYID NULL)"));
		assertTrue(alter.contains("ADD CONSTRAINT FK_EX_DEVICE_SITE_ENTITYID FOREIGN KEY (SITE_ENTITYID)"));
	}

}
