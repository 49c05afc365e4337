/*
 * Adds Oracle ROWNUM paging to EclipseLink's SQL generation. When rownum filtering is on and a
 * query has a max-rows or first-result value, the select is wrapped in two nested subqueries with
 * an optimizer hint and bound row parameters, and the driver-level row settings are turned off;
 * otherwise the parent printer runs. Query properties steer it: a per-query hint, a flag that
 * skips the wrapper, and a plain ROWNUM cap added to the inner where clause through a custom
 * operator registered in initializePlatformOperators.
 */
package oracle.communications.platform.persistence.impl;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.expressions.ExpressionOperator;
import org.eclipse.persistence.internal.databaseaccess.DatabaseCall;
import org.eclipse.persistence.internal.expressions.ExpressionSQLPrinter;
import org.eclipse.persistence.internal.expressions.FunctionExpression;
import org.eclipse.persistence.internal.expressions.SQLSelectStatement;
import org.eclipse.persistence.platform.database.OraclePlatform;
import org.eclipse.persistence.queries.ReadQuery;

public class PomsOraclePlatform extends OraclePlatform {
    private static final long serialVersionUID = 1L;

    public static final String PAGING_QUERY_HINT = "poms.paging.queryHint";
    public static final String ROWNUM_LIMIT_QUERY_HINT = "poms.rownum.limit.queryHint";
    public static final String NO_PAGING_QUERY_HINT = "poms.no.paging.queryHint";
    
	/**
	 * Selector id that ties the registered ROWNUM operator to the getFunction lookup in
	 * addRownumLimitation.
	 */
	public static final int OPERATOR_ROWNUM = 777;
	private static final String SELECT = "SELECT * FROM (SELECT ";
	private static final String HINT_PREFIX = "/*+ ";
	/**
	 * Read from a system property once at class load, with FIRST_ROWS as the default; a non-empty
	 * per-query hint overrides it, and setPageQueryHint changes it for every later query.
	 */
	private static String PAGE_HINT = System.getProperty(PAGING_QUERY_HINT, "FIRST_ROWS");
	private static final String HINT_POSFIX = " */ ";
	private static final String FROM = "a.*, ROWNUM rnum  FROM (";
	private static final String END_FROM = ") a ";
	private static final String MAX_ROW = "WHERE ROWNUM <= ";
	private static final String MIN_ROW = ") WHERE rnum > ";

	protected static ExpressionOperator initializeRownumOperator() {
		ExpressionOperator rownum = new ExpressionOperator();
		rownum.setSelector(OPERATOR_ROWNUM);
		rownum.printsAs("ROWNUM");
		rownum.bePrefix();
		rownum.setNodeClass(FunctionExpression.class);
		return rownum;
	}

	protected static String getPagingQueryHint(SQLSelectStatement statement){
		if ( statement == null ){
			return PAGE_HINT;
		}
		ReadQuery query = statement.getQuery();
		if ( query == null ){
			return PAGE_HINT;
		}
		String pagingQueryHint = (String)query.getProperty( PAGING_QUERY_HINT );
		if ( pagingQueryHint != null && pagingQueryHint.length() > 0 ){
			return pagingQueryHint;
		}
		return PAGE_HINT;
	}

	protected static boolean ignorePaging(SQLSelectStatement statement){
		Boolean ignorePaging = null;

		if ( statement == null ){
			return false;
		}
		ReadQuery query = statement.getQuery();
		if ( query == null ){
			return false;
		}

		// The property must hold a Boolean; if it is absent, paging is applied.
		ignorePaging = (Boolean)query.getProperty( NO_PAGING_QUERY_HINT );
		if ( ignorePaging == null ){
			return false;
		}
		return ignorePaging;
	}

	protected static int getRownumLimit(SQLSelectStatement statement){
		int rownumLimit = 0;
		if ( statement == null ){
			return rownumLimit;
		}
		ReadQuery query = statement.getQuery();
		if ( query == null ){
			return rownumLimit;
		}
		String rownumLimitQueryHint = (String)query.getProperty( ROWNUM_LIMIT_QUERY_HINT );
		if ( rownumLimitQueryHint != null ){
			try {
				// A value that is not an integer leaves 0, and 0 or less adds no cap.
				rownumLimit = Integer.parseInt(rownumLimitQueryHint);
			}catch( Exception ex ){}
		}
		return rownumLimit;
	}

	protected static void addRownumLimitation(SQLSelectStatement statement){
		if ( statement == null ){
			return;
		}
		int rownumLimit = getRownumLimit(statement);
		if ( rownumLimit > 0 ){
			ExpressionBuilder eb = statement.getBuilder();
			Expression where = statement.getWhereClause();
			Expression rownum = eb.getFunction(OPERATOR_ROWNUM);

			// lessThan is strict, so a limit hint of "500" yields ROWNUM < 500 and at most 499
			// rows; the cap is ANDed onto any existing where clause.
			if ( where == null ){
				where = rownum.lessThan(rownumLimit);
			}else{
				where = where.and(rownum.lessThan(rownumLimit));	
			}
			statement.setWhereClause(where);
			statement.setBuilder(eb);
		}
	}
	
	protected static void printSQLSelectStatement(int max, DatabaseCall call, ExpressionSQLPrinter printer, SQLSelectStatement statement) {
		if (max > 0){
			// With paging ignored, no wrapper is printed and the early return skips the ignore
			// settings at the end, so the call still applies its first-row and max-row values.
			if ( ignorePaging(statement) ){
				addRownumLimitation(statement);
				call.setFields(statement.printSQL(printer));
				return;
			}else{
				statement.setUseUniqueFieldAliases(true);
				printer.printString(SELECT);

				String pagingQueryHint = getPagingQueryHint(statement);
				printer.printString(HINT_PREFIX);
				printer.printString(pagingQueryHint);
				printer.printString(HINT_POSFIX);
				printer.printString(FROM);

				addRownumLimitation(statement);
				// The inner statement is printed with the unique field aliases set above, because
				// its columns are re-exposed through a.*.
				call.setFields(statement.printSQL(printer));

				printer.printString(END_FROM);
				printer.printString(MAX_ROW);
				printer.printParameter(DatabaseCall.MAXROW_FIELD);
				printer.printString(MIN_ROW);
				printer.printParameter(DatabaseCall.FIRSTRESULT_FIELD);
			}
		} else {
			// Reached only with first-result set and no max rows: rows are skipped by rnum alone,
			// with no hint and no ROWNUM cap.
			statement.setUseUniqueFieldAliases(true);
			printer.printString(SELECT);

			printer.printString(FROM);
			call.setFields(statement.printSQL(printer));
			printer.printString(END_FROM);
			printer.printString(MIN_ROW);
			printer.printParameter(DatabaseCall.FIRSTRESULT_FIELD);
		}
		// The row window is now in the SQL, so the call must not also apply first-row and max-row
		// to the JDBC result.
		call.setIgnoreFirstRowSetting(true);
		call.setIgnoreMaxResultsSetting(true);
	}

	/**
	 * Registers the ROWNUM operator that addRownumLimitation uses.
	 */
	protected void initializePlatformOperators() {
		super.initializePlatformOperators();
		addOperator(initializeRownumOperator());
	}

	public static String getPageQueryHint() {
		return PAGE_HINT;
	}

	public static void setPageQueryHint(String queryHint) {
		PAGE_HINT = queryHint;
	}
	
	public void printSQLSelectStatement(DatabaseCall call, ExpressionSQLPrinter printer, SQLSelectStatement statement) {
		int max = 0, firstRow = 0;
		if (statement.getQuery() != null){
			max = statement.getQuery().getMaxRows();
			firstRow = statement.getQuery().getFirstResult();
		}
		// For example, maxRows 0 and firstResult 0 fall through to the standard OraclePlatform
		// printing.
		if (shouldUseRownumFiltering() && (max > 0 || firstRow > 0)) {
			printSQLSelectStatement(max, call, printer, statement);
			return;
		}
		super.printSQLSelectStatement(call, printer, statement);
	}

	/**
	 * Indicates if the dbms supports the new Oracle outer join syntax.<br>
	 * If true the predicate: instructor.id =* section.instructor_id
	 * will be printed as: instructor.id = section.instructor_id(+)
	 */
	public boolean shouldPrintOuterJoinInWhereClause() {
		return false;
	}
}
