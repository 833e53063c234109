/*
 * Defines a fixed set of comparison operators that write parenthesised SQL conditions into a
 * StringBuffer. Each constant holds its operator text as a fragment and an optional conjunction
 * string, and only EQUALS (" AND ") and NOT_EQUAL_TO (" OR ") carry one. The public column-list
 * methods check their lists and then call formatMultiExpression. That method writes one condition
 * per column, compares each column against a bind placeholder or against the matching column of a
 * second list, and joins the conditions with the conjunction. Operator, column and fragment text
 * all go through the given SQLTranslator as they are appended.
 */
package com.norvono.core.sql;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;
import com.norvono.core.sql.translate.SQLTranslator;

import java.util.Iterator;
import java.util.List;

public final class SQLBinaryCondition extends EnumeratedConstant
{
	/**
	 * Each constant passes its key, its id, the operator text padded with spaces, and the
	 * conjunction that joins several per-column conditions. A null conjunction makes the
	 * column-list methods refuse more than one column. Static fields initialize in textual order,
	 * so these constants exist before PROVIDER is built by sealEnumeration further down.
	 */
	public static final SQLBinaryCondition EQUALS            = new SQLBinaryCondition( "EQUALS"           , 0, " = "  , " AND " );
	public static final SQLBinaryCondition NOT_EQUAL_TO      = new SQLBinaryCondition( "NOT_EQUAL_TO"     , 1, " <> " , " OR "  );
	public static final SQLBinaryCondition LESS_THAN         = new SQLBinaryCondition( "LESS_THAN"        , 2, " < "  , null );
	public static final SQLBinaryCondition GREATER_THAN      = new SQLBinaryCondition( "GREATER_THAN"     , 3, " > "  , null );
	public static final SQLBinaryCondition LIKE              = new SQLBinaryCondition( "LIKE"             , 4, " LIKE ", null );
	public static final SQLBinaryCondition GREATER_EQUAL_TO  = new SQLBinaryCondition( "GREATER_EQUAL_TO" , 5, " >= " , null );
	public static final SQLBinaryCondition LESS_EQUAL_TO     = new SQLBinaryCondition( "LESS_EQUAL_TO"    , 6, " <= " , null );
	
	/**
	 * These KEY and ID values repeat the name and id given to each constructor above and again in
	 * Constants, so a change to one of them needs the same change in all three places.
	 */
	public static final String             EQUALS_KEY        = "EQUALS";
	public static final int                EQUALS_ID         = 0;
	public static final String             NOT_EQUAL_TO_KEY  = "NOT_EQUAL_TO";
	public static final int                NOT_EQUAL_TO_ID   = 1;
	public static final String             LESS_THAN_KEY     = "LESS_THAN";
	public static final int                LESS_THAN_ID      = 2;
	public static final String             GREATER_THAN_KEY  = "GREATER_THAN";
	public static final int                GREATER_THAN_ID   = 3;
	public static final String             LIKE_KEY          = "LIKE";
	public static final int                LIKE_ID           = 4;
	public static final String             GREATER_EQUAL_TO_KEY = "GREATER_EQUAL_TO";
	public static final int                GREATER_EQUAL_TO_ID  = 5;
	public static final String             LESS_EQUAL_TO_KEY = "LESS_EQUAL_TO";
	public static final int                LESS_EQUAL_TO_ID  = 6;
	
	/**
	 * This is the master provider for all of the SQLBinaryCondition enums.
	 */
	private static final EnumerationProvider PROVIDER = sealEnumeration( SQLBinaryCondition.class );
	
	/**
	 * Wraps the raw operator string in a SimpleSQLTextFragment, so every constant stores its
	 * operator as a fragment, which is what the constructor below takes.
	 */
	private SQLBinaryCondition( final String name , final int id , final String opSQL , final String conjunction )
	{
		this( name , id , new SimpleSQLTextFragment( opSQL ) , conjunction );
	}
	
	/**
	 * Throws NullPointerException for a null operator fragment, because every formatExpression
	 * overload appends _opText without checking it. The conjunction may be null.
	 */
	private SQLBinaryCondition( final String name , final int id , final SQLTextFragment opText , final String conjunction )
	{
		super( name , id );
		if( opText == null )
			throw new NullPointerException( "The specified SQL text fragment cannot be null." );
		_opText = opText;
		_conjunction = conjunction;
	}
	
	/**
	 * Written between the two operands of every condition.
	 */
	private SQLTextFragment _opText;
	/**
	 * Placed between successive per-column conditions. It is null when the operator must not be
	 * applied to more than one column.
	 */
	private String _conjunction;
	
	public static EnumerationProvider getProvider()
	{
		return PROVIDER;
	}
	
	/**
	 * The lookup and find pairs delegate to the sealed provider and cast its result back to this
	 * type. find declares IllegalArgumentException for an unknown key or id, and the String form
	 * also declares NullPointerException.
	 */
	public static SQLBinaryCondition lookup( final String key )
	{
		return ( SQLBinaryCondition )PROVIDER.lookup( key );
	}
	
	public static SQLBinaryCondition lookup( final int id )
	{
		return ( SQLBinaryCondition )PROVIDER.lookup( id );
	}
	
	public static SQLBinaryCondition find( final String key ) throws NullPointerException , IllegalArgumentException
	{
		return ( SQLBinaryCondition )PROVIDER.find( key );
	}
	
	public static SQLBinaryCondition find( final int id ) throws IllegalArgumentException
	{
		return ( SQLBinaryCondition )PROVIDER.find( id );
	}
	
	/**
	 * Writes "(", then arg1's text, the operator, arg2's text and ")". With EQUALS and operands
	 * rendering as a and b, the result is "(a = b)". A null buffer or argument throws
	 * NullPointerException.
	 */
	public void formatExpression( final StringBuffer buffer , final SQLTextFragment arg1 , final SQLTextFragment arg2 , final SQLTranslator translator ) throws NullPointerException
	{
		buffer.append( "(" );
		arg1.appendSQLText( buffer , translator );
		_opText.appendSQLText( buffer , translator );
		arg2.appendSQLText( buffer , translator );
		buffer.append( ")" );
	}
	
	/**
	 * Puts the fragment first, inside its own parentheses, and the column name second, giving "(
	 * (fragment) op column )". The inner parentheses group the whole fragment before the operator
	 * applies.
	 */
	private void formatExpression( final StringBuffer buffer , final SQLTextFragment sqlFragment , final String columnName , final SQLCriteriaColumn criteriaColumn , final SQLTranslator translator ) throws NullPointerException
	{
		buffer.append( "( (" );
		sqlFragment.appendSQLText( buffer , translator );
		buffer.append( ")" );
		_opText.appendSQLText( buffer , translator );
		criteriaColumn.appendColumnNameText( buffer , translator , columnName );
		buffer.append( " )" );
	}
	
	/**
	 * Puts the column on the left and the fragment on the right: "( column op fragment )".
	 * formatMultiExpression calls this with the bind placeholder as the fragment.
	 */
	private void formatExpression( final StringBuffer buffer , final String columnName , final SQLCriteriaColumn criteriaColumn , final SQLTextFragment sqlFragment , final SQLTranslator translator ) throws NullPointerException
	{
		buffer.append( "( " );
		criteriaColumn.appendColumnNameText( buffer , translator , columnName );
		_opText.appendSQLText( buffer , translator );
		sqlFragment.appendSQLText( buffer , translator );
		buffer.append( " )" );
	}
	
	/**
	 * Compares a parent column with an association column, each rendered by its own
	 * SQLCriteriaColumn under its own name: "( parent op association )".
	 */
	private void formatExpression( final StringBuffer buffer , final String criteriaColumnName , final SQLCriteriaColumn parentCriteriaColumn , final String associationColumnName , final SQLCriteriaColumn associationCriteriaColumn , final SQLTranslator translator ) throws NullPointerException
	{
		buffer.append( "( " );
		parentCriteriaColumn.appendColumnNameText( buffer, translator, criteriaColumnName );
		_opText.appendSQLText( buffer , translator );
		associationCriteriaColumn.appendColumnNameText( buffer , translator , associationColumnName );
		buffer.append( " )" );
	}
	
	/**
	 * Compares every column in the list against a placeholder. A null list throws
	 * NullPointerException at size().
	 */
	public void formatExpression( final StringBuffer buffer , final String columnName , final List columns , final SQLTranslator translator ) throws NullPointerException
	{
		int size = columns.size();
		
		// The multi-column check runs before the empty check, so an empty list passes it and fails
		// at the second test. A list of three columns with LESS_THAN fails here, because LESS_THAN
		// has no conjunction.
		if( ( size > 1 ) && ( _conjunction == null ) )
			throw new IllegalArgumentException( "Cannot use multiple columns with no conjunction" );
		
		if( size == 0 )
			throw new IllegalArgumentException( "The specified list of columns cannot be empty." );
		
		// Passing null for the second name and list makes formatMultiExpression compare each
		// column against the placeholder.
		formatMultiExpression( buffer , columnName , columns , null , null , translator );
	}
	
	/**
	 * Pairs the two lists by position, so columns1[i] under columnName1 is compared with
	 * columns2[i] under columnName2.
	 */
	public void formatExpression( final StringBuffer buffer , final String columnName1 , final List columns1 , final String columnName2 , final List columns2 , final SQLTranslator translator ) throws NullPointerException
	{
		if( ( columns1.size() == 0 ) || ( columns2.size() == 0 ) )
			throw new IllegalArgumentException( "The specified lists of columns cannot be empty.  firstSize=[ " + columns1.size() + " ]"
												+ ", secondSize=[ " + columns2.size() + " ]"
											  );
		
		// Equal sizes are needed because formatMultiExpression calls next on the second iterator
		// once for each element of the first list.
		if( columns1.size() != columns2.size() )
			throw new IllegalArgumentException( "The specified lists of columns cannot have different sizes.  firstSize=[ " + columns1.size() + " ]"
												+ ", secondSize=[ " + columns2.size() + " ]"
											  );
		
		// Because the sizes are already equal, one list above one element means both are. Only
		// EQUALS and NOT_EQUAL_TO may then join the pairs.
		if( ( columns1.size() > 1 ) || ( columns2.size() > 1 ) )
			if( _conjunction == null )
				throw new IllegalArgumentException( "Cannot use multiple columns with no conjunction" );
		
		formatMultiExpression( buffer , columnName1 , columns1 , columnName2 , columns2 , translator );
	}
	
	/**
	 * Relies on the callers to reject empty lists, unequal sizes and a missing conjunction for
	 * more than one column. For EQUALS with columns c1 and c2 and no second list, it writes "( ",
	 * the c1 condition, " AND ", the c2 condition, " )".
	 */
	private void formatMultiExpression( final StringBuffer buffer , final String columnName1 , final List columns1 , final String columnName2 , final List columns2 , final SQLTranslator translator )
	{
		int size = columns1.size();
		
		// The outer parentheses appear only for more than one column, so a single column gives
		// just its own condition.
		if( size > 1 )
			buffer.append( "( " );
		
		// delim is empty before the first condition and holds the conjunction afterwards. The
		// conjunction therefore appears only between conditions, never before the first or after
		// the last.
		String delim = "";
		Iterator columnIterator = columns1.iterator();
		Iterator associationColumnIterator = ( columns2 == null ? null : columns2.iterator() );
		while( columnIterator.hasNext() )
		{
			buffer.append( delim );
			SQLCriteriaColumn criteriaColumn = ( SQLCriteriaColumn )columnIterator.next();
			// The association column is null both when no second list was given and when the
			// second list holds a null element. In either case the placeholder form below is used.
			SQLCriteriaColumn associationCriteriaColumn = ( SQLCriteriaColumn )( associationColumnIterator == null ? null : associationColumnIterator.next() );
			// Without a second column the value is bound through a placeholder
			if( associationCriteriaColumn == null )
				formatExpression( buffer , columnName1 , criteriaColumn , SQLTextFragments.SQL_PLACE_HOLDER , translator );
			else
				formatExpression( buffer , columnName1 , criteriaColumn , columnName2 , associationCriteriaColumn , translator );
			delim = _conjunction;
		}
		
		if( size > 1 )
			buffer.append( " )" );
	}
	
	/**
	 * Exposes the same constants, keys and ids as interface fields. Its KEY and ID literals repeat
	 * those in the class body, so they have to change together.
	 */
	public static interface Constants
	{
		public static final SQLBinaryCondition EQUALS            = SQLBinaryCondition.EQUALS;
		public static final String             EQUALS_KEY        = "EQUALS";
		public static final int                EQUALS_ID         = 0;
		
		public static final SQLBinaryCondition NOT_EQUAL_TO      = SQLBinaryCondition.NOT_EQUAL_TO;
		public static final String             NOT_EQUAL_TO_KEY  = "NOT_EQUAL_TO";
		public static final int                NOT_EQUAL_TO_ID   = 1;
		
		public static final SQLBinaryCondition LESS_THAN         = SQLBinaryCondition.LESS_THAN;
		public static final String             LESS_THAN_KEY     = "LESS_THAN";
		public static final int                LESS_THAN_ID      = 2;
		
		public static final SQLBinaryCondition GREATER_THAN      = SQLBinaryCondition.GREATER_THAN;
		public static final String             GREATER_THAN_KEY  = "GREATER_THAN";
		public static final int                GREATER_THAN_ID   = 3;
		
		public static final SQLBinaryCondition LIKE              = SQLBinaryCondition.LIKE;
		public static final String             LIKE_KEY          = "LIKE";
		public static final int                LIKE_ID           = 4;
		
		public static final SQLBinaryCondition GREATER_EQUAL_TO  = SQLBinaryCondition.GREATER_EQUAL_TO;
		public static final String             GREATER_EQUAL_TO_KEY = "GREATER_EQUAL_TO";
		public static final int                GREATER_EQUAL_TO_ID  = 5;
		
		public static final SQLBinaryCondition LESS_EQUAL_TO     = SQLBinaryCondition.LESS_EQUAL_TO;
		public static final String             LESS_EQUAL_TO_KEY = "LESS_EQUAL_TO";
		public static final int                LESS_EQUAL_TO_ID  = 6;
	}
}
