/*
 * Holds a permission policy as a set of global permissions plus a map from each principal to the
 * permissions granted to it. The grant, deny and denyAll methods first call assertNotFrozen, then
 * reject null arguments, then edit these two collections in place. The check methods test the
 * global set by equality first and then test each of the principal's granted permissions with
 * implies. A check on a Subject succeeds as soon as any one of its principals passes. equals and
 * hashCode are derived from the same two collections, and toString from the principal map.
 */
package com.norvono.core.security.policy;

import com.norvono.core.CoreUtilities;
import com.norvono.core.io.IOUtilities;
import com.norvono.core.util.AbstractViewFreezable;
import com.norvono.core.util.Freezable;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.security.Permission;
import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

/**
 * Default implementation of a security policy.  Essentially a map of principal
 * keys to a set of allowable permissions.  The principal and permission
 * objects are used close to their original intent.
 *
 */
public final class SimpleSecurityPolicy extends AbstractViewFreezable
    implements Freezable, SecurityPolicy, Serializable
{
    /**
     * Default logger instance for this class.
     */
    private static final Logger LOGGER = CoreUtilities.getLogger(SimpleSecurityPolicy.class);

    /**
     * Set of all-powerful permissions.
     */
    private Set allPermSet = new HashSet();

    /**
     * Map of principals to associated access permissions.
     */
    private Map permMap = new HashMap();

    public boolean checkPermission(Subject subject, Permission permission) throws NullPointerException
    {
        // Both arguments are validated before anything else, so a null permission fails even when
        // the global set would not matter.
        if ((subject == null) || (permission == null))
        {
            throw new NullPointerException("Neither of the specified parameters may be null.  " +
                "subject=[ " + subject + " ], permission=[ " + permission + " ]");
        }

        //  Allow permission globally?
        if (allPermSet.contains(permission)) return true;

        //  Iterate over all principals in the subject.
        for (Iterator iterator = subject.getPrincipals().iterator(); iterator.hasNext(); )
        {
            // Principals are tried in the order the subject's principal set returns them, and the
            // loop stops at the first match. A subject with no principals passes only through the
            // global set.
            Principal principal = (Principal)iterator.next();

            // The level is checked first so the log message string is not built when FINE logging
            // is off.
            if (LOGGER.isLoggable(Level.FINE))
            {
                LOGGER.fine("CHECKING: " + principal);
            }

            // Each principal gets its own lookup, so grants to different principals of one subject
            // are never combined. Each grant must imply the permission on its own.
            if (doCheckPermission(principal, permission)) return true;
        }

        return false;
    }

    public boolean checkPermission(Principal principal, Permission permission) throws NullPointerException
    {
        if ((principal == null) || (permission) == null)
        {
            throw new NullPointerException("Neither of the specified parameters may be null.  " +
                "principal=[ " + principal + " ], permission=[ " + permission + " ]");
        }

        //  Allow permission globally?
        if (allPermSet.contains(permission)) return true;

        // By this point the global set has already been checked with contains, which uses equals
        // rather than implies. For example, grantAll(new FilePermission("/tmp/-", "read")) does
        // not allow FilePermission("/tmp/a", "read") there, but the same grant given to a
        // principal does allow it here.
        return doCheckPermission(principal, permission);
    }

    /**
     * Checks the specified permission for the specified principal.  No
     * parameter checks are performed.
     *
     * @param principal Principal to check against the given permission.
     * @param permission Permission to check for the given principal.
     *
     * @return Result of the permission check for the given parameters.
     */
    private boolean doCheckPermission(Principal principal, Permission permission)
    {
        // The lookup uses the principal's equals and hashCode, so a different principal instance
        // that is equal finds the same grants.
        Set permSet = (Set)permMap.get(principal);

        if (LOGGER.isLoggable(Level.FINEST))
        {
            LOGGER.finest("PERMISSIONS FOR PRINCIPAL: " + permSet);
        }

        //  Ensure we have a permission set.
        if (permSet == null) return false;

        // This is a linear scan using implies, for example FilePermission("/tmp/-", "read")
        // implies FilePermission("/tmp/a", "read"). Exact set membership would miss such wildcard
        // grants.
        for (Iterator iterator = permSet.iterator(); iterator.hasNext(); )
        {
            Permission curPerm = (Permission)iterator.next();

            if (curPerm.implies(permission)) return true;
        }

        return false;
    }

    public void grant(Principal principal, Permission permission)
        throws NullPointerException, IllegalStateException
    {
        // Freezing is checked before the arguments, so a frozen policy reports the frozen state
        // even when the arguments are null.
        assertNotFrozen();

        if ((principal == null) || (permission == null))
        {
            throw new NullPointerException("Neither of the specified parameters may be null.  " +
                "principal=[ " + principal + " ], permission=[ " + permission + " ]");
        }

        Set permSet = (Set)permMap.get(principal);

        // The set for a principal is created lazily on its first grant. Adding a permission that
        // is already present leaves the set unchanged.
        if (permSet == null)
        {
            permSet = new HashSet();
            permMap.put(principal, permSet);
        }

        permSet.add(permission);
    }

    public void grantAll(Permission permission) throws NullPointerException, IllegalStateException
    {
        assertNotFrozen();

        if (permission == null) throw new NullPointerException("The specified permission cannot be null.");

        // Global permissions are not tied to any principal. Both check methods consult this set
        // before any per-principal grant.
        allPermSet.add(permission);
    }

    public void deny(Principal principal, Permission permission)
        throws NullPointerException, IllegalStateException
    {
        assertNotFrozen();

        if ((principal == null) || (permission == null))
        {
            throw new NullPointerException("Neither of the specified parameters may be null.  " +
                "principal=[ " + principal + " ], permission=[ " + permission + " ]");
        }

        Set permSet = (Set)permMap.get(principal);

        // Only a permission equal to the given one is removed. A broader granted permission that
        // implies it stays in place and still lets checks pass.
        if (permSet == null) return;

        permSet.remove(permission);
    }

    public void denyAll(Principal principal) throws NullPointerException, IllegalStateException
    {
        assertNotFrozen();

        if (principal == null) throw new NullPointerException("The specified principal cannot be null.");

        Set permSet = (Set)permMap.get(principal);

        // The principal stays mapped to an empty set, and that entry still takes part in equals
        // and hashCode.
        if (permSet == null) return;

        permSet.clear();
    }

    public void denyAll(Permission permission) throws NullPointerException, IllegalStateException
    {
        assertNotFrozen();

        if (permission == null) throw new NullPointerException("The specified permission cannot be null.");

        // The permission is removed from the global set and from every principal's set, again by
        // equality only.
        allPermSet.remove(permission);

        for (Iterator iterator = permMap.values().iterator(); iterator.hasNext(); )
        {
            Set permSet = (Set)iterator.next();

            permSet.remove(permission);
        }
    }

    public void denyAll() throws IllegalStateException
    {
        assertNotFrozen();

        allPermSet.clear();
        // Both collections are emptied, so every later check returns false until new grants are
        // made.
        permMap.clear();
    }

    public SecurityPolicy getView()
    {
        // The cast relies on the proxy implementing SecurityPolicy.
        return (SecurityPolicy)getViewProxy();
    }

    public boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (this == obj) return true;

        // The exact class is compared instead of using instanceof, so only another
        // SimpleSecurityPolicy can be equal.
        if (getClass() != obj.getClass()) return false;

        SimpleSecurityPolicy target = (SimpleSecurityPolicy)obj;

        return allPermSet.equals(target.allPermSet) && permMap.equals(target.permMap);
    }

    public int hashCode()
    {
        // XOR is order-independent, so equal policies produce equal hashes. For example, sizes 2
        // and 3 start at 2 ^ 3 = 1 before any element hashes are mixed in.
        int hashCode = allPermSet.size() ^ permMap.size();

        //  Derive a hash code for all global permissions.
        Iterator iterator = allPermSet.iterator();

        // Every global permission, principal and granted permission feeds the hash, so the result
        // does not depend on hash-set iteration order.
        while (iterator.hasNext())
        {
            Permission perm = (Permission)iterator.next();

            hashCode ^= perm.hashCode();
        }

        //  Derive a hash code from all permission lists.
        Iterator entryIterator = permMap.entrySet().iterator();

        while (entryIterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)entryIterator.next();
            Principal principal = (Principal)entry.getKey();
            Set permList = (Set)entry.getValue();

            hashCode ^= principal.hashCode();

            //  Include all permissions of the list.
            Iterator iterator2 = permList.iterator();

            while (iterator2.hasNext())
            {
                Permission permission = (Permission)iterator2.next();

                hashCode ^= permission.hashCode();
            }
        }

        return hashCode;
    }

    public String toString()
    {
        int totalPerms = permMap.size();

        // Space is reserved up front, for example 300 + 2 * 2048 = 4396 characters for two
        // principals. The buffer still grows if more is needed.
        StringWriter writer = new StringWriter(300 + (totalPerms * 2048));
        PrintWriter output = new PrintWriter(writer);

        for (Iterator iterator = permMap.entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            Principal principal = (Principal)entry.getKey();
            Set permSet = (Set)entry.getValue();

            // The output uses Java policy-file grant syntax, one block per principal. Global
            // permissions are not written.
            output.println();
            output.print("grant Principal ");
            output.print(principal.getClass().getName());
            output.print(" \"");
            output.print(principal.getName());
            output.println("\" {");

            for (Iterator curIterator = permSet.iterator(); curIterator.hasNext(); )
            {
                Permission permission = (Permission)curIterator.next();

                output.print("    permission ");
                output.print(permission.getClass().getName());
                output.print(" \"");
                output.print(permission.getName());
                output.print("\", \"");
                output.print(permission.getActions());
                output.println("\";");
            }

            output.println("};");
        }

        // Both writers are flushed before the text is read, so nothing buffered in the PrintWriter
        // is lost.
        output.flush();
        writer.flush();

        String data = writer.toString();

        // The result string has already been captured, so closing the writers does not affect what
        // is returned.
        IOUtilities.close(writer);
        IOUtilities.close(output);

        return data;
    }
}
