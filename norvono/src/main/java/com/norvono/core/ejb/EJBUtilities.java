package com.norvono.core.ejb;

import com.norvono.core.CoreUtilities;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * EJB helpers.
 */
public final class EJBUtilities
{
	private static final Logger LOGGER = CoreUtilities.getLogger( EJBUtilities.class );

	private EJBUtilities()
	{
	}

	/**
	 * Removes the EJB held by the wrapper, for use in finally blocks: a null wrapper is ignored
	 * and a failure to remove is logged, not thrown.
	 *
	 * @return whether the EJB was removed.
	 */
	public static boolean remove( EJBWrapper wrapper )
	{
		if ( wrapper == null )
		{
			return false;
		}
		try
		{
			wrapper.removeEJB();
			return true;
		}
		catch ( Exception e )
		{
			LOGGER.log( Level.WARNING, "Failed to remove EJB.  wrapper=[ " + wrapper + " ]", e );
			return false;
		}
	}
}
