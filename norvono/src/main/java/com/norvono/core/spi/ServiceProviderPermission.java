package com.norvono.core.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.security.AbstractPermission;
import com.norvono.core.security.ActionMaskSet;
import com.norvono.core.security.SimpleActionMaskSet;
import com.norvono.core.util.logging.LogUtilities;

import java.security.Permission;
import java.util.logging.Logger;

/**
 * A class that can be used to control the following actions on a provider list:
 *
 * <ul>
 * <li> {@link ServiceProviderPermission#RESET_PROVIDERS}</li>
 * <li> {@link ServiceProviderPermission#APPEND_PROVIDERS}</li>
 * <li> {@link ServiceProviderPermission#PREPEND_PROVIDERS}</li>
 * <li> {@link ServiceProviderPermission#GET_PROVIDERS}</li>
 * </ul>
 *
 * The reset action implies the append and prepend actions, and both of those
 * imply the get action.  For example, a caller can check the permission to
 * reset the providers of a service as follows:
 *
 * <pre>
 * AccessController.getContext().checkPermission(new ServiceProviderPermission(
 *                                                             "service_name",
 *                                                             "reset"));
 * </pre>
 *
 * @see com.norvono.core.security.AbstractPermission
 * @see com.norvono.core.spi.ServiceProviderList#resetServiceProviders(java.security.AccessControlContext)
 */
public final class ServiceProviderPermission 
    extends AbstractPermission 
{
    /**
     * ServiceProviderList implements this interface so it can use the action names unqualified.
     * The values are identical to the class constants, so either set parses the same.
     */
    public interface Constants {
        /**
         * The action that indicates the reset of service provides. This will
         * always imply {@link #APPEND_PROVIDERS} and {@link #PREPEND_PROVIDERS}.
         *
         * @see ServiceProviderList#resetServiceProviders(java.security.AccessControlContext)
         * @see ServiceProviderList#resetServiceProviders(java.security.AccessControlContext,ServiceProvider[])
         */
        public static final String RESET_PROVIDERS = "reset";

        /**
         * The action that indicates the append method call of an object. This will
         * always imply {@link #GET_PROVIDERS}.
         */
        public static final String APPEND_PROVIDERS = "append";

        /**
         * The action that indicates the prepend method call of an object. This
         * will always imply {@link #GET_PROVIDERS}.
         */
        public static final String PREPEND_PROVIDERS = "prepend";

        /** 
         * The action that indicates that the providers should be retrieved.
         * This is implied by {@link #APPEND_PROVIDERS} and {@link
         * #PREPEND_PROVIDERS}.
         */
        public static final String GET_PROVIDERS = "get"; 
    }

    /** The action that resets the providers. */
    public static final String RESET_PROVIDERS = "reset";

    /** The action that appends providers. */
    public static final String APPEND_PROVIDERS = "append";

    /** The action that prepends providers. */
    public static final String PREPEND_PROVIDERS = "prepend";

    /** The action that retrieves the providers. */
    public static final String GET_PROVIDERS = "get";

    private final static java.lang.Class CLASS = ServiceProviderPermission.class;

    private final static Logger LOGGER = CoreUtilities.getLogger(CLASS);

    /**
     * A bit mask set for the actions supported by this class, which is derived
     * from the actions passed to the parameterized constructor.
     */
    private static final ActionMaskSet MASK_SET;

    // Initialize the implied object.
    static {
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "[static initializer]");

        SimpleActionMaskSet aSet = null;

        try {
            // Each action gets a distinct position, from 0 for get up to 3 for reset. getActions
            // and parseActionList translate through this one set.
            aSet = new SimpleActionMaskSet();

            aSet.addAction(GET_PROVIDERS, 0);
            aSet.addAction(APPEND_PROVIDERS, 1);
            aSet.addAction(PREPEND_PROVIDERS, 2);
            aSet.addAction(RESET_PROVIDERS, 3);

            // Only these four pairs are registered. Reset is linked to get solely through append
            // and prepend, never directly.
            aSet.addImplication(APPEND_PROVIDERS, GET_PROVIDERS);

            aSet.addImplication(PREPEND_PROVIDERS, GET_PROVIDERS);

            aSet.addImplication(RESET_PROVIDERS, APPEND_PROVIDERS);

            aSet.addImplication(RESET_PROVIDERS, PREPEND_PROVIDERS);

            // Call this last to be sure that no more assignments can be made.
            aSet.freeze();
        } finally {
            // The view is taken after freeze(), so the shared MASK_SET cannot gain further actions
            // or implications.
            MASK_SET = aSet.getView();

            logUtilities.exiting(LOGGER, CLASS, "[static initializer]");
        }
    }

    /** 
     * Creates a new <code>ServiceProviderPermission</code> instance.  The name
     * is the service name of the {@link ServiceProviderList} being guarded.
     * 
     *
     * @param name The name used for the provider.
     * @param actions A string of actions for this permission <var>name</var>.
     * For example, <code>"get,append"</code> or <code>"reset"</code>.
     *
     * @exception NullPointerException This will be thrown if any of the supplied
     * parameters are <code>null</code>.
     * @exception IllegalArgumentException This will be thrown if any of the
     * supplied parameters are zero-length strings.
     */
    public ServiceProviderPermission(final String name, String actions)
        throws NullPointerException, IllegalArgumentException {
        // Pass the parsed action mask to the super class.
        super(name, MASK_SET.parseActionList(actions));

        // Java requires the super call first, so the action list is parsed before these checks
        // run. They apply only to values that parseActionList accepted.
        if ((name == null) || (actions == null)) {
            throw new NullPointerException(
                "The specified parameters cannot be null.  " + "name=[ " +
                name + " ], actions=[ " + actions + " ]");
        } else if ((name.length() == 0) || (actions.length() == 0)) {
            throw new IllegalArgumentException(
                "Neither of the specified parameters can be empty-string.  " +
                "name=[ " + name + " ], actions=[ " + actions + " ]");
        }
    }

    /**
     * Determines if this permission object implies the supplied action or
     * permission object.
     *
     * @param aPermission The permission object to test the implication against.
     *
     * @return <code>true</code> if this permission implies <var>aPermission</var>
     * or <code>false</code> otherwise.
     */
    public boolean implies(Permission aPermission) {
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "implies(...)");

        try {
            // Implication is decided entirely by AbstractPermission; this override only adds
            // logging.
            return super.implies(aPermission);
        } finally {
            logUtilities.exiting(LOGGER, CLASS, "implies(...)");
        }
    }

    /**
     * Retrieves the list of action names for this permission.
     * 
     *
     * @param actionMask A mask indicating which actions to return.
     *
     * @return the list of actions as per the mask specified by
     * <var>actionMask</var>.
     */
    protected String getActions(long actionMask) {
        LogUtilities logUtilities = LogUtilities.entering(LOGGER, CLASS,
                "getActions(...)");

        try {
            // Turns a mask back into action names through the same frozen set that parsed it.
            return MASK_SET.getActionList(actionMask);
        } finally {
            logUtilities.exiting(LOGGER, CLASS, "getActions(...)");
        }
    }

    /**
     * A command-line test method.
     * 
     *
     * @param args The command-line arguments passed to this process.
     */
    public static void main(String[] args) {
        try {
            // Exactly two arguments, or four or more, are accepted. Three is rejected because the
            // second permission would have no actions, and arguments past the fourth are ignored.
            if ((args.length < 2) || (args.length == 3)) {
                System.err.println("USAGE: java " +
                    ServiceProviderPermission.class.getName() +
                    " service_name1 actions1 [ service_name2 actions2 ]");

                return;
            }

            com.norvono.core.spi.ServiceProviderPermission permission1 = new com.norvono.core.spi.ServiceProviderPermission(args[0],
                    args[1]);
            com.norvono.core.spi.ServiceProviderPermission permission2 = null;

            // The implication test runs only when a second permission was given, for example "svc
            // reset svc get".
            if (args.length > 3) {
                permission2 = new com.norvono.core.spi.ServiceProviderPermission(args[2],
                        args[3]);
            }

            System.out.println("Name (1)   : " + permission1.getName());

            System.out.println("Actions (1): " + permission1.getActions());

            if (permission2 != null) {
                System.out.println();

                System.out.println("Name (2)   : " + permission2.getName());

                System.out.println("Actions (2): " + permission2.getActions());

                System.out.println();

                System.out.println("1 implies 2: " +
                    permission1.implies(permission2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
