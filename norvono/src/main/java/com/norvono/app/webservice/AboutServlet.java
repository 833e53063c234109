/*
 * Serves a plain HTML page that shows a build number and build date taken from a properties
 * resource on the classpath. init reads the resource once into buildProps, and each doGet writes
 * the two values inside a PRE block as UTF-8.
 */
package com.norvono.app.webservice;

import com.norvono.core.io.IOUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AboutServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(
        SOAPTransformerServlet.class.getName()
    );

    private Properties buildProps;

    ////////////////////////////////////////////////////////////////////////////

    public void init() throws ServletException {
        InputStream is=null;
        // Created before the try so doGet always finds an object; when loading fails it simply
        // stays empty.
        buildProps=new Properties();
        try{
            is=getClass().getResourceAsStream(
                "/resources/eas-web-service-build.properties"
            );
            // A missing resource makes getResourceAsStream return null, and load then throws
            // NullPointerException, which the catch handles like any other failure.
            buildProps.load(is);
        }catch(Exception e){
            LOGGER.log(
                Level.WARNING, "Failed to load eas-web-service-build.properties",
                e
            );
            return;
        }finally{
            IOUtilities.close(is);
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        response.setContentType("text/html; charset=utf-8");
        OutputStream os=response.getOutputStream();
        OutputStreamWriter osw=new OutputStreamWriter(os,"UTF-8");
        PrintWriter pw=new PrintWriter(osw);
        pw.println("<HTML><HEAD></HEAD><BODY><PRE>");
        // Properties.get returns null for an absent key, so an empty buildProps prints null -
        // null.
        pw.println(buildProps.get("BuildNumber")+" - "+buildProps.get("BuildDate"));
        pw.println();
        pw.println("- - - - - - - - - - - - - - - - - - - - ");
        pw.println("</PRE></BODY></HTML>");
        pw.flush();
        pw.close();
    }

}
