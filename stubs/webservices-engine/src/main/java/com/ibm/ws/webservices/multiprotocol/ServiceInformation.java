// Stand-in for the application server's JAX-RPC engine interface ServiceInformation.
package com.ibm.ws.webservices.multiprotocol;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/** The generated description of a service: its operations per port and its type mappings. */
public interface ServiceInformation {

    /** XML type QName to Java class. */
    Map getTypeMappings();

    Class getJavaType(QName xmlName);

    /** Operation name to a List of OperationDesc, for one port; null for an unknown port. */
    Map getOperationDescriptions(String portName);

    List getOperationDescriptions(String portName, String operationName);
}
