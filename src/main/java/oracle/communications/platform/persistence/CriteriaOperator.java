package oracle.communications.platform.persistence;

/**
 * The CriteriaOperator enumeration is used to denote comparison operations in a CriteriaItem in the form <attribute name> <operator> <value>
 */
public enum CriteriaOperator {
    /**
     * Name matches the value
     */
    EQUALS(0),
    /**
     * Value does not match name.
     */
    NOT_EQUALS(1),

    /**
     * Start of name begins with the value
     */
    BEGINS_WITH(2),
    /**
     * End of name ends with the value
     */
    ENDS_WITH(3),
    /**
     * Name contains the value
     */
    CONTAINS(4),

    /**
     * Case insensitive equals
     */
    EQUALS_IGNORE_CASE(5),
    /**
     * Case insensitive not equals
     */
    NOT_EQUALS_IGNORE_CASE(6),
    /**
     * Case insensitive begins with
     */
    BEGINS_WITH_IGNORE_CASE(7),
    /**
     * Case insensitive ends with
     */
    ENDS_WITH_IGNORE_CASE(8),
    /**
     * Case insensitive contains
     */
    CONTAINS_IGNORE_CASE(9),

    /**
     * Value is strictly less than text
     */
    GREATER_THAN(10),
    /**
     * Value is equal to or less than text
     */
    GREATER_THAN_EQUAL(11),
    /**
     * Value is strictly greater than text
     */
    LESS_THAN(12),
    /**
     * Value is equal to or greater than text
     */
    LESS_THAN_EQUAL(13),
    /**
     * Use the like comparison operator
     */
    LIKE(14),
    /**
     * Use the not like comparison operator
     */
    NOT_LIKE(15);

    /**
     * Every constant passes its own number, so the -1 default never survives construction. The
     * numbers follow declaration order from 0 to 15.
     */
    private int value = -1;

    /**
     * Construct the operator with the int value.
     * @param value the int value
     */
    private CriteriaOperator(int value) {
        this.value = value;
    }
    
    /**
     * @see #translateStringMatch(java.lang.String, java.lang.String, CriteriaOperator, boolean)
     */
    public static String translateStringMatch(String fieldName, String parameterName, CriteriaOperator operator) {
        // This overload always prefixes the field with "o.", the default identification variable
        // of the generated query.
        return translateStringMatch(fieldName, parameterName, operator, true);
    }
    
    
    /**
     * Translates the named parameter value to a String JPQL or SQL string expression denoting the CriteriaOperator specified for this CriteriaItem
     * @param fieldName the field name to use for the string comparison operator as it appears in the JPQL or SQL string: this may be prefixed by identification_variable or table name
     * @param parameterName the named parameter name for the left hand side parameter as it appears in the JPQL or SQL string
     * @param operator the operator to use for the comparison (@see String method names)
     * @param prefixDefaultIdentificationVariable determines whether the variable "o." is prefixed to the fieldName to denote the default object identification variable
     * @return the String expression
     */
    public static String translateStringMatch(String fieldName, String parameterName, CriteriaOperator operator, boolean prefixDefaultIdentificationVariable) {
        // <parameterName> <operator> from properties
        if (operator == null) {
            // The nulls are checked in this order, so when several arguments are null the message
            // names the operator first.
            throw new IllegalArgumentException("invalid null operator ");
        } else if (fieldName == null) {
            throw new IllegalArgumentException("invalid null fieldName ");
        } else if (parameterName == null) {
            throw new IllegalArgumentException("invalid null parameterName ");
        }
        // start with a space since the Persistent JPQL or SQL is will be a concatenation of expressions that are switch together with
        // AND or OR
        String result = " ";

        // Pass false when fieldName already carries its own alias or table name, otherwise the
        // result would read "o.x.field".
        if (prefixDefaultIdentificationVariable) {
            fieldName = "o." + fieldName;
        }
        // quote the parameter
        parameterName = ":" + parameterName;

        // Only string operators are handled here. Numeric comparisons such as GREATER_THAN fall
        // through to the default and throw.
        switch (operator) {
        case CONTAINS:
            // LOCATE(Y, CAP_NAME_WITHOUT_SPACES,1)
            result += "LOCATE(" + parameterName + ", " + fieldName + ", 1) > 0 ";
            break;
        // For example, ("name", "p", BEGINS_WITH) gives " SUBSTRING(o.name, 1, LENGTH(:p)) = :p ".
        case BEGINS_WITH:
            // SUBSTRING(ACTIONST_1 ,1, LENGTH(Y)) = Y
            result += "SUBSTRING(" + fieldName + ", 1, LENGTH(" + parameterName + ")) = " + parameterName + " ";

            break;
        // The search starts at the last possible position of the value. With a field length of 10
        // and a value length of 3, LOCATE starts at 10 - 3 + 1 = 8, so only a match in the last
        // three characters counts.
        case ENDS_WITH:
            // LOCATE (Y, ACTIONST_1, LENGTH(ACTIONST_1) - LENGTH(Y)+1)
            result += "LOCATE(" + parameterName + ", " + fieldName + ", LENGTH(" + fieldName + ") - LENGTH(" + parameterName + ") +1) > 0 ";
            break;
        case EQUALS:
            // CAP_NAME = Y
            result += fieldName + " = " + parameterName + " ";
            break;
        case NOT_EQUALS:
            // CAP_NAME <> Y
            result += fieldName + " <> " + parameterName + " ";
            break;
        // Both sides are upper-cased, so the comparison ignores case without depending on database
        // collation.
        case CONTAINS_IGNORE_CASE:
            // LOCATE(UPPER(Y), UPPER(CAP_NAME_WITHOUT_SPACES),1)
            result += "LOCATE(UPPER(" + parameterName + "), UPPER(" + fieldName + "), 1) > 0 ";
            break;
        case BEGINS_WITH_IGNORE_CASE:
            // UPPER(SUBSTRING(ACTIONST_1 ,1, LENGTH(Y))) = UPPER(Y)
            result += "UPPER(SUBSTRING(" + fieldName + ", 1, LENGTH(" + parameterName + "))) = UPPER(" + parameterName + ") ";
            break;
        case ENDS_WITH_IGNORE_CASE:
            // LOCATE (UPPER(Y), UPPER(ACTIONST_1), LENGTH(ACTIONST_1) - LENGTH(Y)+1)
            result += "LOCATE(UPPER(" + parameterName + "), UPPER(" + fieldName + "), LENGTH(" + fieldName + ") - LENGTH(" + parameterName + ") +1) > 0 ";
            break;
        case EQUALS_IGNORE_CASE:
            // UPPER(CAP_NAME) = UPPER(Y)
            result += "UPPER(" + fieldName + ") = " + "UPPER(" + parameterName + ") ";
            break;
        case NOT_EQUALS_IGNORE_CASE:
            // UPPER(CAP_NAME) <> UPPER(Y)
            result += "UPPER(" + fieldName + ") <> " + "UPPER(" + parameterName + ") ";
            break;
        // The value is passed unchanged, so any wildcard characters in it must be supplied by the
        // caller.
        case LIKE:
            // field LIKE parameterValue
            result += fieldName + " LIKE " + parameterName + " ";
            break;
        case NOT_LIKE:
            result += fieldName + " NOT LIKE " + parameterName + " ";
            break;
        default:
            // unsupported operation
            throw new IllegalArgumentException("invalid operator " + operator + " for parameter " + parameterName);
        }

        return result;
    }
    
    /**
     * Translates the named parameter value to a String JPQL or SQL string expression denoting the CriteriaOperator specified for this CriteriaItem
     * @param fieldName the field name to use for the string comparison operator as it appears in the JPQL or SQL string: this may be prefixed by identification_variable or table name
     * @param parameterName the named parameter name for the left hand side parameter as it appears in the JPQL or SQL string
     * @param operator the operator to use for the comparison (@see String method names)
     * @param prefixDefaultIdentificationVariable determines whether the variable "o." is prefixed to the fieldName to denote the default object identification variable
     * @return the String expression
     */
    public static String translateTimestampMatch(String fieldName, String parameterName, CriteriaOperator operator, boolean prefixDefaultIdentificationVariable) {
    	// Timestamps are compared with the same operators as numbers, so any change to
    	// translateNumericMatch also changes timestamp matching.
    	return translateNumericMatch(fieldName, parameterName, operator, prefixDefaultIdentificationVariable);
    }

    /**
     * @see #translateNumericMatch(java.lang.String, java.lang.String, CriteriaOperator, boolean)
     */
    public static String translateNumericMatch(String fieldName, String parameterName, CriteriaOperator operator) {
        // This overload always adds the "o." prefix, as the string version does.
        return translateNumericMatch(fieldName, parameterName, operator, true);
    }
    
    /**
     * Translates the named parameter value to a JPQL or SQL string expression denoting the CriteriaOperator specified for this CriteriaItem
     * @param fieldName the fieldName used the field named in the JPQL or SQL expression: this may be prefixed with idetifier variable or table name
     * @param parameterName the named parameter name as it appears in the JPQL or SQL expression
     * @param operator the CriteriaOperator (@see CriteriaOperator)
     * @param prefixDefaultIdentificationVariable determines whether the variable "o." is prefixed to the fieldName to denote the default object identification variable
     * @return the String expression
     */
    public static String translateNumericMatch(String fieldName, String parameterName, CriteriaOperator operator, boolean prefixDefaultIdentificationVariable) {
        // <parameterName> <operator> from properties
        if (operator == null) {
            throw new IllegalArgumentException("invalid null operator ");
        } else if (fieldName == null) {
            throw new IllegalArgumentException("invalid null fieldName ");
        } else if (parameterName == null) {
            throw new IllegalArgumentException("invalid null parameterName ");
        }
        // start with a space since the Persistent JPQL or SQL is will be a concatenation of expressions that are switch together with
        // AND or OR
        StringBuilder result = new StringBuilder(" ");

        if (prefixDefaultIdentificationVariable) {
            fieldName = "o." + fieldName;
        }
        
        
        // quote the parameter
        parameterName = ":" + parameterName;
        // For numeric comparisons the field always comes first, followed by the operator and the
        // placeholder.
        result.append(fieldName);

        // Only EQUALS, NOT_EQUALS and the four ordering comparisons are valid. String operators
        // such as CONTAINS or LIKE throw here.
        switch (operator) {
            case EQUALS:
                result.append(" = ").append(parameterName).append(" ");
                break;
            case NOT_EQUALS:
                result.append(" <> ").append(parameterName).append(" ");
                break;
            case GREATER_THAN:
            	// For example, ("qty", "q", GREATER_THAN) gives " o.qty > :q ".
            	result.append(" > ").append(parameterName).append(" ");
                break;
            case GREATER_THAN_EQUAL:
            	result.append(" >= ").append(parameterName).append(" ");
                break;
            case LESS_THAN:
            	result.append(" < ").append(parameterName).append(" ");
            	break;
            case LESS_THAN_EQUAL:
                result.append(" <= ").append(parameterName).append(" ");
                break;
            default:
                // unsupported operation
                throw new IllegalArgumentException("invalid operator " + operator + " for parameter " + parameterName);
        }

        return result.toString();
    }

    /**
     * @see #translateDateMatch(java.lang.String, java.lang.String, CriteriaOperator, boolean)
     */
    public static String translateDateMatch(String fieldName, String parameterName, CriteriaOperator operator) {
        return translateDateMatch(fieldName, parameterName, operator, true);
    }
    
    /**
     * Translates the named parameter value to a JPQL or SQL string expression denoting the CriteriaOperator specified for this CriteriaItem
     * @param fieldName the fieldName used the field named in the JPQL or SQL expression: this may be prefixed with idetifier variable or table name
     * @param parameterName the named parameter name as it appears in the JPQL or SQL expression
     * @param operator the CriteriaOperator (@see CriteriaOperator)
     * @param prefixDefaultIdentificationVariable determines whether the variable "o." is prefixed to the fieldName to denote the default object identification variable
     * @return the String expression
     */
    public static String translateDateMatch(String fieldName, String parameterName, CriteriaOperator operator, boolean prefixDefaultIdentificationVariable) {
        // <parameterName> <operator> from properties
        if (operator == null) {
            throw new IllegalArgumentException("invalid null operator ");
        } else if (fieldName == null) {
            throw new IllegalArgumentException("invalid null fieldName ");
        } else if (parameterName == null) {
            throw new IllegalArgumentException("invalid null parameterName ");
        }
        // start with a space since the Persistent JPQL or SQL is will be a concatenation of expressions that are switch together with
        // AND or OR
        StringBuilder result = new StringBuilder(" ");

        // Apart from the order of these two steps, this method builds the same text as
        // translateNumericMatch. The date and numeric methods are separate, so changing one does
        // not change the other.
        if (prefixDefaultIdentificationVariable) {
            fieldName = "o." + fieldName;
        }
        result.append(fieldName);
        // quote the parameter
        parameterName = ":" + parameterName;

        switch (operator) {
            case EQUALS:
                result.append(" = ").append(parameterName).append(" ");
                break;
            case NOT_EQUALS:
                result.append(" <> ").append(parameterName).append(" ");
                break;
            case GREATER_THAN:
            	result.append(" > ").append(parameterName).append(" ");
                break;
            case GREATER_THAN_EQUAL:
            	result.append(" >= ").append(parameterName).append(" ");
                break;
            case LESS_THAN:
            	result.append(" < ").append(parameterName).append(" ");
            	break;
            case LESS_THAN_EQUAL:
                result.append(" <= ").append(parameterName).append(" ");
                break;
            default:
                // unsupported operation
                throw new IllegalArgumentException("invalid operator " + operator + " for parameter " + parameterName);
        }

        return result.toString();
    }
    
}
