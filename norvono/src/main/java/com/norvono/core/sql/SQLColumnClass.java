/*
 * Defines nine column categories, each with two audit flags and three multiplicity values that are
 * fixed at construction and read through getters. STANDARD sets neither flag and holds -1 for
 * every multiplicity. CREATOR, MODIFIER, DELETER and GENERAL_USER_AUDIT set only the user-audit
 * flag, while CREATION, MODIFICATION, DELETION and GENERAL_TIME_AUDIT set only the time-audit
 * flag. All eight audit categories hold 1 for every multiplicity. Constants are resolved by key or
 * id through a provider that is sealed after they are created.
 */
package com.norvono.core.sql;

import com.norvono.core.enumeration.EnumeratedConstant;
import com.norvono.core.enumeration.EnumerationProvider;

public final class SQLColumnClass extends EnumeratedConstant
{
	/**
	 * After the id, the arguments are the user-audit flag, the time-audit flag, then the read,
	 * write and criteria multiplicities. No constant sets both flags. The constants are declared
	 * above PROVIDER, so textual static initialization creates all nine before sealEnumeration
	 * runs.
	 */
	public static final SQLColumnClass STANDARD          = new SQLColumnClass( "STANDARD"          , 0 , false , false , -1, -1, -1 );
	public static final SQLColumnClass CREATOR           = new SQLColumnClass( "CREATOR"           , 1 , true  , false , 1 , 1 , 1  );
	public static final SQLColumnClass MODIFIER          = new SQLColumnClass( "MODIFIER"          , 2 , true  , false , 1 , 1 , 1  );
	public static final SQLColumnClass DELETER           = new SQLColumnClass( "DELETER"           , 3 , true  , false , 1 , 1 , 1  );
	public static final SQLColumnClass GENERAL_USER_AUDIT= new SQLColumnClass( "GENERAL_USER_AUDIT",	4 , true  , false , 1 , 1 , 1  );
	public static final SQLColumnClass CREATION          = new SQLColumnClass( "CREATION"          , 5 , false , true  , 1, 1 , 1  );
	public static final SQLColumnClass MODIFICATION      = new SQLColumnClass( "MODIFICATION"      , 6 , false , true  , 1, 1 , 1  );
	public static final SQLColumnClass DELETION          = new SQLColumnClass( "DELETION"          , 7 , false , true  , 1, 1 , 1  );
	public static final SQLColumnClass GENERAL_TIME_AUDIT= new SQLColumnClass( "GENERAL_TIME_AUDIT",	8 , false , true  , 1, 1 , 1  );
	
	/**
	 * These KEY and ID values repeat the constructor arguments and the Constants interface. For
	 * example, GENERAL_USER_AUDIT_ID 4 and GENERAL_TIME_AUDIT_ID 8 match the ids passed above, so
	 * each change has to be made in all three places.
	 */
	public static final String         STANDARD_KEY      = "STANDARD";
	public static final int            STANDARD_ID       = 0;
	public static final String         CREATOR_KEY       = "CREATOR";
	public static final int            CREATOR_ID        = 1;
	public static final String         MODIFIER_KEY      = "MODIFIER";
	public static final int            MODIFIER_ID       = 2;
	public static final String         DELETER_KEY       = "DELETER";
	public static final int            DELETER_ID        = 3;
	public static final String         GENERAL_USER_AUDIT_KEY = "GENERAL_USER_AUDIT";
	public static final int            GENERAL_USER_AUDIT_ID  = 4;
	public static final String         CREATION_KEY      = "CREATION";
	public static final int            CREATION_ID       = 5;
	public static final String         MODIFICATION_KEY  = "MODIFICATION";
	public static final int            MODIFICATION_ID   = 6;
	public static final String         DELETION_KEY      = "DELETION";
	public static final int            DELETION_ID       = 7;
	public static final String         GENERAL_TIME_AUDIT_KEY = "GENERAL_TIME_AUDIT";
	public static final int            GENERAL_TIME_AUDIT_ID  = 8;
	
	/**
	 * This is the master provider for all of the SQLColumnClass enums.
	 */
	private static final EnumerationProvider PROVIDER = sealEnumeration( SQLColumnClass.class );
	
	/**
	 * Stores the flags and multiplicities without any checks, and the key and id go straight to
	 * the superclass.
	 */
	private SQLColumnClass( final String key , final int id , final boolean userAudit , final boolean timeAudit , final int readMultiplicity , final int writeMultiplicity , final int criteriaMultiplicity )
	{
		super( key , id );
		_userAudit = userAudit;
		_timeAudit = timeAudit;
		_readMultiplicity = readMultiplicity;
		_writeMultiplicity = writeMultiplicity;
		_criteriaMultiplicity = criteriaMultiplicity;
	}
	
	/**
	 * All five fields are set once in the constructor and have no setters, so each constant keeps
	 * the values it was declared with.
	 */
	private boolean _userAudit;
	private boolean _timeAudit;
	private int _readMultiplicity;
	private int _writeMultiplicity;
	private int _criteriaMultiplicity;
	
	/**
	 * True only for the four user-audit categories, ids 1 to 4.
	 */
	public boolean isUserAudit()
	{
		return _userAudit;
	}
	
	/**
	 * True only for the four time-audit categories, ids 5 to 8.
	 */
	public boolean isTimeAudit()
	{
		return _timeAudit;
	}
	
	/**
	 * Returns 1 for every audit category and -1 for STANDARD. The write and criteria getters below
	 * give the same values.
	 */
	public int getReadMultiplicity()
	{
		return _readMultiplicity;
	}
	
	public int getWriteMultiplicity()
	{
		return _writeMultiplicity;
	}
	
	public int getCriteriaMultiplicity()
	{
		return _criteriaMultiplicity;
	}
	
	public static EnumerationProvider getProvider()
	{
		return PROVIDER;
	}
	
	/**
	 * The lookup and find methods go through getProvider() rather than reading the field directly,
	 * and both return the same PROVIDER. find declares IllegalArgumentException for an unknown key
	 * or id.
	 */
	public static SQLColumnClass lookup( final String key )
	{
		return ( SQLColumnClass )getProvider().lookup( key );
	}
	
	public static SQLColumnClass lookup( final int id )
	{
		return ( SQLColumnClass )getProvider().lookup( id );
	}
	
	public static SQLColumnClass find( final String key ) throws NullPointerException , IllegalArgumentException
	{
		return ( SQLColumnClass )getProvider().find( key );
	}
	
	public static SQLColumnClass find( final int id ) throws IllegalArgumentException
	{
		return ( SQLColumnClass )getProvider().find( id );
	}
	
	/**
	 * Mirrors the nine constants with their keys and ids. Its literals repeat those in the class
	 * body and have to change together with them.
	 */
	public static interface Constants
	{
		public static final SQLColumnClass STANDARD          = SQLColumnClass.STANDARD;
		public static final String         STANDARD_KEY      = "STANDARD";
		public static final int            STANDARD_ID       = 0;
		
		public static final SQLColumnClass CREATOR           = SQLColumnClass.CREATOR;
		public static final String         CREATOR_KEY       = "CREATOR";
		public static final int            CREATOR_ID        = 1;
		
		public static final SQLColumnClass MODIFIER          = SQLColumnClass.MODIFIER;
		public static final String         MODIFIER_KEY      = "MODIFIER";
		public static final int            MODIFIER_ID       = 2;
		
		public static final SQLColumnClass DELETER           = SQLColumnClass.DELETER;
		public static final String         DELETER_KEY       = "DELETER";
		public static final int            DELETER_ID        = 3;
		
		public static final SQLColumnClass GENERAL_USER_AUDIT= SQLColumnClass.GENERAL_USER_AUDIT;
		public static final String         GENERAL_USER_AUDIT_KEY = "GENERAL_USER_AUDIT";
		public static final int 		   GENERAL_USER_AUDIT_ID  = 4;
		
		public static final SQLColumnClass CREATION          = SQLColumnClass.CREATION;
		public static final String         CREATION_KEY      = "CREATION";
		public static final int            CREATION_ID       = 5;
		
		public static final SQLColumnClass MODIFICATION      = SQLColumnClass.MODIFICATION;
		public static final String         MODIFICATION_KEY  = "MODIFICATION";
		public static final int            MODIFICATION_ID   = 6;
		
		public static final SQLColumnClass DELETION          = SQLColumnClass.DELETION;
		public static final String         DELETION_KEY      = "DELETION";
		public static final int            DELETION_ID       = 7;
		
		public static final SQLColumnClass GENERAL_TIME_AUDIT = SQLColumnClass.GENERAL_TIME_AUDIT;
		public static final String		   GENERAL_TIME_AUDIT_KEY = "GENERAL_TIME_AUDIT";
		public static final int 		   GENERAL_TIME_AUDIT_ID  = 8;
	}
}
