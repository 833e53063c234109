/*
 * Wraps java.util.logging with per-method scope logging: entering() logs a begin line and returns
 * a handle, the handle's log methods write through a chosen logger, and exiting() logs the end
 * line with any timing. A static initializer reads one properties resource into final settings.
 * When neither statistics tracking nor logger override is on, every call goes to the caller's own
 * logger through one shared handle. With logger override on, each thread keeps a stack of open
 * handles, so nested calls can keep a preferred logger chosen by rank. With aggregate statistics
 * on, threads build per-method counts and times, queue them, and periodically merge and log recent
 * and overall tables.
 */
package com.norvono.core.util.logging;

import com.norvono.core.CoreUtilities;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A non-shared instance stands for one call of one method and must be passed to exiting() exactly
 * once; after that it is marked invalid and later use only logs a warning.
 */
public class LogUtilities {

    // LOGGING CONFIGURATION RESOURCE NAME
    public static final String CONFIGURATION_FILE = "log-utils.properties";

    // LOGGING CONFIGURATION PROPERTY NAMES
    public static final String SCOPE_BOUNDARY_LEVEL_KEY = "scopeBoundaryLevel";
    public static final String CHECKPOINT_LEVEL_KEY = "checkpointLevel";
    public static final String STATISTICS_TRACKING_KEY = "statisticsTracking";
    public static final String STATISTICS_LEVEL_KEY = "statisticsLevel";
    public static final String STATISTICS_PERIOD_KEY = "statisticsPeriod";
    public static final String STATISTICS_TIME_THRESHOLD_KEY = "statisticsTimeThreshold";
    public static final String TOP_STATISTICS_COUNT_KEY = "topStatisticsCount";
    public static final String LOGGER_OVERRIDE_KEY = "loggerOverride";
    public static final String LOG_THREAD_ID_KEY = "logThreadID";
    /**
     * Keys ending in this suffix give logger ranks: a key like a.b.C.overrideRank ranks the exact
     * logger a.b.C, while a.b.*.overrideRank ranks every logger whose name starts with a.b. and
     * lower ranks are preferred.
     */
    public static final String OVERRIDE_RANK_SUFFIX = ".overrideRank";
    
    // THREAD INSTANCE STACK FOR LOGGER OVERRIDE
    private static final ThreadLocal<List<LogUtilities>> THREAD_INSTANCES = new ThreadLocal<List<LogUtilities>>() {
        @Override
        protected List<LogUtilities> initialValue() {
            // Each thread starts with an empty handle stack; index 0 is the innermost open handle,
            // pushed by registerInstance and removed by deregisterInstance.
            return new LinkedList<LogUtilities>();
        }
    };
    
    // LOGGER FOR CONFIGURATION
    private static final Logger LOGGER = CoreUtilities.getLogger(LogUtilities.class);
    
    // PRIVATE CONFIGURATION SETTINGS
    private static final Level SCOPE_BOUNDARY_LOG_LEVEL;
    private static final Level CHECKPOINT_LOG_LEVEL;
    private static final StatisticsTracking STATISTICS_TRACKING;
    private static final long STATISTICS_PERIOD;
    private static final Level STATISTICS_LOG_LEVEL;
    private static final boolean LOGGER_OVERRIDE;
    private static final long STATISTICS_TIME_THRESHOLD;
    private static final int TOP_STATISTICS_COUNT;
    /**
     * Exact logger names mapped to ranks, built only when logger override is enabled;
     * getLoggerRank checks this map before the pattern map.
     */
    private final static Map<String,Integer> LOGGER_RANK_MAP;
    /**
     * Name prefixes mapped to ranks, iterated longest prefix first so the most specific pattern
     * wins in getLoggerRank.
     */
    private final static Map<String,Integer> LOGGER_PATTERN_RANK_MAP;
    
    // PERIODIC DATA COLLECTOR STRUCTURES
    private static final ThreadLocal<ThreadStatistics> THREAD_STATISTICS = new ThreadLocal<ThreadStatistics>() {
        @Override
        protected ThreadStatistics initialValue() {
            // Each thread lazily gets its own statistics holder, so the common path records counts
            // without sharing data between threads.
            return new ThreadStatistics();
        }
    };
    /**
     * Totals merged from every queued thread holder since class load; only aggregateStatistics
     * changes it, and that runs only under LOG_MONITOR.
     */
    private static final Map<MethodKey, MethodStatistics> METHOD_STATISTICS = new HashMap<MethodKey, MethodStatistics>();
    /**
     * Totals for just the holders merged in the latest report; cleared at the start of each
     * aggregation.
     */
    private static final Map<MethodKey, MethodStatistics> RECENT_STATISTICS = new HashMap<MethodKey, MethodStatistics>();
    /**
     * Not final because retrieveStatsQueue swaps in a fresh list; every read or write of the
     * reference happens inside QUEUE_MONITOR.
     */
    private static List<ThreadStatistics> STATS_QUEUE = new LinkedList<ThreadStatistics>();
    private static final MethodStatsComparator METHOD_STATS_COMPARATOR = new MethodStatsComparator();
    
    // THREAD LOGGING FORMAT SETTINGS
    private static final boolean LOG_THREAD_ID;
    
    // OVERRIDE FOR STANDARD LOGGING
    private static final boolean STANDARD_LOGGING;
    
    // PREFIX FOR LOG MESSAGES
    private static final boolean LOGGING_PREFIX;
    
    // SYNCRONIZATION MONITORS
    private static final Object QUEUE_MONITOR = new Object();
    /**
     * Held while aggregating and printing, so only one thread at a time reads or changes the two
     * shared statistics maps.
     */
    private static final Object LOG_MONITOR = new Object();
    
    // PERIODIC STATISTICS HANDLING
    private static long lastStatsLogTime = System.currentTimeMillis();
    
    /**
     * True only for the shared instance, which defers to the caller's logger and carries no method
     * key or timing.
     */
    private boolean shared;
    /**
     * Class and method of the call this handle covers; log() passes them to logp as the source.
     */
    private MethodKey methodKey;
    private Logger logger;
    /**
     * Rank of the logger chosen for this handle; nested entering() calls compare against it.
     */
    private int loggerRank;
    private long startTime;
    private long endTime;
    private boolean valid;
    /**
     * Set when the chosen logger accepts the statistics level; without it no timing or counting is
     * done for this call.
     */
    private boolean logStats;
    /**
     * Identity marker pushed on the thread's token stack at entry and looked up again at exit to
     * detect out-of-order exits.
     */
    private Object stackToken;
    private ThreadStatistics threadStats;
    private MethodStatistics methodStats;
    /**
     * Computed once in the constructor on the entering thread; null when prefixes are off.
     */
    private String prefix;
    
    /**
     * Assigned last in the static block, after every setting it reads in its constructor is final
     * and set.
     */
    private static final LogUtilities SHARED_INSTANCE;
    
    static {
        // LOAD CONFIGURATION PROPERTIES FROM FILE
        InputStream is = null;
        // Defaults apply when the resource is missing or a key is absent: no scope or checkpoint
        // lines, no statistics, statistics at FINE, and standard logging on.
        long statsPeriod = 0L;
        Level scopeBoundaryLevel = null;
        Level statsLevel = Level.FINE;
        Level checkpointLevel = null;
        boolean loggerOverride = false;
        boolean logThreadID = false;
        boolean standardLogging = true;
        boolean loggingPrefix = false;
        long statsTimeThreshold = 0;
        int topStatisticsCount = 0;
        StatisticsTracking statisticsTracking = StatisticsTracking.NONE;
        Map<String, Integer> loggerRankMap = new HashMap<String, Integer>();
        Map<String,Integer> loggerPatternRankMap = new LinkedHashMap<String, Integer>();
        try {
            // A missing resource leaves is null, so the whole parse is skipped and every default
            // stays.
            try {
                is = CoreUtilities.openSRDHomeResource(CONFIGURATION_FILE);
            }
            catch ( FileNotFoundException e ) {
                // Ignore.
                // We can't call the Logger yet, but that's ok.
            }
            if ( is != null ) {
                Properties props = new Properties();
                props.load(is);
                
                // Closed right after loading and nulled, so the finally block has nothing left to
                // close on this path.
                try {
                    is.close();
                }
                catch ( Exception e ) {
                    // Ignore.
                }
                is = null;
                
                // Every value is trimmed before parsing; a bad value throws
                // ExceptionInInitializerError, which leaves the whole class unusable rather than
                // running with a guessed setting.
                String prop = props.getProperty(SCOPE_BOUNDARY_LEVEL_KEY);
                if ( prop != null ) {
                    prop = prop.trim();
                    try {
                        scopeBoundaryLevel = Level.parse(prop);
                    }
                    catch ( Exception e ) {
                        throw new ExceptionInInitializerError("The \"" + SCOPE_BOUNDARY_LEVEL_KEY + "\" config property must be a valid logging Level.  prop=[ " + prop + " ]");
                    }
                }

                prop = props.getProperty(CHECKPOINT_LEVEL_KEY);
                if ( prop != null ) {
                    prop = prop.trim();
                    try {
                        checkpointLevel = Level.parse(prop);
                    }
                    catch ( Exception e ) {
                        throw new ExceptionInInitializerError("The \"" + CHECKPOINT_LEVEL_KEY + "\" config property must be a valid logging Level.  prop=[ " + prop + " ]");
                    }
                }

                prop = props.getProperty(STATISTICS_TRACKING_KEY);
                if ( prop != null ) {
                    prop = prop.trim();
                    try {
                        statisticsTracking = StatisticsTracking.valueOf(prop);
                    }
                    catch ( Exception e ) {
                        throw new ExceptionInInitializerError("The \"" + STATISTICS_TRACKING_KEY + "\" config property must be a valid StatisticsTracking value.  prop=[ " +
                                prop + " ], allowedValues=[ " + Arrays.asList(StatisticsTracking.values()) + " ]");
                    }
                }
                // Any tracking mode needs a real per-call handle, so it turns standard logging
                // off.
                if ( statisticsTracking != StatisticsTracking.NONE ) {
                    standardLogging = false;
                }

                prop = props.getProperty(STATISTICS_PERIOD_KEY);
                if ( prop != null ) {
                    prop = prop.trim();
                    try {
                        statsPeriod = Long.parseLong(prop);
                        // The property is in seconds and is stored in milliseconds: "300" becomes
                        // 300000. A negative result is rejected through the same error path as a
                        // non-number.
                        statsPeriod = statsPeriod * 1000L;
                        if ( statsPeriod < 0 ) {
                            throw new IllegalArgumentException();
                        }
                    }
                    catch ( Exception e ) {
                        throw new ExceptionInInitializerError("The \"" + STATISTICS_PERIOD_KEY + "\" config property must be a non-negative integer.  prop=[ " + prop + " ]");
                    }
                }

                // Compared with each method's total time in printStatistics; its sign decides
                // whether it filters rows alone or only together with the top count.
                prop = props.getProperty(STATISTICS_TIME_THRESHOLD_KEY);
                if ( prop != null ) {
                    prop = prop.trim();
                    try {
                        statsTimeThreshold = Long.parseLong(prop);
                    }
                    catch ( Exception e ) {
                        throw new ExceptionInInitializerError("The \"" + STATISTICS_TIME_THRESHOLD_KEY + "\" config property must be an integer.  prop=[ " + prop + " ]");
                    }
                }

                // Row limit for printed tables; like the threshold, a negative value acts alone
                // and a positive one combines with the threshold.
                prop = props.getProperty(TOP_STATISTICS_COUNT_KEY);
                if ( prop != null ) {
                    prop = prop.trim();
                    try {
                        topStatisticsCount = Integer.parseInt(prop);
                    }
                    catch ( Exception e ) {
                        throw new ExceptionInInitializerError("The \"" + TOP_STATISTICS_COUNT_KEY + "\" config property must be an integer.  prop=[ " + prop + " ]");
                    }
                }

                prop = props.getProperty(STATISTICS_LEVEL_KEY);
                if ( prop != null ) {
                    prop = prop.trim();
                    try {
                        statsLevel = Level.parse(prop);
                    }
                    catch ( Exception e ) {
                        throw new ExceptionInInitializerError("The \"" + STATISTICS_LEVEL_KEY + "\" config property must be a valid logging level.  prop=[ " + prop + " ]");
                    }
                }

                prop = props.getProperty(LOG_THREAD_ID_KEY);
                if ( prop != null ) {
                    prop = prop.trim();
                    // Only exact lowercase "true" or "false" is accepted. Turning on thread IDs is
                    // the only place the log prefix is switched on.
                    if ( prop.equals("true") ) {
                        logThreadID = true;
                        loggingPrefix = true;
                    }
                    else if ( prop.equals("false") ) {
                        logThreadID = false;
                    }
                    else {
                        throw new ExceptionInInitializerError("The \"" + LOG_THREAD_ID_KEY + "\" config property must be either \"true\" or \"false\".  prop=[ " + prop + " ]");
                    }
                }

                prop = props.getProperty(LOGGER_OVERRIDE_KEY);
                if ( prop != null ) {
                    prop = prop.trim();
                    if ( prop.equals("true") ) {
                        loggerOverride = true;
                    }
                    else if ( prop.equals("false") ) {
                        loggerOverride = false;
                    }
                    else {
                        throw new ExceptionInInitializerError("The \"" + LOGGER_OVERRIDE_KEY + "\" config property must be either \"true\" or \"false\".  prop=[ " + prop + " ]");
                    }
                }
                // Override needs per-thread handle stacks, so it also disables the
                // standard-logging shortcut.
                if ( loggerOverride ) {
                    standardLogging = false;
                }
                
                if ( loggerOverride ) {
                    Iterator<Map.Entry<Object, Object>> iter = props.entrySet().iterator();
                    int oROLength = OVERRIDE_RANK_SUFFIX.length();
                    Map<String, Integer> loggerPatternMap = new HashMap<String, Integer>();
                    while ( iter.hasNext() ) {
                        Map.Entry<Object, Object> entry = iter.next();
                        String key = (String)entry.getKey();
                        String value = (String)entry.getValue();
                        String trimmedKey = key.trim();
                        int length = trimmedKey.length();
                        // Requiring the key to be longer than the suffix ensures a logger name is
                        // left after stripping it.
                        if ( length > oROLength && trimmedKey.trim().endsWith(OVERRIDE_RANK_SUFFIX) ) {
                            int rank = Integer.MAX_VALUE;
                            try {
                                value = value.trim();
                                rank = Integer.parseInt(value);
                            }
                            catch ( Exception e ) {
                                throw new ExceptionInInitializerError("The \"" + trimmedKey + "\" config property must " +
                                        "have an integer value.  prop=[ " + value + " ]");
                            }
                            // For "a.b.*.overrideRank" the name is "a.b.*", which loses its last
                            // character and is stored as the prefix "a.b."; "a.b.C.overrideRank"
                            // stores "a.b.C" as an exact name.
                            String name = trimmedKey.substring(0,length - oROLength);
                            if ( name.endsWith(".*") ) {
                                name = name.substring(0,name.length()-1);
                                loggerPatternMap.put(name, rank);
                            }
                            else {
                                loggerRankMap.put(name, rank);
                            }
                        }
                    }
                    // Patterns are sorted so a longer, more specific prefix such as "a.b.c." is
                    // tried before "a.b.", because getLoggerRank takes the first match.
                    List<String> patternList = new ArrayList<String>(loggerPatternMap.size());
                    patternList.addAll(loggerPatternMap.keySet());
                    // LONGEST PATTERNS FIRST, THEN ALPHABETICAL
                    Collections.sort(patternList, new Comparator<String>() {
                        public int compare(String o1, String o2) {
                            int result = o2.length();
                            result -= o1.length();
                            if ( result != 0 ) return result;
                            result = o1.compareTo(o2);
                            return result;
                        }
                    });
                    
                    // Copying into the LinkedHashMap in sorted order keeps that order for later
                    // iteration.
                    for ( String str : patternList ) {
                        loggerPatternRankMap.put(str, loggerPatternMap.get(str));
                    }
                }
            }
        }
        catch ( Exception e ) {
            // Failures such as an IOException from load() are also wrapped, so class
            // initialization fails as a whole.
            throw new ExceptionInInitializerError(e);
        }
        finally {
            // Each blank final is assigned here, once, in a block that runs on every path out of
            // the try.
            try { is.close(); } catch ( Exception e ) { /* IGNORE */ }
            SCOPE_BOUNDARY_LOG_LEVEL = scopeBoundaryLevel;
            CHECKPOINT_LOG_LEVEL = checkpointLevel;
            STATISTICS_TRACKING = statisticsTracking;
            STATISTICS_PERIOD = statsPeriod;
            STATISTICS_LOG_LEVEL = statsLevel;
            TOP_STATISTICS_COUNT = topStatisticsCount;
            STATISTICS_TIME_THRESHOLD = statsTimeThreshold;
            LOG_THREAD_ID = logThreadID;
            LOGGER_OVERRIDE = loggerOverride;
            // The maps are wrapped read-only because every thread reads them without locking.
            LOGGER_RANK_MAP = Collections.unmodifiableMap(loggerRankMap);
            LOGGER_PATTERN_RANK_MAP = Collections.unmodifiableMap(loggerPatternRankMap);
            STANDARD_LOGGING = standardLogging;
            LOGGING_PREFIX = loggingPrefix;
        }

        // LOG THE LOGGING SETTINGS
        try {
            // The effective settings are written once at INFO through the configuration logger;
            // any failure here is ignored so logging cannot stop class initialization.
            StringWriter sw = new StringWriter();
            PrintWriter out = new PrintWriter(sw);
            out.println("Log Utilities Settings:");
            out.println("Standard Logging            : " + STANDARD_LOGGING);
            out.println("Logging Prefix              : " + LOGGING_PREFIX);
            out.println("Scope Boundary Log Level    : " + SCOPE_BOUNDARY_LOG_LEVEL);
            out.println("Logging Thread ID           : " + LOG_THREAD_ID);
            out.println("Checkpoint Log Level        : " + CHECKPOINT_LOG_LEVEL);
            out.println("Statistics Tracking         : " + STATISTICS_TRACKING);
            out.println("Statistics Period           : " + STATISTICS_PERIOD);
            out.println("Statistics Time Threshold   : " + STATISTICS_TIME_THRESHOLD);
            out.println("Top Statistics Count        : " + TOP_STATISTICS_COUNT);
            out.println("Statistics Log Level        : " + STATISTICS_LOG_LEVEL);
            out.println("Logger Override             : " + LOGGER_OVERRIDE);
            out.println("Logger Rank Map             : " + LOGGER_RANK_MAP);
            out.println("Logger Pattern Rank Map     : " + LOGGER_PATTERN_RANK_MAP);
            out.flush();
            LOGGER.info(sw.toString());
        }
        catch ( Exception e ) {
            // Ignore.
            // Nothing else we can do.
        }
        
        // CREATE THE GLOBALLY AVAILABLE SHARED INSTANCE.
        SHARED_INSTANCE = new LogUtilities();
    }
    

    //////////////////////////////////////////////////////////////////////////////////
    // PUBLIC API METHODS
    //////////////////////////////////////////////////////////////////////////////////
    public static LogUtilities entering(final Logger logger, final Class<?> clazz, final String methodName) {
        // Same as the four-argument form with no target instance, so no class-name fallback is
        // tried for a negative rank.
        return entering(logger, clazz, methodName, null);
    }
    
    /**
     * Logs entry into a method and returns a <code>LogUtilities</code> instance that can  
     * then be used in subsequent logging operations that correspond to the method being 
     * entered.  The returned <code>LogUtilities</code> <b>MUST</b> be passed to <code>exiting()</code> 
     * just before exiting the method.  It is a good idea to put a call to <code>exiting()</code> 
     * inside of a <code>finally{}</code> block that wraps <b>ALL</b> method code to ensure that 
     * <code>exiting()</code> will always be called.  
     * <p>
     * If the <code>instance</code> argument is provided, an attempt is made to match the class name
     * of the target instance to the current <code>loggerOverride</code> property settings.
     */
    public static LogUtilities entering(Logger logger, final Class<?> clazz, final String methodName, final Object instance) {
        // SHORT CIRCUIT FOR STANDARD LOGGING
        if ( STANDARD_LOGGING ) {
            // In standard mode no handle is created: the begin line goes to the caller's logger
            // with no call count, and the single shared handle is returned.
            logEntry(logger, clazz, methodName, -1L);
            return SHARED_INSTANCE;
        }
        
        // BUILD A LOG UTILITIES FOR THIS LOGGING SCOPE
        LogUtilities logUtilities = null;
        
        // A logger counts as unranked and gets Integer.MAX_VALUE when neither its exact name nor
        // any prefix is configured.
        if ( LOGGER_OVERRIDE ) {
            // RESOLVE THE PROPER LOGGER FOR THIS LOGUTILITIES
            int loggerRank = getLoggerRank(logger);
            
            // IF THE RANK IS NEGATIVE, AND WE HAVE A TARGET INSTANCE TO INSPECT,
            // THEN TRY TO GET THE LOGGER RANK BY MATCHING THE TARGET CLASS NAME.
            if ( loggerRank < 0 && instance != null ) {
                // A negative rank on the caller's logger lets a logger named after the target
                // object's runtime class take over if that one is ranked, giving per-class control
                // to shared loggers.
                logger = getInstanceLogger(instance);
                loggerRank = getLoggerRank(logger);
            }

            // NEGATIVE RANKS ARE USED BY THEIR MAGNITUDE.
            if ( loggerRank < 0 ) loggerRank = -1 * loggerRank;
            
            // STATE-DEPENDENT LOGIC...
            LogUtilities parent = getCurrentInstance();

            // Lower rank wins. With a parent at rank 5 and a new logger at rank 10, the child
            // keeps the parent's logger at rank 5; with the new logger at rank 3, the child
            // switches to it.
            if ( parent != null ) {
                // IF THERE IS A LOGUTILITIES STACK IN PLACE ALREADY...
                int currentLoggerRank = parent.getLoggerRank();
                Logger currentLogger = parent.logger;
                
                // EXHAUSTIVE CASE ANALYSIS...
                if ( loggerRank < currentLoggerRank ) {
                    logUtilities = new LogUtilities(logger, loggerRank, clazz, methodName);
                }
                else if ( currentLoggerRank < loggerRank ) {
                    logUtilities = new LogUtilities(currentLogger, currentLoggerRank, clazz, methodName);
                }
                else {
                    // SAME RANK FROM THIS POINT FORWARD...
                    Level currentLevel = getEffectiveLevel(currentLogger);
                    // At equal rank the logger with the lower, more verbose effective level wins:
                    // FINE (500) beats INFO (800), and a tie keeps the new logger.
                    if ( getEffectiveLevel(logger).intValue() <= currentLevel.intValue() ) {
                        logUtilities = new LogUtilities(logger, loggerRank, clazz, methodName);
                    }
                    else {
                        logUtilities = new LogUtilities(currentLogger, currentLoggerRank, clazz, methodName);
                    }
                }
            }
            else {
                // NO CURRENT LOGUTILITIES FOR THIS THREAD.
                loggerRank = Math.abs(getLoggerRank(logger));
                // Outermost handle on this thread: the caller's logger is kept, ranked by the
                // magnitude of its configured rank.
                logUtilities = new LogUtilities(logger, loggerRank, clazz, methodName);
            }
            // Pushed after selection so a nested entering() sees this handle as its parent.
            registerInstance(logUtilities);
        }
        else {
            // NOT OVERRIDING THE LOGGER, SO USE THE CALLER'S LOGGER.
            logUtilities = new LogUtilities(logger, Integer.MAX_VALUE, clazz, methodName);
        }
        
        // Without override each handle uses the caller's logger with rank Integer.MAX_VALUE and is
        // never put on the thread stack.
        return logUtilities;
    }
    
    /**
     * Peeks at the innermost open handle on this thread, or null when none is open.
     */
    private static LogUtilities getCurrentInstance() {
        assert (LOGGER_OVERRIDE) : "No current instance with logger override disabled.";
        
        List<LogUtilities> list = THREAD_INSTANCES.get();
        if ( list.size() == 0 ) return null;

        return list.get(0);
    }
    
    /**
     * Pushes at index 0, so the list reads from innermost to outermost.
     */
    private static void registerInstance(final LogUtilities util) {
        assert (LOGGER_OVERRIDE) : "Cannot register instance with logger override disabled.";
        
        THREAD_INSTANCES.get().add(0,util);
    }
    
    /**
     * Removes a handle at exit and tolerates callers that skipped exiting() on inner handles.
     */
    private static void deregisterInstance(final LogUtilities util) {
        assert (LOGGER_OVERRIDE) : "Cannot deregister instance with logger override disabled.";
        
        List<LogUtilities> list = THREAD_INSTANCES.get();
        
        // QUICK CHECK FOR NORMAL NESTING
        LogUtilities first = list.get(0);
        // Normal nesting: the exiting handle is the innermost one, so a single removal is enough.
        if ( first == util ) {
            list.remove(0);
            return;
        }
        
        // CHECK FOR ACTIVE LOGUTILITES STRUCTURE
        LogUtilities current = first;
        // After this search, current equals util only if util is somewhere on the stack.
        Iterator<LogUtilities> iter = list.iterator();
        while ( iter.hasNext() ) {
            current = iter.next();
            if ( current == util ) break;
        }
        if ( current == util ) {
            // WE HAVE AN ACTIVE LOGUTILITES STRUCTURE WITH MISSING EXIT CALLS.  
            // CLEAN UP TO THIS POINT AND LOG AN ERROR.
            iter = list.iterator();
            // Removes everything down to and including util, warning once per skipped handle: with
            // stack [C, B, A] and B exiting, C is removed with a warning, then B is removed
            // silently.
            while ( iter.hasNext() ) {
                current = iter.next();
                iter.remove();
                if ( current == util ) break;

                Exception e = new IllegalStateException("LogUtilities.exiting() was not called for LogUtilities.  " +
                        "logUtilities=[ " + current + " ]");
                String stackTrace = getStackTrace(e);
                LOGGER.warning(stackTrace);
            }
            return;
        }
        
        // THIS INSTANCE IS NOT MANAGED BY US.  LOG AN ERROR AND CONTINUE.
        Exception e = new IllegalStateException("LogUtilities instance is not recognized.  logUtilities=[ " + util + " ]");
        // A handle not found on the stack is only reported; the stack is left as it was.
        String stackTrace = getStackTrace(e);
        LOGGER.warning(stackTrace);
    }
    
    /**
     * Renders a throwable's trace into a string so it can go into one warning record; on any
     * failure a fixed marker text is returned instead.
     */
    private static String getStackTrace(final Throwable t) {
        String stackTrace = null;
        StringWriter sw = null;
        try {
            sw = new StringWriter(2048);
            t.printStackTrace(new PrintWriter(sw));
            stackTrace = sw.toString();
        }
        catch ( Throwable ex ) {
            stackTrace = "*** FAILED TO GET STACK TRACE ***";
        }
        return stackTrace;
    }
    
    /**
     * DETERMINE THE RANK OF THE LOGGER BY SEARCHING THE MAPS FOR THE NAME
     * AND ANY PACKAGE NAME MATCH.
     */
    private static int getLoggerRank(final Logger logger) {
        assert (LOGGER_OVERRIDE) : "Logger override is not enabled.";
        
        // ASSUME UNBOUNDED DOMAIN
        int result = Integer.MAX_VALUE;
        
        // TRY TO GET THE RANK BY NAME.
        String name = logger.getName();
        // Exact names win over patterns: with "a.b.C" ranked 2 and prefix "a.b." ranked 7, logger
        // a.b.C gets 2, a.b.D gets 7, and x.Y keeps Integer.MAX_VALUE.
        Integer rank = LOGGER_RANK_MAP.get(name);
        if ( rank == null ) {
            // TRY PATTERN MATCHING AGAINST DEFINED PATTERNS (PRE-SORTED BY DESC LENGTH)
            Iterator<Map.Entry<String,Integer>> iter = LOGGER_PATTERN_RANK_MAP.entrySet().iterator();
            while ( iter.hasNext() ) {
                Map.Entry<String,Integer> entry = iter.next();
                String pattern = entry.getKey();
                // Plain prefix match, so the stored "a.b." also matches deeper names such as
                // a.b.c.D.
                if ( name.startsWith(pattern) ) {
                    result = entry.getValue();
                    break;
                }
            }
        }
        else {
            result = rank;
        }
        
        return result;
    }
    
    private static Level getEffectiveLevel(final Logger logger) {
        // Walks up the parent chain to the first explicitly set level, the way java.util.logging
        // inherits levels.
        for ( Logger l = logger; l != null; l = l.getParent() ) {
            Level level = l.getLevel();
            if ( level != null ) return level;
        }
        // INFO is assumed when no logger in the chain has a level set.
        return Level.INFO;
    }
    
    @Override
    public String toString() {
        // In standard mode every handle is the shared one, so a fixed label is returned.
        if ( STANDARD_LOGGING ) return "[Shared LoggingUtilities]";
        return "method=[ " + this.methodKey + " ], logger=[ " + this.logger.getName() + " ]";
    }
    
    protected boolean checkValid() {
        // Reports misuse, such as using a handle after exiting(), as a warning with a stack trace
        // instead of throwing; the caller decides what to skip.
        if ( ! valid ) {
            Exception e = new IllegalStateException("LogUtilities is not valid.  logger=[ " + this + " ]");
            String stackTrace = getStackTrace(e);
            LOGGER.warning(stackTrace);
        }
        return valid;
    }
    
    public Logger resolveLogger(final Logger defaultLogger) {
        // The shared handle always defers to the caller's logger; any other handle uses the logger
        // chosen at entry, which may be a parent's logger rather than the one passed in.
        if ( this.shared ) return defaultLogger;
        
        checkValid();
        return this.logger;
    }
    
    private int getLoggerRank() {
        return this.loggerRank;
    }
    
    /**
     * Lets callers skip building costly messages, checked against the same logger that log() would
     * use.
     */
    public boolean isLoggable(final Logger callerLogger, final Level level) {
        return resolveLogger(callerLogger).isLoggable(level);
    }

    /**
     * Callers should call this in a finally block; it records timing, updates statistics, logs the
     * end line and always invalidates and, under override, deregisters the handle.
     */
    public void exiting(final Logger defaultLogger, final Class<?> clazz, final String methodName) {
        // SHORT CIRCUIT FOR STANDARD LOGGING
        if ( STANDARD_LOGGING ) {
            logExit(defaultLogger, clazz, methodName, -1L, -1L);
            return;
        }

        // PROCEED WITH NORMAL EXIT
        if ( ! checkValid() ) return;
        
        try {
            long averageTime = -1L;
            long time = -1L;
            
            // Timing exists only for calls that passed the statistics-level check at entry;
            // otherwise time stays -1 and the end line shows no times.
            if ( this.logStats && STATISTICS_TRACKING != StatisticsTracking.NONE ) {
                this.endTime = System.currentTimeMillis();
            }
            
            if ( this.logStats && STATISTICS_TRACKING != StatisticsTracking.NONE ) {
                time = this.endTime - this.startTime;
            }
            
            // methodStats is set only in AGGREGATE mode, so DISCREET mode logs the call's time
            // without a running average.
            if ( this.methodStats != null ) {
                averageTime = this.methodStats.methodCompleted(time);
            }
            
            // The thread's holder is handed to the shared queue only once its stack is empty and
            // it is old enough, then replaced so later calls start fresh counts.
            if ( this.threadStats != null ) {
                this.threadStats.popStackFrame(stackToken);

                if ( threadStats.isReadyForQueue() ) {
                    queueStats(threadStats);
                    THREAD_STATISTICS.set(new ThreadStatistics());
                }
            }
            
            // The end line goes to the handle's chosen logger, not to defaultLogger.
            logExit(this.logger, clazz, methodName, time, averageTime);
        }
        finally {
            // Runs even if statistics or logging throw, so the handle is never left valid or on
            // the thread stack.
            valid = false;
            if ( LOGGER_OVERRIDE ) {
                deregisterInstance(this);
            }
        }
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    // CHECKPOINT LOGGING
    //////////////////////////////////////////////////////////////////////////////////
    public void checkpoint(final Logger defaultLogger) {
        // Checkpoints are off unless the checkpoint level is configured.
        if ( LogUtilities.CHECKPOINT_LOG_LEVEL == null ) return;
        
        if ( ! isLoggable(defaultLogger, CHECKPOINT_LOG_LEVEL) ) return;
        
        // A fresh Throwable's stack gives the caller's class, file, method and line without any
        // extra instrumentation.
        Throwable t = new Throwable();
        StackTraceElement[] stes = t.getStackTrace();
        
        if ( stes == null || stes.length < 2 ) {
            log(defaultLogger, CHECKPOINT_LOG_LEVEL, "Stack trace unavailable.");
            return;
        }
        
        // [0] refers to "checkpoint()" method
        // [1] refers to calling method
        String globalClass = stes[1].getClassName();
        String fileName = stes[1].getFileName();
        String method = stes[1].getMethodName();
        boolean nativeMethod = stes[1].isNativeMethod();
        int lineNumber = stes[1].getLineNumber();
        // Line numbers of zero or less mean the runtime has no line information, so a marker text
        // is shown instead.
        String lineNum = (lineNumber > 0) ? String.valueOf(lineNumber) : "[Line Unknown]";
        
        if ( fileName == null ) fileName = "[File Unknown]";
        
        // Produces, for example, "*** CHECKPOINT: a.b.C.run(C.java:42)", with "[NATIVE]" added for
        // native frames.
        log(defaultLogger, CHECKPOINT_LOG_LEVEL, "*** CHECKPOINT: ", globalClass, ".", method, "(", fileName, ":", lineNum, ")",
                (nativeMethod) ? "[NATIVE]" : "");
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    // LOGGING METHODS
    //////////////////////////////////////////////////////////////////////////////////
    public void severe(final Logger logger, final Object... parts) {
        // Each level helper passes its parts unchanged to log(), so formatting and logger choice
        // are the same for every level.
        log(logger, Level.SEVERE, parts);
    }
    
    public void warning(final Logger logger, final Object... parts) {
        log(logger, Level.WARNING, parts);
    }
    
    public void info(final Logger logger, final Object... parts) {
        log(logger, Level.INFO, parts);
    }
    
    public void config(final Logger logger, final Object... parts) {
        log(logger, Level.CONFIG, parts);
    }
    
    public void fine(final Logger logger, final Object... parts) {
        log(logger, Level.FINE, parts);
    }
    
    public void finer(final Logger logger, final Object... parts) {
        log(logger, Level.FINER, parts);
    }
    
    public void finest(final Logger logger, final Object... parts) {
        log(logger, Level.FINEST, parts);
    }
    
    /**
     * Parts are joined only after the level check passes, so calls that are filtered out never
     * build a string; a null parts array logs an empty message.
     */
    public void log(final Logger logger, final Level level, final Object... parts) {
        Logger targetLogger = resolveLogger(logger);
        if ( ! targetLogger.isLoggable(level) ) return;

        String message = "";
        if ( parts != null ) {
            // A single part is converted with String.valueOf, so a null part prints as "null".
            if ( parts.length == 1 ) {
                if ( LOGGING_PREFIX ) {
                    message = (this.shared ? createPrefix() : this.prefix) + String.valueOf(parts[0]);
                }
                else {
                    message = String.valueOf(parts[0]);
                }
            }
            else {
                // The builder is sized at 50 characters per part; StringBuilder.append prints null
                // parts as "null".
                StringBuilder sb = new StringBuilder(parts.length * 50);
                if ( LOGGING_PREFIX ) {
                    // The shared handle builds the prefix on each call because it is used from
                    // every thread, while other handles reuse the prefix built on their entering
                    // thread.
                    sb.append(this.shared ? createPrefix() : this.prefix);
                }
                for ( Object part : parts ) {
                    sb.append(part);
                }
                message = sb.toString();
            }
        }
        // With a method key the record's source class and method are set explicitly instead of
        // being inferred by the logging framework.
        if ( methodKey != null ) {
            targetLogger.logp(level, methodKey.getMethodClass().getName(), methodKey.getMethod(), message);
        }
        else {
            targetLogger.log(level, message);
        }
    }
    
    
    //////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    //////////////////////////////////////////////////////////////////////////////////
    private LogUtilities() {
        // The shared handle has no logger or method key, is always valid, and never gathers
        // statistics.
        this.shared = true;
        this.methodKey = null;
        this.logger = null;
        this.loggerRank = Integer.MAX_VALUE;
        this.startTime = 0L;
        this.endTime = 0L;
        this.valid = true;
        this.logStats = false;
        this.threadStats = null;
        this.methodStats = null;
        prefix = (LOGGING_PREFIX) ? createPrefix() : null;
    }
    
    /**
     * Runs only outside standard mode, because it reads the chosen logger's level and the tracking
     * settings.
     */
    private LogUtilities(final Logger logger, final int loggerRank, final Class<?> methodClass, final String method) {
        assert (! STANDARD_LOGGING) : "Constructed LogUtilities with standard logging.";
        
        this.methodKey = new MethodKey(methodClass, method);
        this.logger = logger;
        this.loggerRank = loggerRank;
        
        // logStats is assigned inside the condition, so it records the level check even when
        // tracking is NONE and the start time is skipped.
        if ( (this.logStats = this.logger.isLoggable(STATISTICS_LOG_LEVEL)) && 
                STATISTICS_TRACKING != StatisticsTracking.NONE ) {
            this.startTime = System.currentTimeMillis();
        }
        
        long callCount = -1L;
        // Only AGGREGATE mode pushes a stack token and counts the call, so callCount stays -1
        // otherwise and the begin line shows no count.
        if ( this.logStats && STATISTICS_TRACKING == StatisticsTracking.AGGREGATE ) {
            this.stackToken = new Object();
            this.threadStats = THREAD_STATISTICS.get();
            this.methodStats = this.threadStats.getMethodStatistics(methodKey);
            this.threadStats.pushStackFrame(stackToken);
            callCount = this.methodStats.methodCalled();
        }
        
        this.valid = true;
        // Built on the thread calling entering(), which is the thread this handle is meant for.
        prefix = (LOGGING_PREFIX) ? createPrefix() : null;
        
        // Logged after all fields are set, to the chosen logger rather than the caller's.
        logEntry(this.logger, methodClass, method, callCount);
    }
    
    /**
     * Builds "THREAD(name / identity hash): " when thread IDs are on, otherwise just ": ".
     */
    private static String createPrefix() {
        if ( ! LOGGING_PREFIX ) return null;
        
        StringBuffer sb = new StringBuffer(50);
        if ( LOG_THREAD_ID ) {
            Thread thread = Thread.currentThread();
            sb.append("THREAD(");
            sb.append(thread.getName());
            sb.append(" / ");
            // The identity hash tells apart threads that share a name.
            sb.append(System.identityHashCode(thread));
            sb.append(")");
        }
        sb.append(": ");
        return sb.toString();
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    // PERIODIC STATISTICS COLLECTION
    //////////////////////////////////////////////////////////////////////////////////
    private static boolean aggregateStatistics() {
        // Drains the queue and merges each holder into both shared maps; returns false when
        // nothing was queued so no empty report is printed.
        List<ThreadStatistics> statsList = retrieveStatsQueue();
        
        if ( statsList == null || statsList.size() == 0 ) {
            return false;
        }

        // CLEAR RECENT STATISTICS
        RECENT_STATISTICS.clear();
        
        // Each queued holder adds to the overall totals and to the totals for this report only.
        for ( ThreadStatistics threadStats : statsList ) {
            // Works on cloned copies taken under the holder's lock, so merging reads fixed values.
            Map<MethodKey, MethodStatistics> map = threadStats.getAllMethodStatistics();
            for ( MethodStatistics ms : map.values() ) {
                MethodKey key = ms.methodKey;
                
                MethodStatistics methodStats = METHOD_STATISTICS.get(key);
                if ( methodStats == null ) {
                    methodStats = new MethodStatistics(key);
                    METHOD_STATISTICS.put(key, methodStats);
                }
                MethodStatistics recentStats = RECENT_STATISTICS.get(key);
                if ( recentStats == null ) {
                    recentStats = new MethodStatistics(key);
                    RECENT_STATISTICS.put(key, recentStats);
                }
                
                // CONSUME RECENT STATISTICS INTO THE MASTER STATISTICS
                methodStats.consume(ms);
                recentStats.consume(ms);
            }
        }
        
        return true;
    }
    
    /**
     * Called from exiting() when a thread's holder is ready; at most one caller per elapsed period
     * triggers a report.
     */
    private static void queueStats(final ThreadStatistics stats) {
        boolean logStats = false;
        synchronized ( QUEUE_MONITOR ) {
            // The holder is queued even when no report is due, and waits for a later report.
            STATS_QUEUE.add(stats);

            // WE'RE DONE IF PERIODIC STATISTICS MODE IS DISABLED
            if ( STATISTICS_PERIOD == 0 ) return;

            // WE'RE DONE UNLESS PERIODIC AGGREGATE STATISTICS IS ENABLED
            if ( STATISTICS_TRACKING != StatisticsTracking.AGGREGATE ) return;
            
            // TIME BASED PERIODIC STATISTICS LOGGING
            long currentTime = System.currentTimeMillis();
            // With a period of 60000 ms, a holder queued 61000 ms after the last report triggers
            // one and resets the clock; another queued a second later does not.
            if ( currentTime - lastStatsLogTime > STATISTICS_PERIOD ) {
                logStats = true;
                lastStatsLogTime = currentTime;
            }
        }
        
        if ( logStats ) {
            // The report runs after QUEUE_MONITOR is released, so other threads can keep queueing
            // while it is built.
            synchronized ( LOG_MONITOR ) {
                logPeriodicStatistics();
            }
        }
    }
    
    /**
     * Swaps in a new list under the lock and returns the old one, so the caller can iterate it
     * without holding the lock.
     */
    private static List<ThreadStatistics> retrieveStatsQueue() {
        List<ThreadStatistics> list = null;
        synchronized ( QUEUE_MONITOR ) {
            list = STATS_QUEUE;
            if ( list.size() == 0 ) return null;
            STATS_QUEUE = new LinkedList<ThreadStatistics>();
        }
        return list;
    }
    
    private static void logPeriodicStatistics() {
        assert (! STANDARD_LOGGING) : "Periodic stats in standard logging mode";

        // Repeats the enabling checks of queueStats, so the method does nothing unless periodic
        // aggregate reporting is configured.
        if ( STATISTICS_PERIOD == 0 ) return;
        if ( STATISTICS_TRACKING != StatisticsTracking.AGGREGATE ) return;
        
        Date now = new Date();
        
        // AGGREGATE STATISTICS INTO SHARED STRUCTURE
        if ( ! aggregateStatistics() ) {
            // Reached when every queued holder was taken by an earlier report.
            LOGGER.finest("NO NEW AGGREGATE STATISTICS TO LOG");
            return;
        }
        
        // Both tables are written into one buffer so they go out as a single log record.
        StringWriter sw = new StringWriter(16384);
        PrintWriter out = new PrintWriter(sw);
        
        // PRINT RECENT PERFORMANCE STATISTICS
        printStatistics(out, "RECENT PERFORMANCE STATISITCS: " + now, RECENT_STATISTICS);
        
        // PRINT OVERALL PERFORMANCE STATISTICS
        printStatistics(out, "OVERALL PERFORMANCE STATISTICS: " + now, METHOD_STATISTICS);
        
        // Time spent building the report, measured from the timestamp used in its titles.
        out.println("REPORTING TIME: " + (System.currentTimeMillis() - now.getTime()) + "ms");
        
        // LOG IT
        LOGGER.log(STATISTICS_LOG_LEVEL, sw.toString());
    }
    /**
     * Writes one fixed-width table of statistics, sorted so the costliest methods come first, with
     * some rows dropped by the count and threshold settings.
     */
    private static void printStatistics(final PrintWriter out, final String title, final Map<MethodKey,MethodStatistics> methodStats) {
        out.println("");
        out.println("================================================================================================================================================================================================");
        out.println(title);
        out.println("-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
        out.println("METHOD                                                                  CALL COUNT        COMPLETE COUNT   TOTAL RESPONSE TIME     AVG RESPONSE TIME    BEST RESPONSE TIME   WORST RESPONSE TIME");
        out.println("-------                                                                -----------       ---------------  --------------------    ------------------   -------------------  --------------------");

        List<MethodStatistics> sorted = new ArrayList<MethodStatistics>(methodStats.size());
        sorted.addAll(methodStats.values());
        // The comparator orders rows by descending total time, so index below counts rows from the
        // costliest.
        Collections.sort(sorted, METHOD_STATS_COMPARATOR);

        int index = 0;
        boolean skipped = false;
        
        for ( MethodStatistics stats : sorted ) {
            String key = stats.methodKey.toString();
            int length = key.length();
            // Long keys keep their last 59 characters, so the class tail and method name stay
            // visible: a 70-character key loses its first 11.
            if ( length > 59 ) key = key.substring(length - 59);

            String callCount = String.valueOf(stats.callCount);
            String completeCount = String.valueOf(stats.completionCount);
            String totalTime = String.valueOf(stats.totalTime);
            String bestTime = "N/A";
            String worstTime = "N/A";
            String avgTime = "N/A";
            // Best, worst and average have meaning only after a completed call; the average uses
            // integer division, so 55 ms over 3 calls shows 18.
            if ( stats.completionCount > 0 ) {
                bestTime = String.valueOf(stats.bestTime);
                worstTime = String.valueOf(stats.worstTime);
                avgTime = String.valueOf(stats.totalTime / stats.completionCount);
            }
            
            boolean skippable = false;
            boolean skipByCount = false;
            boolean skipByThreshold = false;
                    
            // A negative count or threshold hides rows by itself; a positive one hides a row only
            // when the other setting is zero or also hides it.
            if ( TOP_STATISTICS_COUNT > 0 && index >= TOP_STATISTICS_COUNT ) skipByCount = true;
            if ( TOP_STATISTICS_COUNT < 0 && index >= -1 * TOP_STATISTICS_COUNT ) { skipByCount = true; skippable = true; }
            if ( STATISTICS_TIME_THRESHOLD > 0 && stats.totalTime < STATISTICS_TIME_THRESHOLD ) skipByThreshold = true;
            if ( STATISTICS_TIME_THRESHOLD < 0 && stats.totalTime < -1 * STATISTICS_TIME_THRESHOLD ) { skipByThreshold = true; skippable = true; }

            // RESOLVE SKIPPABLE OR NOT
            if ( TOP_STATISTICS_COUNT == 0 && skipByThreshold ) skippable = true;
            // With count 10 and threshold 500, row 12 with 800 ms total is printed, because only
            // the count excludes it; row 12 with 300 ms is hidden.
            if ( STATISTICS_TIME_THRESHOLD == 0 && skipByCount ) skippable = true;
            if ( skipByThreshold && skipByCount ) skippable = true;
            
            // Hidden rows still advance index, so the count limit refers to rank in the sorted
            // order, not to printed rows.
            if ( skippable ) {
                skipped = true;
            }
            else {
                int callCountLength = callCount.length();
                int completeCountLength = completeCount.length();
                int totalTimeLength = totalTime.length();
                int avgTimeLength = avgTime.length();
                int bestTimeLength = bestTime.length();
                int worstTimeLength = worstTime.length();
                
                length = key.length();
                out.print(key);
                // The key is padded to 60 characters; each later column is right-aligned in 22
                // characters, and longer values simply push the row wider.
                while ( length < 60 ) { out.print(" "); length++; }
                
                while ( callCountLength < 22 ) { out.print(" "); callCountLength++; }
                out.print(callCount);

                while ( completeCountLength < 22 ) { out.print(" "); completeCountLength++; }
                out.print(completeCount);

                while ( totalTimeLength < 22 ) { out.print(" "); totalTimeLength++; }
                out.print(totalTime);

                while ( avgTimeLength < 22 ) { out.print(" "); avgTimeLength++; }
                out.print(avgTime);

                while ( bestTimeLength < 22 ) { out.print(" "); bestTimeLength++; }
                out.print(bestTime);
                
                while ( worstTimeLength < 22 ) { out.print(" "); worstTimeLength++; }
                out.print(worstTime);

                out.println("");
            }
            
            index++;
        }
        out.println("");
        // The marker tells readers that some rows were hidden.
        if ( skipped ) out.println(" - - - TRUNCATED - - - ");
        out.println("================================================================================================================================================================================================");
        out.println("");
        out.flush();
    }
    


    //////////////////////////////////////////////////////////////////////////////////
    // PRIVATE UTILITY METHODS
    //////////////////////////////////////////////////////////////////////////////////
    private static void logEntry(final Logger logger, final Class<?> clazz, final String method, final long callCount) {
        // Writes nothing unless a scope boundary level is configured and the given logger accepts
        // it.
        if ( SCOPE_BOUNDARY_LOG_LEVEL == null ) return;
        if ( ! logger.isLoggable(SCOPE_BOUNDARY_LOG_LEVEL) ) return;
        
        String prefix = (LOGGING_PREFIX) ? createPrefix() : "";
        
        // A count of zero or more comes from AGGREGATE mode and is shown, as in "---- BEGIN METHOD
        // [ 3 ]: a.b.C.run ----".
        if ( callCount >= 0L ) {
            logger.log(SCOPE_BOUNDARY_LOG_LEVEL, prefix + "---- BEGIN METHOD [ " + callCount + " ]: " +
                    clazz.getName() + "." + method + " ----");
        }
        else {
            logger.log(SCOPE_BOUNDARY_LOG_LEVEL, prefix + "---- BEGIN METHOD: " +
                    clazz.getName() + "." + method + " ----");
        }
    }
    
    /**
     * Chooses among three end-line formats, depending on whether this call's time and a running
     * average are known.
     */
    private static void logExit(final Logger logger, final Class<?> clazz, final String method, final long time, final long avgTime) {
        if ( SCOPE_BOUNDARY_LOG_LEVEL == null ) return;
        if ( ! logger.isLoggable(SCOPE_BOUNDARY_LOG_LEVEL) ) return;

        String prefix = (LOGGING_PREFIX) ? createPrefix() : "";
        
        // With both values it prints, for example, "---- END METHOD [ 12 ms / 9 ms ]: a.b.C.run
        // ----".
        if ( avgTime >= 0L ) {
            logger.log(SCOPE_BOUNDARY_LOG_LEVEL, prefix + "---- END METHOD [ " + time + " ms / " + avgTime + " ms ]: " +
                    clazz.getName() + "." + method + " ----");
        }
        else if ( time >= 0L ) {
            logger.log(SCOPE_BOUNDARY_LOG_LEVEL, prefix + "---- END METHOD [ " + time + " ms ]: " +
                    clazz.getName() + "." + method + " ----");
        }
        else {
            logger.log(SCOPE_BOUNDARY_LOG_LEVEL, prefix + "---- END METHOD: " +
                clazz.getName() + "." + method + " ----");
        }
    }
    
    /**
     * Classes under the two com.norvono package prefixes get their logger from CoreUtilities. All
     * others use the logger named after the class.
     */
    private static Logger getInstanceLogger(final Object instance) {
        // Uses the runtime class, so a subclass is looked up under its own name rather than its
        // declaring class's.
        Class<?> clazz = instance.getClass();
        String className = clazz.getName();
        Logger logger = null;
        
        // SHORT CIRCUIT FOR SRD MODULE OR CORE CLASSES...
        if ( className.startsWith("com.norvono.module.") || className.startsWith("com.norvono.core.") ) {
            logger = CoreUtilities.getLogger(clazz);
        }
        else {
            logger = Logger.getLogger(className);
        }
        return logger;
    }
    
    //////////////////////////////////////////////////////////////////////////////////
    // INNER CLASSES
    //////////////////////////////////////////////////////////////////////////////////
    private static final class MethodKey implements Serializable, Comparable<MethodKey> {
        private Class<?> methodClass;
        private String method;
        
        public MethodKey(final Class<?> methodClass, final String method) {
            assert (methodClass != null) : "The specified class cannot be null.";
            assert (method != null) : "The specified method cannot be null.";
            
            this.methodClass = methodClass;
            this.method = method;
        }
        
        public Class<?> getMethodClass() {
            return methodClass;
        }
        
        public String getMethod() {
            return method;
        }
        
        /**
         * Orders by class name and then by method name, the tie-breaker for rows with equal
         * statistics.
         */
        public int compareTo(final MethodKey otherKey) {
            int result = methodClass.getName().compareTo(otherKey.methodClass.getName());
            if ( result != 0 ) return result;
            result = method.compareTo(otherKey.method);
            return result;
        }
        
        @Override
        public boolean equals(final Object other) {
            if ( other == null ) return false;
            if ( this == other ) return true;
            if ( getClass() != other.getClass() ) return false;
            
            MethodKey otherKey = (MethodKey) other;
            // Classes are compared by identity, so the same class name from two class loaders
            // gives two keys.
            return (methodClass == otherKey.methodClass && method.equals(otherKey.method));
        }
        
        @Override
        public int hashCode() {
            // The identity hash of the class matches the identity comparison in equals.
            return System.identityHashCode(methodClass) ^ method.hashCode();
        }
        
        @Override
        public String toString() {
            return methodClass.getName() + "." + method;
        }
    }
    
    /**
     * Counts and times for one method, either within one thread's holder or merged across holders;
     * every access goes through synchronized methods.
     */
    private static class MethodStatistics implements Serializable, Cloneable {
        private MethodKey methodKey;
        private long callCount;
        private long completionCount;
        private long totalTime;
        private long bestTime;
        private long worstTime;
        
        public MethodStatistics(final MethodKey methodKey) {
            this.methodKey = methodKey;
            this.callCount = 0L;
            this.completionCount = 0L;
            this.totalTime = 0L;
            // -1 marks that no call has completed yet, which the update and print code checks for.
            this.bestTime = -1L;
            this.worstTime = -1L;
        }
        
        @Override
        public synchronized Object clone() {
            MethodStatistics statsClone = null;
            try {
                // A shallow copy is enough because every field except the shared immutable key is
                // a primitive.
                statsClone = (MethodStatistics) super.clone();
            }
            catch ( CloneNotSupportedException e ) {
                throw new RuntimeException(
                        "Cloneable object failing to support cloning.  class=[ " + getClass().getName() +
                        " ]"
                );
            }
            
            return statsClone;
        }
        
        /**
         * Returns the new call number, starting at 1 for the first call, which appears in the
         * begin line.
         */
        public synchronized long methodCalled() {
            return ++this.callCount;
        }
        
        /**
         * Returns the running average in whole milliseconds: completed times of 10, 20 and 25 give
         * a total of 55 and a return value of 18.
         */
        public synchronized long methodCompleted(final long time) {
            this.completionCount++;
            this.totalTime += time;
            if ( this.bestTime == -1L || time < this.bestTime ) {
                this.bestTime = time;
            }
            if ( this.worstTime == -1L || time > this.worstTime ) {
                this.worstTime = time;
            }
            return this.totalTime / this.completionCount;
        }
        
        /**
         * Adds another record's counts and totals into this one; both must describe the same
         * method key.
         */
        public synchronized void consume(final MethodStatistics otherStats) {
            assert (this.methodKey.equals(otherStats.methodKey)) : "Merging disjoint statistics: " +
                    "key1=[ " + this.methodKey + " ], key2=[ " + otherStats.methodKey + " ]";
            this.callCount += otherStats.callCount;
            this.completionCount += otherStats.completionCount;
            this.totalTime += otherStats.totalTime;
            if ( otherStats.bestTime < this.bestTime || this.bestTime == -1L ) {
                this.bestTime = otherStats.bestTime;
            }
            if ( otherStats.worstTime > this.worstTime || this.worstTime == -1L ) {
                this.worstTime = otherStats.worstTime;
            }
        }
        
        @Override
        public synchronized String toString() {
            return methodKey.toString() + " --> called=[ " + this.callCount + " ], completed=[ " + this.completionCount + " ], totalTime=[ " + this.totalTime + " ], " +
            "averageTime=[ " + ((completionCount > 0L) ? String.valueOf(this.totalTime / this.completionCount) : "N/A") + " ], " +
            "bestTime=[ " + this.bestTime + " ], worstTime=[ " + this.worstTime + " ]";
        }        
    }
    
    /**
     * One thread's statistics for a period, plus a stack of entry tokens showing whether any
     * tracked call is still open on that thread.
     */
    private static class ThreadStatistics {
        private Map<MethodKey, MethodStatistics> statsMap; 
        private long createTime;
        /**
         * Null means tracking is disabled after an exit whose token was never pushed; push and pop
         * then do nothing.
         */
        private List stackTokens;
        
        public ThreadStatistics() {
            this.statsMap = new HashMap<MethodKey, MethodStatistics>();
            this.createTime = System.currentTimeMillis();
            this.stackTokens = new LinkedList();
        }
        
        /**
         * Creates the record on first use, so each method seen on the thread has exactly one
         * record here.
         */
        public synchronized MethodStatistics getMethodStatistics(final MethodKey methodKey) {
            MethodStatistics stats = this.statsMap.get(methodKey);
            
            if ( stats == null ) {
                stats = new MethodStatistics(methodKey);
                this.statsMap.put(methodKey, stats);
            }
            
            return stats;
        }
        
        /**
         * Returns cloned records in a new map, so aggregation never shares objects with the
         * holder.
         */
        public synchronized Map<MethodKey,MethodStatistics> getAllMethodStatistics() {
            Map<MethodKey, MethodStatistics> clonedMap = new HashMap<MethodKey, MethodStatistics>();
            
            Collection<MethodStatistics> stats = this.statsMap.values();
            for ( MethodStatistics ms : stats ) {
                ms = (MethodStatistics) ms.clone();
                clonedMap.put(ms.methodKey, ms);
            }
            
            return clonedMap;
        }
        
        /**
         * Tokens are pushed at index 0, so the top of the stack is the innermost open call.
         */
        public synchronized void pushStackFrame(final Object token) {
            if ( this.stackTokens == null ) return;
            
            this.stackTokens.add(0,token);
        }
        
        public synchronized void popStackFrame(final Object token) {
            if ( this.stackTokens == null ) return;
            
            // CHECK FOR TOP OF THE STACK.
            if ( token == this.stackTokens.get(0) ) {
                // Normal nesting: the exiting token is on top.
                this.stackTokens.remove(0);
                return;
            }

            // WE ARE OUT OF ORDER, SO WE'LL CHECK HOW DEEP WE MUST UNWIND.  
            // IF THE TOKEN IS NOT FOUND, STACK TRACKING IS DISABLED FOR
            // THIS STATS OBJECT.
            
            // LOG A WARNING ABOUT THE OUT-OF-ORDER STACK UNWINDING
            Exception e = new IllegalStateException("Out-of-order stack unwinding in LogUtilities.");
            String stackTrace = getStackTrace(e);
            LOGGER.warning(stackTrace);
            
            // index counts down as the search walks deeper and removeCount becomes its magnitude:
            // in stack [C, B, A], popping B finds it at index -1, so removeCount is 1.
            int removeCount = 0;
            int index = 0;
            for ( Object enterToken : this.stackTokens ) {    
                if ( enterToken == token ) {
                    removeCount = index * -1;
                    break;
                }
                index--;
            }

            if ( removeCount > 0 ) {
                Iterator iter = this.stackTokens.iterator();
                int i = 0;
                // Removes removeCount + 1 tokens, the out-of-order ones plus the exiting one: for
                // the example, C and B go and A stays.
                while ( i <= removeCount ) {
                    iter.next();
                    iter.remove();
                    i++;
                }
            }
            else {
                // A token missing from the stack turns tracking off for this holder, which
                // isReadyForQueue then treats as an empty stack.
                this.stackTokens = null;
            }
        }
        
        /**
         * A holder is queued only between calls and once it is older than half the period; a
         * period of zero means it is never queued.
         */
        public synchronized boolean isReadyForQueue() {
            if ( STATISTICS_PERIOD == 0 ) return false;
            
            long lifespan = System.currentTimeMillis() - this.createTime;
            boolean halfTime = (lifespan > STATISTICS_PERIOD/2L);
            boolean fullTime = (lifespan > STATISTICS_PERIOD);
            // With a 60000 ms period, a holder 31000 ms old and with no open calls is ready, while
            // one 29000 ms old is not.
            return (this.stackTokens == null || this.stackTokens.size() == 0) && (halfTime || fullTime);
        }
    }
    
    /**
     * Orders rows for printing with the costliest methods first; the rules are listed in the
     * comment below.
     */
    private static class MethodStatsComparator implements Comparator<MethodStatistics> {
        public int compare(final MethodStatistics stats1, final MethodStatistics stats2) {
            /*---------------------------------------------------------------------
             SORTING HEURISTICS:
             
              -- LONGEST TOTAL TIME -> SHORTEST TOTAL TIME
              -- LONGEST AVERAGE TIME -> SHORTEST AVERAGE TIME
              -- STARTED COMPLETED CALLS -> NO COMPLETED CALLS
                 (break tie by sorting by method key)
            ---------------------------------------------------------------------*/
            long diff = stats1.totalTime - stats2.totalTime;
            // The sign is inverted so larger totals sort earlier.
            if ( diff != 0L ) return (diff < 0L) ? 1 : -1;
            
            if ( stats1.completionCount > 0 && stats2.completionCount > 0 ) {
                long avgTime1 = stats1.totalTime / stats1.completionCount;
                long avgTime2 = stats2.totalTime / stats2.completionCount;
                diff = avgTime1 - avgTime2;
                if ( diff != 0L ) return (diff < 0L) ? 1 : -1;
            }

            // Reached only when totals and averages tie, so among equal rows a method with
            // completed calls comes before one with none.
            if ( stats1.completionCount > 0 || stats2.completionCount > 0 ) {
                if ( stats1.completionCount == 0 ) return 1;
                if ( stats2.completionCount == 0 ) return -1;
            }

            return stats1.methodKey.compareTo(stats2.methodKey);
        }
    }
    
    /**
     * NONE records nothing, DISCREET times each call for its end line, and AGGREGATE also counts
     * calls per thread for the periodic reports.
     */
    public static enum StatisticsTracking { NONE, DISCREET, AGGREGATE };
    
    //////////////////////////////////////////////////////////////////////////////////
    // PUBLIC TESTING METHOD
    //////////////////////////////////////////////////////////////////////////////////
    public static void main(final String[] args) {
        System.out.println("Standard Logging         : " + STANDARD_LOGGING);
        System.out.println("Scope Boundary Log Level : " + SCOPE_BOUNDARY_LOG_LEVEL);
        System.out.println("Checkpoint Log Level     : " + CHECKPOINT_LOG_LEVEL);
        System.out.println("Statistics Tracking      : " + STATISTICS_TRACKING);
        System.out.println("Statistics Period        : " + STATISTICS_PERIOD);
        System.out.println("Statistics Log Level     : " + STATISTICS_LOG_LEVEL);
        System.out.println("Logger Override          : " + LOGGER_OVERRIDE);
        System.out.println("Logger Rank Map          : " + LOGGER_RANK_MAP);
        
        // Expects two level names followed by one or more sleep times in milliseconds; each sleep
        // time runs one nested pass.
        if ( args.length < 3 ) {
            System.err.println("Must specify two log level and a sleep time.");
            System.exit(1);
        }
        Logger logger1 = Logger.getLogger("TestLogger1");
        Logger logger2 = Logger.getLogger("TestLogger2");
        Level level1 = Level.parse(args[0]);
        Level level2 = Level.parse(args[1]);
        logger1.setLevel(level1);
        logger2.setLevel(level2);
        // Each pass opens an outer handle on logger1 and an inner one on logger2, so with override
        // enabled the ranks of the two test loggers decide which logger the inner messages go to.
        for ( int i=2; i<args.length; i++ ) {
            long sleepTime = Long.parseLong(args[i]);
            LogUtilities utils = LogUtilities.entering(logger1, LogUtilities.class, "main1()");
            try {
                utils.checkpoint(logger1);
                utils.severe(logger1, "SEVERE MESSAGE: ", 1);
                utils.warning(logger1, "WARNING MESSAGE: ", 1);
                utils.info(logger1, "INFO MESSAGE: ", 1);
                utils.config(logger1, "CONFIG MESSAGE: ", 1);
                utils.fine(logger1, "FINE MESSAGE: ", 1);
                utils.finer(logger1, "FINER MESSAGE: ", 1);
                utils.finest(logger1, "FINEST MESSAGE: ", 1);
                utils.checkpoint(logger1);

                // The inner handle is entered while the outer one is still open, so it has a
                // parent on this thread's stack.
                LogUtilities utils2 = LogUtilities.entering(logger2, LogUtilities.class, "main2()");
                try {
                    utils2.checkpoint(logger2);
                    utils2.severe(logger2, "SEVERE MESSAGE: ", 2);
                    utils2.warning(logger2, "WARNING MESSAGE: ", 2);
                    utils2.info(logger2, "INFO MESSAGE: ", 2);
                    utils2.config(logger2, "CONFIG MESSAGE: ", 22);
                    utils2.fine(logger2, "FINE MESSAGE: ", 2);
                    utils2.finer(logger2, "FINER MESSAGE: ", 2);
                    utils2.finest(logger2, "FINEST MESSAGE: ", 2);
                    utils2.checkpoint(logger2);

                    try {
                        Thread currentThread = Thread.currentThread();
                        currentThread.sleep(sleepTime);
                    } catch ( Exception e ) {
                        // Ignore.
                    }
                }
                finally {
                    // Inner and outer handles exit in reverse order of entry, so
                    // deregisterInstance always takes its fast path here.
                    utils2.exiting(logger2, LogUtilities.class, "main2()");
                }

                utils.checkpoint(logger1);
            }
            finally {
                utils.exiting(logger1, LogUtilities.class, "main1()");
            }
        }
    }
    
}
