package com.norvono.app.webservice.security;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
<p>Wraps the results of an authentication process. </p>
 */
public class UserAccount
implements Serializable
{
	/** The name of the user. */
	private String userName;
	
	/** The unmodifiable set of group names assigned to the user. */
	private Set groupNames;
	
	//==========================================================================
	//  Constructors.
	//==========================================================================
	
	/**
	 * Creates a new instance using the specified <I>userName</I>.
	 * @param	userName		The non-null user name for the result.
	 * @throws	NullPointerException If the <I>userName</I> is null.
	 */
	public UserAccount(String userName)
	{
		// Passes null groups, so the account gets the shared immutable empty set.
		this(userName, null);
	} // End UserAccount(String).
	
	/**
	 * Creates a new instance using the specified <I>userName</I>
	 * and <I>groupNames</I>.
	 * @param	userName		The non-null user name for the account.
	 * @param	groupNames	A set of group names to assign to the user, may be null.
	 * @throws	NullPointerException If the <I>userName</I> is null or
	 *			the set contains a null element.
	 */
	public UserAccount(String userName, Set groupNames)
		throws NullPointerException, IllegalArgumentException
	{
		super();
		if (userName == null)
			throw new NullPointerException(
				"The specified user name cannot be null.");
		this.userName = userName;
		// No set given means no groups; getGroupNames then returns an empty set, never null.
		if (groupNames == null)
			this.groupNames = Collections.EMPTY_SET;
		else
		{
			// Copies into a LinkedHashSet, keeping the caller's iteration order and detaching the
			// account from later changes to the caller's set.
			this.groupNames = new LinkedHashSet();
			Iterator iter = groupNames.iterator();
			while (iter.hasNext())
			{
				// A non-String element fails here with ClassCastException.
				String groupName = (String)iter.next();
				// One null element rejects the whole set; no account is returned.
				if (groupName == null)
					throw new NullPointerException(
						"The specified Set of group names contains null"
						+ " elements.  groupNames=[ " + groupNames + " ]");
				this.groupNames.add(groupName);
			}
			// Wrapped once here so getGroupNames can hand out the field directly.
			this.groupNames = Collections.unmodifiableSet(
				this.groupNames);
		}
	} // End UserAccount(String, Set).
	
	/**
	 * Creates a new instance with an empty user name and no groups.
	 * This is for use by derived classes.
	 */
	protected UserAccount()
	{
		// The empty string passes the null check that a null name would fail.
		this("");
	} // End UserAccount().
	
	//==========================================================================
	//  Interface methods - HI.
	//==========================================================================
	
	/**
	 * Gets the name of the user.
	 * @return    The non-null user name.
	 */
	public String getUserName()
	{
		return this.userName;
	} // End getUserName().
	
	/**
	 * Gets the group names assigned to the user.
	 * @return    The unmodifiable set of group names.
	 */
	public Set getGroupNames()
	{
		return this.groupNames;
	} // End getGroupNames().
	
	//==========================================================================
	//  Interface methods - Overrides of java.lang.Object.
	//==========================================================================
	
	/**
	 * Tests for equality with the specified object.
	 * @param   object      The object to compare against.  May be null.
	 * @return  True if the object is equal to this instance, false if not.
	 */
	public boolean equals(Object object)
	{
		if (this == object)
			return true;
		if (object == null)
			return false;
		// Exact class match, so a subclass instance never equals a plain UserAccount, even with
		// the same name and groups.
		if (this.getClass() != object.getClass())
			return false;
		UserAccount authResult = (UserAccount)object;
		// Set equality ignores order, so the same groups in a different order still compare equal.
		return this.getUserName().equals(authResult.getUserName())
			&& this.getGroupNames().equals(authResult.getGroupNames());
	} // End equals(Object).
	
	/**
	 * Gets the hashcode for the object.
	 * @return  The requested value.
	 */
	public int hashCode()
	{
		// Built from the same two parts as equals, so equal accounts hash alike.
		return this.getUserName().hashCode()
			^ this.getGroupNames().hashCode();
	} // End hashCode().
	
	/**
	 * Provides user readable data about the object.
	 * @return  The requested value.
	 */
	public String toString()
	{
		StringBuffer toString = new StringBuffer(256)
			.append("user=[ ").append(this.getUserName()).append(" ]")
			.append(", groups=[ ").append(this.getGroupNames()).append(" ]");
		return toString.toString();
	} // End toString().
	
} // End class UserAccount.
