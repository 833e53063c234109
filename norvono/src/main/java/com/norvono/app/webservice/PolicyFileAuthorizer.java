package com.norvono.app.webservice;

import com.norvono.app.webservice.security.Authorizer;
import com.norvono.app.webservice.security.RequestContext;
import com.norvono.app.webservice.security.UserAccount;
import com.norvono.core.CoreUtilities;
import com.norvono.core.io.IOUtilities;
import com.norvono.core.text.TextUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Performs security checking for web service requests using a policy file.
 * <p>
 * Here is a table outlining the initialization parameters used to configure
 * this authorizer:
 * <table border="1">
 * <tr>
 *  <td>j2eeAuth (optional)</td>
 *  <td>Must be either "true" or "false".  If set to "true" then the current
 *  JEE web application server's user authentication scheme will be used.  If
 *  set to "false", the user account obtained from the request context will be
 *  used.  If not specified, then the default is "false".</td>
 * </tr>
 * <tr>
 *  <td>policyFile (optional unless no default policy file in SRD_HOME)</td>
 *  <td>The name of the file which holds the security policy for all the
 *  deployed web services.  If this is not specified, then the policy will be
 *  loaded from a file called "webservices.policy" in SRD_HOME.</td>
 * </tr>
 * </table>
 * <p>
 * See
 * {@link com.norvono.app.webservice.security.Authorizer Authorizer}
 * for more information.
 *
 */
public class PolicyFileAuthorizer implements Authorizer {
  //
  // Public constants ----------------------------------------------------------
  //
  /**
   * Name of {@link #j2eeAuth j2eeAuth} property.
   */
  public static final String J2EE_AUTH_KEY = "j2eeAuth";
  
  /**
   * Name of {@link #policyFile policyFile} property.
   */
  public static final String POLICY_FILE_KEY = "policyFile";
  
  /**
   * The default name of the policy file.
   */
  public static final String DEFAULT_POLICY_FILE = "webservices.policy";
  
  //
  // Private constants ---------------------------------------------------------
  //
  /**
   * The class that implements this class.
   */
  private static final Class CLASS = PolicyFileAuthorizer.class;
  
  /**
   * This object's logger.
   */
  private static final Logger LOGGER = Logger.getLogger(CLASS.getName());
  
  
  /**
   * Rudamentary multi-threaded access control.
   * <p>
   * Synchronize only on this object when reading or writing the policy file.
   */
  private static final Object MONITOR = new Object();
  
  
  /**
   * A comparator which ensures an array of patterns will be sorted 
   * from longest to shortest, and then alphabetically.
   */
  private static final PatternComparator PATTERN_COMPARATOR =
    new PatternComparator();
  
  
  //
  // Private members -----------------------------------------------------------
  //
  /**
   * If true then J2EE authentication will be used.  If false then SRD
   * authentication will be used.
   */
  private boolean j2eeAuth;
  
  /**
   * The security policy file to use.
   */
  private File policyFile;
  
  /**
   * Map from resource name pattern to set of group names that can access all
   * resources with names that start with the specified pattern.  Apart from the
   * wildcard special case, multiple groups can be associated to the same
   * pattern and the user has to belong to just one of them in order to access
   * the resource.  This map is sorted from longest to shortest pattern first,
   * and then alphabetically.  This allows users to easily override general
   * patterns with more specific patterns.
   */
  private Map patternMap;
  
  /**
   * Map from resource name to set of group names that can access the specified
   * resource.  Apart from the wildcard special case, multiple groups can be
   * associated to the same name and the user has to belong to just one of them
   * in order to access the resource.  This map overrides all patterns in the
   * patterns map and is therefore checked first.
   */
  private Map nameMap;
  
  
  //
  // Constructors --------------------------------------------------------------
  //
  /**
   * Creates the policy file authorizer.
   */
  public PolicyFileAuthorizer() {
    super();
    j2eeAuth = false;
    policyFile = null;
    patternMap = null;
    nameMap = null;
  }  
  
  
  //
  // Destroyable interface implementation --------------------------------------
  //
  /**
   * Destroys this object.
   */
  public void destroy() {
  }
  
  
  //
  // Initializable interface implementation ------------------------------------
  //
  /**
   * Initializes this object using the specified properties.
   * 
   * @param props The properties to use to property initialize this object.
   * Cannot be null.
   * @throws NullPointerException Thrown if the properties object is null.
   * @throws IllegalArgumentException Thrown if any property is missing or
   * illegal.
   */
  public void initialize(Properties props) throws Exception {
    //
    // Determine whether J2EE authentication is to be used.
    //
    String val = props.getProperty(J2EE_AUTH_KEY);
    // A blank value counts as absent and keeps the default false. Otherwise only the exact
    // lower-case words, after trimming, are accepted.
    if ((val != null) && (val.trim().length() > 0)) {
      val = val.trim();
      if (val.equals("true")) {
        j2eeAuth = true;
      } else if (val.equals("false")) {
        j2eeAuth = false;
      } else {
      throw new IllegalArgumentException(
          "The value specified for the \"" + J2EE_AUTH_KEY +
            "\" initialization parameter is not legal.  Only \"true\" or" +
            " \"false\" may be specified.  value=[ " + val + " ]");
      }
    }
    //
    // Determine whether a custom policy file was provided and if it legitimate.
    //
    val = props.getProperty(POLICY_FILE_KEY);
    if ((val != null) && (val.trim().length() > 0)) {
      //
      // A policy file was provided.
      //
      val = val.trim();
      File file = new File(val);
      // Only existence is checked here. A file that cannot be read fails later, with an
      // IOException when the policy is loaded.
      if (!file.exists() || file.isDirectory()) {
        throw new IllegalArgumentException(
            "The value specified for the \"" + POLICY_FILE_KEY +
              "\" initialization parameter is not a file.  value=[ " + val +
              " ]");
      }
      policyFile = file;
    } else {
      //
      // A policy file was not provided.  Use default.  Check for it's
      // existence.
      //
      String srdHome = CoreUtilities.getSRDHome();
      // Used only when no policyFile value is given. A missing default file fails initialization
      // rather than leaving an empty policy.
      String path = srdHome + File.separator + DEFAULT_POLICY_FILE;
      File file = new File(path);
      if (!file.exists() || file.isDirectory()) {
        throw new IllegalArgumentException(
            "A value was NOT specified for the \"" + POLICY_FILE_KEY + "\"" +
            " initialization parameter, and the defalt policy file does not" +
            " exist.  policyFile=[ " + path + " ]");
      }
      policyFile = file;
    }    
    //
    // Load and parse the policy file.
    //
    loadPolicy();
  }
    
  
  //
  // Authorizer interface implementation ---------------------------------------
  //
  /**
   * Performs authorization for the specified request and resource.
   * 
   * @param requestContext The request context to use to obtain information for
   * authenticating and authorizing the request.  Cannot be null.
   * @param resourceName The name of the resource to check access against.
   * Cannot be null.
   * @return True if the specified user has permission to access the specified
   * resource, otherwise false.
   * @throws Exception Thrown if the user or role information cannot be
   * determined.  The upper level logic must determine how to handle this
   * exception.
   */
  public boolean authorize(RequestContext requestContext, String resourceName)
    throws Exception {
    Iterator iter = null;
    //
    // Get the user account from the request.
    //
    UserAccount userAcct = null;
    // With j2eeAuth the account stays null, and membership is checked through the request
    // context's roles instead.
    if (!j2eeAuth) {
      // Get the user account only if we are NOT using J2EE authentication.
      userAcct = requestContext.getUserAccount();
    }
    //
    // Determine the list of groups (roles) that are allowed access this
    // operation.
    //
    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.finest(
          "Determined user account.  j2eeAuth=[ " + j2eeAuth + " ]," +
          " userAccount=[ " + userAcct + " ]");
    }
    // A resource that matches no name and no pattern keeps this empty set, so it is denied.
    Set groups = Collections.EMPTY_SET;
    //
    // First try to find the specific resource name.
    //
    if (nameMap.containsKey(resourceName)) {
      groups = (Set) nameMap.get(resourceName);
    } else {
      //
      // Now iterate through the patterns from lognest to shortest, and then
      // alphabetically.
      //
      iter = patternMap.entrySet().iterator();
      // Entries are in longest-first order, so the first prefix that matches is the most specific
      // one. The empty prefix from a lone "*" comes last and matches everything.
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        String pattern = (String) entry.getKey();
        Set set = (Set) entry.getValue();
        // Stored prefixes keep their trailing dot, so "a.b.*" gives "a.b.", which matches "a.b.c"
        // but neither "a.bc" nor "a.b" itself.
        if (resourceName.startsWith(pattern)) {
          groups = set;
          break;
        }
      }
    }
    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.finest(
          "Required groups for resource determined.  resource=[ " +
          resourceName + " ], groups=[ " + groups + " ]");
    }
    //
    // Perform the authorization.
    //
    if (groups == null) {
      //
      // The wildcard means a group is not required.  Success.
      //
      return true;
    }
    // Checked after the wildcard case, so wildcard resources stay open to requests that have no
    // account.
    if (!j2eeAuth & (userAcct == null)) {
      //
      // A group (role) is required and a user could not be determined in this
      // case.  Failure.
      //
      return false;
    }
    if (groups.size() == 0) {
      //
      // The operation cannot be invoked by anybody.  Note that a group list
      // holding just the '*' wildcard is stored as a null set, not an empty
      // one.
      //
      return false;
    }
    //
    // Check the groups.
    //
    iter = groups.iterator();
    String group = null;
    while (iter.hasNext()) {
      group = (String) iter.next();
      // Membership in any one listed group grants access.
      if (j2eeAuth) {
        // Determine if user is in specified group.
        if (requestContext.isUserInRole(group)) {
          return true;
        }
      } else {
        // Determine if user is in specified group.
        if (userAcct.getGroupNames().contains(group)) {
          return true;
        }
      }
    }
    //
    // User was not in any of the groups.  Failure. 
    //
    LOGGER.warning(
        "Unauthorized attempt to perform operation blocked." +
        "  resource=[ " + resourceName + " ]," +
        " authorizedGroups=[ " + groups + " ]," +
        " userAccount=[ " + userAcct + " ]");
    return false;
  }
  
  
  //
  // Package protected methods -------------------------------------------------
  //
  /**
   * Loads and parses the authorization policy files.
   * 
   * @throws IOException Thrown if the policy file cannot be loaded.
   * @throws IllegalArgumentException Thrown if the policy file cannot be parsed.
   */
  protected void loadPolicy() throws IOException {
    Iterator iter = null;
    //
    // Load the policy file.
    //
    Properties props = loadPolicyFile();
    //
    // Populate the pattern list and the name list.
    //
    List patternList = new ArrayList(props.size());
    List nameList = new ArrayList(props.size());
    Map.Entry entry = null;
    String key = null;
    String val = null;
    String pattern = null;
    String groupList = null;
    String name = null;
    Set groups = null;
    int starIndex = -1;
    int keyLength = -1;
    int dotStarIndex = -1;
    iter = props.entrySet().iterator();
    while (iter.hasNext()) {
      entry = (Map.Entry) iter.next();
      key = (String) entry.getKey();
      key = key.trim();
      val = (String) entry.getValue();
      val = val.trim();
      // A lone "*" becomes the empty prefix. The lookup below rebuilds its key as "" + "*".
      if (key.equals("*")) {
        // Universal wildcard special case.
        patternList.add("");
      } else {
        starIndex = key.indexOf('*');
        if (starIndex >= 0) {
          keyLength = key.length();
          dotStarIndex = key.indexOf(".*");
          // Accepts only a single asterisk, preceded by a dot, at the very end: "a.b.*" passes,
          // while "a.b*", "a.*.b" and "*.x" are rejected.
          if ((starIndex != (keyLength - 1)) || (dotStarIndex < 0) ||
              (dotStarIndex != (keyLength - 2))) {
            // Thrown before either map is reassigned, so a bad key leaves any previously loaded
            // maps in place.
            throw new IllegalArgumentException(
                "Illegal policy file specification.  The asterisk can only" +
                " occur as a trailing \".*\" on the resource name pattern." +
                "  resourcePattern=[ " + key + " ], groupList=[ " + val + " ]");
          }
          // Remove the trailing asterisk.
          patternList.add(key.substring(0, starIndex));
        } else {
          nameList.add(key);
        }
      }
    }
    //
    // Sort the patterns.
    //
    Collections.sort(patternList, PATTERN_COMPARATOR);
    //
    // Determine the final patterns map.
    //
    patternMap = new LinkedHashMap();
    // The LinkedHashMap keeps the sorted order, which the first-match loop in authorize depends
    // on.
    iter = patternList.iterator();
    while (iter.hasNext()) {
      pattern = (String) iter.next();
      // Appending "*" restores the original key, since each prefix is the key minus its trailing
      // asterisk.
      groupList = (String) props.get(pattern + "*");
      groups = createGroupSet(groupList);
      patternMap.put(pattern, groups);
    }
    //
    // Determine the final names map.
    //
    nameMap = new HashMap();
    iter = nameList.iterator();
    while (iter.hasNext()) {
      name = (String) iter.next();
      groupList = (String) props.get(name);
      groups = createGroupSet(groupList);
      nameMap.put(name, groups);
    }
    //
    // Log the maps.
    //
    if (LOGGER.isLoggable(Level.FINEST)) {
      LOGGER.finest(
          "Policy file read.  nameMap=[ " + nameMap + " ], patternMap=[ " +
            patternMap + " ]");
    }
  }
  
  
  /**
   * Creates the set of group names from the specified string.
   * 
   * @param groupList The group list to parse.
   * @return The set of parsed names or null if all group are allowed.
   * If the group list is null, then the empty set will implicitly be used.
   * @throws IllegalArgumentException Thrown if an empty group name is detected,
   * or if the wildcard character "*" is detected as part of a group list.
   * The wildcard character can only be detected by itself, without any other
   * group name listed.
   */
  private static Set createGroupSet(String groupList) {
    //
    // Local variables.
    //
    Set groups = null;
    String group = null;
    //
    // Handle null group list.
    //
    if (groupList == null) {
      // A null list yields the empty set, which denies everyone, the same as an entry with an
      // empty value.
      return Collections.EMPTY_SET;
    }
    //
    // Parse the group names into a set.
    //
    groupList = groupList.trim();
    // There are three outcomes. An empty value means no one may access, a lone "*" returns null
    // meaning anyone, and any other value becomes a set of named groups.
    if (groupList.length() == 0) {
      // Empty group list.
      groups = Collections.EMPTY_SET;
    } else if (groupList.equals("*")) {
      // Wildcard group list.
      groups = null;
    } else {
      groups = new HashSet();
      String[] groupNames = TextUtilities.parseTokens(groupList);
      for (int i = 0; i < groupNames.length; i++) {
        group = groupNames[i];
        group = group.trim();
        // A token that is blank after trimming is rejected rather than silently skipped.
        if (group.length() == 0) {
          throw new IllegalArgumentException(
              "Empty group name detected in group list.  groupList=[ " +
                groupList + " ]");
        }
        if (group.equals("*")) {
          throw new IllegalArgumentException(
              "Wildcard group name can only be specified as stand-alone," +
              " not as part of a group list.  groupList=[ " + groupList +
              " ]");
        }
        groups.add(group);
      }
      // Made read-only so a set held in the maps cannot be changed after loading.
      groups = Collections.unmodifiableSet(groups);
    }
    return groups;
  }
  
  
  /**
   * Loads the authorization policy file.
   * 
   * @return The properties that define the authorization policy.
   * @throws IOException Thrown if the policy file cannot be loaded.
   */
  protected Properties loadPolicyFile() throws IOException {
    return loadPolicyFile(policyFile);
  }
  
  
  /**
   * Loads the specified authorization policy file.
   * 
   * @param policyFile The file to load.
   * @return The properties that define the authorization policy.
   * @throws IOException Thrown if the policy file cannot be loaded.
   */
  protected static Properties loadPolicyFile(File policyFile)
    throws IOException {
    Properties props = new Properties();
    RandomAccessFile rndFile = null;
    FileChannel channel = null;
    FileLock lock = null;
    FileInputStream fis = null;
    // A FileLock is held for the whole JVM, and an overlapping lock from another thread of the
    // same JVM fails. Threads here are therefore serialized on MONITOR, and the file lock only
    // excludes other processes.
    synchronized (MONITOR) {
      try {
        // Opened read-only with a shared lock, since the file is only read.
        rndFile = new RandomAccessFile(policyFile, "r");
        channel = rndFile.getChannel();
        // Blocks until no other process holds an exclusive lock on the file, so the read below
        // does not overlap a locked write.
        lock = channel.lock(0L, Long.MAX_VALUE, true);
        // Reads through the same descriptor, so the data comes from the locked file, starting at
        // its beginning.
        fis = new FileInputStream(rndFile.getFD());
        props.load(fis);
      } finally {
        // The lock is released before the channel and the file are closed.
        IOUtilities.release(lock);
        IOUtilities.close(channel);
        IOUtilities.close(fis);
        IOUtilities.close(rndFile);
      }
    }
    return props;
  }
  
  
  //
  // Classes -------------------------------------------------------------------
  //
  /**
   * A comparator which ensures an array of patterns will be sorted 
   * from longest to shortest, and then alphabetically.
   */
  private static class PatternComparator
    implements Comparator {
    
    /**
     * Creates the pattern comparator.
     */
    public PatternComparator() {
      super();
    }
    
    
    //
    // Comparator interface implementation -------------------------------------
    //
    /**
     * Compares obj1 to obj2 for sorting order as described by the class
     * javadoc.
     * 
     * @param obj1 Object to sort after obj2.
     * @param obj2 Object to sord before obj1.
     * @return Less than zero if obj1 should sort before obj2.  Greater than
     * zero if obj1 should sort after obj2.  Equal to zero if obj1 and obj2
     * are equivalent.
     * @throws ClassCastException Thrown if either object does not derive from
     * String.
     */
    public int compare(Object obj1, Object obj2) throws ClassCastException {
      //
      // Local variables.
      //
      String s1 = (String) obj1;
      String s2 = (String) obj2;
      //
      // Handle null.
      //
      if ((s1 == null) && (s2 == null)) {
        return 0;
      } else if (s1 == null) {
        return 1;
      } else if (s2 == null) {
        return -1;
      }
      //
      // Compare the lengths.
      //
      if (s1.length() < s2.length()) {
        return 1;
      } else if (s2.length() < s1.length()) {
        return -1;
      }
      //
      // Return the alphabetical order.
      //
      return s1.compareTo(s2);
    }    
    
  }
  
}
