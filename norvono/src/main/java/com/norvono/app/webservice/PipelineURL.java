package com.norvono.app.webservice;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a pipeline URL which points at a web service.
 *
 */
public class PipelineURL
  implements Serializable {
  //
  // Public constants ----------------------------------------------------------
  //
  /**
   * Name of concurrency URL parameter.
   */
  public static final String CONCURRENCY_PARAM = "concurrency";
  
  /**
   * Name of read timeout URL parameter.
   */
  public static final String READ_TIMEOUT_PARAM = "readTimeout";
  
  /**
   * Name of maximum requests URL parameter.
   */
  public static final String MAX_REQUESTS_PARAM = "maxRequests";
  
  
  //
  // Private constants ---------------------------------------------------------
  //
  /**
   * Map of {@link java.util.regex.Pattern Pattern} objects to match expected
   * web service URL parameters.
   */
  private static final Map PARAM_PATTERNS;
  //
  static {
    // The finally block is the one place the final field is assigned, so the compiler sees it set
    // on every path.
    Map map = null;
    String[] paramNames = null;
    try {
      int i = 0;
      String paramName = null;
      Pattern pattern = null;
      //
      map = new HashMap();
      paramNames = new String[] {
        CONCURRENCY_PARAM,
        READ_TIMEOUT_PARAM,
        MAX_REQUESTS_PARAM
      };
      for (i = 0; i < paramNames.length; i++) {
        paramName = paramNames[i];
        // Matches the name in any letter case, but only right after '?' or '&', and captures a
        // non-empty value up to the next '&'. For "?concurrency=4&readTimeout=500" the concurrency
        // pattern matches "?concurrency=4" and captures "4". An empty value, as in
        // "concurrency=&", does not match and counts as absent.
        pattern = Pattern.compile("(?i)[?&]" + paramName + "=([^&]+)");
        map.put(paramName, pattern);
      }
    } finally {
      PARAM_PATTERNS = Collections.unmodifiableMap(map);
    }
  }

  
  //
  // Private members -----------------------------------------------------------
  //
  /**
   * Host name of pipeline URL.
   */
  private String host;
  
  /**
   * Port of pipeline URL.
   */
  private int port;
  
  /**
   * Path of pipeline URL.
   */
  private String path;
  
  /**
   * Gets the number of concurrent connections to use when sending requests
   * via this pipeline to the endpoint.
   */
  private int concurrency;

  /**
   * Gets the read timeout in milliseconds to use when sending requests via
   * this pipeline to the endpoint.
   */
  private long readTimeout;
  
  /**
   * Gets the maximum number of requests to send to the endpoint through this
   * pipeline URL before closing this pipeline and opening a new one.
   */
  private int maxRequests;
  
  /**
   * Text of URL which points to this pipeline.
   */
  private String urlText;
  
  /**
   * Internal URL which points to this pipeline.
   */
  private URL url;
  
  
  //
  // Constructors --------------------------------------------------------------
  //
  /**
   * Constructs the URL for a web endpoint using the specified host and path.
   * 
   * @param host The host.  Cannot be null or empty.
   * @param port The port.  Must be positive.
   * @param path The path.  Cannot be null or empty.
   * @throws NullPointerException Thrown if host or path are null.
   * @throws IllegalArgumentException Thrown if host or path are empty or if
   * either the port or the concurrency are illegal.
   */
  public PipelineURL(String host, int port, String path) {
    // Same as concurrency 1, a 30000 ms read timeout and no request limit.
    this(host, port, path, 1);
  }
  
  
  /**
   * Constructs the URL for a web endpoint using the specified host and path.
   * All requests sent to the endpoint through this pipeline will be through
   * the specified number of concurrent connections.  The default read timeout
   * of 30 seconds will be used.
   * 
   * @param host The host.  Cannot be null or empty.
   * @param port The port.  Must be positive.
   * @param path The path.  Cannot be null or empty.
   * @param concurrency The number of concurrent connections to use when sending
   * requests to the endpoint.
   * @throws NullPointerException Thrown if host or path are null.
   * @throws IllegalArgumentException Thrown if host or path are empty or if
   * either the port or the concurrency are illegal.
   */
  public PipelineURL(String host, int port, String path, int concurrency) {
    // 30000 ms is the 30 second default, and a maxRequests of 0 means the pipeline is never closed
    // for reaching a count.
    this(host, port, path, concurrency, 30000L, 0);
  }
  
  
  /**
   * Constructs the URL for a web endpoint using the specified host, path,
   * read timeout, and maximum requests sent prior to re-establishing the
   * pipeline.
   * 
   * @param host The host.  Cannot be null or empty.
   * @param port The port.  Must be positive.
   * @param path The path.  Cannot be null or empty.
   * @param concurrency The number of concurrent connections to use when sending
   * requests to the endpoint.
   * @param readTimeout The read timeout in milliseconds to use for all
   * requests sent through this pipeline.  Must be non-negative.
   * @param maxRequests The maximum number of requests to send to the endpoint
   * through this pipeline URL before closing this pipeline and opening a new
   * one.  Zero means never close and just continue using this pipeline forever.
   * @throws NullPointerException Thrown if host or path are null.
   * @throws IllegalArgumentException Thrown if host or path are empty, if
   * either the port or concurrency are illegal, or if the read timeout or
   * maximum requests are negative numbers.
   */
  public PipelineURL(String host, int port, String path, int concurrency,
      long readTimeout, int maxRequests) {
    super();
    // Null checks come first, so a null argument gets its own message instead of failing inside
    // trim().
    if (host == null) {
      throw new NullPointerException(
          "The specified host cannot be null.");
    }
    if (path == null) {
      throw new NullPointerException(
          "The specified path cannot be null.");
    }
    // Whitespace-only values are rejected, but the stored host and path keep their original,
    // untrimmed text.
    if (host.trim().length() == 0) {
      throw new IllegalArgumentException(
          "The specified host cannot be empty string.");
    }
    if (path.trim().length() == 0) {
      throw new IllegalArgumentException(
          "The specified path cannot be empty string.");
    }
    if ((port <= 0) || (concurrency <= 0)) {
      throw new IllegalArgumentException(
          "The specified port and concurrency must be positive numbers." +
            "  port=[ " + port + " ], concurrency=[ " + concurrency + " ]");
    }
    if ((readTimeout < 0) || (maxRequests < 0)) {
      throw new IllegalArgumentException(
          "The specified read timeout and maximum requests cannot be negative" +
            " numbers.  readTimeout=[ " + readTimeout + " ], maxRequests=[ " +
            maxRequests + " ]");
    }
    this.host = host;
    this.port = port;
    this.path = path;
    this.concurrency = concurrency;
    this.readTimeout = readTimeout;
    this.maxRequests = maxRequests;
    urlText = "http://" + this.host + ":" + this.port + this.path + "?" +
        CONCURRENCY_PARAM + "=" + this.concurrency + "&" +
        READ_TIMEOUT_PARAM + "=" + this.readTimeout + "&" +
        MAX_REQUESTS_PARAM + "=" + this.maxRequests;
    // The constructor declares no checked exceptions, so a malformed result is rethrown unchecked.
    try {
      url = new URL(urlText);
    } catch (MalformedURLException mue) {
      throw new RuntimeException(
          "Pipeline URL deemed malformed.  urlText=[ " + urlText + " ]", mue);
    }
  }
  
  
  //
  // Public methods ------------------------------------------------------------
  //
  /**
   * Determines if this pipeline URL is equal to the specified object.
   * 
   * @param obj The object to compare against.
   * @return True if they are equal, otherwise false.
   */
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    // Exact class comparison, so a subclass instance never equals a PipelineURL and equals stays
    // symmetric.
    if (getClass() != obj.getClass()) {
      return false;
    }
    PipelineURL url = (PipelineURL) obj;
    // urlText encodes every field, so this compares host, port, path and all three settings.
    // hashCode uses the same text to stay consistent with equals.
    return urlText.equals(url.urlText);
  }
  
  
  /**
   * Gets the hash code for this pipeline URL.
   * 
   * @return The hash code.
   */
  public int hashCode() {
    return urlText.hashCode();
  }
  
  
  /**
   * Gets the host.
   * 
   * @return The host.
   */
  public String getHost() {
    return host;
  }
  
  
  /**
   * Gets the port.
   * 
   * @return The port.
   */
  public int getPort() {
    return port;
  }
  
  
  /**
   * Gets the path.
   * 
   * @return The path.
   */
  public String getPath() {
    return path;
  }
  
  
  /**
   * Gets the number of concurrent connections to use when sending requests
   * via this pipeline to the endpoint.
   * 
   * @return The number of concurrent connections.  Never negative.
   */
  public int getConcurrency() {
    return concurrency;
  }
  
  
  /**
   * Gets the read timeout in milliseconds to use when sending requests via
   * this pipeline to the endpoint.
   * 
   * @return The read timeout.  Never negative.
   */
  public long getReadTimeout() {
    return readTimeout;
  }
  
  
  /**
   * Gets the maximum number of requests to send to the endpoint through this
   * pipeline URL before closing this pipeline and opening a new one.
   * <p>
   * Note that zero is a valid return, and means never close the pipeline.
   * 
   * @return The maximum number of requests.  Never negative.
   */
  public int getMaxRequests() {
    return maxRequests;
  }
  
  
  /**
   * Gets the pipeline URL as a normal URL object.
   * 
   * @return The pipeline URL as a normal URL object.
   */
  public URL asURL() {
    return url;
  }
  
  
  /**
   * Parses a pipeline URL into a {@link PipelineURL PipelineURL} object.
   * 
   * @param urlText The pipeline URL text.  Cannot be null or empty.
   * @return The pipeline URL.  Never null.
   * @throws NullPointerException Thrown if the URL is null.
   * @throws IllegalArgumentException Thrown if the URL is empty or not a
   * legal pipeline URL.  Must be "http(s)://host:port/path" with optional
   * parameters "concurrency", "readTimeout", and "maxRequests".  If more
   * optional parameters are in the URL, then the "?" and "&" characters within
   * them must be correctly escaped prior to calling this method.  However, the
   * escaped parameters will NOT be unescaped by this method.  In other words,
   * just call this method with an escaped URL and the optional parameters can
   * be anything you want as long as the subset of parameters of interest to
   * the pipeline are NOT escaped.
   */
  public static PipelineURL parse(String urlText) {
    if (urlText == null) {
      throw new NullPointerException(
          "The specified URl cannot be null.");
    }
    if (urlText.length() == 0) {
      throw new IllegalArgumentException(
          "The specified URl cannot be empty.");
    }
    //
    // Local variables.
    //
    URL url = null;
    String arg = null;
    //
    // Extract pipeline parameters from URL.
    //
    try {
      url = new URL(urlText);
    } catch (Exception e) {
      throw new IllegalArgumentException(
          "The pipeline URL is malformed.  url=[ " + urlText + " ]");
    }
    String host = url.getHost();
    // URL.getPort() returns -1 when the text names no port, and the constructor rejects that.
    // Parsed text must therefore give an explicit port.
    int port = url.getPort();
    String path = url.getPath();
    // A URL with no path gives an empty path, which the constructor would reject, so "/" is used
    // instead.
    if ((path == null) || (path.trim().length() == 0)) {
      path = "/";
    }
    //
    // Parse concurrency.
    //
    int concurrency = 1;
    // The parameter is searched for in the whole text in any letter case. A repeated parameter is
    // rejected inside parseParameter.
    arg = parseParameter(urlText, CONCURRENCY_PARAM);
    if (arg != null) {
      try {
        concurrency = Integer.parseInt(arg);
        if (concurrency <= 0) {
          // Thrown only to reach the catch below. That catch also turns a non-numeric or
          // int-overflowing value, such as "3000000000", into the same message.
          throw new IllegalArgumentException();
        }
      } catch (Exception e) {
        throw new IllegalArgumentException(
            "The concurrency in the pipeline URL must be a positive integer" +
            " number if specified.  url=[ " + urlText +
            " ], concurrency=[ " + arg + " ]");
      }
    }
    //
    // Parse read timeout.
    //
    long readTimeout = 30000L;
    arg = parseParameter(urlText, READ_TIMEOUT_PARAM);
    if (arg != null) {
      try {
        readTimeout = Long.parseLong(arg);
        // Zero is allowed here, and only negative values are rejected.
        if (readTimeout < 0) {
          throw new IllegalArgumentException();
        }
      } catch (Exception e) {
        throw new IllegalArgumentException(
            "The read timeout in the pipeline URL must be a non-negative long" +
            " integer number if specified.  url=[ " + urlText +
            " ], readTimeout=[ " + arg + " ]");
      }
    }
    //
    // Parse maximum requests.
    //
    int maxRequests = 0;
    arg = parseParameter(urlText, MAX_REQUESTS_PARAM);
    if (arg != null) {
      try {
        maxRequests = Integer.parseInt(arg);
        // Zero is allowed and keeps the pipeline open indefinitely.
        if (maxRequests < 0) {
          throw new IllegalArgumentException();
        }
      } catch (Exception e) {
        throw new IllegalArgumentException(
            "The maximum requests in the pipeline URL must be a non-negative" +
            " integer number if specified.  url=[ " + urlText +
            " ], maxRequests=[ " + arg + " ]");
      }
    }
    //
    // Return results.
    //
    PipelineURL pipelineURL =
        new PipelineURL(host, port, path, concurrency, readTimeout, maxRequests);
    if ("https".equalsIgnoreCase(url.getProtocol())) {
      pipelineURL.urlText = "https" + pipelineURL.urlText.substring("http".length());
      try {
        pipelineURL.url = new URL(pipelineURL.urlText);
      } catch (MalformedURLException mue) {
        throw new RuntimeException(
            "Pipeline URL deemed malformed.  urlText=[ " + pipelineURL.urlText + " ]", mue);
      }
    }
    return pipelineURL;
  }  
  
  
  /**
   * Parses the specified parameter from the specified URL.
   * 
   * @param urlText The URL text to parse.  Cannot be null.
   * @param paramName The name of the parameter to find.  Must be a
   * legal and known pipeline URL parameter.
   * @return The value of the parameter.  May be null if the parameter was not
   * specified in the pipeline URL.
   * @throws IllegalArgumentException Thrown if the parameter is specifed more
   * than once in the URL.
   */
  private static String parseParameter(String urlText, String paramName)
    throws IllegalArgumentException {
    //
    // Get cached parameter pattern.
    //
    Pattern pattern = (Pattern) PARAM_PATTERNS.get(paramName);
    //
    // Determine if parameter is specified.
    //
    Matcher matcher = pattern.matcher(urlText);
    if (matcher.find()) {
      // Saved before the next find() moves the matcher on. It includes the leading '?' or '&' and
      // the name.
      String group = matcher.group();
      //
      // Ensure parameter is specified at most once.
      //
      if (matcher.find()) {
        throw new IllegalArgumentException(
            "The pipeline URL specifies more than one '" + paramName +
              "'.  url=[ " + urlText + " ]");
      }
      //
      // Return parameter's value.
      //
      Matcher matcher2 = pattern.matcher(group);
      // The saved group is matched whole, so replacing it with its capture leaves only the value:
      // "&maxRequests=10" becomes "10".
      return matcher2.replaceFirst("$1");
    } else {
      return null;
    }
  }

  
  //
  // Object methods overridden -------------------------------------------------
  //
  public String toString() {
    // Returns the rebuilt text, not the text given to parse. Parameter order and case may differ,
    // and parameters other than the three are not kept.
    return urlText;
  }
  
}
