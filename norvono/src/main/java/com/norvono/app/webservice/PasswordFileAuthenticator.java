package com.norvono.app.webservice;

import com.norvono.app.webservice.security.Authenticator;
import com.norvono.app.webservice.security.RequestContext;
import com.norvono.app.webservice.security.UserAccount;
import com.norvono.core.CoreUtilities;
import com.norvono.core.text.TextUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Authenticates HTTP Basic credentials against a password file, the default authenticator of
 * {@link WebServiceUtilities}.
 * <p>
 * Initialization property <code>passwordFile</code> (configured as
 * <code>authenticator.passwordFile</code>) names the file; the default is
 * <code>webservices.passwords</code> in the SRD home. One account a line,
 * <code>name:password:group,group</code> (groups optional, for PolicyFileAuthorizer); blank lines
 * and lines starting with <code>#</code> are skipped. A colon in a name or password is written
 * <code>\:</code>.
 */
public class PasswordFileAuthenticator implements Authenticator {

  /** Name of the property naming the password file. */
  public static final String PASSWORD_FILE_KEY = "passwordFile";

  /** The default name of the password file in the SRD home. */
  public static final String DEFAULT_PASSWORD_FILE = "webservices.passwords";

  private static final Logger LOGGER =
    Logger.getLogger(PasswordFileAuthenticator.class.getName());

  /** User name to password. */
  private Map<String, String> passwords;

  /** User name to group names. */
  private Map<String, Set<String>> groups;

  public PasswordFileAuthenticator() {
    super();
  }

  public void initialize(Properties properties) throws Exception {
    String path = properties.getProperty(PASSWORD_FILE_KEY);
    File file = ((path != null) && (path.trim().length() > 0)) ? new File(path.trim())
      : new File(CoreUtilities.getSRDHome(), DEFAULT_PASSWORD_FILE);
    if (!file.isFile()) {
      throw new IllegalArgumentException(
          "The password file does not exist.  passwordFile=[ " + file + " ]");
    }
    passwords = new HashMap<String, String>();
    groups = new HashMap<String, Set<String>>();
    for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
      line = line.trim();
      if ((line.length() == 0) || line.startsWith("#")) {
        continue;
      }
      String[] fields = TextUtilities.parseTokens(line, ':');
      if ((fields.length < 2) || (fields.length > 3)) {
        throw new IOException("Bad line in password file, expected name:password:groups."
            + "  passwordFile=[ " + file + " ], name=[ " + fields[0] + " ]");
      }
      Set<String> names = new LinkedHashSet<String>();
      if (fields.length == 3) {
        for (String group : TextUtilities.parseTokens(fields[2])) {
          if (group.trim().length() > 0) {
            names.add(group.trim());
          }
        }
      }
      passwords.put(fields[0].trim(), fields[1].trim());
      groups.put(fields[0].trim(), names);
    }
    LOGGER.fine("Loaded password file.  passwordFile=[ " + file + " ], users=[ "
        + passwords.keySet() + " ]");
  }

  /** Always true: the client is asked for Basic credentials when it sends none. */
  public boolean isChallengingClient() {
    return true;
  }

  /** Returns the account of the Basic credentials, or null if they are missing or wrong. */
  public UserAccount authenticate(RequestContext context) throws Exception {
    String user = context.getBasicAuthUser();
    String password = context.getBasicAuthPassword();
    String expected = (user == null) ? null : passwords.get(user);
    if ((expected == null) || (password == null) || !MessageDigest.isEqual(
        expected.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8))) {
      LOGGER.warning("Authentication failed.  user=[ " + user + " ]");
      return null;
    }
    return new UserAccount(user, groups.get(user));
  }

  public void destroy() {
    passwords = null;
    groups = null;
  }
}
