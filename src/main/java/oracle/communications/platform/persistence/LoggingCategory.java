package oracle.communications.platform.persistence;

/**
 * Logging categories for Eclipselink
 */
public enum LoggingCategory {

    /** Logs debug information for the cache. */
    CACHE,

    /** Logs debug information for the database connection pool. */
    CONNECTION,
    
    /** Logs debug information for DMS. */
    DMS,
    
    /** Logs debug information for EJB operations. */
    EJB,
    
    /** Logs EJB and/or JPA metadata as it is processed. */
    EJB_OR_METADATA,
    
    /** Logs debug information for entity events including both lifecycle and JPA entity listener callback events */
    EVENT,
    
    /** Logs debug information for the propagation of coordinated cluster events. */
    PROPAGATION,
    
    /** Logs properties that can alter the runtime behaviour of Eclipselink */
    PROPERTIES,
    
    /** Logs the details for query behaviour including determination of JPQL named queries. */
    QUERY,
    
    /** Logs debug information for sequence number generation */
    SEQUENCING,

    /** Logs information about the server environment. */
    SERVER,
    
    /** Logs debug information related to the creation, processing, and execution of SQL statements and queries. If set to FINE, then SQL statements are logged. If set to FINER, then both single and batch SQL statements and SQL queries are logged with parameter values. */
    SQL,

    /** Logs debug information pertaining to transactions, enlistment of resources in transactions, and eventual transaction commit or rollback.  */
    TRANSACTION,
    
    /** Logs debug information for class loading and logs information as class files are enhanced */
    WEAVER;
        
}
