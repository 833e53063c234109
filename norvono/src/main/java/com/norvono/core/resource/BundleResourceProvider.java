/*
 * Resolves resource contexts from Java resource bundles through a class loader chosen when the
 * provider is initialized. doInitialize turns the parameter into a fixed loader, or into null,
 * which means a loader is found on each lookup. doGetResourceContext asks getCurrentClassLoader
 * for that loader, loads the bundle for the requested locale and wraps it as a resource context. A
 * missing bundle yields the caller's default context instead of an error.
 */
package com.norvono.core.resource;

import com.norvono.core.resource.spi.AbstractResourceProvider;
import com.norvono.core.resource.spi.ResourceProvider;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.text.TextUtilities;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

public class BundleResourceProvider extends AbstractResourceProvider implements ResourceProvider
{
	// Data members.
	private static final String
		PACKAGE_NAME=BundleResourceProvider.class.getPackage().getName();
	/**
	 * When null, no loader is fixed, and getCurrentClassLoader resolves one again on every lookup.
	 */
	private ClassLoader classLoader;

	public BundleResourceProvider()
	{
		classLoader=null;
	}

	protected void doInitialize(String initParameter) throws ProviderInitializationException
	{
		// Parse the initialization parameter and set the class loader appropriately.
		if(initParameter==null)
			classLoader=null;
		else
		{
			try {
				// Text before the first colon selects the scheme; a parameter with no colon must
				// be one of three keywords, matched case-insensitively.
				int index=initParameter.indexOf(':');

				if(index<0)
				{
					initParameter=initParameter.toLowerCase();
					if(initParameter.equals("context"))
						classLoader=null; // Resolved dynamically from the current thread.
					else if(initParameter.equals("system"))
						classLoader=ClassLoader.getSystemClassLoader();
					else if(initParameter.equals("same"))
						classLoader=getClass().getClassLoader();
					else
						throw new ProviderInitializationException("The specified initialization parameter was not properly formatted.  initParameter=[ "+initParameter+" ]");
				}
				else
				{
					if(initParameter.substring(0,index).toLowerCase().equals("url"))
					{
						// A parameter whose colon is its last character, such as "url:", names no
						// paths.
						if(index==(initParameter.length()-1))
							throw new ProviderInitializationException("The specified initialization parameter does not contain any URL for the URLClassLoader.  initParameter=[ "+initParameter+" ]");

						// Each token must parse as a URL; a malformed one throws
						// MalformedURLException, which the generic catch below wraps.
						String[] paths=TextUtilities.parseTokens(initParameter.substring(index+1));

						URL[] urls=new URL[paths.length];

						for(int loop=0; loop<urls.length; ++loop)
						{
							 String path=paths[loop];

							urls[loop]=new URL(path);
						}

						classLoader=new URLClassLoader(urls);
					}
					else
						throw new ProviderInitializationException("The specified initialization parameter was not properly formatted.  initParameter=[ "+initParameter+" ]");
				}
			}
			catch(ProviderInitializationException ex)
			{
				// Rethrown unchanged so the generic catch does not wrap this method's own format
				// errors a second time.
				throw ex;
			}
			catch(Exception ex)
			{
				throw new ProviderInitializationException("Failed to initialize.  initParameter=[ "+initParameter+" ]",ex);
			}
		}
	}

	public Set getResourceContextNames() throws IllegalStateException, ProviderImplementationException
	{
		// Resource bundles cannot be listed.
		return null;
	}

	protected ResourceContext doGetResourceContext(String baseName,Locale locale,ResourceContext defaultResourceContext)
	{
		Object								context=null;
		ResourceBundle							bundle=null;
		java.lang.ClassLoader			classLoader=getCurrentClassLoader();

		// A null locale falls back to the JVM default before the bundle lookup.
		if(locale==null)
			locale=Locale.getDefault();

		try {
			bundle=ResourceBundle.getBundle(baseName,locale,classLoader);
		}
		catch(MissingResourceException ex)
		{
			// A missing bundle is not an error here; the caller's default, which may be null, is
			// returned.
			return defaultResourceContext;
		}

		return ResourceUtilities.asResourceContext(bundle);
	}

	protected ClassLoader getCurrentClassLoader()
	{
		ClassLoader	classLoader=this.classLoader;

		if(classLoader==null)
		{
			// Loaders are tried in order: the calling thread's context loader, then this class's
			// loader, then the system loader, which covers a class whose getClassLoader returns
			// null.
			classLoader=getContextClassLoader();
			if(classLoader==null)
			{
				classLoader=getClass().getClassLoader();
				if(classLoader==null)
					classLoader=ClassLoader.getSystemClassLoader();
			}
		}

		return classLoader;
	}

	private ClassLoader getContextClassLoader()
	{
		return Thread.currentThread().getContextClassLoader();
	}
}
