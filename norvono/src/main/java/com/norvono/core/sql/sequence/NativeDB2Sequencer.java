package com.norvono.core.sql.sequence;

import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.translate.SQLTranslator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Provides a reference to the generated keys on an insert that obtains its
 * value using IBM DB2 specific code.  The IBM specific SQL is as follows:
 * <br><br><i>SELECT IDENTITY_VAL_LOCAL() FROM sysibm.sysdummy1;</i><br><br>
 *
 * This database also allows for getting the next sequence value
 * off of a SQL sequence object.  In order to do this an SQL sequence object
 * must be created and the name of that sequence must be specified in the
 * {@link #NativeDB2Sequencer(String)} constructor.  For example, using the
 * following SQL will create a sequence object that can then be used to
 * obtain new values for the table (or tables) with which the sequence object
 * might be associated:<br>
 * <i>CREATE SEQUENCE seq_name INCREMENT BY 1 MINVALUE 1 NO MAXVALUE START WITH 1;</i><br>
 */

public class NativeDB2Sequencer implements SQLSequencer
{
	/**
	 * Built without a sequence name, so this shared instance only supports the last-ID methods.
	 */
	public static final NativeDB2Sequencer DEFAULT_INSTANCE = new NativeDB2Sequencer();

	//The name of the sequence to obtain next values from, or null.
	private String sequenceName;

	/**
	 * Convenience constructor used to indicate that the next value must be
	 * obtained from the specified sequence object and not simply from the last
	 * item inserted into the database.
	 * @param sequenceName The name of the sequence to use in obtaining the
	 * next from.  Cannot be a <tt>null</tt> instance.
	 * @throws NullPointerException if <tt>sequenceName</tt> is a null
	 * instance.
	 */
	public NativeDB2Sequencer(String sequenceName) {
		// A null name would switch the instance into last-ID mode, so it is rejected rather than
		// stored.
		if(sequenceName == null)
			throw new NullPointerException("The specified sequence name cannot be null.");
		this.sequenceName = sequenceName;
	}

	/**
	 * Convenience constructor for obtaining the connection-specific last
	 * generated sequence value.
	 */
	public NativeDB2Sequencer() { this.sequenceName = null; }

	//Documentation inherited from SQLSequencer
	public boolean isNextSupported() { return this.sequenceName != null; }
	/**
	 * Each instance supports exactly one mode, and which one depends on whether a sequence name
	 * was given.
	 */
	public boolean isLastSupported() { return this.sequenceName == null; }

	//Documentation inherited from SQLSequencer
	public Integer getNextID(Connection conn, SQLTranslator transl) throws SQLException, UnsupportedOperationException, NullPointerException {

		// The mode is checked before the connection, so a wrong-mode call fails this way even when
		// conn is null.
		if(this.sequenceName == null)
			throw new UnsupportedOperationException("Obtaining the next ID " +
					"is only supported if an instance of this class is " +
					"constructed with a sequence name.");

		if(conn == null)
			throw new NullPointerException("The specified connection cannot " +
					"be null.");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			// The name is concatenated into the SQL text because an identifier cannot be bound as
			// a parameter. sysdummy1 has one row, so each call advances the sequence once.
			pstmt = conn.prepareStatement("SELECT NEXTVAL FOR " +
					this.sequenceName + " FROM sysibm.sysdummy1");

			rs = pstmt.executeQuery();
			if(!rs.next()) return null;
			// getInt returns 0 for SQL NULL, so wasNull is what tells a real 0 apart from no
			// value.
			int colVal = rs.getInt(1);
			return rs.wasNull() ? null : new Integer(colVal);
		}
		finally
		{
			SQLUtilities.close(rs);
			SQLUtilities.close(pstmt);
		}
	}

	//Documentation inherited from SQLSequencer
	public Long getNextLongID(Connection conn, SQLTranslator transl) throws SQLException, UnsupportedOperationException, NullPointerException {

		if(this.sequenceName == null)
			throw new UnsupportedOperationException("Obtaining the next ID " +
					"is only supported if an instance of this class is " +
					"constructed with a sequence name.");

		if(conn == null)
			throw new NullPointerException("The specified connection cannot " +
					"be null.");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement("SELECT NEXTVAL FOR " +
					this.sequenceName + " FROM sysibm.sysdummy1");

			rs = pstmt.executeQuery();
			if(!rs.next()) return null;
			long colVal = rs.getLong(1);
			return rs.wasNull() ? null : new Long(colVal);
		}
		finally
		{
			SQLUtilities.close(rs);
			SQLUtilities.close(pstmt);
		}
	}

	//Documentation inherited from SQLSequencer
	public Integer getLastID(Connection conn, SQLTranslator transl) throws SQLException, UnsupportedOperationException, NullPointerException {

		if(this.sequenceName != null)
			throw new UnsupportedOperationException("Obtaining the last ID is " +
					"only supported if an instance of this class is " +
					"constructed with the default constructor.");

		if(conn == null)
			throw new NullPointerException("The specified connection cannot " +
					"be null.");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			// IDENTITY_VAL_LOCAL reports the identity produced by the last insert on this same
			// connection, so this must run on the connection that did the insert.
			pstmt = conn.prepareStatement("SELECT IDENTITY_VAL_LOCAL() FROM sysibm.sysdummy1");

			rs = pstmt.executeQuery();
			if(!rs.next()) return null;
			int colVal = rs.getInt(1);
			return rs.wasNull() ? null : new Integer(colVal);
		}
		finally
		{
			SQLUtilities.close(rs);
			SQLUtilities.close(pstmt);
		}
	}

	//Documentation inherited from SQLSequencer
	public Long getLastLongID(Connection conn, SQLTranslator transl) throws SQLException, UnsupportedOperationException, NullPointerException {

		if(this.sequenceName != null)
			throw new UnsupportedOperationException("Obtaining the last ID is " +
					"only supported if an instance of this class is " +
					"constructed with the default constructor.");

		if(conn == null)
			throw new NullPointerException("The specified connection cannot " +
					"be null.");

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = conn.prepareStatement("SELECT IDENTITY_VAL_LOCAL() FROM sysibm.sysdummy1");

			rs = pstmt.executeQuery();
			if(!rs.next()) return null;
			// Same query as getLastID, read as a long so large identity values are not narrowed.
			long colVal = rs.getLong(1);
			return rs.wasNull() ? null : new Long(colVal);
		}
		finally
		{
			SQLUtilities.close(rs);
			SQLUtilities.close(pstmt);
		}
	}
}
