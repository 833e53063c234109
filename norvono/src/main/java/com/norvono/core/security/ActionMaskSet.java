package com.norvono.core.security;

/**
 * Read-only view of a set of named actions, each mapped to a bit of a 64-bit mask; an action's
 * mask also holds the bits of the actions it implies.
 */
public interface ActionMaskSet
{
	public int getActionCount();

	public int getActionBit( String actionName )
		throws NullPointerException, IllegalArgumentException;

	public long getActionMask( String actionName )
		throws NullPointerException, IllegalArgumentException;

	public long getActionMask( int bitIndex )
		throws IllegalArgumentException;

	public String getActionName( int bitIndex )
		throws IllegalArgumentException;

	public boolean checkImplies( long actionMask, long impliedActionMask );

	public boolean checkImplies( int actionBitIndex, int impliedActionBitIndex )
		throws IllegalArgumentException;

	public boolean checkImplies( String actionName, String impliedActionName )
		throws NullPointerException, IllegalArgumentException;

	public char getDelimiter();

	/**
	 * @return the mask of the delimited action names; 0 for null or blank, -1 for "*".
	 * @throws IllegalArgumentException if a name is not recognized.
	 */
	public long parseActionList( String actionList )
		throws IllegalArgumentException;

	public String getActionList( long actionMask );

	public String getActionList( Long actionMask )
		throws NullPointerException;
}
