/*
 * Copies a servlet's init parameters into a Properties object, optionally trimming each value, and
 * fills either a new object or one the caller passes in.
 */
package com.norvono.core.web;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;

public class ServletUtilities
{
  /**
   * Private so the class is used only through its static methods.
   */
  private ServletUtilities()
  {
    super();
  }

  public static Properties getInitProperties(ServletConfig servletConfig,
                                             boolean trimVals)
  {
    return getInitProperties(servletConfig,
                             trimVals,
                             null);
  }

  public static Properties getInitProperties(ServletConfig servletConfig,
                                             boolean trimVals,
                                             Properties props)
  {
    // A caller's props is filled in place, so any existing key with the same name is overwritten.
    if (props == null)
    {
      props = new Properties();
    }

    {
      Enumeration initEnum;

      initEnum = servletConfig.getInitParameterNames();

      while (initEnum.hasMoreElements())
      {
        String key;
        String val;


        key = (String) initEnum.nextElement();

        val = servletConfig.getInitParameter(key);

        if (trimVals)
        {
          if (val != null)
          {
            // Trimming turns " 9 " into "9", which Integer.parseInt then accepts for the JAR
            // servlet's COMPRESSION_LEVEL.
            val = val.trim();
          }
        }

        props.setProperty(key, val);
      }
    }

    return props;
  }
}
