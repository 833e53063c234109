/*
 * Defines the four SQL join kinds as constants that also act as SQL text fragments. Each constant
 * holds a fixed standard spelling, which toString returns. appendSQLText writes whatever text the
 * supplied SQLTranslator returns from join for this constant, so the emitted SQL can differ from
 * the standard spelling from one translator to another. Constants resolve by key or id through a
 * provider that is sealed after they are created.
 */
package com.norvono.core.sql;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;
import com.norvono.core.sql.translate.SQLTranslator;

public final class SQLJoinType extends EnumeratedConstant implements SQLTextFragment
{
	/**
	 * The third argument is the standard SQL spelling, kept for toString and getStandardSQLText.
	 * The text actually written into a query comes from the translator.
	 */
	public static final SQLJoinType INNER_JOIN       = new SQLJoinType( "INNER_JOIN"      , 0, "INNER JOIN"       );
	public static final SQLJoinType LEFT_OUTER_JOIN  = new SQLJoinType( "LEFT_OUTER_JOIN" , 1, "LEFT OUTER JOIN"  );
	public static final SQLJoinType RIGHT_OUTER_JOIN = new SQLJoinType( "RIGHT_OUTER_JOIN", 2, "RIGHT OUTER JOIN" );
	public static final SQLJoinType FULL_OUTER_JOIN  = new SQLJoinType( "FULL_OUTER_JOIN" , 3, "FULL OUTER JOIN"  );
	
	public static final String      INNER_JOIN_KEY   = "INNER_JOIN";
	public static final int         INNER_JOIN_ID    = 0;
	public static final String      LEFT_OUTER_JOIN_KEY = "LEFT_OUTER_JOIN";
	public static final int         LEFT_OUTER_JOIN_ID = 1;
	public static final String      RIGHT_OUTER_JOIN_KEY = "RIGHT_OUTER_JOIN";
	public static final int         RIGHT_OUTER_JOIN_ID = 2;
	public static final String      FULL_OUTER_JOIN_KEY = "FULL_OUTER_JOIN";
	public static final int         FULL_OUTER_JOIN_ID = 3;
	
	/**
	 * This is the master provider for all of the SQLJoinType enums.
	 */
	private static final EnumerationProvider PROVIDER = sealEnumeration( SQLJoinType.class );
	
	/**
	 * A null standard text throws NullPointerException, so getStandardSQLText and toString never
	 * return null.
	 */
	private SQLJoinType( final String name , final int id , final String standardSQLText )
	{
		super( name , id );
		if( standardSQLText == null )
			throw new NullPointerException( "The specified SQL text cannot be null." );
		_standardSQLText = standardSQLText;
	}
	
	private String _standardSQLText;
	
	public static EnumerationProvider getProvider()
	{
		return PROVIDER;
	}
	
	/**
	 * lookup and find cast the provider's result back to SQLJoinType. find declares
	 * IllegalArgumentException for an unknown key or id.
	 */
	public static SQLJoinType lookup( final String key )
	{
		return ( SQLJoinType )PROVIDER.lookup( key );
	}
	
	public static SQLJoinType lookup( final int id )
	{
		return ( SQLJoinType )PROVIDER.lookup( id );
	}
	
	public static SQLJoinType find( final String key ) throws NullPointerException , IllegalArgumentException
	{
		return ( SQLJoinType )PROVIDER.find( key );
	}
	
	public static SQLJoinType find( final int id ) throws IllegalArgumentException
	{
		return ( SQLJoinType )PROVIDER.find( id );
	}
	
	/**
	 * Return the standard SQL text value for this constant.
	 */
	public String getStandardSQLText()
	{
		return _standardSQLText;
	}
	
	/**
	 * Return the SQL text value specific for the current translator.
	 */
	public String getSQLText( final SQLTranslator translator ) throws NullPointerException
	{
		// The translator receives the constant itself, so it can choose the text per join kind. A
		// null translator throws NullPointerException here.
		return translator.join( this );
	}
	
	/**
	 * Append this join type's SQL text to the specified buffer.  The join's
	 * SQL text will be translator specific.
	 * 
	 * @param buffer  The StringBuffer to append to.
	 * @param translator  The translator to use in determining the SQL text to
	 *		append.
	 * @return The original StringBuffer.
	 */
	public StringBuffer appendSQLText( final StringBuffer buffer , final SQLTranslator translator ) throws NullPointerException
	{
		// The text comes from getSQLText, so if a translator returns null,
		// StringBuffer.append(String) appends the four characters "null".
		buffer.append( getSQLText( translator ) );
		return buffer;
	}
	
	public String toString()
	{
		// Gives the standard spelling rather than a translator's, so the result doesn't depend on
		// any translator.
		return getStandardSQLText();
	}
	
	/**
	 * Mirrors the four constants with their keys and ids. Its literals repeat those above and have
	 * to change together with them.
	 */
	public static interface Constants
	{
		public static final SQLJoinType INNER_JOIN       = SQLJoinType.INNER_JOIN;
		public static final String      INNER_JOIN_KEY   = "INNER_JOIN";
		public static final int         INNER_JOIN_ID    = 0;
		
		public static final SQLJoinType LEFT_OUTER_JOIN  = SQLJoinType.LEFT_OUTER_JOIN;
		public static final String      LEFT_OUTER_JOIN_KEY = "LEFT_OUTER_JOIN";
		public static final int         LEFT_OUTER_JOIN_ID = 1;
		
		public static final SQLJoinType RIGHT_OUTER_JOIN = SQLJoinType.RIGHT_OUTER_JOIN;
		public static final String      RIGHT_OUTER_JOIN_KEY = "RIGHT_OUTER_JOIN";
		public static final int         RIGHT_OUTER_JOIN_ID = 2;
		
		public static final SQLJoinType FULL_OUTER_JOIN  = SQLJoinType.FULL_OUTER_JOIN;
		public static final String      FULL_OUTER_JOIN_KEY = "FULL_OUTER_JOIN";
		public static final int         FULL_OUTER_JOIN_ID = 3;
	}
}
