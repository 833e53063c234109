/*
 * Base for permissions named by a wildcard pattern whose actions are bits of a long; subclasses
 * only turn a mask into action text. implies needs the same concrete class, a pattern match on the
 * other permission's name, and a subset of its action bits. equals, hashCode and compareTo all use
 * the pattern and the mask. compareTo's order sorts the nested collection, which accepts a single
 * concrete class and answers implies by asking each member in turn.
 */
package com.norvono.core.security;

import com.norvono.core.text.WildcardPattern;

import java.io.Serializable;
import java.security.Permission;
import java.security.PermissionCollection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.SortedSet;
import java.util.TreeSet;

public abstract class AbstractPermission extends Permission
	implements Serializable, Comparable
{
	/**
	 * Entry i holds the single-bit mask 1L << i. Doubling past 2^62 overflows to Long.MIN_VALUE,
	 * which is exactly bit 63, so all 64 bits are covered.
	 */
	private static final long[] ALL_MASKS;
	static
	{
		long[] allMasks = new long[64];
		long mask=1L;
		for( int i=0; i<allMasks.length; i++ )
		{
			allMasks[i] = mask;
			mask *= 2L;
		}
		ALL_MASKS = allMasks;
	}

	private WildcardPattern pattern;
	private long actionMask;

	protected AbstractPermission( String pattern )
	throws NullPointerException
	{
		this( pattern, 0L );
	}

	protected AbstractPermission( String pattern, long actions )
	throws NullPointerException
	{
		// The raw pattern text becomes the Permission name that getName returns, and implies
		// matches against that name.
		super( pattern );
		this.pattern = new WildcardPattern( pattern );
		this.actionMask = actions;
	}

	/**
	 * Tests each of the 64 single-bit masks, so 0b1011 gives 3 and -1 gives 64.
	 */
	protected static int countBits( long mask )
	{
		int count = 0;
		long value;
		for( int i=0; i<ALL_MASKS.length; i++ )
		{
			value = ( mask & ALL_MASKS[i] );
			if( value != 0L )
			{
				count++;
			}
		}
		return count;
	}

	protected WildcardPattern getNamePattern()
	{
		return pattern;
	}

	protected long getActionMask()
	{
		return actionMask;
	}

	protected int getActionCount()
	{
		return countBits( getActionMask() );
	}

	public String getActions()
	{
		return getActions( getActionMask() );
	}

	protected abstract String getActions( long mask );

	public boolean equals( Object o )
	{
		if( o == null )
		{
			return false;
		}
		else if( this == o )
		{
			return true;
		}
		else if( getClass() != o.getClass() )
		{
			return false;
		}

		AbstractPermission perm = (AbstractPermission)o;
		if( !getNamePattern().equals( perm.getNamePattern() ) )
		{
			return false;
		}
		if( getActionMask() != perm.getActionMask() )
		{
			return false;
		}
		return true;
	}

	public int compareTo( Object o )
	throws ClassCastException, NullPointerException
	{
		if( this == o )
		{
			return 0;
		}

		// A null argument passes the cast, so the explicit check below is what rejects it.
		AbstractPermission perm = (AbstractPermission)o;
		if( perm == null )
		{
			throw new NullPointerException( "The specified parameter cannot be null." );
		}

		//1. Compare by name pattern.
		int res = getNamePattern().compareTo( perm.getNamePattern() );
		if( res != 0 )
		{
			return res;
		}

		//2. Name is same, compare by action count: larger counts sort first.
		res = ( perm.getActionCount() - getActionCount() );
		if( res != 0 )
		{
			return res;
		}

		//3. Name is same, action count is same, compare by action mask (lower to higher).
		long diff = ( getActionMask() - perm.getActionMask() );
		return ( diff == 0L ) ? 0 : ( ( diff < 0L ) ? -1 : 1 );
	}

	public int hashCode()
	{
		// Only the low 32 bits of the mask take part. Equal objects still hash alike, because both
		// inputs are the values equals compares.
		return ( getNamePattern().hashCode() ^ ( (int)getActionMask() ) );
	}

	/**
	 * Only the same concrete class can be implied. The name check passes only if this pattern
	 * matches the other's name. Every action bit of perm must be in this
	 * mask, e.g. 0b110 implies 0b010 but not 0b011.
	 */
	public boolean implies( Permission perm )
	{
		if( perm == null )
		{
			return false;
		}
		else if( getClass() != perm.getClass() )
		{
			return false;
		}

		AbstractPermission ap = (AbstractPermission)perm;
		WildcardPattern sp = getNamePattern();
		//**NOTE**: This pattern *must* match the other's name.
		//(i.e. a narrower name never implies a broader one.)
		if( !sp.matches( ap.getName() ) )
		{
			return false;
		}

		long sm = getActionMask();
		long pm = ap.getActionMask();
		// A permission with an empty mask is implied by any same-class permission whose pattern
		// matches its name.
		return ( ( sm & pm ) == pm );
	}

	public PermissionCollection newPermissionCollection()
	{
		return new PermCollection();
	}

	public String toString()
	{
		return "permission " + getClass().getName() + " \"" + getName() + "\", \"" + getActions() + "\";";
	}

	/**
	 * Holds permissions of one concrete class in a TreeSet ordered by compareTo, so entries that
	 * compare as 0 (same pattern and mask) are stored once.
	 */
	private static final class PermCollection extends PermissionCollection
		implements Serializable
	{
		private SortedSet permSet = new TreeSet();
		private Class permClass = null;
		public PermCollection()
		{}

		public void add( Permission perm )
		throws IllegalArgumentException, SecurityException, NullPointerException
		{
			// A null perm fails instanceof and then throws NullPointerException while the message
			// reads its class.
			if( !(perm instanceof AbstractPermission) )
			{
				throw new IllegalArgumentException(
					"The specified permission must be an instance of " + AbstractPermission.class.getName()
					+ ".  specifiedClass=[ " + perm.getClass().getName() + " ]"
					);
			}
			else if( isReadOnly() )
			{
				throw new SecurityException( "Attempt to add a permission to a read-only PermissionCollection." );
			}

			if( this.permSet.size() == 0 )
			{
				// The class is fixed by the first add, and since nothing removes entries it does
				// not change afterwards.
				this.permClass = perm.getClass();
			}
			else
			{
				if( this.permClass != perm.getClass() )
				{
					throw new IllegalArgumentException(
						"The contained permissions must all be of the same class.  expected=[ " + permClass.getName()
						+ " ], specified=[ " + perm.getClass().getName() + " ]"
						);
				}
			}

			this.permSet.add( perm );
		}

		public boolean implies( Permission perm )
		{
			Permission p;
			for( java.util.Iterator iter=permSet.iterator(); iter.hasNext(); )
			{
				p = (Permission)iter.next();
				// Each member is checked alone, so actions split across entries are not combined:
				// one granting bit 0 and another granting bit 1 do not together imply 0b11.
				if( p.implies( perm ) )
				{
					return true;
				}
			}
			return false;
		}

		public Enumeration elements()
		{
			return Collections.enumeration( permSet );
		}
	}
}
