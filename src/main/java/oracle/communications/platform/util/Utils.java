package oracle.communications.platform.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.communications.platform.logging.Log;
import oracle.communications.platform.logging.LogFactory;
import oracle.communications.platform.persistence.Persistent;

/**
 * Common utility methods used by many classes in this application.
 * 
 */
public class Utils
{
    private    static InitialContext initialContext;
    private    static Log log = LogFactory.getLog();

    
    // Smallest date to we can support.
    private static final long MIN_DATE = 0;

    // Largest date to we can support.
    private static final long MAX_DATE = 2147483647000L;  // January 19, 2038

    // Threshold value returned by getLastModifiedDateThreshold.
    private static final int LAST_MODIFIED_DATE_THRESHOLD = 15;

    // Data source used to get a JDBC connection within a JTA transaction scope.
    // The nonTxDataSourceName is used to get a JDBC connection outside of the
    // JTA transaction scope.
    
    private final static String txDataSourceName = "InventoryTxDataSource";
    private final static String nonTxDataSourceName = "InventoryDataSource";
    
    static {
        try {
            // If the naming context cannot be created, the error is swallowed and
            // getInitialContext returns null, so getConnection then fails with a
            // NullPointerException.
            initialContext = new InitialContext();
        }
        catch (Exception exception) {
            
        }
    }
    
    public static InitialContext getInitialContext() {
        return initialContext;
    }

    /**
     * Checks to see if a collection is empty or not.
     * 
     * @param col
     *            Collection to check.
     * @return true if the collection is empty, false otherwise.
     */
    public static boolean isEmpty(Collection col) {
        return col == null || col.isEmpty();
    }

    /**
     * Checks to see if an array is empty or not.
     * 
     * @param array
     *            Array to check.
     * @return true if the array is empty, false otherwise.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Checks to see if a string is empty or not.
     * 
     * @param s
     *            String to check.
     * @return true if the string is empty, false otherwise.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Checks to see if a string is "blank" (empty or only contains whitespace).
     * 
     * @param s
     *            String to check.
     * @return true if <code>s</code> is null or equal to "", or if it is composed entirely of whitespace.
     */
    public static boolean isBlank(String s) {
        return (isEmpty(s) || s.trim().length() == 0);
    }

    /**
     * Convenience method to check if a string is blank with no key. No exception is thrown and nothing is
     * logged.
     * 
     * @param obj
     *            The String to check.
     * @return false if the String passes the check.
     */
    public static boolean checkBlank(String obj) {
        // No logger and no throw: this only reports through its return value, true when the string
        // is null or blank.
        return checkNull(obj, null, false, true, "", new Object[] {null});
    }

    /**
     * Convenience method to check if an object is <code>null</code> with no key. No exception is thrown and
     * nothing is logged.
     * 
     * @param obj
     *            The Object to check.
     * @return false if the String passes the check.
     */
    public static boolean checkNull(Object obj) {
        return checkNull(obj, null, false, false, "", new Object[] {null});
    }

	/**
	 * Convenience method to check if a string is blank with a message
	 * If the check fails (<code>s</code> is null or blank), throws an IllegalArgumentException with the specified message
	 * @param obj Object to check
	 * @param message Message to send with the IllegalArgumentException
	 */
	public static boolean checkBlank(Object obj, String message)
	{
        // The message goes in as the substitution argument with an empty key, so a failing
        // check throws an IllegalArgumentException with that message through the class's log.
        return checkNull(obj, null, true, true, "", new Object[]{message});
	}

    /**
     * Convenience method to check if a string is blank. If <code>s</code> is null or blank, throws an
     * IllegalArgumentException. The inventory logger is used to look up the exception message based on <code>key</code>
     * and then the exception message is printed before the exception is thrown.
     * 
     * @param obj
     *            The String to test.
     * @param key
     *            The key to get the message from the resource bundle.
     * @param args
     *            The array of objects to use for substitution into the resulting message.
     * @return false if the String passes the check.
     */
    public static boolean checkBlank(String obj, String key, Object... args) {
        return checkNull(obj, null, true, true, key, args);
    }

    /**
     * Convenience method to check if an object is <code>null</code>. If <code>obj</code> is null, throws an
     * IllegalArgumentException. The inventory logger is used to look up the exception message based on <code>key</code>
     * and then the exception message is printed before the exception is thrown.
     * 
     * @param obj
     *            The Object to test.
     * @param key
     *            The key to get the message from the resource bundle.
     * @param args
     *            The array of objects to use for substitution into the resulting message.
     * @return false if the String passes the check.
     */
    public static boolean checkNull(Object obj, String key, Object... args) {
        return checkNull(obj, null, true, false, key, args);
    }
    
    /**
     * Convenience method to check if an object of a specified type is <code>null</code>. If <code>obj</code> is null,
     * throws an IllegalArgumentException. The inventory logger is used to look up the exception message based on
     * <code>key</code> and then the exception message is printed before the exception is thrown depending on the
     * specified <code>checkBlank</code> flag.
     * 
     * @param obj
     *            The Object to check.
     * @param throwException
     *            true to throw an exception if the check fails, false just print out a warning message.
     * @param checkBlank
     *            true to check if the String is blank, false if it is okay for the String to be blank.
     * @param key
     *            The key to get the message from the resource bundle.
     * @param args
     *            The array of objects to use for substitution into the resulting message.
     * @return false if the String passes the check.
     */
    public static boolean checkNull(Object obj, boolean throwException, boolean checkBlank, String key, Object... args) {
        return checkNull(obj, (Log) null, throwException, checkBlank, key, args);
    }
    
    /**
     * Convenience method to check if a string is blank. If <code>s</code> is null or blank, throws an
     * IllegalArgumentException. The logger used by the log is used to look up the exception message based on
     * <code>key</code> and then the exception message is printed before the exception is thrown.
     * 
     * @param obj
     *            The String to test.
     * @param logger
     *            Logger to use when printing out information or exceptions.
     * @param key
     *            The key to get the message from the resource bundle.
     * @param args
     *            The array of objects to use for substitution into the resulting message.
     * @return false if the String passes the check.
     */
    public static boolean checkBlank(String obj, Log logger, String key, Object... args) {
        return checkNull(obj, logger, true, true, key, args);
    }

    /**
     * Convenience method to check if an object is <code>null</code>. If <code>obj</code> is null, throws an
     * IllegalArgumentException. The logger used by the log is used to look up the exception message based on
     * <code>key</code> and then the exception message is printed before the exception is thrown.
     * 
     * @param obj
     *            The Object to test.
     * @param logger
     *            Logger to use when printing out information or exceptions.
     * @param key
     *            The key to get the message from the resource bundle.
     * @param args
     *            The array of objects to use for substitution into the resulting message.
     * @return false if the String passes the check.
     */
    public static boolean checkNull(Object obj, Log logger, String key, Object... args) {
        return checkNull(obj, logger, true, false, key, args);
    }
    
    /**
     * Convenience method to check if an object of a specified type is <code>null</code> or a blank String. If the
     * check fails, throws an IllegalArgumentException or logs an error depending on <code>throwException</code>.
     * 
     * @param obj
     *            The Object to check.
     * @param logger
     *            Logger to use when printing out information or exceptions. If <code>null</code> is passed in and
     *            <code>throwException</code> is false, nothing is logged.
     * @param throwException
     *            true to throw an exception if the check fails, false just print out a warning message.
     * @param key
     *            The key to get the message from the resource bundle.
     * @param args
     *            The array of objects to use for substitution into the resulting message.
     * @return false if the String passes the check.
     */
    public static boolean checkBlank(Object obj, Log logger, boolean throwException, String key, Object ... args) {
        return checkNull(obj, logger, throwException, true, key, args);
    }

    /**
     * Convenience method to check if an object of a specified type is <code>null</code>. If <code>obj</code> is null,
     * throws an IllegalArgumentException or logs an error depending on <code>throwException</code>.
     * 
     * @param obj
     *            The Object to check.
     * @param logger
     *            Logger to use when printing out information or exceptions. If <code>null</code> is passed in and
     *            <code>throwException</code> is false, nothing is logged.
     * @param throwException
     *            true to throw an exception if the check fails, false just print out a warning message.
     * @param key
     *            The key to get the message from the resource bundle.
     * @param args
     *            The array of objects to use for substitution into the resulting message.
     * @return false if the String passes the check.
     */
    public static boolean checkNull(Object obj, Log logger, boolean throwException, String key, Object ... args) {
        return checkNull(obj, logger, throwException, false, key, args);
    }

    /**
     * Convenience method to check if an object of a specified type is <code>null</code>. If <code>obj</code> is null,
     * throws an IllegalArgumentException. The logger used by the log is used to look up the exception message based on
     * <code>key</code> and then the exception message is printed before the exception is thrown depending on the
     * specified <code>checkBlank</code> flag.
     * 
     * @param obj
     *            The Object to check.
     * @param logger
     *            Logger to use when printing out information or exceptions. If <code>null</code> is passed in and
     *            <code>throwException</code> is false, nothing is logged.
     * @param throwException
     *            true to throw an exception if the check fails, false just print out a warning message.
     * @param checkBlank
     *            true to check if the String is blank, false if it is okay for the String to be blank.
     * @param key
     *            The key to get the message from the resource bundle.
     * @param args
     *            The array of objects to use for substitution into the resulting message.
     * @return false if the String passes the check.
     */
    public static boolean checkNull(Object obj, Log logger, boolean throwException, boolean checkBlank, String key,
            Object ... args) {
        // Check null or blank-ness.
        if (isBlank(key)) {
            key = "";
        }

        // Blank-checking applies only to String values; any other non-null object passes even when
        // checkBlank is true.
        if ((obj == null) || (checkBlank && (obj instanceof String) && isBlank((String) obj))) {
            // Throwing goes through the logger's exception method; with a null logger the class's
            // own log is used.
            if (throwException) {
                (logger == null ? log : logger).exception(key, new IllegalArgumentException(), args);
            }
            else if (logger != null) {
                logger.error(key, args);
            }
            // Returns true when the check fails, which is the reverse of what the method name
            // suggests.
            return true;
        }

        return false;
    }

    /**
     * Convenience method to check if the given boolean is <code>true</code>.
     * 
     * @param expression
     *            The expression to check.
     * @param logger
     *            Logger to use when printing out information or exceptions.
     * @param key
     *            The key to get the message from the resource bundle.
     * @param args
     *            The array of objects to use for substitution into the resulting message.
     * @return true if the expression is true.
     */
    public static boolean checkTrue(boolean expression, Log logger, String key, Object ... args) {
        return checkTrue(expression, logger, true, key, args);
    }

    /**
     * Convenience method to check if the given boolean is <code>true</code>.
     * 
     * @param expression
     *            The expression to check.
     * @param logger
     *            Logger to use when printing out information or exceptions. If <code>null</code> is passed in and
     *            <code>throwException</code> is false, nothing is logged.
     * @param throwException
     *            Set to <code>true</code> to throw an illegal argument exception if the expression is true.
     * @param key
     *            The key to get the message from the resource bundle.
     * @param args
     *            The array of objects to use for substitution into the resulting message.
     * @return true if the expression is true.
     */
    public static boolean checkTrue(boolean expression, Log logger, boolean throwException, String key, Object ... args) {
        // Check null or blank-ness.
        if (isBlank(key)) {
            key = "";
        }

        if (expression) {
            if (throwException) {
                // As in checkNull, a null logger means the class's own log.
                (logger == null ? log : logger).exception(key, new IllegalArgumentException(), args);
            }
            else if (logger != null) {
                logger.error(key, args);
            }
            return true;
        }

        return false;
    }

    /***************************************************************************
     * Date Helper Methods
     **************************************************************************/
    /**
     * Determines if <code>date</code> is before <code>compareDate</code> ignoring the time of day.
     * 
     * @param date
     *            Date to check.
     * @param compareDate
     *            Date to compare against.
     * @return true if date is earlier than compareDate.
     */
    public static boolean earlierThan(Date date, Date compareDate)
    {
        checkNull(date, "date == null");
        checkNull(compareDate, "compareDate == null");
        // Same calendar day counts as not earlier, even when the time of date is before
        // compareDate.
        if (equalsIgnoreTime(date, compareDate))
        {
            return false;
        }
        else
        {
            return (date.compareTo(compareDate) < 0);    
        }
    }

    /**
     * Determines if <code>date</code> is equal to <code>compareDate</code> considering the time of day.
     * 
     * @param date
     *            Date to check.
     * @param compareDate
     *            Date to compare against.
     * @return true if date is equal to compareDate.
     */
    public static boolean equals(Date date, Date compareDate)
    {
        checkNull(date, "date == null");
        checkNull(compareDate, "compareDate == null");
        return (date.compareTo(compareDate) == 0);
    }

    /**
     * Determines if <code>String</code> contents are equal to each other.
     * 
     * @param first
     *            one string to compare.
     * @param second
     *            the other string to compare.
     * @return true if first is equal to second, false otherwise. If both are <code>null</code>, returns true.
     */
    public static boolean equals(String first, String second)
    {
        if ( (first == null) && (second == null))
        {
            return true;
        }
        else if ((first != null) && (second != null) && first.equals(second))
        {
            return true;
        }
        return false;
    }

    /**
     * Determines if <code>date1</code> is equal to <code>date2</code> ignoring the time of day.
     * 
     * @param date1
     *            Date to check.
     * @param date2
     *            Date to compare against.
     * @return true if date1 is equal to date2.
     */
    public static boolean equalsIgnoreTime(Date date1, Date date2)
    {

        checkNull(date1, "date1 == null");
        checkNull(date2, "date2 == null");
        // Both dates are formatted as yyyyMMdd in the default time zone, since getTimeZone returns
        // the default zone whatever date is passed. Example: 23:30 and 00:30 on the next day
        // compare as different days.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        formatter.setTimeZone(getTimeZone(date1));
        String date1String = formatter.format(date1);
        formatter.setTimeZone(getTimeZone(date2));
        String date2String = formatter.format(date2);
        if (date1String.equals(date2String))
        {
            return true;    
        }
        return false;
    }
      
    private static TimeZone getTimeZone(Date dt)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        return cal.getTimeZone();
    }
   
    /**
     * Determines if <code>date</code> is later than <code>compareDate</code> ignoring the time of day.
     * 
     * @param date
     *            Date to check.
     * @param compareDate
     *            Date to compare against.
     * @return true if date is later than compareDate.
     */
    public static boolean laterThan(Date date, Date compareDate)
    {
        checkNull(date, "date == null");
        checkNull(compareDate, "compareDate == null");
        if (equalsIgnoreTime(date, compareDate))
        {
            return false;
        }
        else
        {
            return (date.compareTo(compareDate) > 0);    
        }
    }

    /**
     * Returns the maximum date supported.
     * 
     * @return Maximum date we support. January 19, 2038.
     */
    public static Date getMaxDate()
    {
        return new Date(MAX_DATE);
    }

    /**
     * Returns the minimum date supported.
     * 
     * @return Minimum date we support. January 1, 1970.
     */
    public static Date getMinDate()
    {
        return new Date(MIN_DATE);
    }
    
    /**
     * Gets the current date. Hour, minutes, seconds and milliseconds are set to 0. Use this method to obtain the current
     * date when you need to find rows where the date changes.
     * 
     * @return Current date.
     */
    public static Date getCurrentDate() {
        Calendar rightNow = Calendar.getInstance();
        // Setting AM_PM to 0 together with HOUR 0 gives local midnight; HOUR alone would leave
        // afternoon times at noon.
        rightNow.set(Calendar.AM_PM, 0);
        rightNow.set(Calendar.HOUR, 0);
        rightNow.set(Calendar.MINUTE, 0);
        rightNow.set(Calendar.SECOND, 0);
        rightNow.set(Calendar.MILLISECOND, 0);
        return rightNow.getTime();
    }

    /**
     * Gets the current date and time.
     * 
     * @return Current date and time.
     */
    static public Date getCurrentDateTime() {
        Calendar rightNow = Calendar.getInstance();
        return rightNow.getTime();
    }

    /**
     * Returns the last modified date threshold.
     * 
     * @return The last modified date threshold.
     */
    public static int getLastModifiedDateThreshold()
    {
        // This is a fixed value, 15; its unit is decided by the callers.
        return LAST_MODIFIED_DATE_THRESHOLD;
    }


    /***************************************************************************
     * String-related helper methods
     **************************************************************************/
    /**
     * Checks to see if a string contains only a valid numeric character (0 - 9).
     * 
     * @param s
     *            String to check.
     * @return true if the string contains only numeric characters, false otherwise.
     */
    public static boolean isNumber(String s) 
    {
        return isNumber(s, "");
    }

    /**
     * Checks to see if a string contains only valid numeric characters (0 - 9) and some specific characters.
     * 
     * @param s
     *            String to check.
     * @param otherAcceptableCharacters
     *            extra characters which can be contained within a numeric string.
     * @return true if the string contains only numeric characters, false otherwise.
     */
    public static boolean isNumber(String s, String otherAcceptableCharacters) 
    {
        // An empty string passes, because no character fails the check. A null string throws
        // NullPointerException.
        String validChars = "0123456789" + otherAcceptableCharacters;
        char[] chars = s.toCharArray();

        for (char c : chars) {
            if (validChars.indexOf(c) == -1) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Checks a given String to see if it falls between a specific range of Strings based
     * on an alphabetical range.
     * 
     * @param test
     *            String to check.
     * @param lower
     *            The lower bound in the alphabetical range.
     * @param upper
     *            The upper bound in the alphabetical range.
     * @return true if test falls between (or equals) lower and upper, false otherwise.
     */
    public static boolean isInRange(String test, String lower, String upper) 
    {
        if (test == null)
        {
            return false;
        }
        // The comparison ignores case and is inclusive at both ends. A null lower or upper bound
        // throws NullPointerException.
        if (test.compareToIgnoreCase(lower) < 0)
        {
            return false;
        } 
        if (test.compareToIgnoreCase(upper) > 0)
        {
            return false;
        }
        
        return true;
    }

    /**
     * Checks a given int to see if it falls between a specific range of ints.
     * 
     * @param test
     *            Int to check.
     * @param lower
     *            The lower bound of the int range.
     * @param upper
     *            The upper bound of the int range.
     * @return true if test falls between (or equals) lower and upper, false otherwise.
     */
    public static boolean isInRange(int test, int lower, int upper) 
    {
        return test >= lower && test <= upper;
    }

    /**
     * Checks a given Date to see if it falls between a specific range of dates.
     * 
     * @param test
     *            Date to check.
     * @param lower
     *            The lower bound of the date range.
     * @param upper
     *            The upper bound of the date range.
     * @return true if test falls between (or equals) lower and upper, false otherwise.
     */
    public static boolean isInRange(Date test, Date lower, Date upper) 
    {
        if (test == null)
        {
            return false;
        } 
        // Both bounds are inclusive. Null bounds make after/before throw unless test equals one of
        // them first.
        if (test.equals(lower) || test.equals(upper))
        {
            return true;
        } 
        if (test.after(lower) && test.before(upper))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns a JDBC Connection object from the transactional or non-transactional data source.
     * 
     * @return Connection
     * @exception NamingException
     * @exception SQLException
     * 
     */
    public static Connection getConnection(boolean autoCommit, boolean transactional) throws NamingException, SQLException {
        Connection connection = null;
        final String dataSourceName = transactional ? txDataSourceName : nonTxDataSourceName;
        // Transactional connections come from InventoryTxDataSource and all others from
        // InventoryDataSource. The caller owns the connection and must close it.
        DataSource mslvDataSource = (DataSource)getInitialContext().lookup(dataSourceName);
        connection = mslvDataSource.getConnection();
        connection.setAutoCommit(autoCommit);
        return connection;
    }

    /**
     * Keeps order and duplicates. A null varargs array throws NullPointerException.
     */
    public static <T> List<T> list(T... objects)
    {
        List<T> list = new ArrayList<T>();
        for (T object : objects)
        {
                list.add(object);
        }
        return list;
    }

    /**
     * Duplicates collapse by equals; iteration order is not kept.
     */
    public static <T> HashSet<T> set(T... objects) {
        HashSet<T> hashSet = new HashSet<T>();
        for (T object : objects) {
            hashSet.add(object);
        }
        return hashSet;
    }

    /**
     * Gets the first element in the Collection
     * @param <T> the type
     * @param  collection the source collection
     * @return T the first element or <code>null</code>.
     */
    public static <T> T getFirst(Collection<T> collection)
    {
        // Two separate iterators are made; for an unordered collection this relies on both
        // returning the same first element.
        if (collection != null && collection.iterator().hasNext()) {
            return collection.iterator().next();
        }
        return null;
    }
    
    /**
    * Given a Persistent returns the Jdo Id.
    * @param persistent The Persistent to use
    * @return the Jdo id
    */
    public static long getJdoId(Persistent persistent)
    {
        long jdoId = 0;
        if (persistent != null)
        {
            // A null persistent yields 0, so 0 also means "no id".
            jdoId = getJdoId(persistent.getOid());
        }
        return jdoId;
    }

    /**
    * Given a Persistent returns the Jdo Id as a Long.
    * @param persistent The Persistent to use
    * @return the Jdo id
    */
    public static Long getJdoIdLong(Persistent persistent)
    {
        Long jdoId = new Long(0);
        if(persistent != null)
        {
            jdoId = getJdoId(persistent.getOid()); 
        }
        return jdoId;
    }
    
    /**
    * Given a JDO Id string returns the Jdo id.
    * @param aOid The jdoId string to use
    * @return the Jdo id
    */
    public static Long getJdoId(String aOid)
    {
        Long jdoId = new Long(0);
        if(aOid != null)
        {
            // The id is whatever follows the first '-', or the whole string if there is none.
            // Example: "X-1234" gives 1234.
            String id = aOid.substring(aOid.indexOf('-')+1);
            // Text that is not a number, or no text, gives 0.
            if (!isEmpty(id) && isNumber(id))
            {
                jdoId = Long.parseLong(id);
            }
        }
        return jdoId;
    }
    
    
    /**
     * Given a text version of a date, tries to parse it to a date.
     * 
     * @param dateString
     *            string containing the date
     * @return Date
     */
    public static Date getDate(String dateString) {
        Date date = null;
        try {
            // The deprecated Date(String) parser is tried first, and the Date.toString pattern is
            // the fallback.
            date = new Date(dateString);
            return date;
        } catch (Exception e) {
            try {
                date = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy").parse(dateString);
                return date;
            } catch(Exception e2) {
                // This logger call is expected to throw; the null return is reached only if it
                // does not.
                log.exception("poms.invalidDateFormat",new IllegalArgumentException(), dateString);
                return null;
            }
            
        }
        
    }
}
