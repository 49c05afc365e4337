/*
 * Builds three PL/SQL scripts (drop, create and alter) from the EclipseLink mappings of the
 * default persistence unit, then runs them through the session, writes them to files, or does
 * both. process drives the work. It reads the live schema's tables and columns and asks
 * EclipseLink's table generator for the entity tables. It compares the two, so the alter script
 * holds only the creates, column additions and modifications that the database lacks, while the
 * create script holds everything. Index, constraint and sequence statements are appended
 * afterwards. Each script is framed by generatePreProc and generatePostProc, so every statement in
 * between must be a quoted, comma-terminated element of a PL/SQL collection. All index generators
 * share the counter indexSeed to name indexes that have no given name.
 */
package oracle.communications.platform.persistence.impl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.Table;

import oracle.communications.platform.annotations.ColumnIndex;
import oracle.communications.platform.annotations.CompositeIndex;
import oracle.communications.platform.annotations.CompositeIndexList;
import oracle.communications.platform.annotations.FunctionIndex;
import oracle.communications.platform.annotations.FunctionIndexList;

import org.eclipse.persistence.config.PersistenceUnitProperties;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.jpa.EntityManagerFactoryImpl;
import org.eclipse.persistence.internal.sessions.DatabaseSessionImpl;
import org.eclipse.persistence.queries.SQLCall;
import org.eclipse.persistence.sequencing.DefaultSequence;
import org.eclipse.persistence.sequencing.NativeSequence;
import org.eclipse.persistence.sequencing.Sequence;
import org.eclipse.persistence.sequencing.TableSequence;
import org.eclipse.persistence.sequencing.UnaryTableSequence;
import org.eclipse.persistence.sessions.DatabaseRecord;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.eclipse.persistence.tools.schemaframework.DefaultTableGenerator;
import org.eclipse.persistence.tools.schemaframework.FieldDefinition;
import org.eclipse.persistence.tools.schemaframework.ForeignKeyConstraint;
import org.eclipse.persistence.tools.schemaframework.SchemaManager;
import org.eclipse.persistence.tools.schemaframework.SequenceDefinition;
import org.eclipse.persistence.tools.schemaframework.SequenceObjectDefinition;
import org.eclipse.persistence.tools.schemaframework.TableCreator;
import org.eclipse.persistence.tools.schemaframework.TableDefinition;
import org.eclipse.persistence.tools.schemaframework.TableSequenceDefinition;
import org.eclipse.persistence.tools.schemaframework.UnaryTableSequenceDefinition;

public class DDLGenerator {

    // This variable is used to get the unique string
    private final String UNIQUE_STRING = " UNIQUE";
    // This variable is used to get the notnull string
    private final String NOT_NULL_STRING = " NOT NULL";
    // This variable is used to get the null string
    private final String NULLSTRING = " NULL";
    // Names of the driver names corresponding to different database vendors.
    private final String ORACLE = "oracle";
    // This variable is used to get the name of the file to which the result of
    // creating DDL statements is written to.
    private final String CREATE_DDL_FILE_NAME = "createDDL.jdbc";
    // This variable is used to get the name of the file to which the result of
    // dropping DDL statements is written to.
    private final String DROP_DDL_FILE_NAME = "dropDDL.jdbc";
    // This variable is used to get the name of the file to which the result of
    // altering DDL statements is written to.
    private final String ALTER_DDL_FILE_NAME = "alterDDL.jdbc";
    /**
     * Counter behind generated index names of the form IDX_<n>. It starts at the construction time
     * in milliseconds, and each generated index statement takes the next value. Statements within
     * one run therefore never share a generated name, and runs started at different times start
     * from different numbers.
     */
    private long indexSeed = 0;
    /**
     * Value of the generation setting that also makes the drop script run or be written alongside
     * the create script. It is compared case-insensitively in process.
     */
    private final String DROP_AND_CREATE_TABLES = "drop-and-create-tables";

    /**
     * Name of a public static String[] field that an entity class may declare. process reads it
     * reflectively, and each entry is a foreign key column list whose constraint is then left out
     * of both the create and alter scripts.
     */
    public static final String DISABLED_CONSTRAINTS =
            "DISABLED_CONSTRAINTS";

    /**
     * Property keys under which the three output file names can be overridden. When a key is
     * unset, generateWriter falls back to the matching .jdbc name declared above.
     */
    private final String CREATE_JDBC_DDL_FILE_PROP =
            "eclipselink.create-ddl-jdbc-file-name";
    private final String DROP_JDBC_DDL_FILE_PROP =
            "eclipselink.drop-ddl-jdbc-file-name";
    private final String ALTER_JDBC_DDL_FILE_PROP =
            "eclipselink.alter-ddl-jdbc-file-name";
    /**
     * The three system properties read by main: the generation setting (for example
     * drop-and-create-tables), the output mode handed to EclipseLink, and the JDBC driver name
     * that decides whether the scripted path is taken.
     */
    private final String POMS_DDL_GENERATION_PROP = "poms.DDLGeneration";
    private final String POMS_DDL_GENERATION_MODE_PROP =
            "poms.DDLGenerationMode";
    private final String POMS_CONNECTION_DRIVER_NAME_PROP =
            "poms.ConnectionDriverName";

    /**
     * Seeding from the clock gives each generator instance a different starting point for
     * generated index names.
     */
    public DDLGenerator() {
        indexSeed = System.currentTimeMillis();
    }

    /**
     * Entry point. All settings come from system properties and args is not read. The driver name
     * property must be set, because toLowerCase is called on it directly, and process also needs
     * the generation setting to compare against drop-and-create-tables.
     */
    public static void main(String[] args) throws IOException {
        DDLGenerator ddlGenerator = new DDLGenerator();
        Map<String, String> properties = new HashMap<String, String>();

        // It's used to generate DDL SQL.
        String DDLGeneration = System.getProperty(ddlGenerator.POMS_DDL_GENERATION_PROP);
        String DDLGenerationMode = System.getProperty(ddlGenerator.POMS_DDL_GENERATION_MODE_PROP);
        String ConnectionDriverName = System.getProperty(ddlGenerator.POMS_CONNECTION_DRIVER_NAME_PROP).toLowerCase();

        // The flag is set before any entity manager factory is created in this process.
        PomsCustomizer.RUNNING_DDL_GENERATOR = true;

        EntityManagerFactory emf;
        // Only a driver name containing oracle takes the scripted path. Any other driver just
        // deploys the unit without overriding properties and then closes it again.
        if (ConnectionDriverName.contains(ddlGenerator.ORACLE)) {
            // Turning EclipseLink's own DDL generation off leaves all schema work to process. The
            // requested mode is passed through so that process can read it back from the session
            // properties.
            properties.put(PersistenceUnitProperties.DDL_GENERATION,
                           PersistenceUnitProperties.NONE);
            properties.put(PersistenceUnitProperties.DDL_GENERATION_MODE,
                           DDLGenerationMode);
            emf = Persistence.createEntityManagerFactory("default", properties);
            // The cast to the EclipseLink implementation class is what exposes the ServerSession,
            // whose session, project and properties process needs.
            EntityManagerFactoryImpl emfI = (EntityManagerFactoryImpl)emf;

            ServerSession serverSession = emfI.getServerSession();
            Map<?, ?> props = serverSession.getProperties();
            ddlGenerator.process(serverSession, props, DDLGeneration);
        } else {
            // Creating an entity manager makes the unit deploy, so any schema handling configured
            // in the unit itself happens here rather than in process.
            emf = Persistence.createEntityManagerFactory("default", properties);
            EntityManager em = emf.createEntityManager();

            if (em.isOpen())
                em.close();
        }
        // Closed on both paths. On the scripted path, process has already finished by now,
        // including any execution of the scripts.
        if (emf.isOpen()) {
            emf.close();
        }
    }
    /**
     * Fills three StringBuilders in a fixed order and then executes them or writes them out
     * according to the DDL generation mode. The prologue must come first and the epilogue last.
     * The database state is read before any statement runs, because the scripts only run at the
     * end. Unique columns are gathered before column indexes so that those columns can be skipped.
     */
    public void process(Session serverSession, Map<?, ?> props,
                       String DDLGeneration) throws IOException {

        // The active session supplies the descriptors, the SchemaManager and the SQL execution.
        // The project supplies the login, the descriptor order and the table generation.
        Session session = serverSession.getActiveSession();
        Project project = serverSession.getProject();

        // This will give all the entity classes in the descriptors.
        Map<?, ?> entityMap = session.getDescriptors();
        Set<?>  entityClasses = entityMap.keySet();
        Map<String, String[]> disabledConstraints = new HashMap<String, String[]>();
        for (Object object : entityClasses) {
            // A class without the field makes getField throw. The empty catch absorbs this, so
            // such a class adds nothing, and a class that has the field but no @Table is ignored
            // too.
            try {
                Class<?> entityClass = (Class<?>)object;
                Field field = entityClass.getField(DISABLED_CONSTRAINTS);
                if (field != null) {
                    // get(null) works only because the field is static, and its value must be a
                    // String[] for the cast below.
                    Object constrains = field.get(null);
                    if (constrains != null) {
                        Table table = entityClass.getAnnotation(Table.class);
                        if (table != null) {
                            // The key is the @Table name exactly as written.
                            // generateAlterConstraints looks it up by the table name parsed from
                            // EclipseLink's DDL, so the case of the two must agree.
                            disabledConstraints.put(table.name(), (String[])constrains);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // One buffer per script. From here on they receive statements in the same order, so
        // related statements keep the same relative position in each script.
        StringBuilder dropDDLProc = new StringBuilder();
        StringBuilder createDDLProc = new StringBuilder();
        StringBuilder alterDDLProc = new StringBuilder();

        // Generate SQL script for: loc_return_code,loc_return_text,logic_error,loc_id,run_ddl(ddl_table IN ddl_tab)
        generatePreProc(dropDDLProc, DDLGeneration);
        // The same prologue goes into all three buffers, because each script is a complete block
        // on its own.
        generatePreProc(createDDLProc, DDLGeneration);
        generatePreProc(alterDDLProc, DDLGeneration);

        // Get the active login to get the schema.
        String schema =
            project.getLogin().getProperties().getProperty("user").toUpperCase().trim();
        // Get the schema manager.
        SchemaManager mgr = new SchemaManager((DatabaseSessionImpl)session);
        // Get the tables present in the database.
        List<String> tablesInDatabase = generateTablesInDatabase(mgr, schema);

        // Generate the DDL statements.
        Writer localDDLWriter = generateLocalDDLWriter(mgr);

        // Generate table definitions to be used further.
        List<?> tableFromEntities = generateTableDefinitions(project);

        // Create/Alter all the required tables.
        processAllTables(createDDLProc, dropDDLProc, alterDDLProc, session,
                         mgr, tableFromEntities, schema, tablesInDatabase);

        // Runs after processAllTables, so constraint statements follow the table statements they
        // refer to in both scripts. It uses the DDL captured in localDDLWriter above.
        generateAlterConstraints(createDDLProc, alterDDLProc, localDDLWriter, disabledConstraints);

        // Collect the columns marked as unique.
        List<String> uniqueIndexes = new ArrayList<String>();
        // First pass over the descriptors. It only gathers unique @ColumnIndex columns, so that
        // the second pass can leave out a separate index for them.
        List<?> orderedDescriptors = project.getOrderedDescriptors();
        Iterator<?> itOrderedDescriptors = orderedDescriptors.iterator();
        while (itOrderedDescriptors.hasNext()) {
            ClassDescriptor descriptor =
                (ClassDescriptor)itOrderedDescriptors.next();
            Class<?> clazz = descriptor.getJavaClass();
            Table tbl = clazz.getAnnotation(Table.class);
            // Descriptors whose class has no @Table annotation are skipped in both passes, so they
            // get no composite, function or column indexes.
            if (tbl == null)
                continue;
            uniqueIndexes.addAll(getUniqueIndexes(clazz, tbl));
        }

        // Generate indexes for all foreign keys.
        generateFKIndexes(project, createDDLProc, alterDDLProc);

        // Second pass. For each table it appends composite indexes, then function indexes, then
        // single-column indexes, after the foreign key indexes already added.
        orderedDescriptors = project.getOrderedDescriptors();
        itOrderedDescriptors = orderedDescriptors.iterator();
        while (itOrderedDescriptors.hasNext()) {
            ClassDescriptor descriptor =
                (ClassDescriptor)itOrderedDescriptors.next();
            Class<?> clazz = descriptor.getJavaClass();
            Table tbl = clazz.getAnnotation(Table.class);
            if (tbl == null)
                continue;
            generateCompositeIndexes(clazz, tbl, createDDLProc, alterDDLProc);
            generateFunctionIndexes(clazz, tbl, createDDLProc, alterDDLProc);
            generateColumnIndexes(clazz, tbl, createDDLProc, alterDDLProc,
                                  uniqueIndexes);
            
        }

        // Generate the sequences for DDL.
        generateSequences(session, createDDLProc, dropDDLProc, alterDDLProc);

        // Generate SQL script for run_ddl(ddl_table, loc_return_code, loc_return_text) and if logic_error is raised.
        generatePostProc(dropDDLProc, DDLGeneration);
        generatePostProc(createDDLProc, DDLGeneration);
        generatePostProc(alterDDLProc, DDLGeneration);

        // The mode comes from the session properties, then from the system properties. If neither
        // has it, database generation is assumed.
        String DDLGenerationMode =
            getConfigPropertyAsString(PersistenceUnitProperties.DDL_GENERATION_MODE,
                                      props,
                                      PersistenceUnitProperties.DDL_DATABASE_GENERATION);

        // Output to SQL database based on definitions
        if (DDLGenerationMode.equals(PersistenceUnitProperties.DDL_BOTH_GENERATION) ||
            DDLGenerationMode.equals(PersistenceUnitProperties.DDL_DATABASE_GENERATION)) {
            
            // The drop script runs before the create script. The alter script is never executed
            // here; it is only written out in script mode.
            if (DDLGeneration.equalsIgnoreCase(DROP_AND_CREATE_TABLES)) {
                System.out.println(dropDDLProc.toString());
                // Each script is a single PL/SQL block, so one non-selecting call runs all of its
                // statements. The text is echoed to standard output before it runs.
                session.executeNonSelectingCall(new SQLCall(dropDDLProc.toString()));
            }
            System.out.println(createDDLProc.toString());
            session.executeNonSelectingCall(new SQLCall(createDDLProc.toString()));
        }
        if (DDLGenerationMode.equals(PersistenceUnitProperties.DDL_BOTH_GENERATION) ||
            DDLGenerationMode.equals(PersistenceUnitProperties.DDL_SQL_SCRIPT_GENERATION)) {
            // Script mode always writes the create and alter files, and writes the drop file only
            // for drop-and-create-tables.
            if (DDLGeneration.equalsIgnoreCase(DROP_AND_CREATE_TABLES)) {
                // generateWriter takes the property key as its second argument and the default
                // file name as its third.
                Writer deleteWriter =
                    generateWriter(serverSession, DROP_JDBC_DDL_FILE_PROP,
                                   DROP_DDL_FILE_NAME);
                deleteWriter.write(dropDDLProc.toString());
                deleteWriter.close();
            }
            Writer createWriter =
                generateWriter(serverSession, CREATE_JDBC_DDL_FILE_PROP,
                               CREATE_DDL_FILE_NAME);
            createWriter.write(createDDLProc.toString());
            createWriter.close();

            Writer alterWriter =
                generateWriter(serverSession, ALTER_JDBC_DDL_FILE_PROP,
                               ALTER_DDL_FILE_NAME);
            alterWriter.write(alterDDLProc.toString());
            alterWriter.close();
        }
    }

    /**
     * Emits one create, in the create and alter scripts, and one drop for sequence objects, per
     * distinct sequence name; descriptors sharing a name are handled once.
     */
    private void generateSequences(Session session,
                                   StringBuilder createDDLProc,
                                   StringBuilder dropDDLProc,
                                   StringBuilder alterDDLProc) {
        Set<SequenceDefinition> sequenceDefinitions =
            new HashSet<SequenceDefinition>();
        Map<String, TableDefinition> tableDefinitions =
            new HashMap<String, TableDefinition>();
        SequenceDefinition sequenceDefinition;
        Set<String> processedSequenceNames = new HashSet<String>();
        String seqName;
        Iterator<?> descriptors = session.getDescriptors().values().iterator();
        while (descriptors.hasNext()) {
            ClassDescriptor descriptor =
                (ClassDescriptor)descriptors.next();
            // Only descriptors that take their ids from a sequence contribute.
            if (descriptor.usesSequenceNumbers()) {
                seqName = descriptor.getSequenceNumberName();
                // A descriptor without its own sequence name is given the name of the platform's
                // default sequence.
                if (seqName == null) {
                    seqName =
                            session.getDatasourcePlatform().getDefaultSequence().getName();
                }
                // Each sequence name is processed once, so descriptors that share a sequence
                // produce a single set of statements.
                if (processedSequenceNames.contains(seqName))
                    continue;
                processedSequenceNames.add(seqName);

                Sequence sequence =
                    session.getDatasourcePlatform().getSequence(seqName);
                sequenceDefinition = buildSequenceDefinition(sequence);

                // A null definition means the sequence is acquired after insert, or is of a type
                // buildSequenceDefinition does not handle. Nothing is emitted for it.
                if (sequenceDefinition == null)
                    continue;
                sequenceDefinitions.add(sequenceDefinition);

                // buildTableDefinition may return null. In that case no table statement is written
                // and only the sequence statements follow.
                TableDefinition tableDefinition =
                    sequenceDefinition.buildTableDefinition();

                if (tableDefinition != null) {
                    String tableName = tableDefinition.getName();

                    TableDefinition otherTableDefinition =
                        tableDefinitions.get(tableName);

                    // The map keeps only the first table definition seen for each table name.
                    if (otherTableDefinition == null)
                        tableDefinitions.put(tableName, tableDefinition);
                }

                // create global sequence table definition
                if (tableDefinition != null) {

                    // The table statement goes into the create and alter scripts, but not into the
                    // drop script.
                    Writer tableWriter = new StringWriter();
                    tableWriter =
                            tableDefinition.buildCreationWriter(((org.eclipse.persistence.internal.sessions.AbstractSession)session),
                                                                tableWriter);
                    createDDLProc.append("'" + tableWriter.toString() + "',");
                    createDDLProc.append("\n");
                    alterDDLProc.append("'" + tableWriter.toString() + "',");
                    alterDDLProc.append("\n");
                }
                // create sequence object
                if (sequenceDefinition != null) {
                    Writer sequenceCreateWriter = new StringWriter();
                    sequenceCreateWriter =
                            sequenceDefinition.buildCreationWriter(((org.eclipse.persistence.internal.sessions.AbstractSession)session),
                                                                   sequenceCreateWriter);
                    String createString = sequenceCreateWriter.toString();
                    // Single quotes are doubled because the statement becomes a PL/SQL string
                    // literal inside the ddl_tab list. A fragment 'A' becomes ''A'', which the
                    // literal turns back into 'A' at run time.
                    createString = createString.replaceAll("'", "''");
                    createDDLProc.append("'" + createString + "',");
                    createDDLProc.append("\n");
                    // The alter script creates it too; one that exists already is skipped there.
                    alterDDLProc.append("'" + createString + "',");
                    alterDDLProc.append("\n");
                    // drop sequence object
                    Writer sequenceDeleteWriter = new StringWriter();
                    sequenceDeleteWriter =
                            sequenceDefinition.buildDeletionWriter(((org.eclipse.persistence.internal.sessions.AbstractSession)session),
                                                                   sequenceDeleteWriter);
                    // The drop statement is escaped the same way and goes only into the drop
                    // script.
                    String dropString = sequenceDeleteWriter.toString();
                    dropString = dropString.replaceAll("'", "''");
                    dropDDLProc.append("'" + dropString + "',");
                    dropDDLProc.append("\n");
                }
            }
        }
    }
    
    /**
     * Maps an EclipseLink sequence to the matching schema-framework definition. A DefaultSequence
     * is first unwrapped to the sequence it delegates to. Table sequences, unary table sequences
     * and native sequences each get their own definition type. Any other type, or a sequence
     * acquired after insert, yields null, which generateSequences skips.
     */
    protected SequenceDefinition buildSequenceDefinition(Sequence sequence) {
        // Do not generate table for sequence if it should not be queried
        // while insert since does not use it.
        if (sequence.shouldAcquireValueAfterInsert()) {
            return null;
        }
        if (((sequence instanceof TableSequence) ||
             ((sequence instanceof DefaultSequence) &&
              (((DefaultSequence)sequence).getDefaultSequence() instanceof TableSequence)))) {

            return new TableSequenceDefinition(sequence, false);
        } else if (((sequence instanceof UnaryTableSequence) ||
                    ((sequence instanceof DefaultSequence) &&
                     (((DefaultSequence)sequence).getDefaultSequence() instanceof UnaryTableSequence)))) {

            return new UnaryTableSequenceDefinition(sequence);
        } else if (((sequence instanceof NativeSequence) ||
                    ((sequence instanceof DefaultSequence) &&
                     (((DefaultSequence)sequence).getDefaultSequence() instanceof NativeSequence)))) {

            return new SequenceObjectDefinition(sequence);
        }
        return null;
    }

    /**
     * returns the list of columns marked as unique in the specified class.
     *
     * @param clazz the java class.
     * @return the list of columns marked as unique in table.column format.
     * @param tbl
     */
    private List<String> getUniqueIndexes(Class<?> clazz, Table tbl) {

        List<String> uniqueIndexes = new ArrayList<String>();
        // Keys are upper-cased TABLE(FIELD) strings built from the Java field name, not the
        // @Column name. For @Table(name="orders") and a field status with @ColumnIndex and
        // @Column(unique=true), the key is ORDERS(STATUS).
        String tableName = tbl.name().toUpperCase();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            ColumnIndex idx = field.getAnnotation(ColumnIndex.class);
            // Only fields that also carry @ColumnIndex count, matching the fields that
            // generateColumnIndexes looks at.
            if (idx != null) {
                boolean unique = false;
                Column col = field.getAnnotation(Column.class);
                if (col != null) {
                    unique = col.unique();
                }
                if (unique) {
                    uniqueIndexes.add(tableName + "(" +
                                      field.getName().toUpperCase() + ")");
                }
            }
        }
        return uniqueIndexes;
    }

    /**
     * Process all the tables.
     *
     * @param createDDLProc
     * @param dropDDLProc
     * @param alterDDLProc
     * @param session
     * @param mgr
     * @param tableFromEntities
     * @param schema
     * @param tablesInDatabase
     * @throws IOException
     */
    private void processAllTables(StringBuilder createDDLProc,
                                  StringBuilder dropDDLProc,
                                  StringBuilder alterDDLProc, Session session,
                                  SchemaManager mgr, List<?> tableFromEntities,
                                  String schema,
                                  List<String> tablesInDatabase) throws IOException {

        // Generate drop table DDL statements for all the existing tables.
        generateDropTableStatements(dropDDLProc, tablesInDatabase);

        // The drop statements above cover every table in the schema, not just the entity tables,
        // except the names generateDropTableStatements excludes. The entity table name is
        // upper-cased before the lookup below, because the metadata returns names as the database
        // stores them.
        Iterator<?> itTableFromEntities = tableFromEntities.iterator();
        while (itTableFromEntities.hasNext()) {
            TableDefinition table = (TableDefinition)itTableFromEntities.next();

            // Create table DDL statements for every table.
            generateCreateTableStatement(createDDLProc, table, session);

            // If the table does not exist in the database then add it to the
            // alter table DDL.
            if (!tablesInDatabase.contains(table.getName().toUpperCase())) {
                generateCreateTableStatement(alterDDLProc, table, session);
            } else {
                // Process all its columns if the table exists.
                processAllColumns(alterDDLProc, session, mgr, table, schema);
            }
        }
    }

    /**
     * Process all the columns in the table.
     *
     * @param DDLProc
     * @param session
     * @param mgr
     * @param table
     * @param schema
     * @throws IOException
     */
    private void processAllColumns(StringBuilder DDLProc, Session session,
                                   SchemaManager mgr, TableDefinition table,
                                   String schema) throws IOException {
        // The database columns are read once per table and reused for every entity column.
        Map<String, FieldDefinition> columnsInDatabase =
            generateColumnsInDatabase(mgr, schema, table);

        // Only columns in the entity definition are visited. Database columns that the entity
        // lacks get no statement in the alter script.
        List<FieldDefinition> fields = table.getFields();
        Iterator<FieldDefinition> itFields = fields.iterator();
        while (itFields.hasNext()) {
            FieldDefinition field = itFields.next();
            processColumn(DDLProc, columnsInDatabase, field, session, table);
        }
    }

    /**
     * Process a column.
     *
     * @param DDLProc
     * @param columnsInDatabase
     * @param field
     * @param session
     * @param table
     * @throws IOException
     */
    private void processColumn(StringBuilder DDLProc,
                               Map<?, ?> columnsInDatabase,
                               FieldDefinition field, Session session,
                               TableDefinition table) throws IOException {
        // fieldAllocation receives just the type part of the entity's column text, such as
        // VARCHAR2(20). colWriter keeps the full text for the null, unique and add checks.
        StringBuffer fieldAllocation = new StringBuffer();

        Writer colWriter =
            generateFieldAllocation(field, session, table, fieldAllocation);

        // The lookup relies on the database returning upper-case column names. An entity column
        // missing from the map is added; otherwise it is compared with the database column.
        String columnName = field.getName().toUpperCase();
        if (columnsInDatabase.containsKey(columnName)) {
            processExistingColumn(DDLProc,
                                  (FieldDefinition)columnsInDatabase.get(columnName),
                                  table, field, colWriter, fieldAllocation);
        } else {
            processNewColumn(DDLProc, table, colWriter);
        }
    }

    /**
     * Generate table definitions from entities.
     *
     * @param project
     * @return
     */
    private List<?> generateTableDefinitions(Project project) {
        // The true argument asks the generator to include foreign key constraints. These
        // definitions drive both the create statements and the alter comparison.
        DefaultTableGenerator defaultTableGenerator =
            new DefaultTableGenerator(project, true);

        TableCreator tableCreator =
            defaultTableGenerator.generateDefaultTableCreator();
        return tableCreator.getTableDefinitions();
    }

    /**
     * Process a column that already exists in database.
     *
     * @param DDLProc
     * @param found
     * @param table
     * @param field
     * @param colWriter
     * @param fieldAllocation
     * @throws IOException
     */
    private void processExistingColumn(StringBuilder DDLProc,
                                       FieldDefinition found,
                                       TableDefinition table,
                                       FieldDefinition field, Writer colWriter,
                                       StringBuffer fieldAllocation) throws IOException {

        StringBuffer dbAllocation = generateDBAllocation(found);

        // alter is the entity's full column text, trimmed and upper-cased, for example STATUS
        // VARCHAR2(20) NOT NULL. The null and unique checks search this text.
        String alter = colWriter.toString().trim().toUpperCase();

        // Generate alter modify statement in case the Entity defined datatype
        // is not same as that in the database.
        generateAlterModifyStatement(DDLProc, table, field, fieldAllocation,
                                     dbAllocation);

        // Generate not null and null statements if the not null constraint has
        // changed.
        generateNullStatements(DDLProc, alter, found, table);

        // Generate unique statement if the unique column constraint has changed.
        generateUniqueStatement(DDLProc, alter, found, table);
    }

    /**
     * Process a brand new column.
     *
     * @param DDLProc
     * @param table
     * @param colWriter
     * @throws IOException
     */
    private void processNewColumn(StringBuilder DDLProc, TableDefinition table,
                                  Writer colWriter) throws IOException {
        // The column is added with the entity's full column text, for example 'Alter Table ORDERS
        // Add( STATUS VARCHAR2(20) NOT NULL)',.
        DDLProc.append("'Alter Table " + table.getName() + " Add( " +
                       colWriter.toString().trim() + ")',");
        DDLProc.append("\n");
    }

    /**
     * Generate a writer which prints the DDL statements to a file.
     *
     * @param serverSession
     * @param defaultProperty
     * @param property
     * @return
     * @throws IOException
     */
    private Writer generateWriter(Session serverSession,
                                  String defaultProperty, String property) throws IOException {

        // The directory comes from the application location setting or its EclipseLink default,
        // and the file name from the given key or the default name. For a location /tmp/ddl with
        // no override, the create script goes to /tmp/ddl/createDDL.jdbc where the separator is /.
        Map<?, ?> props = serverSession.getProperties();
        String appLocation =
            getConfigPropertyAsString(PersistenceUnitProperties.APP_LOCATION,
                                      props,
                                      PersistenceUnitProperties.DEFAULT_APP_LOCATION);
        String fileName = getConfigPropertyAsString(defaultProperty, props, property);
        appLocation = addFileSeperator(appLocation);
        String pathFileName = appLocation + fileName;
        // FileWriter replaces any existing file of that name. The caller closes the writer after
        // its single write.
        return new FileWriter(pathFileName);
    }

    /**
     * Generate the allocation for a column in the database.
     *
     * @param found
     * @return
     */
    private StringBuffer generateDBAllocation(FieldDefinition found) {
        // Rebuilds the database type in the same shape as the entity text so the two can be
        // compared as strings. NUMBER with size 19 and 2 decimal digits gives NUMBER(19,2), and
        // with a sub-size of 0 it gives NUMBER(19).
        StringBuffer dbAllocation =
            new StringBuffer(found.getTypeName() + "(" + found.getSize());
        if (found.getSubSize() > 0)
            dbAllocation.append("," + found.getSubSize());
        dbAllocation.append(")");
        return dbAllocation;
    }

    /**
     * Generate the allocation for a field.
     *
     * @param field
     * @param session
     * @param table
     * @param fieldAllocation
     * @return
     */
    private Writer generateFieldAllocation(FieldDefinition field,
                                           Session session,
                                           TableDefinition table,
                                           StringBuffer fieldAllocation) {

        Writer colWriter = new StringWriter();
        // appendDBString writes the column as EclipseLink would inside a create table statement,
        // using the given session's platform.
        field.appendDBString(colWriter,
                             (org.eclipse.persistence.internal.sessions.AbstractSession)session,
                             table);

        // Token 1 of the space split is taken as the type, the token after the column name. For
        // the text STATUS VARCHAR2(20) NOT NULL the allocation is VARCHAR2(20), and a type whose
        // text contains a space is cut at that space.
        String[] ddlStrings = colWriter.toString().split(" ");
        fieldAllocation.append(ddlStrings[1]);
        return colWriter;
    }

    /**
     * Generate the drop table DDL statements for all the tables existing in the database.
     *
     * @param DDLProc
     * @param tablesInDatabase
     * @throws IOException
     */
    private void generateDropTableStatements(StringBuilder DDLProc,
                                             List<String> tablesInDatabase) throws IOException {
        Iterator<String> itTablesInDatabase = tablesInDatabase.iterator();
        while (itTablesInDatabase.hasNext()) {
            String table = itTablesInDatabase.next();
            // ENTITY_SEQUENCE is never dropped, and names starting with AQ$ or SYS_ are skipped.
            // cascade constraints lets a table be dropped while other tables still reference it.
            if (!table.equalsIgnoreCase("ENTITY_SEQUENCE") &&
                !(table.indexOf("AQ$")==0) &&
                !(table.indexOf("SYS_")==0)) {
                DDLProc.append("'drop table " + table +
                               " cascade constraints',");
                DDLProc.append("\n");
            }
        }
    }

    /**
     * Generate the create table DDL statement.
     *
     * @param DDLProc
     * @param table
     * @param session
     * @throws IOException
     */
    private void generateCreateTableStatement(StringBuilder DDLProc,
                                              TableDefinition table,
                                              Session session) throws IOException {

        Writer tempWriter = new StringWriter();
        // Because a writer is passed, createObject writes the create statement into it rather than
        // running it. The text is then wrapped as one quoted list element.
        table.createObject((org.eclipse.persistence.internal.sessions.AbstractSession)session, tempWriter);
        DDLProc.append("'" + tempWriter.toString() + "',");
        DDLProc.append("\n");
    }

    /**
     * Create writer that is used to write the DDL usingEntityManager.
     *
     * @param mgr
     * @return
     */
    private Writer generateLocalDDLWriter(SchemaManager mgr) {

        Writer localDDLWriter = new StringWriter();
        // After outputDDLToWriter, the manager writes its DDL to the writer instead of the
        // database, so createDefaultTables(true) only captures the statements.
        // generateAlterConstraints later takes the ALTER TABLE lines from this text.
        mgr.outputDDLToWriter(localDDLWriter);
        mgr.createDefaultTables(true);
        return localDDLWriter;
    }

    /**
     * Generate the list of tables that exist in the database.
     *
     * @param mgr
     * @param schema
     * @return
     */
    private List<String> generateTablesInDatabase(SchemaManager mgr,
                                                  String schema) {
        List<String> tablesInDatabase = new ArrayList<String>();
        // getAllTableNames returns one metadata record per object in the schema. Only rows whose
        // TABLE_TYPE is TABLE are kept, so views and other object kinds are neither dropped nor
        // treated as existing tables.
        Vector<?> allTables = mgr.getAllTableNames(schema);
        Iterator<?> itTables = allTables.iterator();
        while (itTables.hasNext()) {
            DatabaseRecord record = (DatabaseRecord)itTables.next();
            if (record.getValues("TABLE_TYPE").equals("TABLE")) {
                tablesInDatabase.add(record.getValues("TABLE_NAME").toString());
            }
        }
        return tablesInDatabase;
    }

    /**
     * Generate the list of columns in the table existing in the database.
     *
     * @param mgr
     * @param schema
     * @param table
     * @return
     */
    private Map<String, FieldDefinition> generateColumnsInDatabase(SchemaManager mgr,
                                                                   String schema,
                                                                   TableDefinition table) {
        Map<String, FieldDefinition> columnsInDatabase =
            new HashMap<String, FieldDefinition>();
        // Columns are fetched for the upper-cased table name and keyed by COLUMN_NAME exactly as
        // the metadata returns it.
        Vector<?> allColumns =
            mgr.getAllColumnNames(schema, table.getName().toUpperCase());
        Iterator<?> itColumns = allColumns.iterator();
        while (itColumns.hasNext()) {
            DatabaseRecord record = (DatabaseRecord)itColumns.next();
            FieldDefinition fieldDefinition = new FieldDefinition();
            String columnName = generateFieldDefinition(record, fieldDefinition);
            columnsInDatabase.put(columnName, fieldDefinition);
        }
        return columnsInDatabase;
    }

    /**
     * Generate the field definition for a column in the database.
     * @param record
     * @param fd
     * @return
     */
    private String generateFieldDefinition(DatabaseRecord record,
                                           FieldDefinition fd) {

        // These keys are the standard JDBC column metadata names for name, nullability, type, size
        // and scale.
        String columnName = (String)record.getValues("COLUMN_NAME");
        String isNullable = (String)record.getValues("IS_NULLABLE");
        String typeName = (String)record.getValues("TYPE_NAME");
        Number columnSize = (Number) record.getValues("COLUMN_SIZE");
        Number subSize = (Number) record.getValues("DECIMAL_DIGITS");

        fd.setName(columnName);
        fd.setTypeName(typeName);
        // COLUMN_SIZE must be present, because intValue is called on it. A missing DECIMAL_DIGITS
        // leaves the sub-size as it was, and generateDBAllocation omits a sub-size of 0.
        fd.setSize(columnSize.intValue());
        if (subSize != null)
            fd.setSubSize(subSize.intValue());

        // Only the exact value NO makes the column non-nullable. YES, an empty string or any other
        // text counts as nullable.
        if (isNullable.equals("NO"))
            fd.setShouldAllowNull(false);
        else
            fd.setShouldAllowNull(true);

        return columnName;
    }

    /**
     * Generate alter modify statement in case the Entity defined datatype is not same as that in the database.
     * Note: Lob type columns are not modified.
     *
     * @param DDLProc
     * @param table
     * @param field
     * @param fieldAllocation
     * @param dbAllocation
     * @throws IOException
     */
    private void generateAlterModifyStatement(StringBuilder DDLProc,
                                              TableDefinition table,
                                              FieldDefinition field,
                                              StringBuffer fieldAllocation,
                                              StringBuffer dbAllocation) throws IOException {
        // Timestamp types and Character[] and Byte[] fields are never modified. Otherwise the
        // statement is emitted only when the trimmed entity type differs from the database type:
        // entity VARCHAR2(40) against database VARCHAR2(20) gives Modify(STATUS VARCHAR2(40)).
        if (!isTimestamp(fieldAllocation.toString()) &&
            field.getType() != Character[].class &&
            field.getType() != Byte[].class &&
            !fieldAllocation.toString().trim().equals(dbAllocation.toString().trim())) {

            DDLProc.append("'Alter Table " + table.getName() + " Modify(" +
                           field.getName() + " " + fieldAllocation.toString() +
                           ")',");
            DDLProc.append("\n");
        }
    }

    /**
     * Matches any type text containing TIMESTAMP, so TIMESTAMP(6) and longer variants all count as
     * timestamps. A null text counts as no timestamp.
     */
    private boolean isTimestamp(String field)
    {
        if (field == null)
            return false;
        
        if (field.contains("TIMESTAMP"))
            return true;
        else
            return false;
    }
                  
        

    /**
     * Generate unique statement if the unique column constraint has changed.
     *
     * @param DDLProc
     * @param alter
     * @param found
     * @param table
     * @throws IOException
     */
    private void generateUniqueStatement(StringBuilder DDLProc, String alter,
                                         FieldDefinition found,
                                         TableDefinition table) throws IOException {

        // Emitted whenever the entity column text contains UNIQUE after the column name, without
        // looking at the database column. When that key already exists, run_ddl ignores ORA-02261.
        if (alter.indexOf(UNIQUE_STRING) > 0) {
            DDLProc.append("'Alter Table " + table.getName() + " Modify(" +
                           found.getName() + UNIQUE_STRING + ")',");
            DDLProc.append("\n");
        }
    }

    /**
     * Generate alter constraints.
     *
     * @param createDDLProc
     * @param alterDDLProc
     * @param localDDLWriter
     * @throws IOException
     */
    private void generateAlterConstraints(StringBuilder createDDLProc,
                                          StringBuilder alterDDLProc,
                                          Writer localDDLWriter,
                                          Map<String, String[]> disabledConstraints) throws IOException {
        // The captured DDL is scanned line by line. Each kept line is expected to begin with ALTER
        // TABLE, and the table name ends at the next space.
        String[] lines = localDDLWriter.toString().split("\n");
        List<String> altersInCreateSQL = parseAlterSql(lines);
        Iterator<String> itAltersInCreateSQL = altersInCreateSQL.iterator();
        while (itAltersInCreateSQL.hasNext()) {
            String alter = itAltersInCreateSQL.next();
            // For ALTER TABLE ORDERS ADD CONSTRAINT FK_1 FOREIGN KEY (CUST_ID) REFERENCES CUSTOMER
            // (ID) INITIALLY DEFERRED DEFERRABLE, the table name is ORDERS and alterConstraint
            // starts with ORDERS ADD.
            String alterConstraint = alter.substring("ALTER TABLE ".length());
            String tableName = alterConstraint.substring(0, alterConstraint.indexOf(' '));

            String[] dropConstraints = disabledConstraints.get(tableName);
            if (dropConstraints != null) {
                boolean disableConstraint = false;
                // A constraint is left out when its text contains FOREIGN KEY (x) for a listed x.
                // Each entry must match the column list exactly as it appears in the DDL, so
                // CUST_ID in ORDERS's list would drop the example above.
                for(String dropConstraint :dropConstraints) {
                    if (alterConstraint.indexOf("FOREIGN KEY (" +
                                                dropConstraint + ")") !=
                        -1) {
                        disableConstraint = true;
                        break;
                    }
                }
                if (disableConstraint) {
                    continue;
                }
            }
            
            // Kept statements go into both scripts as list elements, without quote escaping.
            createDDLProc.append("'" + alter + "',\n");
            alterDDLProc.append("'" + alter + "',\n");
        }
    }

    /**
     * This function generates the pre-processor of the DDL.
     *
     * @param DDLProc - The destination where the output is generated to.
     * @param DDLGeneration - string denoting vaious DDL generation modes.
     * @throws IOException - If any input or output error occurs.
     */
    private void generatePreProc(StringBuilder DDLProc, String DDLGeneration) throws IOException {

        // Opens an anonymous PL/SQL block. It declares the nested procedure run_ddl, which runs
        // each element of a ddl_tab with Execute Immediate, and then starts the ddl_tab
        // constructor that the following quoted, comma-terminated statements fill in.
        // generatePostProc must be appended to close the list and the block. Each element is a
        // VARCHAR2(4000).
        StringBuffer preProc = new StringBuffer();

        preProc.append("/*\n");
        preProc.append(" ************************************************************************\n");
        preProc.append(" ** STRICTLY FOR DEVELOPEMENT USE ONLY. NOT RECOMMENDED FOR PRODUCTION **\n");
        preProc.append(" ************************************************************************\n");
        preProc.append(" */\n");
        preProc.append("\n");
        
        preProc.append("declare\n");
        preProc.append("    loc_return_code     NUMBER;\n");
        preProc.append("    loc_return_text     VARCHAR2(3000);   \n");
        preProc.append("    logic_error         EXCEPTION;\n");
        preProc.append("    loc_id              NUMBER;\n");
        preProc.append("    TYPE ddl_tab IS TABLE OF VARCHAR2(4000);\n");
        preProc.append("    ddl_table           ddl_tab;\n");

        preProc.append("   Procedure run_ddl(arg_ddl                 IN  ddl_tab,\n");
        preProc.append("                     arg_return_code         OUT NUMBER,\n");
        preProc.append("                     arg_return_text         OUT VARCHAR2) is\n");

        // Required Exceptions
        preProc.append("    eUserExists EXCEPTION;\n");
        preProc.append("    pragma exception_init ( eUserExists, - 01920 ) ;\n");

        preProc.append("    eIndexExists EXCEPTION;\n");
        preProc.append("    pragma exception_init (eIndexExists, -01408);--ORA01408: such column list already indexed\n");

        preProc.append("    eFkExists EXCEPTION;\n");
        preProc.append("    pragma exception_init (eFkExists, -02275);--ORA02275: such a referential constraint already exists in the table\n");

        preProc.append("    eTableExists EXCEPTION;\n");
        preProc.append("    pragma exception_init (eTableExists, -00955);--ORA00955: name is already used by an existing object\n");

        preProc.append("    eColExists EXCEPTION;\n");
        preProc.append("    pragma exception_init (eColExists, -01430);--ORA01430: column being added already exists in table\n");

        preProc.append("    eLOBColumn EXCEPTION;\n");
        preProc.append("    pragma exception_init (eLOBColumn, -22858);--ORA-22858: invalid alteration of datatype \n");

        preProc.append("    eLOBObject EXCEPTION;\n");
        preProc.append("    pragma exception_init (eLOBObject, -22859);--ORA-22859: invalid modification of columns \n");

        preProc.append("    eDupeUnique EXCEPTION;\n");
        preProc.append("    pragma exception_init (eDupeUnique, -02261);--ORA-02261: such unique or primary key already exists in the table \n");

        preProc.append("    eTableNotExists EXCEPTION;\n");
        preProc.append("    pragma exception_init (eTableNotExists, -00942);--ORA-00942: ORA-00942: table or view does not exist \n");

        preProc.append("    eAQADrop EXCEPTION;\n");
        preProc.append("    pragma exception_init (eAQADrop, -24005);--ORA-24005: ORA-24005: must use DBMS_AQADM.DROP_QUEUE_TABLE to drop queue tables \n");

        preProc.append("    eIDXOrgDrop EXCEPTION;\n");
        preProc.append("    pragma exception_init (eIDXOrgDrop, -25191);--ORA-25191: ORA-25191: cannot reference overflow table of an index-organized table \n");
        
        preProc.append("    Begin\n");
        // The loop stops at LAST - 1, because the last element is the DUMMY entry that
        // generatePostProc appends to absorb the trailing comma.
        preProc.append("        For i in arg_ddl.FIRST..arg_ddl.LAST - 1 loop\n");
        preProc.append("          Begin\n");
        // arg_return_text holds the statement being run, so the outer handler's message can name
        // the statement it was on.
        preProc.append("             arg_return_text := arg_ddl(i);\n");
        preProc.append("             Execute Immediate arg_ddl(i);\n");
        preProc.append("             Exception\n");
        // The errors named in these When clauses are ignored, which lets a script be rerun over
        // objects that already exist or are already gone. Any other error, including the other
        // declared ones, is printed through dbms_output with its code and statement, and the loop
        // goes on to the next statement.
        preProc.append("               When eFkExists Then\n");
        preProc.append("                 null;\n");
        preProc.append("               when eDupeUnique Then\n");
        preProc.append("                 null;\n");
        preProc.append("               When eTableExists Then\n");
        preProc.append("                 null;\n");
        preProc.append("               When eIndexExists Then\n");
        preProc.append("                 null;\n");
        preProc.append("               When eUserExists Then\n");
        preProc.append("                 null;\n");
        preProc.append("               When eTableNotExists Then\n");
        preProc.append("                 null;\n");
        preProc.append("               When eAQADrop Then\n");
        preProc.append("                 null;\n");
        preProc.append("               When eIDXOrgDrop Then\n");
        preProc.append("                 null;\n");
        preProc.append("               when OTHERS then\n");
        preProc.append("                 dbms_output.put_line('-- ' || SQLCODE || ', ' || SQLERRM || ' - ' || arg_ddl(i));\n");
        preProc.append("          End;\n");
        preProc.append("        end loop;\n");
        // arg_return_code is 0 once the loop completes, and -1 only when an error escapes the
        // per-statement handlers.
        preProc.append("        arg_return_code := 0;\n");
        preProc.append("        Exception\n");
        preProc.append("         when OTHERS then\n");
        preProc.append("           arg_return_text := SQLERRM  || ' - ' || arg_return_text;\n");
        preProc.append("           arg_return_code := -1;\n");
        preProc.append("    End;\n");
        preProc.append("   BEGIN\n");
        preProc.append("     ddl_table := ddl_tab(\n");

        DDLProc.append(preProc);
    }

    /**
     * This function generates the post-processor of the DDL.
     *
     * @param DDLProc - The destination where the output is generated to.
     * @param DDLGeneration - string denoting vaious DDL generation modes.
     * @throws IOException - If any input or output error occurs.
     */
    private void generatePostProc(StringBuilder DDLProc, String DDLGeneration) throws IOException {
        
        StringBuffer postProc = new StringBuffer();
        
        // Closes the ddl_tab list with a final DUMMY element, runs it, and commits. A -1 return is
        // raised as logic_error and, after rollback, turned into application error -20999 with the
        // collected text. Any other error is rolled back and raised with the same code and
        // SQLERRM.
        postProc.append("'DUMMY');\n");
        postProc.append("     run_ddl(ddl_table, loc_return_code, loc_return_text);\n");
        postProc.append("     if loc_return_code = -1 then raise logic_error; end if;\n");
        postProc.append("     commit;\n");
        postProc.append("     Exception\n");
        postProc.append("       WHEN logic_error THEN\n");
        postProc.append("         ROLLBACK;\n");
        postProc.append("         RAISE_APPLICATION_ERROR ( - 20999, loc_return_text, false ) ;\n");
        postProc.append("      when OTHERS then\n");
        postProc.append("         ROLLBACK;\n");
        postProc.append("         RAISE_APPLICATION_ERROR ( - 20999, SQLERRM, false ) ;\n");
        postProc.append("   END;");
    
        DDLProc.append(postProc);
    }

    /**
     * Generate not null and null statements if the not null constraint has changed.
     *
     * @param DDLProc
     * @param alter
     * @param found
     * @param table
     * @throws IOException
     */
    private void generateNullStatements(StringBuilder DDLProc, String alter,
                                        FieldDefinition found,
                                        TableDefinition table) throws IOException {
        // The NOT NULL check must come first, because the text NOT NULL also contains NULL.
        // indexOf greater than 0 requires the word to appear after the column name. Entity text
        // STATUS VARCHAR2(20) NOT NULL with a nullable database column gives Modify(STATUS NOT
        // NULL). Text with neither word emits nothing.
        if (alter.indexOf(NOT_NULL_STRING) > 0) {
            if (found.shouldAllowNull()) {
                DDLProc.append("'Alter Table " + table.getName() + " Modify(" +
                               found.getName() + NOT_NULL_STRING + ")',");
                DDLProc.append("\n");
            }
        } else if (alter.indexOf(NULLSTRING) > 0) {
            if (!found.shouldAllowNull()) {
                DDLProc.append("'Alter Table " + table.getName() + " Modify(" +
                               found.getName() + NULLSTRING + ")',");
                DDLProc.append("\n");
            }
        }
    }

    /**
     * Parses the alter DDL statements to change them to defferable DDL statements.
     *
     * @param lines
     * @return
     */
    private List<String> parseAlterSql(String[] lines) {
        List<String> alters = new ArrayList<>();
        // Lines without ALTER TABLE, such as create table lines, are dropped. Foreign key
        // statements gain INITIALLY DEFERRED DEFERRABLE, so they are checked at commit rather than
        // after each statement.
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("ALTER TABLE")) {
                if (lines[i].contains("FOREIGN KEY")) {
                    alters.add(lines[i] + " INITIALLY DEFERRED DEFERRABLE");
                } else {
                    alters.add(lines[i]);
                }
            }
        }
        return alters;
    }

    /**
     * Same lookup as the two-argument form, returning defaultValue when neither the map nor the
     * system properties hold the key.
     */
    protected static String getConfigPropertyAsString(String propertyKey,
                                                      Map<?, ?> overrides,
                                                      String defaultValue) {
        String value = getConfigPropertyAsString(propertyKey, overrides);
        if (value == null)
            value = defaultValue;
        return value;
    }

    /**
     * The override map wins over the system properties, and a null map goes straight to the system
     * property. A value found in the map must be a String for the cast.
     */
    protected static String getConfigPropertyAsString(String propertyKey,
                                                      Map<?, ?> overrides) {
        String value = null;
        if (overrides != null) {
            value = (String)overrides.get(propertyKey);
        }
        if (value == null) {
            value = System.getProperty(propertyKey);
        }
        return value;
    }

    /**
     * appLocation must be non-empty, because its last character is read. Where the separator is /,
     * out becomes out/ and out/ is returned unchanged.
     */
    protected static String addFileSeperator(String appLocation) {
        int strLength = appLocation.length();
        if (appLocation.substring(strLength - 1,
                                  strLength).equals(File.separator)) {
            return appLocation;
        } else {
            return appLocation + File.separator;
        }
    }

    /**
     * Builds the table definitions again, with foreign keys, and adds one plain index per foreign
     * key over its source columns, in both scripts. For a key on ORDERS over CUST_ID the target is
     * ORDERS(CUST_ID), after deleteCharAt removes the trailing comma. Each statement takes its own
     * indexSeed value, so with a seed of 1000 the create script gets IDX_1000 and the alter script
     * IDX_1001.
     */
    private void generateFKIndexes(Project project, StringBuilder createDDLProc,
                                   StringBuilder alterDDLProc) {
        DefaultTableGenerator defaultTableGenerator =
            new DefaultTableGenerator(project, true);
        TableCreator tableCreator =
            defaultTableGenerator.generateDefaultTableCreator();
        List<?> tableDefinitions = tableCreator.getTableDefinitions();
        Iterator<?> itTableDefinitions = tableDefinitions.iterator();
        while (itTableDefinitions.hasNext()) {
            TableDefinition table = (TableDefinition)itTableDefinitions.next();
            Collection<ForeignKeyConstraint> foreignKeyDefinitions =
                table.getForeignKeys();
            Iterator<ForeignKeyConstraint> itForeignKeyDefinitions =
                foreignKeyDefinitions.iterator();
            while (itForeignKeyDefinitions.hasNext()) {
                ForeignKeyConstraint foreignKey =
                    itForeignKeyDefinitions.next();
                List<?> sourceFields = foreignKey.getSourceFields();
                StringBuffer indexColumn =
                    new StringBuffer(table.getName().toUpperCase() + "(");
                Iterator<?> itSourceFields = sourceFields.iterator();
                while (itSourceFields.hasNext()) {
                    String field = (String)itSourceFields.next();
                    indexColumn.append(field + ",");
                }
                indexColumn.deleteCharAt(indexColumn.length() - 1);
                indexColumn.append(")");
                createDDLProc.append("\'CREATE INDEX IDX_" +
                                     String.valueOf(indexSeed++) + " ON " +
                                     indexColumn.toString() + "\',\n");
                alterDDLProc.append("\'CREATE INDEX IDX_" +
                                    String.valueOf(indexSeed++) + " ON " +
                                    indexColumn.toString() + "\',\n");
            }
        }
    }

    private void generateColumnIndexes(Class<?> clazz, Table tbl,
                                       StringBuilder createDDLProc,
                                       StringBuilder alterDDLProc,
                                       List<String> uniqueIndexes) {
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            ColumnIndex idx = field.getAnnotation(ColumnIndex.class);
            if (idx != null) {
                boolean unique = false;
                Column col = field.getAnnotation(Column.class);
                if (col != null) {
                    unique = col.unique();
                }
                if (!unique) {
                    // This key uses the @Table name and the column name (the @Column name, else the
                    // field name) as written, while uniqueIndexes is upper cased, so the skip only
                    // matches names already in upper case.
                    String indexColumn =
                        tbl.name() + "(" +
                        (col != null && col.name().length() > 0 ? col.name() : field.getName()) + ")";
                    boolean isNotUsed = true;
                    for (String uniqueIndex : uniqueIndexes) {
                        if (uniqueIndex.equals(indexColumn)) {
                            isNotUsed = false;
                            break;
                        }
                    }
                    // An index on a column list that is already indexed, for example by a foreign
                    // key index from generateFKIndexes, raises ORA-01408 at run time, and run_ddl
                    // ignores that error.
                    if (isNotUsed) {
                        createDDLProc.append("\'CREATE INDEX IDX_" +
                                             String.valueOf(indexSeed++) +
                                             " ON " + indexColumn + "\',\n");
                        alterDDLProc.append("\'CREATE INDEX IDX_" +
                                            String.valueOf(indexSeed++) +
                                            " ON " + indexColumn + "\',\n");
                    }
                }
            }
        }
    }

    private void generateCompositeIndexes(Class<?> clazz, Table tbl,
                                          StringBuilder createDDLProc,
                                          StringBuilder alterDDLProc) {
        CompositeIndexList compositeIndexList =
            clazz.getAnnotation(CompositeIndexList.class);
        if (compositeIndexList != null) {
            CompositeIndex[] indexes =
                compositeIndexList.compositeIndex();
            if (indexes != null) {
                for (int j = 0; j < indexes.length; j++) {
                    String name = "";
                    String unique = "";
                    StringBuffer createIndex = new StringBuffer();
                    CompositeIndex index = indexes[j];
                    if (index != null) {
                        name = index.name();
                        unique = index.unique();
                        String[] columnNames = index.columnNames();
                        if (columnNames != null) {
                            for (int k = 0; k < columnNames.length; k++) {
                                if (columnNames[k] != null &&
                                    columnNames[k].trim().length() > 0) {
                                    createIndex.append(columnNames[k].trim() +
                                                       ",");
                                }
                            }
                        }
                    }
                    if (createIndex.length() > 0) {
                        // The unique value of each entry that has columns is echoed to standard
                        // output.
                        System.out.println(unique);
                        String uniqueIndex = " ";
                        // Only the exact string true makes the index unique. Anything else,
                        // including TRUE, gives a plain index.
                        if (unique != null && (unique.equals("true"))) {
                            uniqueIndex = " UNIQUE ";
                        }
                        // Removes the trailing comma left by the loop. An entry whose columns are
                        // all blank leaves an empty buffer and was skipped by the check above.
                        createIndex.deleteCharAt(createIndex.length() - 1);
                        String indexColumn =
                            tbl.name() + "(" + createIndex.toString() + ")";
                        // A blank name or the literal text null falls back to a generated IDX_
                        // name, which differs between the two scripts. A given name is used as it
                        // stands in both.
                        if ((name == null) ||
                            (name != null && (name != null &&
                                              name.trim().length() == 0)) ||
                            name.equals("null")) {
                            // For columns A, " B " and an empty string, unique true, an empty name
                            // and seed 1000, the create script gets CREATE  UNIQUE INDEX IDX_1000
                            // ON T(A,B) and the alter script IDX_1001, where T is the @Table name.
                            createDDLProc.append("'CREATE " + uniqueIndex +
                                                 "INDEX IDX_" +
                                                 String.valueOf(indexSeed++) +
                                                 " ON " + indexColumn + "',\n");
                            alterDDLProc.append("'CREATE " + uniqueIndex +
                                                "INDEX IDX_" +
                                                String.valueOf(indexSeed++) +
                                                " ON " + indexColumn + "',\n");
                        } else {

                            createDDLProc.append("'CREATE " + uniqueIndex +
                                                 " INDEX " + name + " ON " +
                                                 indexColumn + "',\n");
                            alterDDLProc.append("'CREATE " + uniqueIndex +
                                                " INDEX " + name + " ON " +
                                                indexColumn + "',\n");
                        }
                    }
                }
            }
        }
    }

    private void generateFunctionIndexes(Class<?> clazz, Table tbl,
                                          StringBuilder createDDLProc,
                                          StringBuilder alterDDLProc) {
        FunctionIndexList functionIndexList =
            clazz.getAnnotation(FunctionIndexList.class);
        if (functionIndexList != null) {
            FunctionIndex[] indexes =
                functionIndexList.functionIndex();
            if (indexes != null) {
                for (int j = 0; j < indexes.length; j++) {
                    String name = "";
                    String unique = "";
                    StringBuffer createIndex = new StringBuffer();
                    FunctionIndex index = indexes[j];
                    if (index != null) {
                        name = index.name();
                        unique = index.unique();
                        String[] functions = index.functions();
                        if (functions != null) {
                            for (int k = 0; k < functions.length; k++) {
                                if (functions[k] != null &&
                                    functions[k].trim().length() > 0) {
                                    // Quotes in an expression are doubled because the statement is
                                    // embedded in a PL/SQL string literal. LOWER(CODE) || 'X'
                                    // becomes LOWER(CODE) || ''X''.
                                    String escaped = functions[k].trim().replaceAll("'","''");
                                    createIndex.append(escaped + ",");
                                }
                            }
                        }
                    }
                    if (createIndex.length() > 0) {
                        System.out.println(unique);
                        String uniqueIndex = " ";
                        if (unique != null && (unique.equals("true"))) {
                            uniqueIndex = " UNIQUE ";
                        }
                        createIndex.deleteCharAt(createIndex.length() - 1);
                        String indexColumn =
                            tbl.name() + "(" + createIndex.toString() + ")";
                        // Naming follows the same rule as for composite indexes: a blank name or
                        // null gives a generated IDX_ name per script.
                        if ((name == null) ||
                            (name != null && (name != null &&
                                              name.trim().length() == 0)) ||
                            name.equals("null")) {
                            createDDLProc.append("'CREATE " + uniqueIndex +
                                                 "INDEX IDX_" +
                                                 String.valueOf(indexSeed++) +
                                                 " ON " + indexColumn + "',\n");
                            alterDDLProc.append("'CREATE " + uniqueIndex +
                                                "INDEX IDX_" +
                                                String.valueOf(indexSeed++) +
                                                " ON " + indexColumn + "',\n");
                        } else {

                            createDDLProc.append("'CREATE " + uniqueIndex +
                                                 " INDEX " + name + " ON " +
                                                 indexColumn + "',\n");
                            alterDDLProc.append("'CREATE " + uniqueIndex +
                                                " INDEX " + name + " ON " +
                                                indexColumn + "',\n");
                        }
                    }
                }
            }
        }
    }
}
