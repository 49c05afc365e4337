/*
 * Applies the Oracle Text scripts listed in OracleTextScripts/SearchMaster.sql under the
 * entities.dir directory, but only when poms.DDLGenerationMode is both or database generation.
 * process reads the master file line by line, and each "@@name" line names a script in the same
 * directory. getSQLFromFile splits that script into statements at lines holding only "/", and the
 * statements run in order on a JDBC connection built from the poms.* system properties. The first
 * failing statement stops the run, and main then exits with -1.
 */
package oracle.communications.platform.persistence.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.config.PersistenceUnitProperties;

public class ApplyOracleTextScripts {
    private static final String ORACLE_TEXT_MASTER_FILE_NAME = "SearchMaster.sql";
    private static final String ORACLE_TEXT_DIR_NAME = "OracleTextScripts";
    
    public static void main(String[] args) throws IOException, FileNotFoundException {
        try {
            process();
        } catch (SQLException e) {
            System.err.println(e);
            System.exit(-1);
        } catch (FileNotFoundException e) {
            // A missing master file only prints a warning, and "Success" is still printed.
            System.err.println("[Warning] " + e);
        }
        System.out.println("Success");
    }
  
    private static void process() throws IOException, SQLException {

        String baseDir = System.getProperty("entities.dir");
        
        String ConnectionDriverName = System.getProperty("poms.ConnectionDriverName");
        String ConnectionURL = System.getProperty("poms.ConnectionURL");
        String ConnectionUserName =  System.getProperty("poms.ConnectionUserName");
        String ConnectionPassword =  System.getProperty("poms.ConnectionPassword");
        String DDLGenerationMode = System.getProperty("poms.DDLGenerationMode");  
        
        // A missing poms.DDLGenerationMode property throws NullPointerException here. Any other
        // mode skips all scripts and still ends with "Success".
        if (DDLGenerationMode.equals(PersistenceUnitProperties.DDL_BOTH_GENERATION) || DDLGenerationMode.equals(PersistenceUnitProperties.DDL_DATABASE_GENERATION)) 
        {
          BufferedReader masterReader = generateReader(ORACLE_TEXT_MASTER_FILE_NAME, baseDir);
          if (masterReader != null) {
            try {
            String line = null;
            while((line = masterReader.readLine()) != null) {
            // For a line such as "@@idx.sql", the file name is taken as everything after the first
            // two characters, so "@@" must start the line, leading blanks aside.
            line = line.trim();
            if (line.startsWith("@@")) {  // lines that start with @@ are scripts in SearchMaster.sql
                String fileName = line.substring(2);
                BufferedReader sqlReader;
                try {
                  // Script names resolve against the same OracleTextScripts directory as the
                  // master file.
                  sqlReader = generateReader(fileName, baseDir);
                } catch (FileNotFoundException e) {
                  // A listed script that is missing fails the run; only a missing master file warns.
                  throw new IOException(e.getMessage());
                }
                List<String> sqlDDL = getSQLFromFile(sqlReader);                                     
                sqlReader.close();
                // Each listed script gets its own connection, closed in the finally block whether
                // its statements succeed or fail.
                Connection connection = null;
                try {
                  Class.forName(ConnectionDriverName);
                  connection = DriverManager.getConnection(ConnectionURL, ConnectionUserName, ConnectionPassword);
                  for(String sql :sqlDDL){
                    try{
                      // Statements that mention :new or :old, as trigger bodies do, run through a
                      // plain Statement; all other statements run as parameterless
                      // PreparedStatements.
                      if (sql.contains(":new") || sql.contains(":old")) {
                        Statement pstmt =  connection.createStatement();
                        pstmt.executeUpdate(sql); 
                        pstmt.close();
                      }
                      else
                      {
                        PreparedStatement pstmt =  connection.prepareStatement(sql);
                        pstmt.execute();
                        pstmt.close();
                      }
                    } catch (SQLException e) {
                      System.err.println("*** Error applying Oracle Text script");
                      System.err.println("*** ---------------------------------");
                      System.err.println(sql);
                      System.err.println("*** ---------------------------------");
                      // The failing statement is printed first. The rethrown SQLException stops
                      // the remaining statements and scripts, and main turns it into exit code -1.
                      throw new SQLException(e.toString());
                    }                   
                  }
                } catch (ClassNotFoundException e) {
                  // A missing driver class is reported as an SQLException, so it also ends with
                  // exit code -1.
                  throw new SQLException(ConnectionDriverName +" class not found.");
                } finally {
                  if (connection != null) connection.close();
                }
            }
          }
            } finally {
              masterReader.close();
            }
        }
        }
    }

    private static BufferedReader generateReader(String fileName, String dir) throws FileNotFoundException {        
        // Builds dir + separator + OracleTextScripts + separator + file name; for example,
        // "/opt/ent" and "idx.sql" give "/opt/ent/OracleTextScripts/idx.sql". A null dir throws
        // NullPointerException.
        final StringBuilder fullFileName = new StringBuilder(dir);
        addFileSeperator(fullFileName);
        fullFileName.append(ORACLE_TEXT_DIR_NAME);
        addFileSeperator(fullFileName);
        fullFileName.append(fileName);
        BufferedReader masterReader = null;
        try {
            masterReader = new BufferedReader(new FileReader(fullFileName.toString()));
        } catch (FileNotFoundException e) {
            throw new FileNotFoundException("The file " + fullFileName.toString() + " was not found.");
        }
        
        return masterReader;
    }
    
    private static List<String> getSQLFromFile(BufferedReader sqlReader)
        throws IOException {        
        
        List<String> sqlDDL = new ArrayList<String>();
        
        StringBuilder sql = new StringBuilder();
        String s;
        while((s = sqlReader.readLine()) != null) {
            // A line that is only "/" ends the current statement. Text after the last "/" is never
            // added, so a script must end each statement with its own "/" line.
            if(s.trim().equals("/")){
                sqlDDL.add(sql.toString());
                sql.setLength(0);
            }else{
                // Carriage returns become spaces, and each line is joined with " \n". So "CREATE
                // INDEX i", then "ON t(c)", then "/" gives one statement, "CREATE INDEX i \nON
                // t(c) \n".
                sql.append(s.replaceAll("\r", " ") + " " + "\n");
            }            
        }      
        return sqlDDL;
    }
    
    protected static StringBuilder addFileSeperator(StringBuilder appLocation) {
        int strLength = appLocation.length();
        // An empty builder throws StringIndexOutOfBoundsException here; a trailing separator
        // already present is left as it is.
        if (appLocation.substring(strLength - 1, strLength).equals(File.separator)) {
            return appLocation;
        } else {
            return appLocation.append(File.separator);
        }
    }
    
}
