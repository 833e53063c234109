/*
 * Registry of up to 64 named actions, each bound to a bit index and to a mask. A mask starts as
 * the action's own bit and grows as implications are added, so it holds every action that action
 * implies. Action lists split on the delimiter are parsed into the OR of their masks, and masks
 * are rendered back into names in bit order. Mutators first call assertNotFrozen, and getView
 * returns a view proxy from the freezable base.
 */
package com.norvono.core.security;

import com.norvono.core.primitive.LongPrimitive;
import com.norvono.core.util.AbstractViewFreezable;
import com.norvono.core.util.Freezable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class SimpleActionMaskSet extends AbstractViewFreezable
	implements Freezable, Serializable, ActionMaskSet
{
	private String[] actionNames;
	/**
	 * Indexed by bit. Its entries are the same LongPrimitive objects stored in maskMap, so
	 * addImplication's in-place updates are also seen by lookups by name.
	 */
	private LongPrimitive[] actionMasks;
	private Map maskMap;
	private Map bitIndexMap;
	private char delimiterCharacter;

	public SimpleActionMaskSet()
	{
		this( ',' );
	}

	public SimpleActionMaskSet( char delimiter )
	{
		super();
		actionNames = new String[64];
		actionMasks = new LongPrimitive[64];
		// Capacity 67 at load factor 0.99 gives a threshold of about 66, so all 64 possible
		// actions fit without rehashing.
		maskMap = new HashMap( 67, 0.99f );
		bitIndexMap = new HashMap( 67, 0.99f );
		delimiterCharacter = delimiter;
	}

	public void addAction( String actionName, int bitIndex )
		throws NullPointerException, IllegalArgumentException, IllegalStateException
	{
		assertNotFrozen();

		if( actionName == null )
		{
			throw new NullPointerException();
		}

		// A name holding the delimiter could never be parsed back out of an action list.
		if( actionName.indexOf( getDelimiter() ) >= 0 )
		{
			throw new IllegalArgumentException(
				"The specified action name cannot contain the delimiter character."
				+ "  delimiterChracter=[ " + getDelimiter() + " ], actionName=[ " + actionName + " ]"
				);
		}
		else if( ( bitIndex < 0 ) || ( bitIndex > 63 ) )
		{
			throw new IndexOutOfBoundsException(
				"The bit index must be between 0 and 63, inclusive."
				+ "  bitIndex=[ " + bitIndex + " ]"
				);
		}
		else if( bitIndexMap.containsKey( actionName ) )
		{
			throw new IllegalArgumentException(
				"The specified action name is already in use.  actionName=[ "
				+ actionName + " ], bitIndex=[ " + bitIndexMap.get( actionName ) + " ]"
				);
		}
		else if( actionNames[bitIndex] != null )
		{
			throw new IllegalArgumentException(
				"The specified bit index is already in use.  bitIndex=[ "
				+ bitIndex + " ], actionName=[ " + actionNames[bitIndex] + " ]"
				);
		}

		// For example, bitIndex 3 gives mask 8 (0b1000).
		LongPrimitive actionMask = new LongPrimitive( (1L << bitIndex) );
		bitIndexMap.put( actionName, new Integer( bitIndex ) );
		maskMap.put( actionName, actionMask );
		actionNames[bitIndex] = actionName;
		actionMasks[bitIndex] = actionMask;
	}

	public void addImplication( String actionName, String impliedActionName )
		throws NullPointerException, IllegalArgumentException, IllegalStateException
	{
		assertNotFrozen();

		if( ( actionName == null ) || ( impliedActionName == null ) )
		{
			throw new NullPointerException(
				"The specified action names may not be null."
				+ "  actionName=[ " + actionName + " ]"
				+ ", impliedActionName=[ " + impliedActionName + " ]"
				);
		}

		LongPrimitive actionMask = (LongPrimitive)maskMap.get( actionName );
		LongPrimitive impliedActionMask = (LongPrimitive)maskMap.get( impliedActionName );
		if( actionMask == null )
		{
			throw new IllegalArgumentException(
				"The action name is not recognized."
				+ "  actionName=[ " + actionName + " ]"
				);
		}
		else if( impliedActionMask == null )
		{
			throw new IllegalArgumentException(
				"The implied action name is not recognized."
				+ "  impliedActionName=[ " + impliedActionName + " ]"
				);
		}

		// Every action whose mask already contains actionName's mask gains the implied mask, so
		// implications chain in either order. Take a, b and c on bits 0, 1 and 2. Adding a then b
		// makes a 0b011, and b then c updates both, giving a 0b111 and b 0b110. Adding b then c
		// first gives b 0b110, and a then b copies that whole mask into a, again 0b111.
		LongPrimitive checkMask;
		for( int i=0; i<actionMasks.length; i++ )
		{
			checkMask = actionMasks[i];
			if( ( checkMask != null )//Skip unassigned bit indexes.
				&& ( ( checkMask.value & actionMask.value ) == actionMask.value )//If check mask has action of interest...
				)
			{
				checkMask.value |= impliedActionMask.value;
			}
		}
	}

	public ActionMaskSet getView()
	{
		return (ActionMaskSet)getViewProxy();
	}

	public int getActionCount()
	{
		// Counts registered names, not set bits in any mask.
		return bitIndexMap.size();
	}

	public int getActionBit( String actionName )
		throws NullPointerException, IllegalArgumentException
	{
		if( actionName == null )
		{
			throw new NullPointerException(
				"The specified parameter may not be null."
				);
		}

		Integer bitIndex = (Integer)bitIndexMap.get( actionName );
		if( bitIndex == null )
		{
			throw new IllegalArgumentException(
				"The specified action name is not recognized."
				+ "  actionName=[ " + actionName + " ]"
				);
		}

		return bitIndex.intValue();
	}

	public long getActionMask( String actionName )
		throws NullPointerException, IllegalArgumentException
	{
		if( actionName == null )
		{
			throw new NullPointerException(
				"The specified parameter may not be null."
				);
		}

		LongPrimitive mask = (LongPrimitive)maskMap.get( actionName );
		if( mask == null )
		{
			throw new IllegalArgumentException(
				"The specified action name is not recognized."
				+ "  actionName=[ " + actionName + " ]"
				);
		}

		// Includes the bits of implied actions, unlike getActionBit, which gives only the single
		// index.
		return mask.value;
	}

	public long getActionMask( int bitIndex )
		throws IllegalArgumentException
	{
		LongPrimitive mask;
		if( ( bitIndex < 0 ) || ( bitIndex > 63 ) )
		{
			throw new IllegalArgumentException(
				"The bit index must be between zero (0) and sixty-three (63), inclusive."
				+ "  bitIndex={ " + bitIndex + " ]"
				);
		}

		mask = actionMasks[bitIndex];
		if( mask == null )
		{
			throw new IllegalArgumentException(
				"The specified bit index is not recognized for any action."
				+ "  bitIndex=[ "  + bitIndex + " ]"
				);
		}

		return mask.value;
	}

	public String getActionName( int bitIndex )
		throws IllegalArgumentException
	{
		if( ( bitIndex < 0 ) || ( bitIndex > 63 ) )
		{
			throw new IllegalArgumentException(
				"The bit index must be between zero (0) and sixty-three (63), inclusive."
				+ "  bitIndex={ " + bitIndex + " ]"
				);
		}

		// Null for an index in range that has no action.
		return actionNames[bitIndex];
	}

	public boolean checkImplies( long actionMask, long impliedActionMask )
	{
		// Subset test: true when every bit of impliedActionMask is in actionMask, so a zero
		// impliedActionMask is always implied.
		return ( ( actionMask & impliedActionMask ) == impliedActionMask );
	}

	public boolean checkImplies( int actionBitIndex, int impliedActionBitIndex )
		throws IllegalArgumentException
	{
		return checkImplies( getActionMask( actionBitIndex ), getActionMask( impliedActionBitIndex ) );
	}

	public boolean checkImplies( String actionName, String impliedActionName )
		throws NullPointerException, IllegalArgumentException
	{
		// Uses the grown masks, so with the example above checkImplies("a", "c") is true.
		return checkImplies( getActionMask( actionName ), getActionMask( impliedActionName ) );
	}

	public char getDelimiter()
	{
		return delimiterCharacter;
	}

	public long parseActionList( String actionList )
	throws IllegalArgumentException
	{
		if( actionList == null )
		{
			return 0;
		}

		actionList = actionList.trim();
		// "*" is recognized only as the whole trimmed list and yields -1, with all 64 bits set.
		if( actionList.equals( "*" ) )
		{
			return -1;
		}

		if( actionList.length() == 0 )
		{
			return 0;
		}

		long actionMask = 0;
		char delimiter = getDelimiter();
		// StringTokenizer skips empty tokens between adjacent delimiters, and each token is
		// trimmed, so "a , b" names two actions.
		StringTokenizer tokens = new StringTokenizer( actionList, String.valueOf( delimiter ) );
		String actionName;
		long mask;
		while( tokens.hasMoreTokens() )
		{
			actionName = tokens.nextToken();
			actionName = actionName.trim();
			mask = getActionMask( actionName );//Throws: IllegalArgumentException (unrecognized action name)
			actionMask |= mask;
		}
		return actionMask;
	}

	public String getActionList( long actionMask )
	{
		return createActionList( actionMask );
	}

	public String getActionList( Long actionMask )
	throws NullPointerException
	{
		if( actionMask == null )
		{
			throw new NullPointerException( "The specified parameter cannot be null." );
		}

		return createActionList( actionMask.longValue() );
	}

	protected String createActionList( long actionMask )
	{
		String ret;
		long mask = 1;
		String actionName;
		// delim stays empty until the first name is written, so the list has no leading delimiter.
		String delim = "";
		String delimiter = String.valueOf( getDelimiter() );
		StringBuffer buff = new StringBuffer( 512 );
		// Walks bits 0 to 63, listing registered names and skipping set bits that have none.
		// Because masks include implied bits, parsing "a" from the example above renders back as
		// "a,b,c".
		for( int i=0; i<64; i++ )
		{
			if( ( actionMask & mask ) != 0 )
			{
				actionName = getActionName( i );
				if( actionName != null )
				{
					buff.append( delim );
					buff.append( actionName );
					delim = delimiter;
				}
			}
			mask <<= 1;
		}

		ret = buff.toString();
		return ret;
	}
}
