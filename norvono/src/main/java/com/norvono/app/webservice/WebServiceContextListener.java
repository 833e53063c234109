/*
 * Builds the application-wide WebServiceUtilities when the servlet context starts and tears it
 * down when the context stops. Startup reads webservices.properties through
 * CoreUtilities.openSRDHomeResource, fills in a default extension directory, and constructs the
 * utilities from the properties. It then stores them in the servlet context, where
 * WebServiceUtilitiesFilter finds them for each request. Shutdown fetches the same instance, calls
 * destroy and removes it from the context.
 */
package com.norvono.app.webservice;

import com.norvono.core.CoreUtilities;
import com.norvono.core.io.IOUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Handles initializing and destroying the WebServiceUtilities during
 * servlet context construction and destruction.
 */
public class WebServiceContextListener
implements ServletContextListener {

    private static final Logger LOGGER =
            Logger.getLogger(WebServiceContextListener.class.getName());
    
    
    public void contextInitialized(ServletContextEvent sce) {
        
        // Declared outside the try so the finally block can close whatever was opened.
        InputStream is = null;

        try {

            LOGGER.finer("Opening file 'webservices.properties'...");

            // Load the webservices.properties file.
            is = CoreUtilities.openSRDHomeResource("webservices.properties");

            LOGGER.finer("Opened file 'webservices.properties'.");
            LOGGER.finer("Loading file 'webservices.properties'...");

            Properties props = new Properties();
            props.load(is);

            LOGGER.finer("Loaded file 'webservices.properties'.  " +
                         "props=[ " + props + " ]");
            

            LOGGER.finer("Setting default properties if not specified....");
            
            // Default the properties.  If an extensionDir is not specified then
            // use the SRDHome/ext directory.
            
            String key = "extensionDir";
            // The numbered key is checked as well, so a configuration that uses only
            // extensionDir.1 does not get the default added beside it. Only when neither key
            // exists is extensionDir set to the ext directory under the SRD home: a home of
            // /opt/app gives /opt/app/ext.
            String seqKey = key + ".1";
            
            if (props.getProperty(key) == null &&
                    props.getProperty(seqKey) == null) {
                
                File srdHome = new File(CoreUtilities.getSRDHome());
                File extDir = new File(srdHome, "ext");
                props.setProperty(key, extDir.toString());
            }
            
            LOGGER.finer("Set default properties for those not specified.  " +
                         "props=[ " + props + " ]");

            LOGGER.finest("Constructing WebServiceUtilities....");

            // Create the WebServiceUtilities.
            WebServiceUtilities utilities = new WebServiceUtilities(props);

            LOGGER.finest("Constructed WebServiceUtilities.");
            LOGGER.finest("Storing WebServiceUtilities in ServletContext....");

            // Store them in the servlet context.

            ServletContext servletContext = sce.getServletContext();

            // From here on the utilities can be found through the servlet context; if startup
            // failed before this line, nothing is stored.
            WebServiceUtilities.setUtilities(servletContext, utilities);

            LOGGER.finest("Stored WebServiceUtilities in ServletContext.");

        } catch (FileNotFoundException e) {

            // FileNotFoundException must be caught before IOException because it is a subclass,
            // which gives a missing file its own message. Every failure path logs and throws an
            // unchecked exception out of contextInitialized to the container.
            LOGGER.log(Level.SEVERE, "Failure initializing.", e);
            throw new RuntimeException("Failed to find webservices.properties.",
                                       e);

        } catch (IOException e) {

            LOGGER.log(Level.SEVERE, "Failure initializing.", e);
            throw new RuntimeException("Failed to open webservices.properties.",
                                       e);
        } catch (RuntimeException e) {
            
            // Runtime exceptions are rethrown unchanged so the generic Exception branch below does
            // not wrap them a second time.
            LOGGER.log(Level.SEVERE, "Failure initializing.", e);
            throw e;
            
        } catch (Exception e) {
            
            LOGGER.log(Level.SEVERE, "Failure initializing.", e);
            throw new RuntimeException("An unexecpted failure occured.", e);
        
        } finally {

            // Runs on success and failure alike, so the stream is handed to close in both cases;
            // is is still null when opening failed.
            IOUtilities.close(is);
        }
    }

    public void contextDestroyed(ServletContextEvent sce) {

        ServletContext servletContext = sce.getServletContext();
        WebServiceUtilities utilities = null;
        
        try {

            // If the utilities cannot be fetched, shutdown logs and returns without calling
            // destroy or remove, so a failed lookup does not abort context destruction.
            utilities = WebServiceUtilities.getUtilities(servletContext);
            
        } catch (Exception e) {
            
            LOGGER.log(Level.WARNING,
                    "Ignoring failure to get WebServiceUtilities during shutdown.",
                    e);
            return;
        }
        
        // The instance is destroyed while it is still stored in the context, and only then
        // removed.
        utilities.destroy();
        LOGGER.finer("Destroyed the WebServiceUtilities.");
        
        // Remove them.
        WebServiceUtilities.removeUtilities(servletContext);
        LOGGER.finer("Removed the WebServiceUtilities from ServletContext.");
    }
}
