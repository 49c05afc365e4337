package oracle.communications.platform.persistence;

import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.spi.PersistenceUnitTransactionType;

import oracle.communications.platform.persistence.impl.DDLGenerator;

import org.eclipse.persistence.config.SessionCustomizer;
import org.eclipse.persistence.sessions.DatabaseSession;
import org.eclipse.persistence.sessions.Session;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.orm.jpa.persistenceunit.MutablePersistenceUnitInfo;
import org.springframework.orm.jpa.persistenceunit.PersistenceUnitPostProcessor;

/**
 * Command line utility for creating, or dropping and re-creating, the tables
 * needed for POMS. Configuration is provided via command line options. The
 * persistent entities are picked up through the PomsModuleDescriptor.<br /><br />
 *
 * See getUsage for the format of the command line.<br /><br />
 *
 * The implementation is dependent on Eclipse Link.<br /><br />
 *
 * The implementation does have a "side effect".  Because of its reliance
 * on the JPA entity manager to perform its operations, the JPA underpinnings
 * of POMS are bootstrapped along the way.
 */
public class POMSSchemaTool
{
	/**
	 * This enumeration identifies the mode that the schema tool output will use: write
	 * the output to the database, the SQL script, or both.
	 */
	private enum OutputMode
	{
		SQL_SCRIPT,
		DATABASE,
		BOTH
	}

	/**
	 * This enumeration indicates the logging levels that are available to this
	 * program.
	 */
	private enum LoggingLevel
	{
		OFF,
		SEVERE,
		WARNING,
		INFO,
		CONFIG,
		FINE,
		FINER,
		FINEST
	}

	/**
	 * Marker for the operation requested on the command line.
	 */
	private interface Operation
	{
	}

	/**
	 * Represents the create-tables operation requested on the command line.
	 */
	private static class CreateTablesOperation implements Operation
	{
	}

	/**
	 * Represents the drop-and-create-tables operation requested on the command line.
	 */
	private static class DropAndCreateTablesOperation implements Operation
	{
	}

	/**
	 * This class brings together the command line arguments and then keeps them
	 * there for the life of the program.
	 */
	private static class Config
	{
		/** POMS schema tool output mode */
		public OutputMode outputMode = null;

		/** POMS schema tool logging level */
		public LoggingLevel loggingLevel = null;

		/** Any number of vendor specific properties */
		public Map<String,String> vendorProps = new HashMap<String,String>();

		/** The name of the persistence unit used to bootstrap POMS */
		public String persistenceUnitName = null;

		/** The name of the JDBC driver that is required to connect with the database */
		public String jdbcDriver = null;

		/** The JDBC URL used to connect with the database */
		public String dbURL = null;

		/** The account name to use when logging into the database */
		public String dbUser = null;

		/** The password to use when logging into the database */
		public char[] dbPassword = null;

		/** The operation that is to be performed */
		public Operation op = null;
	}

	/**
	 * This static, convenience method formats a string that incorporates a message
	 * provided by the developer and the general "how do you find help" message.
	 * 
	 * @param detailMessage the error-specific message provided by the developer for
	 *                      this invocation of the method
	 * 
	 * @return a fully qualified message consisting of the parameter value and the
	 *         general help message
	 */
	private static String getError(String detailMessage)
 	{
		// The detail text is followed by a blank line and then the pointer to -help.
		StringBuilder sb = new StringBuilder();

		sb.append(detailMessage);
		sb.append("\n");
		sb.append("\n");

		// MessageFormat is called with no arguments, so the text contains no placeholders. A
		// literal quote or brace added here would need MessageFormat quoting.
		String message = MessageFormat.format("Use the -help option to see a detailed description of the proper use of this command line.",
		                                      (Object[])null);
		sb.append(message);

		return sb.toString();
	}

	/**
	 * This static convenience method generates a command line related error message based on
	 * the caller provided detail error message.  The method indicates the error to the
	 * command line user and returns information that can be used for the JVM return code.
	 * 
	 * @param detailMessage the error-specific message provided by the developer for
	 *                      this invocation of the method
	 */
	private static int generateError(String detailMessage)
	{
		// Every command line error goes to standard error. Callers pass the returned 1 to
		// System.exit as the process exit code.
		System.err.println(getError(detailMessage));

		return 1;
	}

	/**
	 * This method is the main program entry point.
	 * 
	 * @param args the raw command line from the command line interface
	 */
	public static void main(String[] args)
	{
		// With no arguments, the usage is printed and the program ends normally rather than with
		// an error code.
		if (args.length == 0)
		{
			System.out.println(getUsage());

			return;
		}

		Config config = new Config();

		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];

			if ("-output_mode".equals(arg))
			{
				i++;

				// The index has already moved past the option. If it equals the length, the option
				// was the last token and has no value.
				if (i == args.length)
				{
					String message = MessageFormat.format("The {0} option is missing the output mode value.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				// The duplicate check comes after the missing-value check, so "-output_mode" given
				// twice with no second value reports the missing value first.
				if (config.outputMode != null)
				{
					String message = MessageFormat.format("The {0} option may be specified only once per command line invocation.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				String val = args[i];
				if ("sql-script".equals(val))
				{
					config.outputMode = OutputMode.SQL_SCRIPT;
				}
				else if ("database".equals(val))
				{
					config.outputMode = OutputMode.DATABASE;
				}
				else if ("both".equals(val))
				{
					config.outputMode = OutputMode.BOTH;
				}
				else
				{
					String message = MessageFormat.format("The output mode value specified for the {0} option is invalid.  " +
					                                      "Appropriate values are \"sql-script\", \"database\", and \"both\".",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}
			}
			else if ("-logging_level".equals(arg))
			{
				i++;

				if (i == args.length)
				{
					String message = MessageFormat.format("The {0} option is missing the logging level value.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				if (config.loggingLevel != null)
				{
					String message = MessageFormat.format("The {0} option may be specified only once per command line invocation.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				String val = args[i];
				LoggingLevel loggingLevel;
				try
				{
					// valueOf is case-sensitive, so "info" is rejected and only the exact
					// upper-case names are accepted.
					loggingLevel = LoggingLevel.valueOf(val);
				}
				catch (IllegalArgumentException e)
				{
					loggingLevel = null;
				}
				if (loggingLevel == null)
				{
					String message = MessageFormat.format("The logging level value specified for the {0} option is invalid.  " +
					                                      "Appropriate values are \"OFF\", \"SEVERE\", \"WARNING\", " +
					                                      "\"INFO\", \"CONFIG\", \"FINE\", " +
					                                      "\"FINER\", and \"FINEST\".",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				config.loggingLevel = loggingLevel;
			}
			else if (arg.startsWith("-vendor_"))
			{
				// Whatever follows "-vendor_" becomes the property name as written. A repeated
				// -vendor_ option with the same name keeps the last value and raises no error.
				String propName = arg.substring("-vendor_".length());
				i++;

				if (i == args.length)
				{
					String message = MessageFormat.format("The {0} option is missing the vendor property value.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				String val = args[i];

				config.vendorProps.put(propName, val);
			}
			else if ("-persistence_unit_name".equals(arg))
			{
				i++;

				if (i == args.length)
				{
					String message = MessageFormat.format("The {0} option is missing the persistence unit name value.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				if (config.persistenceUnitName != null)
				{
					String message = MessageFormat.format("The {0} option may be specified only once per command line invocation.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				String val = args[i];
				config.persistenceUnitName = val;
			}
			else if ("-jdbc_driver".equals(arg))
			{
				i++;

				if (i == args.length)
				{
					String message = MessageFormat.format("The {0} option is missing the JDBC driver value.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				if (config.jdbcDriver != null)
				{
					String message = MessageFormat.format("The {0} option may be specified only once per command line invocation.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				String val = args[i];
				config.jdbcDriver = val;
			}
			else if ("-db_url".equals(arg))
			{
				i++;

				if (i == args.length)
				{
					String message = MessageFormat.format("The {0} option is missing the database URL value.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				if (config.dbURL != null)
				{
					String message = MessageFormat.format("The {0} option may be specified only once per command line invocation.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				String val = args[i];
				config.dbURL = val;
			}
			else if ("-db_user".equals(arg))
			{
				i++;

				if (i == args.length)
				{
					String message = MessageFormat.format("The {0} option is missing the database user name value.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				if (config.dbUser != null)
				{
					String message = MessageFormat.format("The {0} option may be specified only once per command line invocation.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				String val = args[i];
				config.dbUser = val;
			}
			else if ("-db_password_file".equals(arg))
			{
				i++;

				if (i == args.length)
				{
					String message = MessageFormat.format("The {0} option is missing the database user password file name value.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				if (config.dbPassword != null)
				{
					String message = MessageFormat.format("The {0} option may be specified only once per command line invocation.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				String val = args[i];
				File file = new File(val);
				// The file is read in chunks of up to 50 characters. For example, a 120-character
				// file gives parts of 50, 50 and 20, and then a 120-character password. Every
				// character is kept, including a trailing newline if the file has one.
				char[] b = new char[50];
				List<char[]> parts = new ArrayList<char[]>();
				InputStreamReader in = null;

				try
				{
					in = new InputStreamReader(new FileInputStream(file),
					                           "UTF-8");

					int bread;

					while ((bread = in.read(b)) != -1)
					{
						char[] part = new char[bread];

						System.arraycopy(b, 0, part, 0, bread);

						parts.add(part);
					}
				}
				catch (FileNotFoundException e)
				{
					String message = MessageFormat.format("The file indicated for the " +
					                                      "database user password file name value specified for the " +
					                                      "{0} option does not exist.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}
				catch (UnsupportedEncodingException e)
				{
					String message = MessageFormat.format("An internal error has occurred: The Java environment claims " +
					                                      "that the UTF-8 character encoding is not supported.",
					                                      (Object [])null);
					int code = generateError(message);

					System.exit(code);
				}
				catch (IOException e)
				{
					String message = MessageFormat.format("A file access problem was encountered while trying to read the file " +
					                                      "indicated for the " +
					                                      "database user password file name value specified for the " +
					                                      "{0} option.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}
				finally
				{
					if (in != null)
					{
						try
						{
							in.close();
						}
						catch (IOException e)
						{
							String message = MessageFormat.format("A file access problem was encountered while trying to " +
							                                      "close " +
							                                      "the file indicated for the " +
							                                      "database user password file name value specified for the " +
							                                      "{0} option.",
							                                      arg);
							int code = generateError(message);

							System.exit(code);
						}

					}
				}

				// The shared read buffer is zeroed once its contents have been copied into parts.
				for (int x = 0; x < b.length; x++)
				{
					b[x] = (char)0;
				}

				int len = 0;

				for (char[] part : parts)
				{
					len += part.length;
				}

				// The total length is known only after all chunks are read, so the array is sized
				// from the sum of the part lengths.
				config.dbPassword = new char[len];

				int mark = 0;

				for (char[] part : parts)
				{
					System.arraycopy(part, 0, config.dbPassword, mark, part.length);

					mark += part.length;

					// Each chunk is zeroed after it is copied, so only config.dbPassword still
					// holds the password.
					for (int x = 0; x < part.length; x++)
					{
						part[x] = (char)0;
					}
				}
			}
			else if ("create-tables".equals(arg))
			{
				if (config.op != null)
				{
					String message = MessageFormat.format("Only one operation (create-tables or drop-and-create-tables) " +
					                                      "may be specified per command line invocation.",
					                                      (Object [])null);
					int code = generateError(message);

					System.exit(code);
				}

				config.op = new CreateTablesOperation();
			}
			else if ("drop-and-create-tables".equals(arg))
			{
				if (config.op != null)
				{
					String message = MessageFormat.format("Only one operation (create-tables or drop-and-create-tables) " +
					                                      "may be specified per command line invocation.",
					                                      (Object [])null);
					int code = generateError(message);

					System.exit(code);
				}

				config.op = new DropAndCreateTablesOperation();
			}
			else if ("-help".equals(arg))
			{
				// -help is accepted only as the sole argument. Any other token alongside it is an
				// error, even if it comes after -help.
				if (args.length != 1)
				{
					String message = MessageFormat.format("The {0} option must be used alone on an invocation of the command line.",
					                                      arg);
					int code = generateError(message);

					System.exit(code);
				}

				System.out.println(getUsage());

				return;
			}
			else
			{
				// At most the first 20 characters of an unknown token are echoed. Control,
				// private-use, unassigned and quote characters are replaced with '?' before
				// printing.
				int x = Math.min(20, arg.length());
				String argClip = arg.substring(0, x);
				StringBuilder sb = new StringBuilder(argClip);
				boolean elided = false;

				for (int y = 0; y < sb.length(); y++)
				{
					int c = sb.codePointAt(y);
					int type = Character.getType(c);
					if ((type == Character.UNASSIGNED) ||
					    (type == Character.PRIVATE_USE) ||
					    (type == Character.CONTROL) ||
					    (type == Character.INITIAL_QUOTE_PUNCTUATION) ||
					    (type == Character.FINAL_QUOTE_PUNCTUATION))
					{
						sb.setCharAt(y, '?');

						elided = true;
					}
				}

				String note;

				if (elided)
				{
					note = MessageFormat.format("(some characters in the token have been elided)",
					                            (Object [])null);
				}
				else
				{
					note = "";
				}

				String message = MessageFormat.format("The token on the command line invocation that starts with \"{0}\" {1} is not recognized.",
					                                  sb.toString(),
				                                      note);
				int code = generateError(message);

				System.exit(code);
			}
		}

		// Fill in the reasonable defaults
		if (config.loggingLevel == null)
		{
			config.loggingLevel = LoggingLevel.INFO;
		}

		if (config.outputMode == null)
		{
			config.outputMode = OutputMode.BOTH;
		}

		if (config.persistenceUnitName == null)
		{
			config.persistenceUnitName = "default";
		}

		if (config.jdbcDriver == null)
		{
			config.jdbcDriver = "oracle.jdbc.OracleDriver";
		}

		if (config.dbURL == null)
		{
			String message = MessageFormat.format("The {0} option must be included on the command line.",
			                                      "-db_url");
			int code = generateError(message);

			System.exit(code);
		}

		if (config.dbUser == null)
		{
			String message = MessageFormat.format("The {0} option must be included on the command line.",
			                                      "-db_user");
			int code = generateError(message);

			System.exit(code);
		}

		// Without a password file, the password is read from the console without echo;
		// this is not possible if the program isn't associated with a console session.
		if (config.dbPassword == null)
		{
			Console console = System.console();

			if (console == null)
			{
				String message = MessageFormat.format("The methodology being employed to launch the command line does not " +
				                                      "allow for secure password entry.  Use the {0} option.",
				                                      "-db_password_file");
				int code = generateError(message);

				System.exit(code);
			}

			// The prompt appears only when no -db_password_file was given.
			config.dbPassword = console.readPassword("Password: ");

			if (config.dbPassword == null)
			{
				String message = MessageFormat.format("A database user password must be provided.  As an alternative, " +
				                                      "use the {0} option.",
				                                      "-db_password_file");
				int code = generateError(message);

				System.exit(code);
			}
		}

		// The operation is checked last, after any password prompt, so a missing operation is
		// reported only after the password has been entered.
		if (config.op == null)
		{
			String message = MessageFormat.format("An operation (\"create-tables\" or \"drop-and-create-tables\") " +
			                                      "must be included on the command line.",
			                                      (Object [])null);
			int code = generateError(message);

			System.exit(code);
		}

		// Now that we have the command line gathered up, let's strap the Spring context on
		// and create the entity manager and then close up shop.  The DDL work is done via the
		// PersistenceUnitPostProcessor and the Eclipse Link SessionCustomizer hooks below.
		MyPersistenceUnitPostProcessor.config = config;
		// Both hook classes are created by Spring and EclipseLink through their no-argument
		// constructors, so they cannot be handed the configuration directly. The static fields
		// must be assigned before the context is built, or the hooks will see a null config.
		MySessionCustomizer.config = config;
		// Building the context calls MyPersistenceUnitPostProcessor while the entity manager
		// factory bean is set up, so every persistence unit property is fixed at this point.
		ApplicationContext context = new ClassPathXmlApplicationContext("META-INF/schematool-applicationContext.xml");
		EntityManagerFactory emf = context.getBean("myEmf", EntityManagerFactory.class);
		// Creating an entity manager makes EclipseLink log in its session, and that is when
		// MySessionCustomizer runs the DDL work. Without this call, no tables are created or
		// dropped.
		EntityManager em = emf.createEntityManager();

		// The entity manager exists only to trigger the session login. It is closed right away,
		// followed by the factory.
		if (em.isOpen())
		{
			em.close();
		}

		if (emf.isOpen())
		{
			emf.close();
		}
	}

	/**
	 * This method generates a message that summarizes the use of the command line.
	 * 
	 * @return a message that summarizes the use of the command line
	 */
	public static String getUsage()
	{
		// In MessageFormat, '{' produces a literal brace, so the classpath placeholders print as
		// {POMS Modules...}. An unquoted brace would be read as a format argument.
		String message = MessageFormat.format("JAVA_HOME/bin/java -javaagent:org.springframework.instrument.jar\n" +
		                                      "    -classpath\n" +
		                                      "        '{'POMS Modules...}:\n" +
		                                      "        '{'required capability runtime libraries...}:\n" +
		                                      "        persistence.jar:\n" +
		                                      "        eclipselink.jar:\n" +
		                                      "        platform-persistence.jar:\n" +
		                                      "        entityc.jar:\n" +
		                                      "        jta-spec1_0_1.jar:\n" +
		                                      "        ojdbc6.jar:\n" +
		                                      "        org.apache.commons.logging.jar:\n" +
		                                      "        org.springframework.asm.jar:\n" +
		                                      "        org.springframework.orm.jar:\n" +
		                                      "        org.springframework.context.jar:\n" +
		                                      "        org.springframework.transaction.jar:\n" +
		                                      "        org.springframework.beans.jar:\n" +
		                                      "        org.springframework.core.jar:\n" +
		                                      "        org.springframework.web.jar:\n" +
		                                      "        org.springframework.jdbc.jar:\n" +
		                                      "        org.springframework.expression.jar\n" +
		                                      "    oracle.communications.platform.persistence.POMSSchemaTool\n" +
		                                      "    [-help (must be only option when used)]\n" +
		                                      "    [-output_mode mode (sql-script | database | both; default: both)]\n" +
		                                      "    [-logging_level log_level (OFF, SEVERE, WARNING, INFO, CONFIG, FINE, FINER, FINEST; " +
		                                      "default: INFO)]\n" +
		                                      "    [-vendor_* value ... (options that are prefixed with \"vendor_\" are passed " +
		                                      "to the persistence implementation)]\n" +
		                                      "    [-persistence_unit_name name (default: default)]\n" +
		                                      "    [-jdbc_driver driver (default: oracle.jdbc.OracleDriver)]\n" +
		                                      "    -db_url url (e.g. jdbc:oracle:thin:@localhost:1521:XE)\n" +
		                                      "    -db_user user\n" +
		                                      "    [-db_password_file file (reads from standard input if not present)]\n" +
		                                      "    create-tables | drop-and-create-tables",
		                                      (Object [])null);

		return message;
	}

	/**
	 * Spring applies this hook to the persistence unit. It reads everything from the static config
	 * that main sets before the context is built.
	 */
	public static class MyPersistenceUnitPostProcessor implements PersistenceUnitPostProcessor
	{
		public static Config config;

		/**
		 * Constructor initializes the object to a good state for work to happen.
		 */
		public MyPersistenceUnitPostProcessor()
		{
		}

		/**
		 * This method is invoked by our enlisting Spring context to configure the persistence unit
		 * using command line argument-specific values.
		 */
		@Override
		public void postProcessPersistenceUnitInfo(MutablePersistenceUnitInfo puInfo)
		{
			// META-INF/orm.xml is added to the mapping files of every unit this processor handles,
			// alongside the entity classes found by PomsModuleDescriptor.
			puInfo.addMappingFileName("META-INF/orm.xml");

			puInfo.setPersistenceUnitName(config.persistenceUnitName);
			// RESOURCE_LOCAL lets the tool connect with the JDBC properties below instead of a
			// container transaction manager.
			puInfo.setTransactionType(PersistenceUnitTransactionType.RESOURCE_LOCAL);
			puInfo.setPersistenceProviderClassName("org.eclipse.persistence.jpa.PersistenceProvider");

			// Now go across the loaded modules and provide the set of entities to the
			// JPA persistence layer.
			PomsModuleDescriptor moduleDescriptor = new PomsModuleDescriptor();

			try
			{
				// If module discovery fails, the context cannot be built and the tool ends with
				// the error, as it has no entity classes or connection properties to work with.
				moduleDescriptor.init();
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}

			Collection<String> classes = moduleDescriptor.getPersistentEntityClassNames();

			for (String clazz : classes)
			{
				puInfo.addManagedClassName(clazz);
			}

			// The LoggingLevel constant names match EclipseLink's level names, so name() can be
			// passed through unchanged.
			puInfo.addProperty("eclipselink.logging.level", config.loggingLevel.name());
			puInfo.addProperty("eclipselink.target-database", "oracle.communications.platform.persistence.impl.PomsOraclePlatform");
			
			String op;

			// The operation's class is checked here as MySessionCustomizer checks it.
			// CreateTablesOperation and DropAndCreateTablesOperation
			// carry no data, so their type is the whole signal.
			if (config.op instanceof CreateTablesOperation)
			{
				op = "create-tables";
			}
			else if (config.op instanceof DropAndCreateTablesOperation)
			{
				op = "drop-and-create-tables";
			}
			else
			{
				// main exits when no operation is given, so this branch is reached only if the
				// post processor is used outside main.
				throw new IllegalArgumentException();
			}

			// MySessionCustomizer's DDLGenerator does the operation; EclipseLink's own generation,
			// which writes files of the same names, stays off.
			puInfo.addProperty("eclipselink.ddl-generation", "none");
			// "." places any generated SQL script in the working directory of the process.
			puInfo.addProperty("eclipselink.application-location", ".");

			String outputMode;

			if (config.outputMode.equals(OutputMode.SQL_SCRIPT))
			{
				outputMode = "sql-script";
			}
			else if (config.outputMode.equals(OutputMode.DATABASE))
			{
				outputMode = "database";
			}
			else if (config.outputMode.equals(OutputMode.BOTH))
			{
				outputMode = "both";
			}
			else
			{
				// main defaults outputMode to BOTH, so one of the three branches above always
				// matches when called from main.
				throw new IllegalArgumentException();
			}

			puInfo.addProperty("eclipselink.ddl-generation.output-mode", outputMode);
			
			puInfo.addProperty("javax.persistence.jdbc.driver", config.jdbcDriver);
			puInfo.addProperty("javax.persistence.jdbc.url", config.dbURL);
			puInfo.addProperty("javax.persistence.jdbc.user", config.dbUser);
			// The persistence unit properties take strings, so the password is copied out of its
			// char array here.
			puInfo.addProperty("javax.persistence.jdbc.password", new String(config.dbPassword));

			// The vendor properties are added after the standard ones. A key such as
			// eclipselink.logging.level therefore replaces the value set from -logging_level.
			for (Map.Entry<String,String> entry : config.vendorProps.entrySet())
			{
				puInfo.addProperty(entry.getKey(), entry.getValue());
			}

			// EclipseLink loads the customizer by class name, so the nested class needs its binary
			// name with '$'. A rename or move of MySessionCustomizer must be mirrored here. This
			// property is added after the vendor properties, so a -vendor_ option with the same
			// key cannot replace it.
			puInfo.addProperty("eclipselink.session.customizer",
			                   "oracle.communications.platform.persistence.POMSSchemaTool$MySessionCustomizer");
		}
	}

	/**
	 * EclipseLink instantiates this customizer from the eclipselink.session.customizer property
	 * during session setup. It reads the static config that main sets.
	 */
	public static class MySessionCustomizer implements SessionCustomizer
	{
		public static Config config;

		/**
		 * Constructor initializes the object to a good state for work to happen.
		 */
		public MySessionCustomizer()
		{
		}

		/**
		 * This runs while the session is being set up, before the entity manager is returned to
		 * main. An exception thrown here stops entity manager creation.
		 */
		@Override
		public void customize(Session session) throws Exception
		{
			DDLGenerator ddlGenerator = new DDLGenerator();
			// The session properties include the ddl-generation values set by the post processor.
			// They are passed to the generator along with the command.
			Map props = session.getProperties();
			String command;

			// The command is worked out again from config here rather than read from the session
			// properties. It must stay in step with the post processor's mapping.
			if (config.op instanceof CreateTablesOperation)
			{
				command = "create-tables";
			}
			else if (config.op instanceof DropAndCreateTablesOperation)
			{
				command = "drop-and-create-tables";
			}
			else
			{
				// main exits when no operation is given, so this branch is reached only if the
				// customizer is used outside main.
				throw new IllegalArgumentException();
			}

			if (session instanceof DatabaseSession)
			{
				DatabaseSession dbSession = (DatabaseSession)session;

				// The session is logged in before DDL generation, so the generator works against a
				// connected session. Sessions that are not a DatabaseSession are passed on as they
				// are.
				dbSession.login();
			}

			ddlGenerator.process(session, props, command);
			// Deploy logs the session in again once the customizer returns.
			if (session instanceof DatabaseSession)
			{
				((DatabaseSession)session).logout();
			}
		}
	}
}
