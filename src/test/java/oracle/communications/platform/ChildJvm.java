package oracle.communications.platform;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a program's main in a child JVM on the test class path, for programs that call
 * System.exit, and sets up the H2 file databases (Oracle mode, schema POMS) they work on.
 */
public final class ChildJvm {

	public final int code;
	public final String out;
	public final String err;

	private ChildJvm(int code, String out, String err) {
		this.code = code;
		this.out = out;
		this.err = err;
	}

	/** Runs mainClass in dir; each of jvmOptions is a -D setting or another JVM option. */
	public static ChildJvm run(File dir, List<String> jvmOptions, String mainClass, String... args)
			throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		// Under surefire the full test class path is in surefire.test.class.path; java.class.path
		// is the fallback.
		command.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
		command.addAll(jvmOptions);
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		// Output goes to files, so a full pipe cannot stall the child; the files are left in dir.
		File out = File.createTempFile("out", ".txt", dir);
		File err = File.createTempFile("err", ".txt", dir);
		Process process = new ProcessBuilder(command).directory(dir).redirectOutput(out).redirectError(err).start();
		// Waits with no timeout.
		int code = process.waitFor();
		return new ChildJvm(code, read(out), read(err));
	}

	public static String read(File file) throws IOException {
		// Decoded as UTF-8, whatever the platform default is.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** The URL of an H2 file database in dir, in Oracle mode, whose schema is the user POMS. */
	public static String h2Url(File dir) {
		// The escaped semicolon keeps both statements inside INIT, which runs on each connection.
		return "jdbc:h2:" + new File(dir, "db").getAbsolutePath()
				+ ";MODE=Oracle;INIT=CREATE SCHEMA IF NOT EXISTS POMS\\;SET SCHEMA POMS";
	}

	/** Runs statements on the database of url as POMS, then closes it. */
	public static void execute(String url, String... statements) throws SQLException {
		// The user POMS matches the schema the URL creates and sets.
		try (Connection connection = DriverManager.getConnection(url, "POMS", "poms");
				Statement statement = connection.createStatement()) {
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
	}

}
