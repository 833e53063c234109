package com.norvono.core.sql.dataaccess;

import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.dataaccess.spi.AbstractDataAccessProvider;
import com.norvono.core.sql.dataaccess.spi.DataAccessProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

//==========================================================================
/**
 *  Provides a data-access provider implementation which uses a set of 
 *  substitution rules on a DataAccess class to determine which
 *  DataAccess implementation class it maps to.
 *
 *  <p>
 *  This is the default DataAccessProvider if none is explicitly
 *  registered.  The default configuration of this provider is to
 *  simply prepend "Default" to the simple name of the specified
 *  DataAccess class before it is resolved to a class.  This works
 *  for all DataAccess implementations in the same package as the
 *  DataAccess interface.
 *  </p>
 *
 *
 *  <b>Usage</b>:
 *
 *  <p>
 *  The format is a list of tuples, separated by commas, providing
 *  the substitution rules which are to be applied (in the order in 
 *  which they are specified) to the simple name and package of the 
 *  DataAccess interface class.  They always are of the following 
 *  general format:
 *  </p>
 *
 *  <pre>
 *  <code> <i>[ rule-name[=rule-specific-text] [ , ...] ]</i>   </code>
 *  </pre>
 *
 *  <p>
 *  Where "rule-name" can be any of the following:
 *  </p>
 *
 *  <ul>
 *
 *  <li>  <i>pkg-prefix-replace</i>:  
 *        This will search for the specified text at the start of the 
 *        package, and any that matches that text will be replaced 
 *        with the specified new text.  If no text is specified, then
 *        the text is simply deleted.
 *  </li>
 *
 *  <li>  <i>pkg-suffix-replace</i>:  
 *        This will search for the specified text at the end of the 
 *        package, and any that matches that text will be replaced 
 *        with the specified new text.  If no text is specified, then
 *        the text is simply deleted.
 *  </li>
 *
 *  <li>  <i>class-prefix-replace</i>:  
 *        This will search for the specified text at the start of the 
 *        classname, and any that matches that text will be replaced 
 *        with the specified new text.  If no text is specified, then 
 *        the text is simply deleted.
 *  </li>
 *
 *  <li>  <i>class-suffix-replace</i>:  
 *        This will search for the specified text at the end of the 
 *        classname, and any that matches that text will be replaced 
 *        with the specified new text.  If no text is specified, then
 *        the text is simply deleted.
 *  </li>
 *
 *  <li>  <i>pkg-prepend</i>:
 *        This will prepend the given text to the package of the
 *        DataAccess interface.
 *  </li>
 *
 *  <li>  <i>pkg-append</i>:
 *        This will append the given text to the package of the
 *        DataAccess interface.
 *  </li>
 *
 *  <li>  <i>class-prepend</i>:
 *        This will prepend the given text to the classname of the
 *        DataAccess interface implementation.
 *  </li>
 *
 *  <li>  <i>class-append</i>:
 *        This will append the given text to the classname of the
 *        DataAccess interface implementation.
 *  </li>
 *
 *  </ul>
 *
 *  <p>
 *  The replace rules take their text in the form "search" or
 *  "search:replace".
 *  </p>
 *
 *  <p>
 *  Note that the package and the classname are substituted separately;
 *  the substitution rules applied to the package never affect the
 *  classname and vice versa.
 *  In other words, given a parameters of "<i>class-prefix,pkg-prefix</i>", 
 *  the effective string created from the DataAccess interface string will 
 *  be: <i>"$([pkg-prefix]).$([class-prefix])$([class-orig])"</i>; none of
 *  the substitutions ever affect each other.
 *  </p>
 *
 *
 *
 *  <b>Examples</b>:
 *
 *  <p>
 *  <i>
 *  In the following examples, assume the DataAccess interface is 
 *  "com.example.da.DataAccess01".
 *  </i>
 *  </p>
 *
 *  <ul>
 *
 *  <li>  <i>[no parameter]</i>
 *        This will use the default substitution; the effective
 *        DataAccess implementation name will be 
 *        "<i>com.example.da.DefaultDataAccess01</i>".
 *  </li>
 *
 *  <li>  <i>pkg-append=a,class-prepend=X</i>
 *        The package will be "com.example.daa" and the classname
 *        will be "XDataAccess01"; the effective
 *        DataAccess implementation name will be 
 *        "<i>com.example.daa.XDataAccess01</i>".
 *  </li>
 *
 *  <li>  <i>pkg-prefix-replace=com.example:org.example,pkg-append=a,class-prepend=X</i>
 *        The package will be "org.example.daa" and the classname
 *        will be "XDataAccess01"; the effective
 *        DataAccess implementation name will be 
 *        "<i>org.example.daa.XDataAccess01</i>".
 *  </li>
 *
 *  </ul>
 */
public class SubstituteDataAccessProvider
    extends AbstractDataAccessProvider
    implements DataAccessProvider, ServiceProvider
{

    // ======================================================================
    //
    //  INTERFACE ENUMERATOR SUPPORT
    //

    /**
     *  The rule keys recognized by this provider.
     */
    public interface Constants
    {
        /**
         * These strings duplicate the public constants below. KEY_CLASS_MAP is keyed by those
         * constants, so a value changed only here would not be recognized as a rule key.
         */
        String PACKAGE_PREFIX_REPLACE   = "pkg-prefix-replace";
        String PACKAGE_SUFFIX_REPLACE   = "pkg-suffix-replace";
        String CLASS_PREFIX_REPLACE     = "class-prefix-replace";
        String CLASS_SUFFIX_REPLACE     = "class-suffix-replace";
        String PACKAGE_PREPEND          = "pkg-prepend";
        String PACKAGE_APPEND           = "pkg-append";
        String CLASS_PREPEND            = "class-prepend";
        String CLASS_APPEND             = "class-append";
    }


    // ======================================================================
    //
    //  CLASS CONSTANTS
    //
    public static final String PACKAGE_PREFIX_REPLACE   = "pkg-prefix-replace";
    public static final String PACKAGE_SUFFIX_REPLACE   = "pkg-suffix-replace";
    public static final String CLASS_PREFIX_REPLACE     = "class-prefix-replace";
    public static final String CLASS_SUFFIX_REPLACE     = "class-suffix-replace";
    public static final String PACKAGE_PREPEND          = "pkg-prepend";
    public static final String PACKAGE_APPEND           = "pkg-append";
    public static final String CLASS_PREPEND            = "class-prepend";
    public static final String CLASS_APPEND             = "class-append";

    //  Maps each rule key to its rule implementation class.
    private static final Map KEY_CLASS_MAP;


    //
    //  CLASS INSTANCES
    //

    private List  ruleList  = null;



    //
    //  INITIALIZATION
    //

    static
    {
        Map keyToClassMap   = null;

        try
        {
            keyToClassMap = new HashMap();

            keyToClassMap.put(PACKAGE_PREFIX_REPLACE, 
                PackagePrefixReplaceRule.class);
            keyToClassMap.put(PACKAGE_SUFFIX_REPLACE, 
                PackageSuffixReplaceRule.class);
            keyToClassMap.put(CLASS_PREFIX_REPLACE, 
                ClassPrefixReplaceRule.class);
            keyToClassMap.put(CLASS_SUFFIX_REPLACE, 
                ClassSuffixReplaceRule.class);

            keyToClassMap.put(PACKAGE_PREPEND, 
                PackagePrependRule.class);
            keyToClassMap.put(PACKAGE_APPEND, 
                PackageAppendRule.class);
            keyToClassMap.put(CLASS_PREPEND, 
                ClassPrependRule.class);
            keyToClassMap.put(CLASS_APPEND, 
                ClassAppendRule.class);

            // The map is read-only after class loading. A new rule needs both a constant and a put
            // here.
            keyToClassMap = Collections.unmodifiableMap(keyToClassMap);
        }
        finally
        {
            // KEY_CLASS_MAP is a blank final. Assigning it in the finally block gives it exactly
            // one assignment on every path through the initializer.
            KEY_CLASS_MAP = keyToClassMap;
        }

    }



    // ======================================================================
    //
    //  CONSTRUCTION
    //

    //
    //  INITIALIZATION SUPPORT
    //

    /**
     *  Create an empty data-access provider which provides access to
     *  "DataAccess" implementations by means of the substitution
     *  rules specified during the initialization of this provider.
     */
    public SubstituteDataAccessProvider()
    {
    }



    //
    //  DATA-ACCESS SUPPORT
    //

    /**
     *  Parse the specified parameters and initialize this Provider.
     *
     *  <p>
     *  The format is a list of tuples, separated by commas, providing
     *  the substitution rules which are to be applied (in the order in 
     *  which they are specified) to the simple name and package of the 
     *  DataAccess interface class.  They always are of the following 
     *  general format:
     *  </p>
     *  
     *  <pre>
     *  <code> <i>[ rule-name[=rule-specific-text] [ , ...] ]</i>   </code>
     *  </pre>
     *
     *
     *  @param initParameter     
     *  The initialization parameters, as interpreted by this class;
     *  null selects the default substitution rule.
     *  
     *  @throws ProviderInitializationException    
     *  Thrown if these parameters are to be considered parsable, but the 
     *  initialization cannot proceed.
     */
    protected void doInitialize(String initParameter)
        throws  ProviderInitializationException
    {
        //  If null is specified, create the default substitution rule
        //  and stop.
        if (initParameter == null)
        {
            List  rules = new ArrayList(1);
            SubstitutionRule rule = new ClassPrependRule();

            // With this default, "DataAccess01" becomes "DefaultDataAccess01" in the same package,
            // so the implementation must sit beside its interface.
            rule.initialize("Default");

            rules.add(rule);

            // The list is unmodifiable, so the rule order fixed at initialization cannot be
            // altered through getSubstitutionRules.
            ruleList = Collections.unmodifiableList(rules);

            return;
        }


        //  Parse the parameters.
        try
        {
            // StringTokenizer drops empty tokens, so "a,,b" yields two rules and an empty
            // parameter yields no rules at all. With no rules the effective name is the
            // interface's own name, and instantiating an interface fails. Commas can never appear
            // inside rule text.
            StringTokenizer tokens = new StringTokenizer(initParameter, ",");
            List  rules = new ArrayList(tokens.countTokens());

            while (tokens.hasMoreTokens())
            {
                String rule = tokens.nextToken();

                Class               ruleClass       = null;
                String              ruleKey         = null;
                String              ruleInit        = null;

                //  Extract any rule-specific text and the rule key.
                int equalsIndex = rule.indexOf('=');

                // A bare key such as "class-append" gives null text, which makes the rule a no-op.
                if (equalsIndex < 0)
                {
                    ruleKey = rule.trim();
                }
                else
                if (equalsIndex == rule.length() - 1)
                {
                    // "class-append=" gives empty text rather than null; it appends nothing.
                    ruleKey = rule.substring(0, equalsIndex).trim();
                    ruleInit = "";
                }
                else
                {
                    // Only the first '=' splits the text, so "class-append==x" gives the text
                    // "=x". Key and text are trimmed, so text can never keep leading or trailing
                    // spaces.
                    ruleKey = rule.substring(0, equalsIndex).trim();
                    ruleInit = rule.substring(equalsIndex + 1).trim();
                }

                //  Create the substitution rule.
                rules.add(createSubstitutionRule(ruleKey, ruleInit));
            }

            //  Assign the substitution rules.
            ruleList = Collections.unmodifiableList(rules);
        }
        catch (ProviderInitializationException exception)
        {
            //  Pass-through of expected exception.
            throw exception;
        }
        catch (Exception exception)
        {
            throw new ProviderInitializationException(
                "Failed to initialize.  initParameter=[ " +
                initParameter + " ]", exception);
        }
    }



    /**
     *  Create, configure, and initialize a substitution rule associated
     *  with the given key and substitution text.
     *
     *
     *  @param ruleKey           
     *  The rule key associated with the rule to create; this must be a key
     *  recognized by the implementation.  This method may be necessary
     *  to map key values to different implementation classes.
     *
     *  @param ruleInit          
     *  The text to use when initializing the rule.
     *
     *  @return The configured and initialized substitution rule.
     *
     *  @throws ProviderInitializationException    
     *  Thrown if the specified rule with those parameters could not be 
     *  created or initialized by this implementation.
     */
    protected SubstitutionRule createSubstitutionRule(
        String ruleKey, 
        String ruleInit
        )
        throws ProviderInitializationException
    {
        try
        {
            Class               ruleClass       = null;
            SubstitutionRule    rule            = null;

            //  Determine the rule class.
            ruleClass = (Class) KEY_CLASS_MAP.get(ruleKey);

            // An unknown or misspelled key fails the whole initialization; it is never skipped.
            if (ruleClass == null)
            {
                throw new ProviderInitializationException(
                    "The specified rule key is not recognized." +
                    "  ruleKey=[ " + ruleKey + " ]" +
                    ", ruleInit=[ " + ruleInit + " ]");
            }


            //  Create and initialize the rule.
            rule = (SubstitutionRule) ruleClass.newInstance();

            // ruleInit is null when the key had no '='. Both rule families treat null text as
            // "change nothing".
            rule.initialize(ruleInit);

            
            //  Return the configured and initialized rule.
            return rule;
        }
        catch (ProviderInitializationException exception)
        {
            //  Pass-through of expected exception.
            throw exception;
        }
        catch (Exception exception)
        {
            // Reflection failures, such as a rule class that cannot be instantiated, are reported
            // as initialization failures.
            throw new ProviderInitializationException(exception);
        }
    }



    /** 
     *  Get all of the rules which are registered with this provider, in the 
     *  order in which they will be applied.
     *
     *
     *  @return All rules which are registered with this provider, in the 
     *          order in which they are applied.
     */
    protected List getSubstitutionRules()
    {
        // Before doInitialize has run this is null.
        return ruleList;
    }



    /**
     *  Return an object capable of handling data-access for the specified
     *  interface, as configured in the parameters when this data-access
     *  provider was initialized, or null if the interface is not supported
     *  by this provider implementation.
     *
     *
     *  @param interfaceClass  The class which the DataAccess must support.
     *              
     *  @return Any object which supports data-access on the specified    
     *          class.                                                    
     *                                                                    
     *  @throws ProviderImplementationException                           
     *  Thrown if the implementation of this provider fails.
     */
    protected DataAccess doGetDataAccess(Class interfaceClass)
        throws ProviderImplementationException
    {
        try
        {
            DataAccess  dataAccess = null;

            //  Extract the package and classname from the given class.
            String interfacePackage         = null;
            String interfaceClassname       = null;

            interfacePackage = interfaceClass.getPackage().getName();
            // The class name is everything after the package and its dot. For
            // "com.example.da.DataAccess01" the package has 14 characters, so substring(15) gives
            // "DataAccess01". A nested interface keeps its "Outer$Inner" form.
            interfaceClassname = interfaceClass.getName().substring(
                interfacePackage.length() + 1);


            //  Execute all of the substitution rules and substitute
            //  the text appropriately.
            StringBuffer packageBuffer   = new StringBuffer(
                (interfacePackage.length() + 50) * 2);
            // This sets initial capacity only. For a 14-character package it is (14 + 50) * 2 =
            // 128, and the buffers grow if rules add more text.
            StringBuffer classnameBuffer = new StringBuffer(
                (interfaceClassname.length() + 50) * 2);

            packageBuffer.append(interfacePackage);
            classnameBuffer.append(interfaceClassname);

            // Rules run in configured order on the same two buffers, so each rule sees the results
            // of the earlier ones. For example, "pkg-append=a,pkg-suffix-replace=daa:impl" turns
            // "com.example.da" first into "com.example.daa" and then into "com.example.impl".
            for (Iterator i = getSubstitutionRules().iterator(); 
                 i.hasNext(); )
            {
                SubstitutionRule rule  = (SubstitutionRule) i.next();

                rule.apply(packageBuffer, classnameBuffer);
            }


            //  Create the actual classname.
            String effectivePackage = packageBuffer.toString();
            String effectiveClassname = classnameBuffer.toString();

            // The dot is added only for a non-empty package, so a rule that removes the whole
            // package yields a name in the default package.
            if (effectivePackage.length() > 0)
            {
                effectiveClassname = effectivePackage + "." + 
                    effectiveClassname;
            }


            //  Instantiate the actual class.
            Class dataAccessClass = null;

            // A missing class means "not supported". Returning null lets the factory ask the next
            // provider instead of failing the lookup.
            try
            {
                // The one-argument Class.forName resolves through this class's own loader.
                dataAccessClass = Class.forName(effectiveClassname);
            }
            catch (ClassNotFoundException exception)
            {
                //  If the class does not exist, then the implementation
                //  is simply unsupported.
                return null;
            }
            
            // A class that exists but is not a DataAccess, or has no accessible no-argument
            // constructor, is not treated as unsupported. It is wrapped below as a
            // ProviderImplementationException.
            dataAccess = (DataAccess) dataAccessClass.newInstance();


            //  Return whatever was found.
            return dataAccess;
        }
        catch (ProviderImplementationException exception)
        {
            //  Pass-through of expected exception.
            throw exception;
        }
        catch (Exception exception)
        {
            throw new ProviderImplementationException(exception);
        }
    }




    // ======================================================================
    //
    //  INNER CLASSES
    //

    /** 
     *  Implemented by all substitution rules, it provides a mechanism
     *  for substitution rules to operate on a string within the
     *  context of this mapping provider.
     */
    protected static interface SubstitutionRule
        extends Serializable
    {
        /**
         *  Parse the specified parameters and initialize this Rule.
         *
         *
         *  @param initParameter 
         *  The initialization parameters, as interpreted by this class.
         */
        public void initialize(
            String initParameter
            );



        /**
         *  Apply this rule to the given package-name and classname,
         *  modifying the given buffers in place as appropriate.
         *
         *  <p>
         *  Note that the package excludes the last dot, so a substitution
         *  rule applying to a package should not mangle that text away.
         *  </p>
         *
         *
         *  @param packageName   
         *  The package which may be modified using this rule.
         *
         *  @param classname     
         *  The classname which may be modified using this rule.
         */
        public void apply(
            StringBuffer packageName, 
            StringBuffer classname
            );

    }



    /** 
     *  Extended by all substitution rules which are solely adding text,
     *  without a search criteria, to the effective string.
     */
    private static abstract class AugmentRule
        implements SubstitutionRule
    {
        // ================================================================
        //
        //  CLASS INSTANCES
        //

        protected String augmentText            = null;



        // ================================================================
        //
        //  CONSTRUCTION
        //

        /**
         *  Create an uninitialized Rule.
         */
        protected AugmentRule()
        {
        }



        // ================================================================
        //
        //  RULE SUPPORT
        //

        /**
         *  Set the augmentation text.
         *
         *
         *  @param augmentText 
         *  The text to be augmented; this can be null.
         */
        public void initialize(String augmentText)
        {
            // The text is used verbatim and no dot is added. "pkg-prepend=org." is needed to turn
            // "com.example.da" into "org.com.example.da". Null is kept as is and makes apply leave
            // both buffers unchanged.
            this.augmentText = augmentText;
        }



        /**
         *  Determine whether the classes of each of the objects is the 
         *  same and whether the internal substitution-text rule-data 
         *  between them match.  Note that null objects are never equal.
         *
         *
         *  @param value     
         *  The object to compare to this object for equality.
         *
         *  @return Whether the set-objects are equal.
         */
        public boolean equals(Object value)
        {
            if (value == null)
            {
                return false;
            }
    
            if (this == value)
            {
                return true;
            }

            // Classes must match exactly, so a package-prepend rule and a class-prepend rule with
            // the same text are not equal.
            if (getClass() != value.getClass())
            {
                return false;
            }


            AugmentRule other            = (AugmentRule) value;


            //  Compare the main components.

            //  Compare the augmentText-strings.
            if (this.augmentText == null)
            {
                if (other.augmentText != null)
                {
                    return false;
                }
            }
            else
            if (!this.augmentText.equals(other.augmentText))
            {
                return false;
            }

    
            //  Return true if all of the above equality tests succeeded.
            return true;
        }



        /**
         *  Get the hashcode for this substitution set.  Based upon the 
         *  substitution text.
         * 
         *
         *  @return The hashcode for this substitution set.
         */
        public int hashCode()
        {
            int hashValue   = 0;

            // Only the text is hashed, so rules of different classes with the same text share a
            // hash; equals still tells them apart.
            hashValue = 
                (this.augmentText == null ? 0 : this.augmentText.hashCode());
 
            return hashValue;
        }



        /** 
         *  Return a String representation of this Rule.  No format is
         *  guaranteed from here.
         *
         *
         *  @return A String representation of this Rule.
         */
        public String toString()
        {
            return "class=[ " + getClass().getName() + " ]" +
                ", augmentText=[ " + this.augmentText + " ]";
        }

    }



    /** 
     *  Extended by all substitution rules which match text and replace
     *  with given new text.
     */
    private static abstract class ReplaceRule
        implements SubstitutionRule
    {
        // ================================================================
        //
        //  CLASS INSTANCES
        //

        protected String searchText             = null;
        protected String replaceText            = null;



        // ================================================================
        //
        //  CONSTRUCTION
        //

        /**
         *  Create an uninitialized rule.
         */
        protected ReplaceRule()
        {
        }



        // ================================================================
        //
        //  RULE SUPPORT
        //

        /**
         *  Set the substitution text.
         *
         *
         *  @param initParameter             
         *  The parameters for which to set for initialization; this may take
         *  the form of "search" or "search:replace" and can be null.
         */
        public void initialize(String initParameter)
        {
            // Null leaves both texts null, which every replace rule treats as a no-op.
            if (initParameter != null)
            {
                // Only the first ':' splits the text, so "a:b:c" searches for "a" and replaces it
                // with "b:c". No trimming happens here; spaces were already trimmed by
                // doInitialize.
                int replaceIndex = initParameter.indexOf(':');

                if (replaceIndex < 0)
                {
                    // Without a ':' the match is deleted: "Impl" searches for "Impl" and replaces
                    // it with "".
                    this.searchText = initParameter;
                    this.replaceText = "";
                }
                else
                if (replaceIndex == initParameter.length() - 1)
                {
                    // "a:" behaves exactly like "a".
                    this.searchText = initParameter.substring(0, replaceIndex);
                    this.replaceText = "";
                }
                else
                {
                    // An empty search text, as in ":x", always matches. The prefix rules then
                    // insert "x" at the start, and the suffix rules append it at the end.
                    this.searchText = 
                        initParameter.substring(0, replaceIndex);
                    this.replaceText = 
                        initParameter.substring(replaceIndex + 1);
                }
            }
        }



        /**
         *  Determine whether the classes of each of the objects is the 
         *  same and whether the internal search-text rule-data between 
         *  them match.  Note that null objects are never equal.
         *
         *
         *  @param value     
         *  The object to compare to this object for equality.
         *
         *  @return Whether the set-objects are equal.
         */
        public boolean equals(Object value)
        {
            if (value == null)
            {
                return false;
            }
    
            if (this == value)
            {
                return true;
            }

            if (getClass() != value.getClass())
            {
                return false;
            }


            ReplaceRule other            = 
                (ReplaceRule) value;


            //  Compare the main components.

            //  Compare the search-strings.
            if (this.searchText == null)
            {
                if (other.searchText != null)
                {
                    return false;
                }
            }
            else
            if (!this.searchText.equals(other.searchText))
            {
                return false;
            }

            //  Compare the replace-strings.
            if (this.replaceText == null)
            {
                if (other.replaceText != null)
                {
                    return false;
                }
            }
            else
            if (!this.replaceText.equals(other.replaceText))
            {
                return false;
            }


            //  Return true if all of the above equality tests succeeded.
            return true;
        }



        /**
         *  Get the hashcode for this substitution set.  Based upon the 
         *  search text and the replace text.
         * 
         *
         *  @return The hashcode for this substitution set.
         */
        public int hashCode()
        {
            int hashValue   = 0;

            // The two hashes are combined with XOR, so equal search and replace texts such as
            // "x:x" hash to 0.
            hashValue = (this.searchText == null ? 0 : 
                this.searchText.hashCode()) ^
                (this.replaceText == null ? 0 : this.replaceText.hashCode());
 
            return hashValue;
        }



        /** 
         *  Return a String representation of this rule.  No format is
         *  guaranteed from here.
         *
         *
         *  @return A String representation of this rule.
         */
        public String toString()
        {
            return "class=[ " + getClass().getName() + " ]" +
                ", searchText=[ " + this.searchText + " ]" +
                ", replaceText=[ " + this.replaceText + " ]";
        }

    }



    /** 
     *  Prepend the specified text onto the package.
     */
    private static class PackagePrependRule
        extends AugmentRule
    {
        /** 
         *  Create an empty and not-yet-initialized rule.
         */
        protected PackagePrependRule()
        {
        }



        /**
         *  Prepend the augment text to the package buffer.
         *
         *
         *  @param packageBuffer 
         *  The package which may be modified using this rule.
         *
         *  @param classBuffer   
         *  The classname, which is left unchanged by this rule.
         */
        public void apply(
            StringBuffer packageBuffer, 
            StringBuffer classBuffer
            )
        {
            //  Do nothing if the rule is simply for append the null.
            if (augmentText == null)
            {
                return;
            }


            //  Prepend the augment text.
            packageBuffer.insert(0, this.augmentText);
        }

    }


    /** 
     *  Append the specified text onto the package.
     */
    private static class PackageAppendRule
        extends AugmentRule
    {
        /** 
         *  Create an empty and not-yet-initialized rule.
         */
        protected PackageAppendRule()
        {
        }



        /**
         *  Append the augment text to the package buffer.
         *
         *
         *  @param packageBuffer 
         *  The package which may be modified using this rule.
         *
         *  @param classBuffer   
         *  The classname, which is left unchanged by this rule.
         */
        public void apply(
            StringBuffer packageBuffer,
            StringBuffer classBuffer
            )
        {
            //  Do nothing if the rule is simply for append the null.
            if (augmentText == null)
            {
                return;
            }


            //  Append the augment text.
            packageBuffer.append(this.augmentText);
        }
    }



    /** 
     *  Prepend the specified text onto the class name.
     */
    private static class ClassPrependRule
        extends AugmentRule
    {
        /** 
         *  Create an empty and not-yet-initialized rule.
         */
        protected ClassPrependRule()
        {
        }



        /**
         *  Prepend the augment text to the classname buffer.
         *
         *
         *  @param packageBuffer 
         *  The package, which is left unchanged by this rule.
         *
         *  @param classBuffer   
         *  The classname which may be modified using this rule.
         */
        public void apply(
            StringBuffer packageBuffer, 
            StringBuffer classBuffer
            )
        {
            //  Do nothing if the rule is simply for append the null.
            if (augmentText == null)
            {
                return;
            }


            //  Prepend the augment text.
            classBuffer.insert(0, this.augmentText);
        }

    }



    /** 
     *  Append the specified text onto the class name.
     */
    private static class ClassAppendRule
        extends AugmentRule
    {
        /** 
         *  Create an empty and not-yet-initialized rule.
         */
        protected ClassAppendRule()
        {
        }



        /**
         *  Append the augment text to the classname buffer.
         *
         *
         *  @param packageBuffer 
         *  The package, which is left unchanged by this rule.
         *
         *  @param classBuffer   
         *  The classname which may be modified using this rule.
         */
        public void apply(
            StringBuffer packageBuffer, 
            StringBuffer classBuffer
            )
        {
            //  Do nothing if the rule is simply for append the null.
            if (augmentText == null)
            {
                return;
            }


            //  Append the augment text.
            classBuffer.append(this.augmentText);
        }

    }



    /** 
     *  Replace the specified text if it is a prefix of the package.
     */
    private static class PackagePrefixReplaceRule
        extends ReplaceRule
    {
        /** 
         *  Create an empty and not-yet-initialized rule.
         */
        protected PackagePrefixReplaceRule()
        {
        }



        /**
         *  Replace the search text with the replace text if the package
         *  starts with the search text.
         *
         *
         *  @param packageBuffer 
         *  The package which may be modified using this rule.
         *
         *  @param classBuffer   
         *  The classname, which is left unchanged by this rule.
         */
        public void apply(
            StringBuffer packageBuffer, 
            StringBuffer classBuffer
            )
        {
            //  Do nothing if the rule is simply for replace the null.
            if (this.searchText == null)
            {
                return;
            }


            //  Replace the matched value with the replace text.
            int index           = 0;

            // indexOf scans the whole buffer, but only a match at position 0 counts.
            // "com.example:org.example" turns "com.example.da" into "org.example.da"; only that
            // first occurrence is replaced.
            index = packageBuffer.indexOf(this.searchText);

            if (index == 0)
            {
                packageBuffer.delete(index, this.searchText.length());
                packageBuffer.insert(index, this.replaceText);
            }
        }

    }



    /** 
     *  Replace the specified text if it is a suffix of the package.
     */
    private static class PackageSuffixReplaceRule
        extends ReplaceRule
    {
        /** 
         *  Create an empty and not-yet-initialized rule.
         */
        protected PackageSuffixReplaceRule()
        {
        }



        /**
         *  Replace the search text with the replace text if the package
         *  ends with the search text.
         *
         *
         *  @param packageBuffer 
         *  The package which may be modified using this rule.
         *
         *  @param classBuffer   
         *  The classname, which is left unchanged by this rule.
         */
        public void apply(
            StringBuffer packageBuffer, 
            StringBuffer classBuffer
            )
        {
            //  Do nothing if the rule is simply for removal of the null.
            if (this.searchText == null)
            {
                return;
            }


            //  Replace the matched value with the replace text.
            int index           = packageBuffer.length();

            // This is where a suffix match would have to begin. It is negative when the search
            // text is longer than the package, and that case is skipped.
            index -= this.searchText.length();

            if (index > -1)
            {
                index = packageBuffer.indexOf(this.searchText, index);

                // Starting the search at the suffix position means a match can only be the exact
                // suffix; any other outcome is -1. For "com.example.da" (14 characters) and "da"
                // (2 characters) the start is 12 and the match is at 12. A search of ".da" removes
                // the dot as well, leaving "com.example".
                if (index == packageBuffer.length() - this.searchText.length())
                {
                    // Everything from the match to the end is removed, then the replacement is
                    // appended.
                    packageBuffer.delete(index, packageBuffer.length());
                    packageBuffer.append(this.replaceText);
                }
            }

        }

    }



    /** 
     *  Replace the specified text if it is a prefix of the classname.
     */
    private static class ClassPrefixReplaceRule
        extends ReplaceRule
    {
        /** 
         *  Create an empty and not-yet-initialized rule.
         */
        protected ClassPrefixReplaceRule()
        {
        }



        /**
         *  Replace the search text with the replace text if the classname
         *  starts with the search text.
         *
         *
         *  @param packageBuffer   
         *  The package, which is left unchanged by this rule.
         *
         *  @param classBuffer     
         *  The classname which may be modified using this rule.
         */
        public void apply(
            StringBuffer packageBuffer,
            StringBuffer classBuffer
            )
        {
            //  Do nothing if the rule is simply for replace the null.
            if (this.searchText == null)
            {
                return;
            }


            //  Replace the matched value with the replace text.
            if (classBuffer.indexOf(this.searchText) == 0)
            {
                // Only a match at position 0 is replaced: "I:Default" turns "IOrder" into
                // "DefaultOrder".
                classBuffer.delete(0, this.searchText.length());
                classBuffer.insert(0, this.replaceText);
            }
        }

    }



    /** 
     *  Replace the specified text if it is a suffix of the classname.
     */
    private static class ClassSuffixReplaceRule
        extends ReplaceRule
    {
        /** 
         *  Create an empty and not-yet-initialized rule.
         */
        protected ClassSuffixReplaceRule()
        {
        }



        /**
         *  Replace the search text with the replace text if the classname
         *  ends with the search text.
         *
         *
         *  @param packageBuffer 
         *  The package, which is left unchanged by this rule.
         *
         *  @param classBuffer   
         *  The classname which may be modified using this rule.
         */
        public void apply(
            StringBuffer packageBuffer, 
            StringBuffer classBuffer
            )
        {
            //  Do nothing if the rule is simply for removal of the null.
            if (this.searchText == null)
            {
                return;
            }


            //  Replace the matched value with the replace text.
            int index           = classBuffer.length();

            index -= this.searchText.length();

            if (index > -1)
            {
                index = classBuffer.indexOf(this.searchText, index);

                // Same suffix test as the package rule. For "DataAccess01" (12 characters) and
                // "01:Impl" the start is 10, giving "DataAccessImpl".
                if (index == classBuffer.length() - this.searchText.length())
                {
                    classBuffer.delete(index, classBuffer.length());
                    classBuffer.append(this.replaceText);
                }
            }
        }

    }

}
