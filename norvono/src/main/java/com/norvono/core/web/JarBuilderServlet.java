package com.norvono.core.web;

import com.norvono.core.CoreUtilities;
import com.norvono.core.io.IOUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet builds and delivers JAR files.
 * It requires a <strong>PATH_MATCH_PATTERN</strong> and a
 * <strong>TABLE_OF_CONTENTS_FINDER</strong> initialization parameter.
 * It supports additional initialization parameters, which are
 * documented below.
 *
 * <dl>
 *   <dt>PATH_MATCH_PATTERN</dt>
 *   <dd>
 *     Path pattern used to determine table-of-contents path from
 *     servlet path.  Named groups should be used (e.g.
 *     <tt>(?&lt;parameter-name&gt;parameter-value-pattern)</tt>)
 *     in order to allow the <strong>TABLE_OF_CONTENTS_FINDER</strong>
 *     value to be <tt>Matcher.replaceFirst()</tt> with request
 *     parameter values.  If a named group is not provided, then a
 *     sequential group number should be provided.
 *   </dd>
 *
 *   <dt>TABLE_OF_CONTENTS_FINDER</dt>
 *   <dd>
 *     The path, relative to the classpath, of the table-of-contents
 *     text file.  This value should follow the conventions associated
 *     with <tt>java.util.regex.Matcher.replaceFirst()</tt>, with
 *     named capturing groups used whenever possible.
 *   </dd>
 *
 *   <dt>ENTRY_TOKEN.<em>token-name</em></dt>
 *   <dd>
 *     Specifies a mapping that can be used to resolve tokens within
 *     the entry finder values.
 *   </dd>
 *
 *   <dt>ENTRY_TOKEN_BEGIN</dt>
 *   <dd>
 *     The beginning token characters, used to detect a token for
 *     value replacement.
 *   </dd>
 *
 *   <dt>ENTRY_TOKEN_END</dt>
 *   <dd>
 *     The ending token characters, used to detect a token for
 *     value replacement.
 *   </dd>
 *
 *   <dt>ENTRY_MATCHER.<em>entry-group</em></dt>
 *   <dd>
 *     An entry matcher is a pattern that is applied against each
 *     entry name, as provided by the table-of-contents text file.  If
 *     a matcher does not provide a name (i.e. <tt>(?&lt;name&gt;)</tt>)
 *     for the value matched, then the group numbered must be provided
 *     and corresponding to the <strong>ENTRY_FINDER.<em>entry-group</em></strong>
 *     entry finder.
 *   </dd>
 *
 *   <dt>ENTRY_FINDER.<em>entry-group</em></dt>
 *   <dd>
 *     An entry finder is a path pattern that is used to identify the
 *     actual resource, in the classpath, that is used to provide the
 *     contents of the ZIP entry.  The path pattern should follow the
 *     conventions associated with <tt>java.util.regex.Matcher.replaceFirst()</tt>.
 *   </dd>
 *
 *   <dt>COMPRESSION_LEVEL</dt>
 *   <dd>
 *     The compression level to apply to the generated JAR file.
 *     Defaults to <tt><strong>9</strong></tt>.
 *   </dd>
 * </dl>
 */
public class JarBuilderServlet extends HttpServlet
{
  /**
   * Path pattern used to determine table-of-contents path from
   * servlet path.
   */
  public static final String PATH_MATCH_PATTERN_KEY = "PATH_MATCH_PATTERN";

  /**
   * Init param name for the table-of-contents path finder.
   */
  public static final String TABLE_OF_CONTENTS_FINDER_KEY = "TABLE_OF_CONTENTS_FINDER";

  /**
   * Prefix for init param names for entry tokens.
   */
  public static final String ENTRY_TOKEN_PREFIX = "ENTRY_TOKEN.";

  /**
   * Init param name for the characters that begin an entry token.
   */
  public static final String ENTRY_TOKEN_BEGIN_KEY = "ENTRY_TOKEN_BEGIN";

  /**
   * Init param name for the characters that end an entry token.
   */
  public static final String ENTRY_TOKEN_END_KEY = "ENTRY_TOKEN_END";

  /**
   * Prefix for init param names for entry matchers.
   */
  public static final String ENTRY_MATCHER_PREFIX = "ENTRY_MATCHER.";

  /**
   * Prefix for init param names for entry finders.
   */
  public static final String ENTRY_FINDER_PREFIX = "ENTRY_FINDER.";

  /**
   * Compression level to use for the JAR file.
   */
  public static final String COMPRESSION_LEVEL_KEY = "COMPRESSION_LEVEL";

  /**
   * Default starting characters of a servlet init token used to resolve
   * entry finder values.
   */
  public static final String DEFAULT_TOKEN_BEGIN = "${";

  /**
   * Default ending characters of a servlet init token used to resolve
   * entry finder values.
   */
  public static final String DEFAULT_TOKEN_END = "}";

  /**
   * Default level used to compress the JAR file's ZIP entries.
   */
  public static final int DEFAULT_COMPRESSION_LEVEL = 9;

  /**
   * Used to specify the correct fixed locale regardless of the
   * default locale.
   */
  private static final Locale LOCALE_EN_US = new Locale("en", "US");

  private static final Class CLASS = JarBuilderServlet.class;

  private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);

  /**
   * The date-format used by Unix TOC file.
   */
  private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>()
  {
    // Each thread gets its own formatter because SimpleDateFormat keeps mutable parse state and
    // doGet can run on many threads at once.
    public DateFormat initialValue()
    {
      return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", LOCALE_EN_US);
    }
  };

  /**
   * Path pattern used to determine table-of-contents path from
   * servlet path.
   */
  private Pattern pathMatchPattern;

  /**
   * The path, as interpolated via pathMatchPattern and relative to the
   * classpath, to the text file containing table-of-contents
   * information for the JAR file.
   *
   * @see #readTableOfContents
   */
  private String tocFinder;

  /**
   * The patterns used to find tokens within the entry finders.
   */
  private Map<Pattern, String> entryTokens;

  /**
   * The characters used to begin a token when resolving init
   * parameter values into a finder.
   */
  private String tokenBegin;

  /**
   * The characters used to end a token when resolving init
   * parameter values into a finder.
   */
  private String tokenEnd;


  /**
   * The patterns matched against the ZIP entry names.
   */
  private List<Pattern> entryMatchers;

  /**
   * The replacement values for the entry finders.
   */
  private List<String> entryFinders;

  /**
   * Compression level to use for the JAR file entries.
   */
  private int compressionLevel;

  /**
   * Fields get their defaults here. init overwrites them once, and after that doGet only reads
   * them, so the lists and maps are shared by all requests.
   */
  public JarBuilderServlet()
  {
    super();

    LogUtilities logger;

    logger = LogUtilities.entering(LOGGER, CLASS, "JarBuilderServlet()");

    try
    {
      this.pathMatchPattern = null;

      this.tocFinder = null;

      this.entryTokens = new LinkedHashMap<Pattern, String>();

      this.tokenBegin = DEFAULT_TOKEN_BEGIN;

      this.tokenEnd = DEFAULT_TOKEN_END;

      this.entryMatchers = new ArrayList<Pattern>();

      this.entryFinders = new ArrayList<String>();

      this.compressionLevel = DEFAULT_COMPRESSION_LEVEL;
    }
    finally
    {
      logger.exiting(LOGGER, CLASS, "JarBuilderServlet()");
    }
  }

  @Override
  public void init() throws ServletException
  {
    LogUtilities logger;

    logger = LogUtilities.entering(LOGGER, CLASS, "init()");

    try
    {
      ServletConfig servletConfig;
      Properties initProps;

      servletConfig = this.getServletConfig();
      initProps = null;

      // Values are trimmed, so a whitespace-only value counts as empty in the checks below.
      initProps = ServletUtilities.getInitProperties(servletConfig, true);

      logger.finer(LOGGER, "INIT PARAMETERS: ", initProps);

      {
        String pathPatternVal;

        pathPatternVal = initProps.getProperty(PATH_MATCH_PATTERN_KEY);

        if (pathPatternVal == null || pathPatternVal.length() == 0)
        {
          throw new ServletException("The " + PATH_MATCH_PATTERN_KEY + " parameter must be provided.");
        }

        // An invalid regular expression throws PatternSyntaxException, which propagates out of
        // init.
        this.pathMatchPattern = Pattern.compile(pathPatternVal);
      }

      logger.fine(LOGGER, PATH_MATCH_PATTERN_KEY, "=", this.pathMatchPattern);

      {
        String val;

        val = initProps.getProperty(TABLE_OF_CONTENTS_FINDER_KEY);

        if (val == null || val.length() == 0)
        {
          throw new ServletException("The " + TABLE_OF_CONTENTS_FINDER_KEY + " parameter must be provided.");
        }

        this.tocFinder = val;
      }

      logger.fine(LOGGER, TABLE_OF_CONTENTS_FINDER_KEY, "=", this.tocFinder);


      {
        // The begin and end strings must be read before the ENTRY_TOKEN.* loop below, which
        // compiles its patterns with them. An empty value is accepted and replaces the default.
        String val;

        // Defaults to DEFAULT_TOKEN_BEGIN
        val = initProps.getProperty(ENTRY_TOKEN_BEGIN_KEY);

        if (val != null)
        {
          this.tokenBegin = val;
        }
      }

      logger.fine(LOGGER, ENTRY_TOKEN_BEGIN_KEY, "=", this.tokenBegin);

      {
        String val;

        // Defaults to DEFAULT_TOKEN_END
        val = initProps.getProperty(ENTRY_TOKEN_END_KEY);

        if (val != null)
        {
          this.tokenEnd = val;
        }
      }

      logger.fine(LOGGER, ENTRY_TOKEN_END_KEY, "=", this.tokenEnd);

      {
        int tokenPrefixLen;

        // The +1 requires at least one character after the prefix, so a bare ENTRY_TOKEN. key is
        // skipped. Example: ENTRY_TOKEN.app has length 15, which is at least 13, and substring(12)
        // gives the name app.
        tokenPrefixLen = ENTRY_TOKEN_PREFIX.length() + 1;

        // Properties does not iterate in configured order, so entryTokens holds tokens in hash
        // order, and that is the order in which they are substituted into finders.
        for (Map.Entry entryTokenParam : initProps.entrySet())
        {
          String key;

          key = (String) entryTokenParam.getKey();

          if (key.length() < tokenPrefixLen || !key.startsWith(ENTRY_TOKEN_PREFIX))
          {
            continue;
          }
          else
          {
            String tokenName;
            String tokenValue;
            Pattern tokenPattern;

            tokenName = key.substring(tokenPrefixLen - 1);

            tokenValue = (String) entryTokenParam.getValue();

            // The token text is quoted so that the begin and end characters match literally. With
            // the defaults, the name app becomes the literal ${app}, captured as group 1.
            tokenPattern = Pattern.compile("(" + Pattern.quote(this.tokenBegin + tokenName + this.tokenEnd) + ")");

            if (logger.isLoggable(LOGGER, Level.FINE))
            {
              logger.fine(LOGGER, "ENTRY TOKEN: " + tokenName + "=" + tokenValue);
              logger.fine(LOGGER, "ENTRY TOKEN PATTERN: " + tokenPattern + "=" + tokenValue);
            }

            this.entryTokens.put(tokenPattern, tokenValue);
          }
        }
      }

      {
        String compLevelStr;

        compLevelStr = initProps.getProperty(COMPRESSION_LEVEL_KEY);

        if (compLevelStr != null && compLevelStr.length() > 0)
        {
          try
          {
            int compLevel;

            // Only 0 to 9 are accepted, matching the Deflater levels. A non-number or out-of-range
            // value becomes a ServletException, and an absent or empty value keeps 9.
            compLevel = Integer.parseInt(compLevelStr);

            if (compLevel < 0 || compLevel > 9)
            {
              throw new IllegalArgumentException();
            }

            this.compressionLevel = compLevel;
          }
          catch (Exception failure)
          {
            throw new ServletException("The specified " + COMPRESSION_LEVEL_KEY + " must be a valid integer between 0 and 9 (inclusive).  value=[ " + compLevelStr + " ]");
          }
        }
      }

      if (logger.isLoggable(LOGGER, Level.FINE))
      {
        logger.fine(LOGGER, COMPRESSION_LEVEL_KEY, "=", this.compressionLevel);
      }

      {
        int i;

        // Pairs are read as ENTRY_MATCHER.1/ENTRY_FINDER.1, then .2 and so on, up to the first
        // missing matcher number. A gap ends the list, and any higher numbers are ignored.
        i = 1; // intentionally start from 1

        while (true)
        {
          String matchParamName;
          String findParamName;
          String matchParamVal;

          matchParamName = ENTRY_MATCHER_PREFIX + i;
          findParamName = ENTRY_FINDER_PREFIX + i;

          matchParamVal = initProps.getProperty(matchParamName);

          if (matchParamVal == null)
          {
            break;
          }

          if (matchParamVal.length() == 0)
          {
            throw new ServletException("Cannot have an empty value for " + matchParamName + " init parameter.");
          }
          else
          {
            Pattern p;
            String findParamVal;

            p = Pattern.compile(matchParamVal);

            // The finder is checked only for null. After trimming, a blank finder is kept as an
            // empty replacement.
            findParamVal = initProps.getProperty(findParamName);

            if (findParamVal == null)
            {
              throw new ServletException("Missing value for initialization parameter: " + findParamName);
            }

            logger.fine(LOGGER, "ENTRY_MATCHER: ", p, "=", findParamVal);

            this.entryMatchers.add(p);
            this.entryFinders.add(findParamVal);
          }

          ++i;
        }
      }

      // Always append a catch-all match/find as the last entry matcher.
      logger.fine(LOGGER, "DEFAULT_ENTRY_MATCHER: (.*)=$0");

      // The catch-all goes last so that configured matchers are tried first. Its $0 maps an entry
      // name to the same resource path.
      this.entryMatchers.add(Pattern.compile("(.*)"));
      this.entryFinders.add("$0");
    }
    finally
    {
      logger.exiting(LOGGER, CLASS, "init()");
    }
  }

  /**
   * <p>
   * Generates the JAR file, as specified by the request context.  The
   * logic is fairly straightforward -- A JAR table-of-contents text
   * file is read, line-by-line, and a corresponding file is located in
   * the classpath and added to the {@link ZipOutputStream} that will be
   * streamed to the HTTP client.  Processing stops when all of the
   * table-of-contents file entries have been processed.  Files without
   * a corresponding entry in the table-of-contents file are not added
   * to the JAR, resulting in a pseudo white-list for controlling JAR
   * file contents.
   * </p>
   */
  @Override
  public void doGet(HttpServletRequest httpRequest,
                    HttpServletResponse httpResponse)
                     throws ServletException, IOException
  {
    LogUtilities logger;

    logger = LogUtilities.entering(LOGGER, CLASS, "doGet()");

    {
      ServletOutputStream httpResponseOutputStream;
      ZipOutputStream loZipStream;
      InputStream zipEntrySrcIn;

      httpResponseOutputStream = null;
      loZipStream = null;
      zipEntrySrcIn = null;

      try
      {
        boolean http11;
        String servletPath;
        String pathInfo;
        String fullPath;
        Matcher pathMatch;
        String tocPath;
        List<ZipEntry> zipEntries;
        long lastModTime;
        Map<Pattern, String> rawEntryTokens;

        servletPath = httpRequest.getServletPath();

        pathInfo = httpRequest.getPathInfo();

        // A null path info is treated as empty, so fullPath never ends in the text null.
        if (pathInfo == null)
        {
          pathInfo = "";
        }

        fullPath = servletPath + pathInfo;

        if (logger.isLoggable(LOGGER, Level.FINE))
        {
          logger.fine(LOGGER, "Full Path: " + fullPath);
        }

        // The servlet path plus path info must match as a whole. Its groups fill the
        // table-of-contents finder and every entry token value. Example: the pattern
        // /jars/(?<app>\w+)\.jar with finder /toc/${app}.txt turns /jars/demo.jar into
        // /toc/demo.txt.
        pathMatch = this.pathMatchPattern.matcher(fullPath);

        // Require that the servlet path matches an acceptable pattern
        if (!pathMatch.matches())
        {
          if (logger.isLoggable(LOGGER, Level.FINE))
          {
            logger.fine(LOGGER, "JAR path does not match pattern.  path=[ " + fullPath + " ], pattern=[ " + this.pathMatchPattern + " ]");
          }

          httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
          return;
        }

        tocPath = pathMatch.replaceFirst(this.tocFinder);

        if (logger.isLoggable(LOGGER, Level.FINE))
        {
          logger.fine(LOGGER, "Determined JAR table-of-contents path: path=[ " + tocPath + " ], finder=[ " + this.tocFinder + " ]");
        }

        {
          List zipEntriesTmp;

          zipEntriesTmp = (List) this.readTableOfContents(tocPath);

          if (zipEntriesTmp == null)
          {
            if (logger.isLoggable(LOGGER, Level.FINE))
            {
              logger.fine(LOGGER, "No ZIP entries for tocPath.  Path was not found.  path=[ " + tocPath + " ]");
            }

            httpResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
          }

          zipEntries = (List<ZipEntry>) zipEntriesTmp;
        }

        {
          // Token values are resolved per request from the path groups into a local map, so the
          // shared fields are never changed by requests. Example: ENTRY_TOKEN.app=${app} becomes
          // demo for /jars/demo.jar.
          Map<Pattern, String> entryTokenMap;

          entryTokenMap = new LinkedHashMap<Pattern, String>();

          for (Map.Entry<Pattern, String> entrySet : this.entryTokens.entrySet())
          {
            Pattern entryTokenPattern;
            String entryTokenVal;

            entryTokenPattern = entrySet.getKey();

            entryTokenVal = pathMatch.replaceFirst(entrySet.getValue());

            if (logger.isLoggable(LOGGER, Level.FINE))
            {
              logger.fine(LOGGER, "JAR Entry Token Pattern: " + entryTokenPattern + "=" + entryTokenVal);
            }

            entryTokenMap.put(entryTokenPattern, entryTokenVal);
          }

          rawEntryTokens = entryTokenMap;
        }

        {
          long tmpLastModTime;

          // Last-Modified is the newest entry time in the TOC; entries at 1000 ms and 5000 ms give
          // 5000. With no entries the value stays at -1.
          tmpLastModTime = -1L;

          for (ZipEntry zipEntry : zipEntries)
          {
            long entryModTime;

            entryModTime = zipEntry.getTime();

            if (entryModTime > tmpLastModTime)
            {
              tmpLastModTime = entryModTime;
            }
          }

          lastModTime = tmpLastModTime;
        }

        if (logger.isLoggable(LOGGER, Level.FINE))
        {
          logger.fine(LOGGER, "Determined last-modified time for JAR.  jar=[ " + fullPath + " ], lastModified=[ " + new Date(lastModTime) + " ]");
        }

        // The suffix check ignores case, so .ZIP and .zip are both served as application/zip; any
        // other path is served as a JAR.
        if (fullPath.toLowerCase().endsWith(".zip"))
        {
          httpResponse.setContentType("application/zip");
        }
        else
        {
          httpResponse.setContentType("application/java-archive");
        }

        {
          httpResponse.setDateHeader("Last-Modified", lastModTime);
        }

        // Any protocol other than HTTP/1.0 is treated as HTTP/1.1 and gets the chunked header,
        // since the archive length is not known before streaming.
        http11 = !"HTTP/1.0".equalsIgnoreCase(httpRequest.getProtocol());

        if (http11)
        {
          if (logger.isLoggable(LOGGER, Level.FINE))
          {
            logger.fine(LOGGER, "Using chunked Transfer-Encoding for " + httpRequest.getProtocol() + " JAR request.  jar=[ " + fullPath + " ]");
          }

          httpResponse.setHeader("Transfer-Encoding", "chunked");
        }
        else
        {
          if (logger.isLoggable(LOGGER, Level.FINE))
          {
            logger.fine(LOGGER, "Using NO Transfer-Encoding for " + httpRequest.getProtocol() + " JAR request.  jar=[ " + fullPath + " ]");
          }
        }

        httpResponseOutputStream = httpResponse.getOutputStream();

        loZipStream = new ZipOutputStream(httpResponseOutputStream);

        // The level must be set before the first putNextEntry, because it applies to entries
        // written after it.
        loZipStream.setLevel(this.compressionLevel);

        if (logger.isLoggable(LOGGER, Level.FINE))
        {
          logger.fine(LOGGER, "Set compression level to " + this.compressionLevel + " for jar file.  jar=[ " + fullPath + " ]");
        }

        {
          int entryMatcherCount;
          List<String> fmtEntryFinders;

          entryMatcherCount = this.entryMatchers.size();

          if (logger.isLoggable(LOGGER, Level.FINE))
          {
            logger.fine(LOGGER, "Determining entry finders for jar.  jar=[ " + fullPath + " ]");
          }

          fmtEntryFinders = new ArrayList<String>(this.entryFinders.size());

          // Tokens are substituted into each finder once per request. The resulting list keeps the
          // same index as entryMatchers, so fmtEntryFinders.get(i) pairs with matcher i.
          for (String unprocessedEntryFinder : this.entryFinders)
          {
            String entryFinderWork;

            entryFinderWork = unprocessedEntryFinder;

            if (logger.isLoggable(LOGGER, Level.FINER))
            {
              logger.finer(LOGGER, "JAR Finder starting value: " + entryFinderWork);
            }

            for (Map.Entry<Pattern, String> rawEntryToken : rawEntryTokens.entrySet())
            {
              Pattern entryTokenPattern;
              String entryToken;
              Matcher entryTokenMatch;

              entryTokenPattern = rawEntryToken.getKey();
              entryToken = rawEntryToken.getValue();
              entryTokenMatch = entryTokenPattern.matcher(entryFinderWork);

              if (entryTokenMatch.find())
              {
                if (logger.isLoggable(LOGGER, Level.FINER))
                {
                  logger.finer(LOGGER, "Entry token pattern MATCHES JAR entry finder.  pattern=[ " + entryTokenPattern + " ], jarFinder=[ " + entryFinderWork + " ], tokenValue=[ " + entryToken + " ]");
                }

                // The token value is used as a replacement string, so any $ or backslash left in
                // it is read as a group reference or an escape. Here $1 would be the token text
                // itself, because of the group that wraps each token pattern.
                entryFinderWork = entryTokenMatch.replaceAll(entryToken);

                if (logger.isLoggable(LOGGER, Level.FINER))
                {
                  logger.finer(LOGGER, "Replaced token pattern in JAR entry finder.  pattern=[ " + entryTokenPattern + " ], jarFinder=[ " + entryFinderWork + " ]");
                }
              }
              else if (logger.isLoggable(LOGGER, Level.FINEST))
              {
                logger.finest(LOGGER, "Entry token pattern does NOT match JAR entry finder.  pattern=[ " + entryTokenPattern + " ], jarFinder=[ " + entryFinderWork + " ]");
              }
            }

            if (logger.isLoggable(LOGGER, Level.FINE))
            {
              logger.fine(LOGGER, "JAR Entry Finder: " + entryFinderWork);
            }

            fmtEntryFinders.add(entryFinderWork);
          }

          for (ZipEntry zipEntry : zipEntries)
          {
            if (logger.isLoggable(LOGGER, Level.FINE))
            {
              logger.fine(LOGGER, "Processing ZIP entry for jar. " + "  jar=[ " + fullPath + " ]" + ", entry=[ " + zipEntry.getName() + " ]" + ", directory=[ " + zipEntry.isDirectory() + " ], size=[ " + zipEntry.getSize() + " ], modified=[ " + zipEntry.getTime() + " ]");
            }

            // Directory entries carry no data and need no classpath resource.
            if (zipEntry.isDirectory())
            {
              if (logger.isLoggable(LOGGER, Level.FINER))
              {
                logger.finer(LOGGER, "Handling directory ZIP entry for jar.  jar=[ " + fullPath + " ]" + ", entry=[ " + zipEntry.getName() + " ]");
              }

              loZipStream.putNextEntry(zipEntry);

              loZipStream.closeEntry();

              continue;
            }

            if (logger.isLoggable(LOGGER, Level.FINER))
            {
              logger.finer(LOGGER, "Handling file ZIP entry for jar.  jar=[ " + fullPath + " ]" + ", entry=[ " + zipEntry.getName() + " ]");
            }

            // Always use {@link InputStream} over {@link Reader} for
            // binary files
            IOUtilities.close(zipEntrySrcIn);

            zipEntrySrcIn = null;

            // Matchers are tried in init order and must match the whole entry name. A matcher
            // whose resource is absent falls through to the next one, ending with the catch-all,
            // which uses the entry name itself as the resource path.
            for (int i = 0; i < entryMatcherCount; ++i)
            {
              Pattern entryMatcher;
              Matcher entryMatch;

              entryMatcher = this.entryMatchers.get(i);
              entryMatch = entryMatcher.matcher(zipEntry.getName());

              if (logger.isLoggable(LOGGER, Level.FINER))
              {
                logger.finer(LOGGER, "Matching ZIP entry against pattern.  entry=[ " + zipEntry.getName() + " ], pattern=[ " + entryMatcher + " ]" + ", matches=[ " + entryMatch.matches() + " ]");
              }

              if (entryMatch.matches())
              {
                String fmtEntryFinder;
                String entryResourcePath;

                fmtEntryFinder = fmtEntryFinders.get(i);

                if (logger.isLoggable(LOGGER, Level.FINER))
                {
                  logger.finer(LOGGER, "Determining ZIP entry resource path from finder.  entry=[ " + zipEntry.getName() + " ]" + ", finder=[ " + fmtEntryFinder + " ]");
                }

                // Groups from the entry name fill the finder's $n and ${name} references. With the
                // catch-all, css/site.css maps to css/site.css.
                entryResourcePath = entryMatch.replaceFirst(fmtEntryFinder);

                if (logger.isLoggable(LOGGER, Level.FINER))
                {
                  logger.finer(LOGGER, "Determined ZIP entry resource path from finder.  entry=[ " + zipEntry.getName() + " ]" + ", resourcePath=[ " + entryResourcePath + " ]" + ", finder=[ " + fmtEntryFinder + " ]");
                }

                // Class.getResourceAsStream resolves a path without a leading slash against this
                // class's package, and a path with one against the classpath root.
                zipEntrySrcIn = CLASS.getResourceAsStream(entryResourcePath);

                if (logger.isLoggable(LOGGER, Level.FINER))
                {
                  logger.finer(LOGGER, "Looking for ZIP entry via resource path " + "entry=[ " + zipEntry.getName() + " ]" + ", resourcePath=[ " + entryResourcePath + " ]" + ", found=[ " + (zipEntrySrcIn != null) + " ]");
                }

                if (zipEntrySrcIn != null)
                {
                  break;
                }
              }
            }

            // Entries are streamed in TOC order, so a missing resource is detected only after
            // earlier entries have already been written to the response.
            if (zipEntrySrcIn == null)
            {
              ServletException failure;

              failure = new ServletException("Unable to find resource for JAR file: " + "jarPath=[ " + fullPath + " ]" + ", toc=[ " + tocPath + " ]" + ", entry=[ " + zipEntry.getName() + " ]");

              logger.severe(LOGGER, failure);

              throw failure;
            }

            if (logger.isLoggable(LOGGER, Level.FINER))
            {
              logger.finer(LOGGER, "Adding next ZIP entry to JAR. " + "entry=[ " + zipEntry.getName() + " ]" + ", jar=[ " + fullPath + " ]");
            }

            // The TOC entry is written as it is, so its name, listed size and time go into the
            // archive. For a deflated entry, ZipOutputStream compares the preset size with the
            // bytes written when closeEntry runs and throws ZipException if they differ, so the
            // listed size must equal the resource's length.
            loZipStream.putNextEntry(zipEntry);

            IOUtilities.siphon(zipEntrySrcIn, loZipStream);

            loZipStream.closeEntry();


            if (logger.isLoggable(LOGGER, Level.FINE))
            {
              logger.fine(LOGGER, "Added file ZIP entry to JAR. " + "entry=[ " + zipEntry.getName() + " ]" + ", jar=[ " + fullPath + " ]");
            }

            zipEntrySrcIn.close();

            zipEntrySrcIn = null;
          }
        }

        if (logger.isLoggable(LOGGER, Level.FINE))
        {
          logger.fine(LOGGER, "Completed jar file.  jar=[ " + fullPath + " ]");
        }

        loZipStream.flush();

        // finish writes the central directory; without it the client receives an archive it cannot
        // read.
        loZipStream.finish();

        loZipStream.close();


        // Nulling the stream after a clean close keeps finally from closing it again.
        loZipStream = null;
      }
      catch (ServletException failure)
      {
        throw failure;
      }
      catch (IOException failure)
      {
        throw failure;
      }
      catch (Exception failure)
      {
        // Anything else, including the RuntimeException for a malformed TOC line, is wrapped so
        // that doGet throws only its declared types.
        throw new ServletException(failure);
      }
      finally
      {
        // Sources are closed first, then the zip stream, then the response stream. Any of them may
        // still be null if the request ended early.
        IOUtilities.close(zipEntrySrcIn);
        IOUtilities.close(loZipStream);
        IOUtilities.close(httpResponseOutputStream);

        logger.exiting(LOGGER, CLASS, "doGet()");
      }
    }
  }

  /**
   * <p>
   * Reads the contents of a JAR file table-of-contents from the
   * classpath's resources.  Each line of the file is expected to have
   * three columns:
   * </p>
   *
   * <ol>
   *   <li>File size (bytes)</li>
   *   <li>Date/Time (following Unix "ls -l" conventions)</li>
   *   <li>Relative Path (index.html, css, js, images, etc.)</li>
   * </ol>
   *
   * <p>
   * This implementation sets the ZIP entry time via
   * {@link ZipEntry#setTime} using a {@link DateFormat} built using
   * the pattern, <tt>"EEE MMM dd HH:mm:ss zzz yyyy"</tt>.
   * </p>
   *
   * @param tocPath The path of the table-of-contents text file,
   *                relative to the classpath.
   *
   * @return The text entries in the table-of-contents file, parsed into
   *         {@link ZipEntry} instances, or <tt>null</tt> if the file
   *         was not found.  The return value <em>must</em> be ordered
   *         as well, as that will control the ordering of files in the
   *         resultant JAR file.
   */
  protected List<ZipEntry> readTableOfContents(String tocPath)
                                           throws ParseException,
                                                  IOException
  {
    LogUtilities logger;

    logger = LogUtilities.entering(LOGGER, CLASS, "readTableOfContents()");

    {
      InputStream tocIn;
      BufferedReader tocReader;

      tocIn = null;
      tocReader = null;

      try
      {
        List<ZipEntry> zipEntries;
        String tocLine;
        int lineNum;

        tocIn = CLASS.getResourceAsStream(tocPath);

        if (logger.isLoggable(LOGGER, Level.FINE))
        {
          logger.fine(LOGGER, "Looking for table of contents.  path=[ " + tocPath + " ], found=[ " + (tocIn != null) + " ]");
        }

        // Null, not an empty list, tells doGet the file is missing, which becomes a 404. An
        // existing but empty file yields an archive with no entries.
        if (tocIn == null) // No TOC, no ZIP entries
        {
          return null; // explicitly null
        }

        // The TOC file is read as UTF-8
        tocReader = new BufferedReader(new InputStreamReader(tocIn, "UTF-8"));

        zipEntries = new LinkedList<ZipEntry>();

        lineNum = 0;
        tocLine = tocReader.readLine();

        while (tocLine != null)
        {
          ++lineNum;

          try
          {
            StringTokenizer tokens;
            Object tokensList;
            String fileSizeStr;
            long fileSize;
            String fileDateStr;
            Date fileDate;
            long fileLastModTime;
            String fileNameStr;
            String fileName;
            ZipEntry zipEntry;

            if (logger.isLoggable(LOGGER, Level.FINE))
            {
              logger.fine(LOGGER, "Read line from table of contents.  path=[ " + tocPath + " ], line=[ " + tocLine + " ]");
            }

            // Delimiters are returned as tokens, so whitespace inside the date and the file name
            // is kept exactly as written instead of being collapsed.
            tokens = new StringTokenizer(tocLine, " \t\n\r\f", true);

            tokensList = null;

            // Leading whitespace is skipped. A blank or whitespace-only line runs out of tokens
            // here, which fails the whole table of contents and reports its 1-based line number.
            do
            {
              // Skip whitespace delimiter tokens
              fileSizeStr = tokens.nextToken().trim();
            }
            while (fileSizeStr.length() == 0);

            fileSize = Long.parseLong(fileSizeStr);

            if (logger.isLoggable(LOGGER, Level.FINE))
            {
              logger.fine(LOGGER, "Determined file size: " + fileSize);
            }

            // The date is rebuilt from exactly 12 tokens: the delimiter after the size, then six
            // fields (EEE MMM dd HH:mm:ss zzz yyyy) and the five delimiters between them. Each gap
            // must therefore be a single whitespace character. A day padded with an extra space
            // shifts the count and the parse fails.
            fileDateStr = "";

            // Date fields and their delimiters: EEE MMM dd HH:mm:ss zzz yyyy
            for (int tokenIndex = 0; tokenIndex < 12; ++tokenIndex)
            {
              fileDateStr += tokens.nextToken();
            }

            if (logger.isLoggable(LOGGER, Level.FINE))
            {
              logger.fine(LOGGER, "Determined modified time: " + fileDateStr);
            }

            fileDate = DATE_FORMAT.get().parse(fileDateStr.trim());

            if (logger.isLoggable(LOGGER, Level.FINE))
            {
              logger.fine(LOGGER, "Parsed modified time: " + fileDate);
            }

            fileLastModTime = fileDate.getTime();

            // Everything after the date is the entry name, so names may contain spaces; only the
            // outer whitespace is trimmed.
            fileNameStr = "";

            while (tokens.hasMoreTokens())
            {
              fileNameStr += tokens.nextToken();
            }

            fileName = fileNameStr.trim();

            if (logger.isLoggable(LOGGER, Level.FINE))
            {
              logger.fine(LOGGER, "Determined entry name: " + fileName);
            }

            zipEntry = new ZipEntry(fileName);

            zipEntry.setSize(fileSize);

            zipEntry.setTime(fileLastModTime);

            zipEntries.add(zipEntry);
          }
          catch (Exception failure)
          {
            throw new RuntimeException("Failed to parse table-of-contents.  lineNumber=[ " + lineNum + " ], line=[ " + tocLine + " ]", failure);
          }

          tocLine = tocReader.readLine();
        }

        tocReader.close();

        // Closing the reader also closes tocIn, so both are nulled to keep finally from closing
        // them a second time.
        tocReader = null;

        tocIn = null;

        return zipEntries;
      }
      finally
      {
        IOUtilities.close(tocReader);
        IOUtilities.close(tocIn);

        logger.exiting(LOGGER, CLASS, "readTableOfContents()");
      }
    }
  }
}
