/*
 * Resolves client proxies for the service {urn:webservice.app.norvono.com}SRDWebServiceEndpoint,
 * which has the single port "SRDWebService". getSRDWebService picks the endpoint address, using an
 * override from the service context if one exists and the built-in template otherwise. It then
 * asks the inherited getStub for a proxy of the binding stub class and stamps it with the current
 * WSDD port name. The two getPort variants and getCalls accept only that port and throw
 * ServiceException for any other. The WSDD port name is per-instance state that setPortNamePrefix
 * changes, so it affects only stubs obtained afterwards.
 */
package com.norvono.app.webservice;

import com.ibm.ws.webservices.engine.client.Stub;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.AgnosticService;
import com.ibm.ws.webservices.multiprotocol.GeneratedService;
import com.ibm.ws.webservices.multiprotocol.ServiceContext;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;

public class SRDWebServiceEndpointLocator extends AgnosticService
  implements GeneratedService, SRDWebServiceEndpoint
{
  /**
   * Both constructors register this class as the locator name; this one also fixes the service
   * QName, while the other takes it from the supplied context.
   */
  public SRDWebServiceEndpointLocator()
  {
    super(QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebServiceEndpoint"));

    this.context.setLocatorName("com.norvono.app.webservice.SRDWebServiceEndpointLocator");
  }
  public SRDWebServiceEndpointLocator(ServiceContext ctx) {
    super(ctx);

    this.context.setLocatorName("com.norvono.app.webservice.SRDWebServiceEndpointLocator");
  }

  /**
   * A template whose ${request.*} placeholders this class never fills in itself.
   */
  private final String SRDWebService_address = "${request.scheme}://${request.serverName}:${request.serverPort}${request.contextPath}/services/SRDWebService";

  /**
   * A non-null entry under "SRDWebService" in the context's override map wins; a missing map or a
   * missing entry falls back to the template.
   */
  public String getSRDWebServiceAddress()
  {
    if (this.context.getOverriddingEndpointURIs() == null) {
      return this.SRDWebService_address;
    }
    String overriddingEndpoint = (String)this.context.getOverriddingEndpointURIs().get("SRDWebService");

    if (overriddingEndpoint != null)
      return overriddingEndpoint;
    return this.SRDWebService_address;
  }

  private String SRDWebServicePortName = "SRDWebService";

  /**
   * WSDD port name set on each stub; it starts equal to the port name but can be replaced or
   * prefixed, while SRDWebServicePortName stays fixed for the lookups.
   */
  private String SRDWebServiceWSDDPortName = "SRDWebService";

  public String getSRDWebServiceWSDDPortName() {
    return this.SRDWebServiceWSDDPortName;
  }

  public void setSRDWebServiceWSDDPortName(String name)
  {
    this.SRDWebServiceWSDDPortName = name;
  }

  /**
   * If the chosen address is not a valid URL, this returns null instead of throwing.
   */
  public SRDWebService getSRDWebService() throws ServiceException
  {
    URL endpoint;
    try {
      endpoint = new URL(getSRDWebServiceAddress());
    } catch (MalformedURLException e) {
      return null;
    }

    return getSRDWebService(endpoint);
  }

  public SRDWebService getSRDWebService(URL portAddress) throws ServiceException {
    // The binding namespace comes from getPort2NamespaceMap, and the stub class is named by a
    // string that getStub resolves.
    SRDWebService stub = (SRDWebService)getStub(this.SRDWebServicePortName, (String)getPort2NamespaceMap().get(this.SRDWebServicePortName), SRDWebService.class, "com.norvono.app.webservice.SRDWebServiceSoapBindingStub", portAddress.toString());

    // Only proxies that are engine Stubs can take a WSDD port name; any other object is returned
    // unchanged.
    if ((stub instanceof Stub)) {
      ((Stub)stub).setPortName(this.SRDWebServiceWSDDPortName);
    }
    return stub;
  }

  /**
   * Any interface that SRDWebService is assignable from gets the default stub. A Throwable raised
   * inside the try, including the NullPointerException that isAssignableFrom throws for a null
   * interface, is wrapped in ServiceException.
   */
  public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
    try {
      if (SRDWebService.class.isAssignableFrom(serviceEndpointInterface)) {
        return getSRDWebService();
      }

    }
    catch (Throwable t)
    {
      throw new ServiceException(t);
    }
    throw new ServiceException("WSWS3273E: Error: There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
  }

  /**
   * Only the local part is compared, so any namespace with local name "SRDWebService" matches; the
   * interface argument is not checked.
   */
  public Remote getPort(QName portName, Class serviceEndpointInterface)
    throws ServiceException
  {
    String inputPortName = portName.getLocalPart();
    if ("SRDWebService".equals(inputPortName)) {
      return getSRDWebService();
    }

    throw new ServiceException();
  }

  /**
   * For example, the prefix "app" gives the WSDD port name "app/SRDWebService". Stubs created
   * earlier keep their old name.
   */
  public void setPortNamePrefix(String prefix) {
    this.SRDWebServiceWSDDPortName = (prefix + "/" + this.SRDWebServicePortName);
  }

  public QName getServiceName()
  {
    return QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebServiceEndpoint");
  }

  private Map port2NamespaceMap = null;

  /**
   * Filled lazily under the instance lock and holds one entry, which pairs the port with the SOAP
   * binding namespace.
   */
  protected synchronized Map getPort2NamespaceMap()
  {
    if (this.port2NamespaceMap == null) {
      this.port2NamespaceMap = new HashMap();
      this.port2NamespaceMap.put("SRDWebService", "http://schemas.xmlsoap.org/wsdl/soap/");
    }
    return this.port2NamespaceMap;
  }

  private HashSet ports = null;

  /**
   * The set is built once. Example: service namespace "urn:webservice.app.norvono.com" plus key
   * "SRDWebService" gives the single port {urn:webservice.app.norvono.com}SRDWebService.
   */
  public Iterator getPorts()
  {
    if (this.ports == null) {
      this.ports = new HashSet();
      String serviceNamespace = getServiceName().getNamespaceURI();
      Iterator i = getPort2NamespaceMap().keySet().iterator();
      while (i.hasNext()) {
        this.ports.add(QNameTable.createQName(serviceNamespace, (String)i.next()));
      }

    }

    return this.ports.iterator();
  }

  /**
   * Only the local part of the port name is compared. Any name other than "SRDWebService" throws,
   * as a null one does.
   */
  public Call[] getCalls(QName portName) throws ServiceException {
    if (portName == null) {
      throw new ServiceException("WSWS3062E: Error: portName should not be null.");
    }

    if (portName.getLocalPart().equals("SRDWebService")) {
      // One Call for each of the four operations, each paired with its request message name.
      return new Call[] { createCall(portName, "loadRecord", "loadRecordRequest"), createCall(portName, "basicQuery", "basicQueryRequest"), createCall(portName, "process", "processRequest"), createCall(portName, "score", "scoreRequest") };
    }

    throw new ServiceException("WSWS3062E: Error: portName should not be null.");
  }
}
