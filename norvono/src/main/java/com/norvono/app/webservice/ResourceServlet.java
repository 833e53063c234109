package com.norvono.app.webservice;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Outputs a text resource with the specified name.  Attempts to get resources
 * with an empty name or the name "/" will result in 404 (Not Found) errors.
 * <p>
 * Note that a special feature of this servlet is that the following tokens
 * will be replaced in the content of the outputted file:
 * <ul>
 * <li>"${request.scheme}"</li>
 * <li>"${request.serverName}"</li>
 * <li>"${request.serverPort}"</li>
 * <li>"${request.contextPath}"</li>
 * </ul>
 *
 */
public class ResourceServlet extends HttpServlet {
  //
  // Private constants ---------------------------------------------------------
  //
  /**
   * This object's logger.  Cannot be null.
   */
  private static final Logger LOGGER = Logger.getLogger(
      ResourceServlet.class.getName());
  
  /**
   * Default constructor.
   */
  public ResourceServlet() {
    super();
  }  
  

  //
  // HttpServlet methods overridden --------------------------------------------
  //
  /**
   * Outputs the requested text resource.
   * 
   * @param request The servlet request.  Cannot be null.
   * @param response The servlet response.  Cannot be null.
   * @throws ServletException Thrown on an unrecoverable error.
   * @throws IOException Thrown on an I/O error.
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {
    // Any failure not handled below becomes a 500 response whose message is the exception's
    // toString().
    try {
      LOGGER.fine("Resource requested via HTTP.");
      //
      // Setup.
      //
      WebServiceUtilities utils = WebServiceUtilities.getUtilities(
          getServletContext());
      //
      // Check path.
      //
      String path = request.getPathInfo();
      LOGGER.fine(
          "Determined requested resource  path.  path=[ " + path + " ]");
      // getPathInfo() is null when the request has nothing after the servlet mapping. That case
      // and a bare "/" name no resource.
      if ((path == null) || (path.length() == 0) || path.equals("/")) {
        LOGGER.warning(
            "Sending 404 error (Not Found) for requested resource path." +
            "  path=[ " + path + " ]");
        response.sendError(HttpServletResponse.SC_NOT_FOUND,
            "Not Found: " + path);
        return;
      }
      //
      // Remove the leading '/' so the path is relative.
      //
      if (path.startsWith("/")) {
        // getTextResource is given a relative name: "/xsd/a.xsd" becomes "xsd/a.xsd".
        path = path.substring(1);
        LOGGER.fine(
            "Removed leading '/' from resource path." +
              "  path=[ " + path + " ]");
      }
      // FileNotFoundException is caught here, so a missing resource gives a 404 instead of
      // reaching the outer 500 handler.
      try {
        //
        // Get the text resource.
        //
        LOGGER.fine("Getting the text resource....");
        String text = utils.getTextResource(path);
        LOGGER.fine("Obtained the text resource.  text=[ " + text + " ]");
        //
        // Special processing for detecting when tokens are embedded
        // in the file.  Replace such tokens with their server context.
        //
        LOGGER.fine("Performing subtitutions on obtained text...");
        // Tokens take the values of the current request, so the same resource text can come out
        // differently per request.
        text = doSubstitutions(text, request, response);
        LOGGER.fine(
            "Performed subtitutions on obtained text. text=[ " + text + " ]");
        //
        // Set the content type.  Assume UTF-8.
        //
        response.setContentType("text/xml; charset=UTF-8");
        //
        // Output the resource.
        //
        LOGGER.fine("Sending substituted text to HTTP client....");
        // The writer's UTF-8 must match the charset declared in the content type. The flush pushes
        // its buffered characters into the response.
        OutputStreamWriter writer = new OutputStreamWriter(
            response.getOutputStream(), "UTF-8");
        writer.write(text);
        writer.flush();
        LOGGER.fine("Sent substituted text to HTTP client.");
      } catch (FileNotFoundException fnfe) {
        LOGGER.log(Level.WARNING,
            "Sending 404 (Not Found) for requested path.  path=[ " + path +
              " ]", fnfe);
        response.sendError(HttpServletResponse.SC_NOT_FOUND,
          "Not Found: " + path);
        return;
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE,
          "Failed to get resource.", e);
      response.sendError(
          HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
    }
  }
  
  
  //
  // Private methods -----------------------------------------------------------
  //
  /**
   * Replaces all server related configurations in the specified text.
   * 
   * @param text The text to perform substitutions on.  Cannot be null.
   * @param request The servlet request.  Cannot be null.
   * @param response The servlet response.  Cannot be null.
   * @return The modified text.  Never null.  May be unchanged if nothing was
   * substituted.
   */
  private String doSubstitutions(String text, HttpServletRequest request,
      HttpServletResponse response) {
    //
    // Replace all occurences of ${request.scheme}.
    //
    if (text.indexOf("${request.scheme}") >= 0) {
      // The indexOf checks only choose which log message is written. replaceAll alone would give
      // the same text.
      LOGGER.fine(
          "Replacing ${request.scheme} with '" + request.getScheme() + "'.");
      // The token is used as a regular expression, so '$', the braces and the dot are escaped.
      text = text.replaceAll("\\$\\{request\\.scheme\\}", request.getScheme()); 
    } else {
        LOGGER.fine(
            "Token ${request.scheme} not found in text.");
    }
    //
    // Replace all occurences of ${request.serverName}.
    //
    if (text.indexOf("${request.serverName}") >= 0) {
      LOGGER.fine(
          "Replacing ${request.serverName} with '" +
            request.getServerName() + "'.");
      text = text.replaceAll("\\$\\{request\\.serverName\\}",
          request.getServerName()); 
    } else {
      LOGGER.fine(
          "Token ${request.serverName} not found in text.");
    }
    //
    // Replace all occurences of ${request.serverPort}.
    //
    if (text.indexOf("${request.serverPort}") >= 0) {
      LOGGER.fine(
          "Replacing ${request.serverPort} with '" +
            request.getServerPort() + "'.");
      // The port is an int and is converted to text for the replacement.
      text = text.replaceAll("\\$\\{request\\.serverPort\\}",
          String.valueOf(request.getServerPort())); 
    } else {
      LOGGER.fine(
          "Token ${request.serverPort} not found in text.");
    }
    //
    // Replace all occurences of ${request.contextPath}.
    //
    if (text.indexOf("${request.contextPath}") >= 0) {
      LOGGER.fine(
          "Replacing ${request.contextPath} with '" +
            request.getContextPath() + "'.");
      text = text.replaceAll("\\$\\{request\\.contextPath\\}",
          request.getContextPath()); 
    } else {
      LOGGER.fine(
          "Token ${request.contextPath} not found in text.");
    }
    //
    // Return result.
    //
    return text;
  }
  
}
