package com.norvono.common;

import java.net.URL;

/**
 * Where the client was started from: the Java Web Start code base when the JNLP services are
 * there, else the location of the client's classes.
 */
public class WebStartEnv {
    public URL getCodeBase() {
        try {
            Class sm = Class.forName("javax.jnlp.ServiceManager");
            Object basic = sm.getMethod("lookup", String.class).invoke(null, "javax.jnlp.BasicService");
            return (URL) basic.getClass().getMethod("getCodeBase").invoke(basic);
        } catch (Exception e) {
            return WebStartEnv.class.getProtectionDomain().getCodeSource().getLocation();
        }
    }
}
