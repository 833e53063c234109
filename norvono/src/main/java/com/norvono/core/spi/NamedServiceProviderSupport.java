package com.norvono.core.spi;

import com.norvono.core.CoreUtilities;
import com.norvono.core.cache.CachedValue;
import com.norvono.core.cache.SimpleCachedValue;
import com.norvono.core.cache.ThreadLocalCache;
import com.norvono.core.text.WildcardPattern;
import com.norvono.core.util.logging.LogUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides a number of utilities that are useful for implementing service providers that support
 * named instances.
 */
public class NamedServiceProviderSupport implements Serializable {
    /**
     * Defines a number of constants used to configure this utility support.
     */
    public static interface Constants {
        /**
         * The key base used for configuring name support patters.
         */
        public static final String SUPPORT_KEY_BASE = "support";

        /**
         * The key base used for configuring name exclusion patters.
         */
        public static final String EXCLUDE_KEY_BASE = "exclude";

        /**
         * The key used to specify the pattern mode employed for parsing wildard patterns.
         */
        public static final String PATTERN_MODE_KEY = "pattern-mode";

        /**
         * The pattern mode value used to specify that wildcards should be used.
         */
        public static final String WILDCARD_PATTERN_MODE = "wildcard";

        /**
         * The pattern mode value used to specify that regular expressions should be used.
         */
        public static final String REGULAR_EXPRESSION_MODE = "regex";
    } // end of Constants

    public static final String SUPPORT_KEY_BASE = Constants.SUPPORT_KEY_BASE;
    public static final String EXCLUDE_KEY_BASE = Constants.EXCLUDE_KEY_BASE;
    public static final String PATTERN_MODE_KEY = Constants.PATTERN_MODE_KEY;
    public static final String WILDCARD_PATTERN_MODE = Constants.WILDCARD_PATTERN_MODE;
    public static final String REGULAR_EXPRESSION_MODE = Constants.REGULAR_EXPRESSION_MODE;

    private static final Class CLASS = NamedServiceProviderSupport.class;
    private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

    private PatternMode patternMode;
    private List supportedList;
    private List excludedList;
    private Set substituteKeyBases;
    private String principalSubKeyBase;
    private Map substituteLists;
    private Map defaultSubTemplates;
    private boolean initialized;

    private String patternModeKey;
    private String supportKeyBase;
    private String excludeKeyBase;

    /**
     * Each miss runs doProcessName(), which reads the lists set by initialization; processName()
     * checks initialization before using this cache.
     */
    private ThreadLocalCache processedNames = new ThreadLocalCache() {
        protected CachedValue obtainValue(Object key) {
            final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS,
                    "processedNames.obtainValue(...)");
            try {
                // The key is always the name passed by processName(), which rejects null before
                // the lookup.
                String name = (String) key;

                // process the name ...
                ProcessedName processed = NamedServiceProviderSupport.this.doProcessName(name);

                // An unsupported name yields a wrapped null, which is how processName() ends up
                // returning null for it.
                return new SimpleCachedValue(processed);
            } finally {
                utilities.exiting(LOGGER, CLASS, "processedNames.obtainValue(...)");
            }
        }
    };

    /**
     * Constructs with no substitution keys or initial configuration.
     */
    public NamedServiceProviderSupport() {
        this(null, null);
    }

    /**
     * Constructs with a list of substitute key bases and no initial configuration (you will need
     * to initialize the instance later).
     *
     * @param keyBases The keys for which to support a sub-substitute.
     */
    public NamedServiceProviderSupport(Set keyBases) {
        this(keyBases, null);
    }

    /**
     * Constructs with initial configuration and no sub-substitute keys.
     *
     * @param settings The configuration settings that control the behavior of an instance of
     *                 this class.
     */
    public NamedServiceProviderSupport(Map settings) {
        this(null, settings);
    }

    /**
     * Constructs with initial configuration and a list of substitute key bases.
     *
     * @param keyBases The keys for which to support a sub-substitute.
     * @param settings The configuration settings that control the behavior of an instance of
     *                 this class.
     */
    public NamedServiceProviderSupport(Set keyBases, Map settings) {
        this(keyBases, settings, null);
    }

    /**
     * Constructs with initial configuration and a list of substitute key bases and initializes
     * the configuration.
     *
     * @param keyBases The keys for which to support a sub-substitute.
     * @param settings The configuration settings that control the behavior of an instance of
     *                 this class.
     */
    public NamedServiceProviderSupport(Set keyBases, Map settings, String principalSubKeyBase) {
        // Only key names and key bases are fixed here; patterns and templates are read later by
        // initialize().
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "NamedServiceProviderSupport(...)");
        try {
            // first initialize the state to unitialized
            this.initialized = false;
            this.patternMode = null;
            this.supportedList = null;
            this.excludedList = null;
            this.substituteLists = null;
            this.defaultSubTemplates = null;

            // record the principal substitution key base
            this.principalSubKeyBase = principalSubKeyBase;

            // next initialize the substitution key bases
            this.substituteKeyBases = null;
            // The principal key base joins the substitution key bases so it gets its own template
            // list. A name given in both places collapses to one entry, and iteration order over
            // the set is unspecified.
            if (keyBases != null || principalSubKeyBase != null) {
                utilities.checkpoint(LOGGER);
                Set keyBaseSet = new HashSet();

                // add the principal substitution key base if specified
                if (principalSubKeyBase != null) {
                    keyBaseSet.add(principalSubKeyBase);
                }

                // add the other substitution substitution key bases
                if (keyBases != null) {
                    for (String keyBase : (Set<String>) keyBases) {
                        keyBaseSet.add(keyBase);
                    }
                }

                this.substituteKeyBases = Collections.unmodifiableSet(keyBaseSet);
            } else {
                utilities.checkpoint(LOGGER);
                // Never null, so callers can iterate the key bases without a check.
                this.substituteKeyBases = Collections.EMPTY_SET;
            }

            // now set the keys in case they're used
            this.patternModeKey = PATTERN_MODE_KEY;
            this.supportKeyBase = SUPPORT_KEY_BASE;
            this.excludeKeyBase = EXCLUDE_KEY_BASE;

            // now check for key specification in configuration
            if (settings != null) {
                // Each override is looked up under the default key name, and its value replaces
                // the key itself. For example, a setting "support"="include" makes support
                // patterns be read from include.1, include.2 and so on. These fields must be set
                // before initialize(), which reads through them.
                String value = null;

                // override the pattern mode key
                value = (String) settings.get(this.patternModeKey);
                if (value != null) {
                    this.patternModeKey = value;
                }

                // override the support key base
                value = (String) settings.get(this.supportKeyBase);
                if (value != null) {
                    this.supportKeyBase = value;
                }

                // override the exclude key base
                value = (String) settings.get(this.excludeKeyBase);
                if (value != null) {
                    this.excludeKeyBase = value;
                }
            }

        } finally {
            utilities.exiting(LOGGER, CLASS, "NamedServiceProviderSupport(...)");
        }
    }

    /**
     * Gets the substitution key bases associated with this instance.
     *
     * @return The substitution key bases associated with this instance.
     */
    public Set getSubstitutionKeyBases() {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getSubstitutionKeyBases()");
        try {
            return this.substituteKeyBases;
        } finally {
            utilities.exiting(LOGGER, CLASS, "getSubstitutionKeyBases()");
        }
    }

    /**
     * Returns the support key base for name-qualifying properties.
     *
     * @return The support key base for name-qualifying properties.
     */
    public String getSupportKeyBase() {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getSupportKeyBase()");
        try {
            return this.supportKeyBase;
        } finally {
            utilities.exiting(LOGGER, CLASS, "getSupportKeyBase()");
        }
    }

    /**
     * Returns the exclude key base for name-qualifying properties.
     *
     * @return The exclude key base for name-qualifying properties.
     */
    public String getExcludeKeyBase() {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getExcludeKeyBase()");
        try {
            return this.excludeKeyBase;
        } finally {
            utilities.exiting(LOGGER, CLASS, "getExcludeKeyBase()");
        }
    }

    /**
     * Gets the key used to check the mode for pattern matching.
     *
     * @return The key used to check the mode for pattern matching.
     */
    public String getPatternModeKey() {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getPatternModeKey()");
        try {
            return this.patternModeKey;
        } finally {
            utilities.exiting(LOGGER, CLASS, "getPatternModeKey()");
        }
    }

    /**
     * Gets the principal substitution key base to be used (if any).
     *
     * @return The principal substitution key base to be used (if any).
     */
    public String getPrincipalSubstitutionKeyBase() {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "getPrincipalSubstitutionKeyBase()");
        try {
            return this.principalSubKeyBase;
        } finally {
            utilities.exiting(LOGGER, CLASS, "getPrincipalSubstitutionKeyBase()");
        }
    }

    /**
     * Initializes the underlying instance to the specified configuration.
     *
     * @param properties The properties with which to configure this instance.
     *
     * @throws IllegalStateException If already initialized.
     * @throws ProviderInitializationException If a failure occurs during initialization.
     */
    public final void initialize(Properties properties)
        throws IllegalStateException, ProviderInitializationException
    {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "initialize(...)");
        try {
            // If doInitialize() throws, markInitialized() is skipped and the instance stays
            // uninitialized, so initialize() may be called again.
            this.assertNotInitialized();

            this.doInitialize(properties);

            this.markInitialized();

        } finally {
            utilities.exiting(LOGGER, CLASS, "initialize(...)");
        }
    }

    /**
     * Checks if this instance has been initialized.
     *
     * @return true if this instance has been initialized, otherwise false.
     */
    public final boolean isInitialized() {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "isInitialized()");
        try {
            return this.initialized;
        } finally {
            utilities.exiting(LOGGER, CLASS, "isInitialized()");
        }
    }

    /**
     * Marks the underlying state as initialized.  It is up to the sub-class to call this
     * method at the appropriate time to ensure state consistency.
     */
    protected final void markInitialized() {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "markInitialized()");
        try {
            this.initialized = true;
        } finally {
            utilities.exiting(LOGGER, CLASS, "markInitialized()");
        }
    }

    /**
     * Asserts that this instance has been initialized.  If it has not been initialized then
     * an IllegalStateException is thrown.
     *
     * @throws IllegalStateException If this instance has not been initialized.
     */
    protected final void assertInitialized()
        throws IllegalStateException
    {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "assertInitialized()");
        try {
            if (!this.isInitialized()) {
                throw new IllegalStateException(
                        "This instance has not yet been initialized.");
            }
        } finally {
            utilities.exiting(LOGGER, CLASS, "assertInitialized()");
        }
    }


    /**
     * Asserts that this instance has not yet been initialized.  If it has been initialized then
     * an IllegalStateException is thrown.
     *
     * @throws IllegalStateException If this instance has already been initialized.
     */
    protected final void assertNotInitialized()
        throws IllegalStateException
    {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "assertNotInitialized()");
        try {
            if (this.isInitialized()) {
                throw new IllegalStateException("This instance has alrady been initialized.");
            }
        } finally {
            utilities.exiting(LOGGER, CLASS, "assertNotInitialized()");
        }
    }

    /**
     * Actually initializes the underlying state from the specified configuration.  This may
     * be overridden by sub-classes, but care must be taken to call markInitialized() at the
     * appropriate time.
     *
     * @param properties The properties with which to configure this instance.
     *
     * @throws ProviderInitializationException If a failure occurs during initialization.
     */
    protected void doInitialize(Properties properties)
        throws ProviderInitializationException
    {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "doInitialize(...)");
        try {
            // Properties.get() reads only the table itself, so values held in a Properties
            // defaults list are not seen here. A non-String value fails the casts below with
            // ClassCastException.
            Map settings = properties;
            if (settings == null) {
                settings = Collections.EMPTY_MAP;
            }

            utilities.fine(LOGGER, "Initializing....");

            // initialize the pattern mode
            String mode = (String) settings.get(this.patternModeKey);
            // With no mode setting, wildcard matching is used; a null or empty Properties
            // therefore gives wildcard mode with a match-all pattern.
            if (mode == null) {
                mode = WILDCARD_PATTERN_MODE;
            }

            if (mode == null || mode.equals(WILDCARD_PATTERN_MODE)) {
                this.patternMode = new WildcardMode();
            } else if (mode.equals(REGULAR_EXPRESSION_MODE)) {
                this.patternMode = new RegularExpressionMode();
            } else {
                // An unrecognized mode aborts initialization with IllegalArgumentException; the
                // value is compared case-sensitively.
                throw new IllegalArgumentException("Unrecognized pattern mode.  key=[ "
                        + this.patternModeKey + " ], value=[ " + mode + " ]");
            }

            // initialize the supports patterns
            String base = this.getSupportKeyBase();
            this.supportedList = new LinkedList();
            // Numbered keys are read from 1 upward and reading stops at the first missing index,
            // so support.1 and support.3 without support.2 yield only support.1.
            for (int index = 1; true; index++) {
                String key = base + "." + index;
                String pattern = (String) settings.get(key);
                if (pattern == null) {
                    break;
                }

                utilities.finer(LOGGER, "ADDING SUPPORTED PATTERN: " + pattern);
                Object parsedPattern = this.patternMode.parsePattern(pattern);

                this.supportedList.add(parsedPattern);
            }

            // check if no pattern was specified and default to the mode's match-all pattern
            if (this.supportedList.size() == 0) {
                // With no support patterns every name matches this catch-all, and the substitution
                // templates for it are still read from keyBase.1.
                this.supportedList.add(this.patternMode.getDefaultPattern());
            }

            // Wrapped only after filling, so later callers cannot change the pattern list.
            this.supportedList = Collections.unmodifiableList(this.supportedList);

            // initialize the exclusion patterns
            base = this.getExcludeKeyBase();
            this.excludedList = new LinkedList();
            for (int index = 1; true; index++) {
                String key = base + "." + index;
                String pattern = (String) settings.get(key);
                if (pattern == null) {
                    break;
                }

                utilities.finer(LOGGER, "ADDING EXCLUDED PATTERN: " + pattern);
                Object parsedPattern = this.patternMode.parsePattern(pattern);

                this.excludedList.add(parsedPattern);
            }

            // Unlike the support patterns, an empty exclusion list gets no default.
            this.excludedList = Collections.unmodifiableList(this.excludedList);

            // initialize the substitution templates
            int size = this.supportedList.size();
            this.substituteLists = new HashMap();
            this.defaultSubTemplates = new HashMap();
            for (String keyBase : (Set<String>) this.getSubstitutionKeyBases()) {
                List templates = new ArrayList(size);
                // Index 0 is reserved for the default template read below, so specific templates
                // use 1 through size, one per supported pattern. Missing ones are stored as null
                // to keep the positions aligned with supportedList.
                for (int index = 1; index < (size + 1); index++) {
                    String key = keyBase + "." + index;
                    String template = (String) settings.get(key);
                    templates.add(template);
                }

                templates = Collections.unmodifiableList(templates);
                this.substituteLists.put(keyBase, templates);

                // Key .0 holds the fallback used when a specific template is absent; it may be
                // null as well.
                String defaultTemplate = (String) settings.get(keyBase + ".0");
                this.defaultSubTemplates.put(keyBase, defaultTemplate);
            }

            this.substituteLists = Collections.unmodifiableMap(this.substituteLists);
            this.defaultSubTemplates = Collections.unmodifiableMap(this.defaultSubTemplates);

        } finally {
            utilities.exiting(LOGGER, CLASS, "doInitialize(...)");
        }
    }

    /**
     * Processes the given name and returns the results packaged as a ProcessedName instance (or
     * null if the name is not supported).
     *
     * @param name The name to be processed (may not be null).
     *
     * @return The ProcessedName containing the results of processing the given name, and null if
     *         the name is not supported.
     */
    public ProcessedName processName(String name) {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "processName(...)");
        try {
            // The initialization check comes first, so an uninitialized instance fails with
            // IllegalStateException even for a null name.
            this.assertInitialized();

            if (name == null) {
                throw new NullPointerException("The specified name cannot be null.");
            }

            return (ProcessedName) processedNames.get(name).getValue();

        } finally {
            utilities.exiting(LOGGER, CLASS, "processName(...)");
        }
    }

    /**
     * Abstracts the processing of the given name used by the public interface method processName().
     *
     * @param name The name to be processed (may not be null).
     *
     * @return The ProcessedName containing the results of processing the given name, and null if
     *         the name is not supported.
     */
    protected ProcessedName doProcessName(String name) {
        final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "doProcessName(...)");
        try {
            if (this.patternMode.isExcluded(name)) return null;
            // check supported patterns
            int position = 0;
            // The first supported pattern that matches wins and later ones are not tried, so the
            // order of the numbered support keys decides which templates apply.
            for (Object pattern : this.supportedList) {
                // next check if the name is supported in this pattern
                Object match = this.patternMode.getMatch(pattern, name);
                if (match == null) {
                    position++;
                    continue;
                }

                // check the substitution key bases and perform substitutions (if any are specified)
                Map subStitutes = null;

                // see if there is at least one substitution
                if (this.substituteLists.size() > 0) {
                    // The map stays null only when there are no substitution key bases. In that
                    // case the loop below does not run, so the puts never meet a null map, and
                    // ProcessedName receives null rather than an empty map.
                    subStitutes = new HashMap();
                }

                String principalKeyBase = this.getPrincipalSubstitutionKeyBase();

                for (String keyBase : (Set<String>) this.getSubstitutionKeyBases()) {

                    // get the pattern at the same location as the supported pattern
                    List templateList = (List) this.substituteLists.get(keyBase);
                    // position counts the supported patterns skipped before this one, so the
                    // template comes from the same numbered key. For example, with support.1=a*
                    // and support.2=b*, the name "bx" matches at position 1 and uses keyBase.2.
                    // Every template list was sized to supportedList during initialization, so the
                    // index is always in range.
                    String template = (String) templateList.get(position);

                    // check if the specific substituion template was specified
                    if (template == null) {
                        // fall back to the default
                        template = (String) this.defaultSubTemplates.get(keyBase);
                    }

                    // check if the template was not specified or null was specified for templates
                    if (template == null) {
                        // if this substitution key base is the principal key base then use
                        // the original name instead
                        if (keyBase.equals(principalKeyBase)) {
                            // The principal key base falls back to the unchanged name, so it
                            // always has a non-null value; other key bases without a template map
                            // to null.
                            subStitutes.put(keyBase, name);
                            continue;
                        }

                        // otherwise there is no substitute for this key base
                        subStitutes.put(keyBase, null);
                        continue;
                    }

                    // if we reach this point then perform the substitution
                    String sub = this.patternMode.substitute(pattern, match, name, template);
                    subStitutes.put(keyBase, sub);
                }

                return new ProcessedName(name, subStitutes);
            }

            return null;

        } finally {
            utilities.exiting(LOGGER, CLASS, "doProcessName(...)");
        }
    }

    /**
     * Constructs and returns a String containing a description of the state of this instance.
     *
     * @return a String containing a description of this instance.
     */
    public String toString() {
        // Before initialization the pattern mode, the lists and the templates show as null.
        return "class=[ " + this.getClass().getName()
                + " ], patternMode=[ " + this.patternMode
                + " ], supported=[ " + this.supportedList
                + " ], exclude=[ " + this.excludedList
                + " ], substituteKeyBases=[ " + this.getSubstitutionKeyBases()
                + " ], substituteTemplates=[ " + this.substituteLists
                + " ], defaultSubstituteTemplates=[ " + this.defaultSubTemplates + " ]";
    }

    /**
     * Abstracts out the parsing and execution of support names according to
     * the specified mode (i.e.: wildcards vs. regular expression).
     */
    private abstract class PatternMode implements Serializable {
        private String modeName;

        public PatternMode(String modeName) {
            this.modeName = modeName;
        }

        /**
         * PatternMode is an inner class, so this returns the instance that created it, whose
         * exclusion list isExcluded() reads.
         */
        protected NamedServiceProviderSupport getOwner() {
            final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS, "PatternMode.getOwner()");
            try {
                return NamedServiceProviderSupport.this;
            } finally {
                utilities.exiting(LOGGER, CLASS, "PatternMode.getOwner()");
            }
        }

        public abstract Object getDefaultPattern();

        public abstract Object parsePattern(String pattern);

        public abstract boolean isExcluded(String name);

        public abstract Object getMatch(Object parsedPattern, String name);

        public abstract String substitute(Object parsedPattern, Object match, String name,
                                          String template);

        public String toString() {
            return this.modeName;
        }
    }

    /**
     * Provides a utility for parsing and using wildcard name supported and patterns.
     */
    private class WildcardMode extends PatternMode {
        public WildcardMode() {
            super(WILDCARD_PATTERN_MODE);
        }

        public Object getDefaultPattern() {
            final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS,
                    "WildcardMode.getDefaultPattern()");
            try {
                // The catch-all pattern used when no support patterns are configured.
                return new WildcardPattern("*");
            } finally {
                utilities.exiting(LOGGER, CLASS, "WildcardMode.getDefaultPattern()");
            }
        }

        public Object parsePattern(String pattern) {
            final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS,
                    "WildcardMode.parsePattern(...)");
            try {
                return new WildcardPattern(pattern);
            } finally {
                utilities.exiting(LOGGER, CLASS, "WildcardMode.parsePattern(...)");
            }
        }

        public boolean isExcluded(String name) {
            final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS,
                    "WildcardMode.isExcluded(...)");
            try {
                // Support and exclusion patterns are parsed by the same mode, so every element
                // here is a WildcardPattern. An empty list excludes nothing.
                for (WildcardPattern wcp : (List<WildcardPattern>) this.getOwner().excludedList) {
                    if (wcp.matches(name)) {
                        return true;
                    }
                }

                return false;

            } finally {
                utilities.exiting(LOGGER, CLASS, "WildcardMode.isExcluded(...)");
            }
        }

        public Object getMatch(Object pattern, String name) {
            final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS,
                    "WildcardMode.getMatch(...)");
            try {
                WildcardPattern wildcardPattern = (WildcardPattern) pattern;
                // Wildcard matches carry no group data, so Boolean.TRUE is only a non-null marker;
                // substitute() works from the pattern and the name instead.
                return (wildcardPattern.matches(name)) ? Boolean.TRUE : null;
            } finally {
                utilities.exiting(LOGGER, CLASS, "WildcardMode.getMatch(...)");
            }
        }

        public String substitute(Object pattern, Object match, String name, String template) {
            final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS,
                    "WildcardMode.substitute(...)");
            try {
                WildcardPattern wildcardPattern = (WildcardPattern) pattern;
                return wildcardPattern.substitute(name, template);
            } finally {
                utilities.exiting(LOGGER, CLASS, "WildcardMode.substitute(...)");
            }
        }
    }

    /**
     * Provides a utility for parsing and using name supported and patterns.
     */
    private class RegularExpressionMode extends PatternMode {
        public RegularExpressionMode() {
            super(REGULAR_EXPRESSION_MODE);
        }

        public Object getDefaultPattern() {
            final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS,
                    "RegularExpressionMode.getDefaultPattern()");
            try {
                // Used with matches(), so .* accepts any whole name, including the empty string.
                return Pattern.compile(".*");
            } finally {
                utilities.exiting(LOGGER, CLASS, "RegularExpressionMode.getDefaultPattern()");
            }
        }

        public Object parsePattern(String pattern) {
            final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS,
                    "RegularExpressionMode.parsePattern(...)");
            try {
                utilities.fine(LOGGER, "Parsing Regular Expression Pattern: " + pattern);
                return Pattern.compile(pattern);
            } catch (Exception e) {
                // Wraps the syntax error so the message names the pattern that failed.
                throw new RuntimeException("Failed to parse regular expression pattern.  pattern=[ "
                        + pattern + "]", e);
            } finally {
                utilities.exiting(LOGGER, CLASS, "RegularExpressionMode.parsePattern(...)");
            }
        }

        public boolean isExcluded(String name) {
            final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS,
                    "RegularExpressionMode.isExcluded(...)");
            try {
                utilities.fine(LOGGER, "Checking if name is excluded by regular expression: " + name);

                // Parsed by this same mode, so every element is a Pattern. matches() requires the
                // whole name to match, not just a part of it.
                for (Pattern pattern : (List<Pattern>) this.getOwner().excludedList) {
                    Matcher matcher = pattern.matcher(name);
                    if (matcher.matches()) {
                        utilities.fine(LOGGER, "Name matches pattern.  name=[ " + name + " ]"
                                + ", pattern=[ " + pattern.pattern() + " ]");
                        return true;

                    } else if (utilities.isLoggable(LOGGER, Level.FINER)) {
                        // The FINER check above keeps this message from being built unless it will
                        // be logged.
                        utilities.finer(LOGGER, "Name does NOT match pattern.  name=[ " + name + " ]"
                                + ", pattern=[ " + pattern.pattern() + " ]");
                    }
                }

                utilities.fine(LOGGER, "Name does not match any exclusion patterns: " + name);
                return false;

            } finally {
                utilities.exiting(LOGGER, CLASS, "RegularExpressionMode.isExcluded(...)");
            }
        }

        public Object getMatch(Object pattern, String name) {
            final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS,
                    "RegularExpressionMode.getMatch(...)");
            try {
                Pattern regex = (Pattern) pattern;
                utilities.fine(LOGGER, "Matching regular expression pattern.  pattern=[ "
                        + regex.pattern() + " ], name=[ " + name + " ]");
                Matcher matcher = regex.matcher(name);
                // The Matcher is returned only after matches() succeeded, so its groups cover the
                // whole name when substitute() receives it.
                return (matcher.matches()) ? matcher : null;
            } finally {
                utilities.exiting(LOGGER, CLASS, "RegularExpressionMode.getMatch(...)");
            }
        }

        public String substitute(Object pattern, Object match, String name, String template) {
            final LogUtilities utilities = LogUtilities.entering(LOGGER, CLASS,
                    "RegularExpressionMode.substitute(...)");
            try {
                Matcher matcher = (Matcher) match;
                // replaceFirst resets the matcher and rewrites the first match with the template,
                // where $n refers to a capture group and a literal $ or backslash must be escaped.
                // For example, pattern (.*)\.svc, name db.svc and template $1-impl give db-impl.
                String sub = matcher.replaceFirst(template);
                utilities.fine(LOGGER, "Obtained regular expression substitute.  pattern=[ "
                        + ((Pattern) pattern).pattern() + " ], name=[ " + name + " ]"
                        + ", result=[ " + sub + " ]");
                return sub;
            } finally {
                utilities.exiting(LOGGER, CLASS, "RegularExpressionMode.substitute(...)");
            }
        }
    }
}
