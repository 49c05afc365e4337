/*
 * Builds one Oracle PL/SQL anonymous block that brings the login user's existing schema in line
 * with the entity mappings of the "default" persistence unit. main opens the factory with table
 * generation switched off, and process reads the database's table and column metadata and compares
 * it with the table definitions EclipseLink generates. Each difference becomes a quoted DDL string
 * appended to a single StringBuilder, between a fixed prologue and epilogue: CREATE for missing
 * tables, ADD for missing columns, and MODIFY for changed type, nullability or uniqueness. ALTER
 * lines from the locally rendered DDL are added last. The block always goes to a file and is also
 * executed when the generation mode includes the database.
 */
package oracle.communications.platform.persistence.impl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.eclipse.persistence.config.PersistenceUnitProperties;
import org.eclipse.persistence.internal.jpa.EntityManagerFactoryImpl;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.internal.sessions.DatabaseSessionImpl;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.eclipse.persistence.tools.schemaframework.DefaultTableGenerator;
import org.eclipse.persistence.tools.schemaframework.FieldDefinition;
import org.eclipse.persistence.tools.schemaframework.SchemaManager;
import org.eclipse.persistence.tools.schemaframework.TableCreator;
import org.eclipse.persistence.tools.schemaframework.TableDefinition;

public class AlterDDLGenerator {

    private static final String DEFAULT_ALTER_JDBC_FILE_NAME = "alterDDL.jdbc";
    /**
     * Property key for the output file name, looked up first in the session properties and then in
     * system properties; DEFAULT_ALTER_JDBC_FILE_NAME applies when neither has it.
     */
    private static final String ALTER_JDBC_DDL_FILE = "eclipselink.alter-ddl-jdbc-file-name";
    /**
     * The leading space in these markers matters: the checks use indexOf(...) > 0, so a marker
     * only counts after the column name. " NULL" also occurs inside " NOT NULL", so
     * generateNullStatements has to test NOT NULL first.
     */
    private static final String UNIQUESTRING = " UNIQUE";
    private static final String NOTNULLSTRING = " NOT NULL";
    private static final String NULLSTRING = " NULL";

    public static void main(String[] args) throws IOException {
        Map properties = new HashMap();
        // With DDL generation set to none, opening the factory leaves the schema untouched; all
        // changes come from the block that process builds.
        properties.put(PersistenceUnitProperties.DDL_GENERATION, PersistenceUnitProperties.NONE);
    	String DDLGenerationMode = System.getProperty("poms.DDLGenerationMode");

    	
        // The mode may be null if the system property is unset. process reads it back from the
        // session properties to decide whether to run the block.
        properties.put(PersistenceUnitProperties.DDL_GENERATION_MODE, DDLGenerationMode);
        EntityManagerFactory emf = Persistence.createEntityManagerFactory("default", properties);
        process(emf);
        emf.close();
    }

    private static void process(EntityManagerFactory emf) throws IOException {
        EntityManagerFactoryImpl emfI = (EntityManagerFactoryImpl) emf;
        ServerSession serverSession = emfI.getServerSession();
        Session session = serverSession.getActiveSession();
        Project project = serverSession.getProject();
        StringBuilder DDLProc = new StringBuilder();

        // Generate beginning of pre proc.
        generatePreProc(DDLProc);

        // The schema is the login "user" property, upper-cased and trimmed so it matches the
        // metadata lookups. If that property is missing, this throws a NullPointerException.
        String schema = project.getLogin().getProperties().getProperty("user").toUpperCase().trim();
        SchemaManager mgr = new SchemaManager((DatabaseSessionImpl) session);

        // Existing tables are read before the manager is redirected to a writer on the next step,
        // so this list reflects the database as it is.
        List tablesInDatabase = generateTablesInDatabase(mgr, schema);

        // The captured DDL text is only used later, by generateAlterConstraints, for its ALTER
        // TABLE lines.
        Writer localDDLWriter = generateLocalDDLWriter(mgr);

        List tableDefinitions = generateTableDefinitions(project);

        // Appends CREATE, ADD and MODIFY entries. They must come after the prologue, which leaves
        // the ddl_tab( constructor open.
        processAllTables(DDLProc, session, mgr, tableDefinitions, schema, tablesInDatabase);

        // Generate constraints that were added.
        generateAlterConstraints(DDLProc, localDDLWriter);

        // Generate end of pre proc.
        generatePostProc(DDLProc);

        Map props = serverSession.getProperties();
        System.out.println(props.toString());

        // Falls back to database generation when neither the session properties nor a system
        // property set the mode, so an unset mode still runs the block.
        String DDLGenerationMode = AlterDDLGenerator.getConfigPropertyAsString(PersistenceUnitProperties.DDL_GENERATION_MODE, props, PersistenceUnitProperties.DDL_DATABASE_GENERATION);
        if (DDLGenerationMode.equals(PersistenceUnitProperties.DDL_BOTH_GENERATION) || DDLGenerationMode.equals(PersistenceUnitProperties.DDL_DATABASE_GENERATION)) {
            session.executeNonSelectingSQL(DDLProc.toString());
        }

        // The file is written in every mode, including when the block was also executed.
        Writer alterSchemaWriter = generateAlterSchemaWriter(serverSession);
        alterSchemaWriter.write(DDLProc.toString());
        alterSchemaWriter.close();
    }

   

	/**
	 * Table names are compared in upper case against the TABLE_NAME values from the metadata. A
	 * database table whose stored name is not upper case is not matched, so a CREATE entry is
	 * emitted for it.
	 */
	private static void processAllTables(StringBuilder DDLProc, Session session, SchemaManager mgr, List tableDefinitions, String schema, List tablesInDatabase)
            throws IOException {
        Iterator itTableDefinitions = tableDefinitions.iterator();
        while (itTableDefinitions.hasNext()) {
            TableDefinition table = (TableDefinition) itTableDefinitions.next();
            if (!tablesInDatabase.contains(table.getName().toUpperCase())) {
                generateCreateTableStatement(DDLProc, table, session);
            } else {
                processAllColumns(DDLProc, session, mgr, table, schema);
            }
        }
    }

    /**
     * Loads the database columns once per table, then checks each mapped field against that map.
     */
    private static void processAllColumns(StringBuilder DDLProc, Session session, SchemaManager mgr, TableDefinition table, String schema)
                                                                                                              throws IOException {
        Map columnsInDatabase = generateColumnsInDatabase(mgr, schema, table);

        List<FieldDefinition> fields = table.getFields();
        for (FieldDefinition field : fields) {
            processColumn(DDLProc, columnsInDatabase, field, session, table);
        }
    }

    

	/**
	 * Renders the mapped column's DDL once and uses it twice: its type token goes into
	 * fieldAllocation for the size comparison, and its full text serves the ADD or the constraint
	 * checks.
	 */
	private static void processColumn(StringBuilder DDLProc, Map columnsInDatabase, FieldDefinition field, Session session, TableDefinition table)
            throws IOException {
        StringBuffer fieldAllocation = new StringBuffer();
        Writer colWriter = generateFieldAllocation(field, session, table, fieldAllocation);

        // Upper-cased because the map is keyed by the COLUMN_NAME values that the database
        // metadata returns.
        String columnName = field.getName().toUpperCase();
        if (columnsInDatabase.containsKey(columnName)) {
            processExistingColumn(DDLProc, (FieldDefinition) columnsInDatabase.get(columnName), table, field, colWriter, fieldAllocation);
        } else {
            processNewColumn(DDLProc, table, colWriter);
        }
    }

	private static List<TableDefinition> generateTableDefinitions(Project project) {
		// Builds the table definitions from the project mappings, independently of the
		// SchemaManager pass in generateLocalDDLWriter.
		DefaultTableGenerator defaultTableGenerator = new DefaultTableGenerator(project, true); 
        TableCreator tableCreator = defaultTableGenerator.generateDefaultTableCreator();
		return tableCreator.getTableDefinitions();
	}

	/**
	 * Runs three independent checks, so a single existing column can produce up to three MODIFY
	 * entries: type and size, nullability, and uniqueness.
	 */
	private static void processExistingColumn(StringBuilder DDLProc, FieldDefinition found, TableDefinition table, FieldDefinition field, Writer colWriter,
                                              StringBuffer fieldAllocation) throws IOException {

        StringBuffer dbAllocation = generateDBAllocation(found);
        // Upper-casing lets the NOT NULL, NULL and UNIQUE markers match however the platform cased
        // its DDL.
        String alter = colWriter.toString().trim().toUpperCase();
        generateAlterModifyStatement(DDLProc, table, field, fieldAllocation, dbAllocation);
        generateNullStatements(DDLProc, alter, found, table);
        generateUniqueStatement(DDLProc, alter, found, table);

    }

	private static void processNewColumn(StringBuilder DDLProc, TableDefinition table, Writer colWriter) throws IOException {
        // The column is added with its whole rendered definition, so any NOT NULL or UNIQUE it
        // carries comes with it and no separate MODIFY is needed.
        DDLProc.append("'Alter Table " + table.getName() + " Add( " + colWriter.toString().trim() + ")',");
        DDLProc.append("\n");
    }

	private static Writer generateAlterSchemaWriter(ServerSession serverSession) throws IOException {
		Map props = serverSession.getProperties();

        // The output path is the application location, with a separator ensured, followed by the
        // file name. For example, "/app" and "alterDDL.jdbc" give "/app/alterDDL.jdbc".
        String appLocation = AlterDDLGenerator.getConfigPropertyAsString(PersistenceUnitProperties.APP_LOCATION, props, PersistenceUnitProperties.DEFAULT_APP_LOCATION);
        String alterDDLJdbc = AlterDDLGenerator.getConfigPropertyAsString(ALTER_JDBC_DDL_FILE, props, DEFAULT_ALTER_JDBC_FILE_NAME);
        appLocation = addFileSeperator(appLocation);
        String alterDDLJdbcName = appLocation + alterDDLJdbc;
		return new FileWriter(alterDDLJdbcName);
	}

	/**
	 * Rebuilds the database column's type in the same shape as the mapped type token. VARCHAR2
	 * with size 255 and sub-size 0 gives "VARCHAR2(255)"; NUMBER with 19 and 4 gives
	 * "NUMBER(19,4)". The sub-size is only written when it is positive.
	 */
	private static StringBuffer generateDBAllocation(FieldDefinition found) {
		StringBuffer dbAllocation = new StringBuffer(found.getTypeName() + "(" + found.getSize());
        if (found.getSubSize() > 0)
            dbAllocation.append("," + found.getSubSize());
        dbAllocation.append(")");
		return dbAllocation;
	}

	private static Writer generateFieldAllocation(FieldDefinition field, Session session, TableDefinition table, StringBuffer fieldAllocation) {
		Writer colWriter = new StringWriter();
		field.appendDBString(colWriter, (AbstractSession) session, table);
		// Assumes the rendered column starts with "NAME TYPE(...)". For "AMOUNT NUMBER(19,4) NOT
		// NULL", token 1 is "NUMBER(19,4)". Output with fewer than two space-separated tokens
		// throws ArrayIndexOutOfBoundsException.
		String[] ddlStrings = colWriter.toString().split(" ");
		fieldAllocation.append(ddlStrings[1]);
		return colWriter;
	}

	private static void generateCreateTableStatement(StringBuilder DDLProc, TableDefinition table, Session session) throws IOException {
		Writer tempWriter = new StringWriter();
		// The platform writes the full CREATE TABLE statement into the writer, which is then
		// wrapped as one quoted collection entry.
		table.createObject((AbstractSession) session, tempWriter);
		DDLProc.append("'" + tempWriter.toString() + "',");
		DDLProc.append("\n");
	}

	private static Writer generateLocalDDLWriter(SchemaManager mgr) {
		Writer localDDLWriter = new StringWriter();
		mgr.outputDDLToWriter(localDDLWriter);
		mgr.createDefaultTables(true);
		return localDDLWriter;
	}

	private static List generateTablesInDatabase(SchemaManager mgr, String schema) {
		List tablesInDatabase = new ArrayList();
		Vector allTables = mgr.getAllTableNames(schema);
		Iterator itTables = allTables.iterator();
		while (itTables.hasNext()) {
		    DatabaseRecord record = ((DatabaseRecord) itTables.next());
		    // Keeps only rows of type TABLE, so views and other objects are never compared with
		    // the mapped tables.
		    if (record.getValues("TABLE_TYPE").equals("TABLE")) {
		        tablesInDatabase.add(record.getValues("TABLE_NAME"));
		    }
		}
		return tablesInDatabase;
	}

	private static Map generateColumnsInDatabase(SchemaManager mgr, String schema, TableDefinition table) {
		Map columnsInDatabase = new HashMap();

		Vector allColumns = mgr.getAllColumnNames(schema, table.getName().toUpperCase());
		Iterator itColumns = allColumns.iterator();
		while (itColumns.hasNext()) {
		    DatabaseRecord record = ((DatabaseRecord) itColumns.next());
		    FieldDefinition fieldDefinition = new FieldDefinition();

		    // Each database column becomes a FieldDefinition so it can be compared field by field
		    // with the mapped column.
		    String columnName = generateFieldDefinition(record, fieldDefinition);

		    columnsInDatabase.put(columnName, fieldDefinition);
		}
		return columnsInDatabase;
	}

	private static String generateFieldDefinition(DatabaseRecord record, FieldDefinition fieldDefinition) {
		String columnName = (String) record.getValues("COLUMN_NAME");
		String isNullable = (String) record.getValues("IS_NULLABLE");
		String typeName = (String) record.getValues("TYPE_NAME");
		Number columnSize = (Number) record.getValues("COLUMN_SIZE");
		Number subSize = (Number) record.getValues("DECIMAL_DIGITS");
		fieldDefinition.setName(columnName);
		fieldDefinition.setTypeName(typeName);
		// COLUMN_SIZE is assumed present; a null value throws here. DECIMAL_DIGITS is optional,
		// and its absence leaves the sub-size at its default.
		fieldDefinition.setSize(columnSize.intValue());
		if (subSize != null)
		    fieldDefinition.setSubSize(subSize.intValue());
		// Only the exact value "NO" marks a column NOT NULL; any other value, including an empty
		// string, allows nulls.
		if (isNullable.equals("NO"))
		    fieldDefinition.setShouldAllowNull(false);
		else
		    fieldDefinition.setShouldAllowNull(true);
		return columnName;
	}

	private static void generateAlterModifyStatement(StringBuilder DDLProc, TableDefinition table, FieldDefinition field, StringBuffer fieldAllocation,
			StringBuffer dbAllocation) throws IOException {
		// Timestamp, Character[] and Byte[] columns are never resized. For other columns, a mapped
		// "VARCHAR2(500)" against a database "VARCHAR2(255)" emits a Modify to VARCHAR2(500),
		// while equal strings emit nothing.
		if (field.getType() != Timestamp.class && field.getType() != Character[].class && field.getType() != Byte[].class
		        && !(fieldAllocation.toString().trim().equals(dbAllocation.toString().trim()))) {
		    DDLProc.append("'Alter Table " + table.getName() + " Modify(" + field.getName() + " " + fieldAllocation.toString() + ")',");
		    DDLProc.append("\n");
		}
	}

	private static void generateUniqueStatement(StringBuilder DDLProc, String alter, FieldDefinition found, TableDefinition table) throws IOException {
		// UNIQUE is emitted whenever the mapping declares it, even if the database already has the
		// constraint. run_ddl ignores the resulting ORA-02261.
		if (alter.indexOf(UNIQUESTRING) > 0) {
		    DDLProc.append("'Alter Table " + table.getName() + " Modify(" + found.getName() + UNIQUESTRING + ")',");
		    DDLProc.append("\n");
		}
	}

	private static void generateAlterConstraints(StringBuilder DDLProc, Writer localDDLWriter) throws IOException {
		// The captured DDL is split into lines; only those containing ALTER TABLE, which carry the
		// constraints, are appended, each as one entry.
		String lines[] = localDDLWriter.toString().split("\n");
		List<String> altersInCreateSQL = parseAlterSql(lines);
		for (String alter : altersInCreateSQL) {
		    DDLProc.append("'" + alter + "',");
		    DDLProc.append("\n");
		}
	}

	/**
	 * In the prologue, run_ddl executes each entry in its own block. Existing foreign keys and
	 * duplicate unique keys are ignored, and any other per-statement error is printed before the
	 * loop goes on. The return code becomes -1 only for errors raised outside that per-statement
	 * block.
	 */
	private static void generatePreProc(StringBuilder DDLProc) throws IOException {
		String preProc = "" +
                "declare\n" +
                "    loc_return_code     NUMBER;\n" +
                "    loc_return_text     VARCHAR2(4000);   \n" +
                "    logic_error         EXCEPTION;\n" +
                "    TYPE ddl_tab IS TABLE OF VARCHAR2(4000);\n" +
                "    ddl_table           ddl_tab;\n" +
                "   Procedure run_ddl(arg_ddl                 IN  ddl_tab,\n" +
                "                     arg_return_code         OUT NUMBER,\n" +
                "                     arg_return_text         OUT VARCHAR2) is\n" +
                "    eFkExists EXCEPTION;\n" +
                "    pragma exception_init (eFkExists, -02275);--ORA02275: such a referential constraint already exists in the table\n" +
                "    eTableExists EXCEPTION;\n" +
                "    pragma exception_init (eTableExists, -00955);--ORA00955: name is already used by an existing object\n" +
                "    eColExists EXCEPTION;\n" +
                "    pragma exception_init (eColExists, -01430);--ORA01430: column being added already exists in table\n" +
                "    eLOBColumn EXCEPTION;\n" +
                "    pragma exception_init (eLOBColumn, -22858);--ORA-22858: invalid alteration of datatype \n" +
                "    eLOBObject EXCEPTION;\n" +
                "    pragma exception_init (eLOBObject, -22859);--ORA-22859: invalid modification of columns \n" +
                "    eDupeUnique EXCEPTION;\n" +
                "    pragma exception_init (eDupeUnique, -02261);--ORA-02261: such unique or primary key already exists in the table \n" +
                "    Begin\n" +
                "        For i in arg_ddl.FIRST..arg_ddl.LAST - 1 loop\n" +
                "          Begin\n" +
                "             arg_return_text := arg_ddl(i);\n" +
                "             Execute Immediate arg_ddl(i);\n" +
                "             Exception\n" +
                "               When eFkExists Then\n" +
                "                 null;\n" +
                "               when eDupeUnique then\n" +
                "                 null;\n" +
                "               when OTHERS then\n" +
                "                 dbms_output.put_line('-- ' || SQLCODE || ', ' || SQLERRM || ' - ' || arg_ddl(i));\n" +
                "          End;\n" +
                "        end loop;\n" +
                "        arg_return_code := 0;\n" +
                "        Exception\n" +
                "         when OTHERS then\n" +
                "           arg_return_text := SQLERRM  || ' - ' || arg_return_text;\n" +
                "           arg_return_code := -1;\n" +
                "    End;\n" +
                "   BEGIN\n" +
                "     ddl_table := ddl_tab(";

        // Append the preProc.
        DDLProc.append(preProc);
	}

	/**
	 * 'DUMMY' absorbs the trailing comma of the last real entry. Since run_ddl loops only to LAST
	 * - 1, it is never executed; with no real entries, the loop runs zero times.
	 */
	private static void generatePostProc(StringBuilder DDLProc) throws IOException {
		String postProc = "" +
                        "'DUMMY');\n" + 
                        "     run_ddl(ddl_table, loc_return_code, loc_return_text);\n" +
                        "     if loc_return_code = -1 then raise logic_error; end if;\n" +
                        "     commit;\n" +
                        "     Exception\n" +
                        "       WHEN logic_error THEN\n" +
                        "         ROLLBACK;\n" +
                        "         dbms_output.put_line(loc_return_text);\n" +
                        "      when OTHERS then\n" +
                        "         ROLLBACK;\n" +
                        "         dbms_output.put_line(substr(('-- ' || SQLCODE || ', ' || SQLERRM),1,254));\n" +
                        "   END;";
		DDLProc.append(postProc);
	}

	private static void generateNullStatements(StringBuilder DDLProc, String alter, FieldDefinition found, TableDefinition table) throws IOException {
		// Nullability only changes when the database differs. For example, mapped "PRICE
		// NUMBER(10) NOT NULL" against a nullable database column emits a Modify to NOT NULL, and
		// a mapped NULL against a NOT NULL column emits a Modify to NULL.
		if (alter.indexOf(NOTNULLSTRING) > 0) {
		    if (found.shouldAllowNull()) {
		        DDLProc.append("'Alter Table " + table.getName() + " Modify(" + found.getName() + NOTNULLSTRING + ")',");
		        DDLProc.append("\n");
		    }
		} else if (alter.indexOf(NULLSTRING) > 0) {
		    if (!found.shouldAllowNull()) {
		        DDLProc.append("'Alter Table " + table.getName() + " Modify(" + found.getName() + NULLSTRING + ")',");
		        DDLProc.append("\n");
		    }
		}
	}

	private static Map parseCreateSql(String[] lines) {
        Map tables = new HashMap();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("CREATE TABLE")) {
                // substring(13) skips the 13 characters of "CREATE TABLE ", so this assumes the
                // line starts with that text. The table name is the next space-delimited word, and
                // the map stores the whole line under that name in upper case.
                String line = lines[i].substring(13).trim();
                String table_name = (line.substring(0, line.indexOf(" "))).trim().toUpperCase();
                tables.put(table_name, lines[i]);
            }
        }
        return tables;
    }
	
	private static List<String> parseAlterSql(String[] lines) {
		List<String> alters = new ArrayList<String>();
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].contains("ALTER TABLE")) {
				String line = lines[i].substring(13).trim();
				// The whole original line is kept, so any leading text before ALTER TABLE goes
				// into the entry too.
				alters.add(lines[i]);
			}
		}
		return alters;
	}

    protected static String getConfigPropertyAsString(String propertyKey, Map overrides, String defaultValue) {
        // The default is used only when both the override map and the system properties return
        // null; an empty string is kept as it is.
        String value = getConfigPropertyAsString(propertyKey, overrides);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * The override map wins over system properties. Its value is cast to String, so a non-string
     * value there throws ClassCastException.
     */
    protected static String getConfigPropertyAsString(String propertyKey, Map overrides) {
        String value = null;
        if (overrides != null) {
            value = (String) overrides.get(propertyKey);
        }
        if (value == null) {
            value = System.getProperty(propertyKey);
        }
        return value;
    }

    protected static String addFileSeperator(String appLocation) {

        // Appends File.separator only if it is not already last; for example, "/app" becomes
        // "/app/". An empty string throws StringIndexOutOfBoundsException.
        int strLength = appLocation.length();
        if ((appLocation.substring(strLength - 1, strLength)).equals(File.separator)) {
            return appLocation;
        } else {
            return appLocation + File.separator;
        }
    }

}
