/*
 * Identity tokens compared by value and checked by verify, which throws
 * UnauthorizedAccessException unless both tokens are non-null and equal. A perpetual token takes
 * the next sequence number and a fresh random long under one shared lock, so any copy holding the
 * same two values equals it. A non-perpetual token equals only itself.
 */
package com.norvono.core.security;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class SecurityToken implements Serializable
{
	private static final SecureRandom RANDOM_GENERATOR;
	private static final Object monitor = new Object();
	static
	{
		try
		{
			SecureRandom randomGenerator;
			try
			{
				// Falls back to a second algorithm name when this one is unavailable; any other
				// failure surfaces as ExceptionInInitializerError.
				randomGenerator = SecureRandom.getInstance( "SHA1PRNG" );
			}
			catch( NoSuchAlgorithmException nsae )
			{
				randomGenerator = SecureRandom.getInstance( "IBMSecureRandom" );
			}
			RANDOM_GENERATOR = randomGenerator;

			// Seeds the counter with a random int in the high 32 bits plus the monitor's hash;
			// nextInt 5 and hash 7 give 21474836487.
			NEXT_SEQUENTIAL_VALUE = ( ((long)RANDOM_GENERATOR.nextInt() << 32) + monitor.hashCode() );
		}
		catch( Exception e )
		{
			throw new ExceptionInInitializerError( e );
		}
	}
	/**
	 * Assigned in the static block above, and having no initializer, this declaration leaves that
	 * value in place.
	 */
	private static long NEXT_SEQUENTIAL_VALUE;

	private final long sequentialValue;
	private final long randomValue;
	private final boolean perpetual;

	public SecurityToken()
	{
		this( true );
	}

	public SecurityToken( boolean perpetual )
	{
		this.perpetual = perpetual;
		if( perpetual )
		{
			// Holding the lock keeps the counter increment and the random draw paired across
			// threads.
			synchronized( monitor )
			{
				this.sequentialValue = NEXT_SEQUENTIAL_VALUE++;
				this.randomValue = RANDOM_GENERATOR.nextLong();
			}
		}
		else
		{
			this.sequentialValue = 0L;
			this.randomValue = 0L;
		}
	}

	public boolean isPerpetual()
	{
		return perpetual;
	}

	public boolean equals( Object object )
	{
		if( object == null )
		{
			return false;
		}
		else if( this == object )
		{
			return true;
		}
		else if( this.getClass() != object.getClass() )
		{
			return false;
		}

		SecurityToken otherSecurityToken = (SecurityToken)object;
		boolean perpetual1 = this.isPerpetual();
		boolean perpetual2 = otherSecurityToken.isPerpetual();
		if( perpetual1 != perpetual2 )
		{
			return false;
		}

		if( !perpetual1 )//Distinct non-perpetual tokens never match.
		{
			return false;
		}

		if( ( this.sequentialValue != otherSecurityToken.sequentialValue )
			|| ( this.randomValue != otherSecurityToken.randomValue )
		)
		{
			return false;
		}

		return true;
	}

	public int hashCode()
	{
		if( this.isPerpetual() )
		{
			return ( ( (int)this.sequentialValue ) ^ ( (int)this.randomValue ) );
		}
		else
		{
			// The identity hash matches the identity-only equality of non-perpetual tokens.
			return System.identityHashCode( this );
		}
	}

	public String toString()
	{
		// Shows only the class and the perpetual flag, so the messages built in verify carry no
		// sequence or random value.
		return "class=[ " + this.getClass().getName() + " ], perpetual=[ " + this.isPerpetual() + " ]";
	}

	public static void verify( SecurityToken token1, SecurityToken token2 )
	throws UnauthorizedAccessException
	{
		if( ( token1 == null ) || ( token2 == null ) )
		{
			throw new UnauthorizedAccessException( "ACCESS DENIED: Neither of the specified security tokens may be null."
				+ "  token1=[ " + token1 + " ], token2=[ " + token2 + " ]" );
		}
		else if( !token1.equals( token2 ) )
		{
			throw new UnauthorizedAccessException( "ACCESS DENIED: The specified security tokens do not match."
				+ "  token1=[ " + token1 + " ], token2=[ " + token2 + " ]" );
		}
	}
}
