package com.norvono.core.sql.metadata;

import com.norvono.core.CoreUtilities;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.connect.ConnectionFactory;
import com.norvono.core.sql.dataaccess.AbstractDataAccess;
import com.norvono.core.sql.dataaccess.DataAccessFactory;
import com.norvono.core.sql.translate.SQLTranslator;
import com.norvono.core.util.logging.LogUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This implementation does not differentiate between
 * UCS2 and ASCII.  Therefore columns of these types
 * are treated as text.
 */
public class DefaultSQLQueryDataAccess
extends AbstractDataAccess
implements SQLQueryDataAccess, SQLColumnScheme.Constants {

    private static final Class CLASS = DefaultSQLQueryDataAccess.class;
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    /**
     * Create default instance.
     */
    public DefaultSQLQueryDataAccess() {
    }

    /**
     * Create from SQLTranslator.
     * @throws NullPointerException If 'translator' is null.
     */
    public DefaultSQLQueryDataAccess(SQLTranslator translator)
    throws NullPointerException {
        // A null translator is rejected with NullPointerException, as documented above.
        super(translator);
    }

    /**
     * Performs the work of obtaining the metadata.
     * @param conn The connection to obtain metadata for.
     * @param tableName The table name this metadata
     * is associated with.
     * @param sqlQuery The query to execute to
     * obtain the table metadata.
     * @throws NullPointerException If 'conn' is null.
     */
    @Override
    public SQLTableMetaData getTable(
            Connection conn, String tableName, String sqlQuery)
    throws SQLException, NullPointerException {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getTable(...)");
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // This check makes a null connection fail with a clear message before any statement is
            // prepared.
            if (conn == null) {
                throw new NullPointerException("The connection cannot be null.");
            }
            if (utils.isLoggable(LOGGER, Level.FINEST)) {
                utils.finest(LOGGER, "conn: " + conn);
                utils.finest(LOGGER, "tableName: " + tableName);
                utils.finest(LOGGER, "sqlQuery: " + sqlQuery);
            }
            // The query is executed but its rows are never read. Only the result set metadata
            // describes the columns, so a query returning no rows is enough.
            ps = conn.prepareStatement(sqlQuery);
            rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();

            int colCnt = md.getColumnCount();

            //Create the table metadata; it is frozen once all columns are added.
            SimpleSQLTableMetaData tmd = new SimpleSQLTableMetaData(tableName, false);
            String colName;
            int dataType;
            String typeName;
            int prec;
            int sc;
            boolean nullable;
            // JDBC column indexes are 1-based, hence 1 through colCnt inclusive.
            for (int i = 1; i <= colCnt; i++) {
                colName = md.getColumnName(i);
                dataType = md.getColumnType(i);
                typeName = md.getColumnTypeName(i);
                prec = md.getPrecision(i);
                sc = md.getScale(i);
                // Only columnNullable counts as nullable. Both columnNullableUnknown and
                // columnNoNulls give false.
                nullable = (md.isNullable(i) == ResultSetMetaData.columnNullable);

                if (utils.isLoggable(LOGGER, Level.FINEST)) {
                    utils.finest(LOGGER, "colName: " + colName);
                    utils.finest(LOGGER, "dataType: " + dataType);
                    utils.finest(LOGGER, "typeName: " + typeName);
                    utils.finest(LOGGER, "precision: " + prec);
                    utils.finest(LOGGER, "scale: " + sc);
                    utils.finest(LOGGER, "nullable: " + nullable);
                }

                //column names are kept in lower case
                String loweredColName = colName.toLowerCase();

                // Passing the lowered name lets the case-sensitive "_flag" test in getColumnScheme
                // match any original case, e.g. ACTIVE_FLAG.
                SQLColumnScheme s = getColumnScheme(loweredColName, dataType, typeName, prec, sc);
                // Result set metadata carries no column default, so null is recorded. A null
                // scheme from an unmapped type is stored as is.
                tmd.addColumn(loweredColName.toLowerCase(), dataType, s, prec, sc, null, nullable);
            }

            //clean up open resources
            rs.close();
            // Nulling each reference after an orderly close leaves the finally block only the
            // resources still open after an exception.
            rs = null;
            ps.close();
            ps = null;

            //freeze and return the metadata view.
            tmd.freeze();
            return tmd.getView();

        } finally {
            SQLUtilities.close(rs);
            SQLUtilities.close(ps);
            utils.exiting(LOGGER, CLASS, "getTable(...)");
        }
    }

    /**
     * Get a column scheme based on the parameters passed in
     * which describe the column. Those parameters are what are
     * returned on a result set meta data for a query against
     * the given column. Any and all parameters may or may not be
     * important to making the determination.
     * @param columnName The name of the column.  If rules based
     * on the column name are being used, you may want to make sure
     * it is <code>.toLowerCase()</code>'ed before using it for the
     * rule.  This is a "hook" in case column naming dictates rules.
     * @param dataType The SQL java.sql.Types data type.
     * @param typeName The SQL type name.
     * @param precision The column precision.
     * @param scale The column scale.
     * @return The column scheme to be associated with the column.
     */
    protected SQLColumnScheme getColumnScheme(
            String columnName,
            int dataType,
            String typeName,
            int precision,
            int scale) {
        LogUtilities utils = LogUtilities.entering(LOGGER, CLASS, "getColumnScheme(...)");
        try {
            // Cases without a return fall through to the next label, so each group shares the
            // return at its end. BIT and BOOLEAN break out to the BOOLEAN return below the switch.
            switch (dataType) {
                case Types.BIT:
                    utils.checkpoint(LOGGER);
                    break;
                case Types.BIGINT:
                    utils.checkpoint(LOGGER);
                case Types.INTEGER:
                    utils.checkpoint(LOGGER);
                case Types.SMALLINT:
                    utils.checkpoint(LOGGER);
                case Types.TINYINT:
                    utils.checkpoint(LOGGER);
                    utils.finer(LOGGER, "Returning: INTEGER");
                    return INTEGER;
                case Types.BINARY:
                    utils.checkpoint(LOGGER);
                case Types.BLOB:
                    utils.checkpoint(LOGGER);
                case Types.LONGVARBINARY:
                    utils.checkpoint(LOGGER);
                case Types.VARBINARY:
                    utils.checkpoint(LOGGER);
                    utils.finer(LOGGER, "Returning: BINARY");
                    return BINARY;
                case Types.CHAR:
                    utils.checkpoint(LOGGER);
                    // A one-character CHAR column whose name ends in "_flag" is BOOLEAN. For
                    // example, active_flag CHAR(1) gives BOOLEAN, while active_flag CHAR(2) and
                    // code CHAR(1) fall through to TEXT.
                    if (columnName.endsWith("_flag") && precision == 1) {
                        utils.finer(LOGGER, "Returning: BOOLEAN");
                        return BOOLEAN;
                    }
                case Types.CLOB:
                    utils.checkpoint(LOGGER);
                case Types.LONGVARCHAR:
                    utils.checkpoint(LOGGER);
                case Types.VARCHAR:
                    utils.checkpoint(LOGGER);
                    utils.finer(LOGGER, "Returning: TEXT");
                    return TEXT;
                case Types.DECIMAL:
                    utils.checkpoint(LOGGER);
                case Types.NUMERIC:
                    utils.checkpoint(LOGGER);
                    // Whole-number decimals map to INTEGER: NUMERIC(10,0) gives INTEGER, and
                    // NUMERIC(10,2) gives DECIMAL.
                    if (scale == 0) {
                        utils.finer(LOGGER, "Returning: INTEGER");
                        return INTEGER;
                    }
                    utils.finer(LOGGER, "Returning: DECIMAL");
                    return DECIMAL;
                case Types.REAL:
                    utils.checkpoint(LOGGER);
                case Types.DOUBLE:
                    utils.checkpoint(LOGGER);
                case Types.FLOAT:
                    utils.checkpoint(LOGGER);
                    utils.finer(LOGGER, "Returning: FLOATING_POINT");
                    return FLOATING_POINT;
                case Types.BOOLEAN:
                    break;
                case Types.DATE:
                    utils.checkpoint(LOGGER);
                    utils.finer(LOGGER, "Returning: DATE");
                    return DATE;
                case Types.TIME:
                    utils.checkpoint(LOGGER);
                    utils.finer(LOGGER, "Returning: TIME");
                    return TIME;
                case Types.TIMESTAMP:
                    utils.checkpoint(LOGGER);
                    utils.finer(LOGGER, "Returning: TIMESTAMP");
                    return TIMESTAMP;
                // Any type not listed, such as ARRAY or OTHER, has no scheme and yields null.
                default:
                    utils.checkpoint(LOGGER);
                    utils.finer(LOGGER, "Returning: null");
                    return null;
            }
            //BIT and BOOLEAN columns
            utils.checkpoint(LOGGER);
            utils.finer(LOGGER, "Returning: BOOLEAN");
            return BOOLEAN;
        } finally {
            utils.exiting(LOGGER, CLASS, "getColumnScheme(...)");
        }
    }

    /**
     * Prints the metadata obtained for a table through an SQL query.
     * Arguments: database name, table name and SQL query.
     */
    public static void main(String[] args) {
        try {

            // Three arguments are required: database name, table name and query. Any further
            // arguments are ignored.
            if (args.length < 3) {
                StringBuffer buf = new StringBuffer();
                buf.append("Must specify database name, table name, and SQL query.");
                System.err.println(buf.toString());
                return;
            }

            String dbName = args[0];
            String tableName = args[1];
            String sql = args[2];

            Connection conn = null;
            // The implementation comes from the factory, so whichever SQLQueryDataAccess is
            // configured is the one exercised.
            SQLQueryDataAccess access = (SQLQueryDataAccess) DataAccessFactory.getDataAccess(SQLQueryDataAccess.class);
            try {
                conn = ConnectionFactory.getConnection(dbName);
                SQLTableMetaData table = access.getTable(conn, tableName, sql);
                System.out.println();
                System.out.println();
                System.out.println("--------------------------------------------------");
                // A configured implementation other than this class may report a missing table as
                // null.
                if (table == null) {
                    System.out.println("NOT FOUND: " + tableName);
                    return;
                }
                System.out.println("CREATE TABLE " + table.getName());

                Map colMap = table.getColumns();
                Iterator iter = colMap.values().iterator();
                while (iter.hasNext()) {
                    SQLColumnMetaData col = (SQLColumnMetaData) iter.next();
                    // A default is printed only when present. With this class it is always null,
                    // since getTable records none.
                    System.out.println("COLUMN: " + col.getName() + " " + SQLUtilities.getSQLTypeName(col.getDataType()) + "( " + col.getPrecision() + ", " + col.getScale() + ") " + (col.isNullable() ? "" : "NOT ") + "NULL" + (col.getDefaultValue() != null ? " DEFAULT " + col.getDefaultValue() : ""));
                }
                System.out.println();

                SQLPrimaryKeyMetaData pk = table.getPrimaryKey();
                if (pk != null) {
                    System.out.println("PRIMARY KEY: " + pk.getName() + " " + pk.getColumnNames());
                }
                System.out.println();
                System.out.println("IDENTITY COLUMN: " + table.getIdentityColumnName());
                System.out.println();

                Map idxMap = table.getIndexes();
                iter = idxMap.values().iterator();
                while (iter.hasNext()) {
                    SQLIndexMetaData idx = (SQLIndexMetaData) iter.next();
                    System.out.println("INDEX : " + idx.getName() + " " + (idx.isUnique() ? "UNIQUE " : "") + idx.getColumnNames());
                }

            } finally {
                // The connection is closed even after the early return for a missing table.
                SQLUtilities.close(conn);
            }

        } catch (Exception e) {
            // Every failure is printed rather than rethrown, so main returns normally.
            e.printStackTrace();
        }
    }
}
