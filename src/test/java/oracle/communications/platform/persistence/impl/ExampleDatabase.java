package oracle.communications.platform.persistence.impl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import oracle.communications.platform.util.ConfigurationUtil;

/**
 * Points the example module's runtime settings at an in-memory H2 database in Oracle mode,
 * before the first entity manager factory is built.
 */
final class ExampleDatabase {

	static String url;

	static void useInMemory(String name) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections. MODE=Oracle
		// accepts the Oracle types. The escaped \; separates the INIT statements without ending
		// the URL setting. The alias makes CONTAINS available for full-text queries.
		url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1;MODE=Oracle;INIT=CREATE SCHEMA IF NOT EXISTS POMS\\;SET SCHEMA POMS"
				+ "\\;CREATE ALIAS IF NOT EXISTS POMS.CONTAINS FOR \"oracletext.Contains.contains\"";
		ConfigurationUtil.getProperties().setProperty("poms.ConnectionURL", url);
	}

	/** The count of rows of "TABLE [WHERE ...]", read over JDBC. */
	static int count(String from) throws Exception {
		try (Connection connection = DriverManager.getConnection(url, "POMS", "poms");
				ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM " + from)) {
			rows.next();
			return rows.getInt(1);
		}
	}

}
