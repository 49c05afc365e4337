/*
 * Runs the schema tool's main class in a child JVM with faulty or help-only argument lists and
 * checks the exit code and the printed text. Errors must exit with 1, start the standard error
 * stream with the expected message and point to the -help option. No arguments and -help alone
 * both exit with 0 and print the usage text.
 */
package oracle.communications.platform.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import oracle.communications.platform.ChildJvm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class POMSSchemaToolArgumentsTest {

	/**
	 * JUnit gives each test a new empty folder and deletes it afterwards; the child JVM is run
	 * there.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * No extra JVM options are passed, only the tool's class name and the given arguments; the
	 * result exposes the exit code and the captured output and error streams.
	 */
	private ChildJvm tool(String... args) throws Exception {
		return ChildJvm.run(folder.getRoot(), Collections.<String>emptyList(), POMSSchemaTool.class.getName(), args);
	}

	/**
	 * The message is checked as a prefix only, and the full error text is the failure message so a
	 * mismatch shows what the tool printed.
	 */
	private void assertError(String message, String... args) throws Exception {
		ChildJvm run = tool(args);
		assertEquals(1, run.code);
		assertTrue(run.err, run.err.startsWith(message));
		assertTrue(run.err.contains("Use the -help option"));
	}

	@Test
	public void usageWithNoArgumentOrHelp() throws Exception {
		for (ChildJvm run : new ChildJvm[] { tool(), tool("-help") }) {
			assertEquals(0, run.code);
			assertTrue(run.out.contains("create-tables | drop-and-create-tables"));
		}
	}

	@Test
	public void commandLineErrors() throws Exception {
		// The empty file exists, so the password-file check passes and the run at 52 reaches the
		// missing-operation error.
		File pw = folder.newFile("pw");
		assertError("The token on the command line invocation that starts with \"-bogus\"  is not recognized.", "-bogus");
		assertError("The -db_url option is missing the database URL value.", "-db_url");
		assertError("The -db_user option may be specified only once", "-db_user", "a", "-db_user", "b");
		assertError("The -help option must be used alone", "-help", "create-tables");
		assertError("The output mode value specified for the -output_mode option is invalid.", "-output_mode", "x");
		// The other required option and an operation are supplied here and at 49, so only the
		// named option is missing.
		assertError("The -db_url option must be included", "-db_user", "a", "create-tables");
		assertError("The -db_user option must be included", "-db_url", "jdbc:h2:mem:", "create-tables");
		// The file name is relative, so it is looked up in the folder the child JVM runs in.
		assertError("The file indicated for the database user password file name value specified for the "
				+ "-db_password_file option does not exist.", "-db_password_file", "missing");
		assertError("An operation (\"create-tables\" or \"drop-and-create-tables\") must be included",
				"-db_url", "jdbc:h2:mem:", "-db_user", "a", "-db_password_file", pw.getPath());
		// No -db_url is given, yet the error is about the operation count, so two operations are
		// rejected before the required options are checked.
		assertError("Only one operation", "create-tables", "drop-and-create-tables");
	}

}
