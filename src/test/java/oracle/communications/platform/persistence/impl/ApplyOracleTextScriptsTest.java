/*
 * Runs ApplyOracleTextScripts in a child JVM, configured only through system properties that name
 * the entities directory, the H2 connection and the DDL generation mode, and checks its exit code
 * and output. In sql-script mode the example scripts leave the database unchanged, while database
 * mode creates the example search index. A missing master script only warns, a missing included
 * script exits with 1, and a failing statement exits with 255.
 */
package oracle.communications.platform.persistence.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import oracle.communications.platform.ChildJvm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApplyOracleTextScriptsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The tool takes no arguments; the entities directory is the parent of the OracleTextScripts
	 * folder that holds SearchMaster.sql.
	 */
	private ChildJvm apply(File entitiesDir, String url, String mode) throws Exception {
		List<String> options = Arrays.asList("-Dentities.dir=" + entitiesDir.getPath(),
				"-Dpoms.ConnectionDriverName=org.h2.Driver", "-Dpoms.ConnectionURL=" + url,
				"-Dpoms.ConnectionUserName=POMS", "-Dpoms.ConnectionPassword=poms", "-Dpoms.DDLGenerationMode=" + mode);
		return ChildJvm.run(folder.getRoot(), options, ApplyOracleTextScripts.class.getName());
	}

	@Test
	public void theExampleScriptsRunInDatabaseModeOnly() throws Exception {
		String url = ChildJvm.h2Url(folder.getRoot());
		// The example scripts need EX_SITE and its INDEXFORSEARCH column to exist.
		ChildJvm.execute(url, "CREATE TABLE EX_SITE (ENTITYID NUMBER(19) PRIMARY KEY, INDEXFORSEARCH VARCHAR2(255))");
		// Made absolute because the child JVM runs in the test folder, not the project directory.
		File example = new File("example").getAbsoluteFile();
		ChildJvm run = apply(example, url, "sql-script");
		assertEquals("Success", run.out.trim());
		// The test expects the sql-script run to have left no index of this name, so it can be
		// created and dropped here.
		ChildJvm.execute(url, "CREATE INDEX EX_SITE_SEARCH_IDX ON EX_SITE(INDEXFORSEARCH)", "DROP INDEX EX_SITE_SEARCH_IDX");

		run = apply(example, url, "database");
		assertEquals(run.err, 0, run.code);
		assertEquals("Success", run.out.trim());
		// Dropping the index relies on database mode having created it.
		ChildJvm.execute(url, "DROP INDEX EX_SITE_SEARCH_IDX");
	}

	@Test
	public void aMissingMasterFileWarnsAndAFailingStatementExits() throws Exception {
		String url = ChildJvm.h2Url(folder.getRoot());
		// This folder has no OracleTextScripts/SearchMaster.sql, so the tool warns and still
		// reports success.
		File empty = folder.newFolder("empty");
		ChildJvm run = apply(empty, url, "database");
		assertEquals(0, run.code);
		assertTrue(run.err.startsWith("[Warning] java.io.FileNotFoundException: The file "));
		assertEquals("Success", run.out.trim());

		// Both folders are created; the tool is given the parent "bad".
		File scripts = folder.newFolder("bad", "OracleTextScripts");
		Files.write(new File(scripts, "SearchMaster.sql").toPath(), "@@missing.sql\n".getBytes("UTF-8"));
		run = apply(scripts.getParentFile(), url, "database");
		assertEquals(1, run.code);
		assertTrue(run.err.contains("missing.sql was not found"));
		assertFalse(run.out.contains("Success"));

		// The line starting with "--" is skipped, so only bad.sql runs; its statement ends at the
		// line holding "/".
		Files.write(new File(scripts, "SearchMaster.sql").toPath(), "-- @@missing.sql\n@@bad.sql\n".getBytes("UTF-8"));
		Files.write(new File(scripts, "bad.sql").toPath(), "CREATE INDEX I ON NO_SUCH_TABLE(X)\n/\n".getBytes("UTF-8"));
		run = apply(scripts.getParentFile(), url, "both");
		assertEquals(255, run.code);
		assertTrue(run.err.startsWith("*** Error applying Oracle Text script"));
		assertTrue(run.err.contains("NO_SUCH_TABLE"));
	}

}
