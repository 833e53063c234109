/*
 * Binds a handle's value to one JDBC parameter as a string, choosing CHAR or VARCHAR from the
 * fixed-length flag. obtainValue turns the value into text, using the key of an EnumeratedConstant
 * or toString for anything else, and then applies the optional TextTransform. sqlWrite binds that
 * text with setString. For a null handle it binds NULL, and if the driver throws
 * NullPointerException it retries once under the other string type.
 */
package com.norvono.core.sql.writer;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.exception.ExceptionUtilities;
import com.norvono.core.handle.ReadableHandle;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.text.TextTransform;
import com.norvono.core.text.transform.MD5WithBase64Transform;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class SQLStringWriter extends AbstractSQLWriter implements SQLWriter {
	public static final SQLStringWriter DEFAULT_INSTANCE = new SQLStringWriter();
	public static final SQLStringWriter FIXED_LENGTH_INSTANCE = new SQLStringWriter(true);
	/**
	 * The MD5 presets pass the text through MD5WithBase64Transform before binding, so the column
	 * receives the transformed text rather than the value itself.
	 */
	public static final SQLStringWriter MD5_WITH_BASE64_INSTANCE = new SQLStringWriter(MD5WithBase64Transform.DEFAULT_INSTANCE);
	public static final SQLStringWriter FIXED_LENGTH_MD5_WITH_BASE64_INSTANCE = new SQLStringWriter(true, MD5WithBase64Transform.DEFAULT_INSTANCE);
	/**
	 * Null means no transform. Only the two-argument constructor sets it, and that constructor
	 * refuses null.
	 */
	private TextTransform transform = null;
	private boolean fixedLength;
	public SQLStringWriter() {
		this(false);
	}
	public SQLStringWriter(boolean isFixedLength) throws IllegalArgumentException {
		super();
		this.fixedLength = isFixedLength;
	}
	public SQLStringWriter(TextTransform theTransform) throws NullPointerException {
		this(false, theTransform);
	}
	public SQLStringWriter(boolean isFixedLength, TextTransform theTransform) throws NullPointerException {
		super();
		if (theTransform == null) {
			throw new NullPointerException("The specified transform cannot be null.");
		}
		this.transform = theTransform;
		this.fixedLength = isFixedLength;
	}
	public boolean isFixedLength() {
		return this.fixedLength;
	}
	protected int doGetSQLTypeForColumn(int ordinal) {
		return this.isFixedLength() ? Types.CHAR : Types.VARCHAR;
	}
	protected TextTransform getTextTransform() {
		return this.transform;
	}
	/**
	 * Returns null for a null handle. For example, an EnumeratedConstant whose key is "A" becomes
	 * "A", and the transform, if any, is then applied to that key.
	 */
	protected String obtainValue(ReadableHandle handle) throws NullPointerException, IllegalArgumentException {
		String ret = null;
		if (handle.isNull() == false) {
			Object handleValue = handle.getValue();
			if (handleValue instanceof EnumeratedConstant) {
				EnumeratedConstant enumeratedConstant = (EnumeratedConstant)handleValue;
				ret = enumeratedConstant.getKey();
			} else {
				ret = handleValue.toString();
			}
			TextTransform theTransform = this.getTextTransform();
			if (theTransform != null) {
				ret = theTransform.transformText(ret);
			}
		}
		return ret;
	}
	public int sqlWrite(ReadableHandle handle, int index, PreparedStatement statement) throws SQLException, NullPointerException, IllegalArgumentException {
		if (handle.isNull() == true) {
			int sqlType = this.getSQLTypeForColumn(0);
			try {
				// index++ has already advanced the index when setNull throws. That is why the
				// retry below binds at index - 1, and why the return value still points past this
				// parameter.
				statement.setNull(index++, sqlType);
			} catch (NullPointerException npe) {
				// Work-around for Oracle: retry the NULL with the other string type
				System.err.println("WARNING: Performing work-around for Oracle in order to set a NULL string as a different type.  index=[ " + (index - 1) + " ], failedType=[ " + SQLUtilities.getSQLTypeName(sqlType) + " ]");
				System.err.println(ExceptionUtilities.getStackTrace(npe));
				// Swaps VARCHAR for CHAR and CHAR for VARCHAR; an exception from this second call
				// is not caught.
				int alternateType = sqlType == Types.VARCHAR ? Types.CHAR : Types.VARCHAR;
				statement.setNull(index - 1, alternateType);
			}
		} else {
			String valueString = this.obtainValue(handle);
			statement.setString(index++, valueString);
		}
		return index;
	}
}
