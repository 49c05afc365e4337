package oracle.communications.platform.persistence;

/**
 * The LoggingLevel class describes the logging levels of Eclipselink.
 */
public enum LoggingLevel {
    
    /**
     * The levels run from most verbose (ALL) to none (OFF) and use the EclipseLink level names.
     */
    ALL,

    FINEST,
    
    FINER,
    
    FINE,
    
    CONFIG,
    
    INFO,
    
    WARNING,
    
    SEVERE,
        
    OFF;
    
}
