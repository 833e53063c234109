// Stand-in for the application server's JAX-RPC engine class ServiceContext.
package com.ibm.ws.webservices.multiprotocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of a locator: its class name and the endpoint addresses that override the generated
 * ones (port name to URL text; callers may put entries in the live map).
 */
public class ServiceContext {

    private String locatorName;
    private final Map<String, String> overriddingEndpointURIs = new HashMap<>();

    public String getLocatorName() {
        return locatorName;
    }

    public void setLocatorName(String locatorName) {
        this.locatorName = locatorName;
    }

    public Map getOverriddingEndpointURIs() {
        return overriddingEndpointURIs;
    }
}
