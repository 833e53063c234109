/*
 * Builds, once at class load, static read-only tables that describe the SOAP port "SRDWebService"
 * and answer lookups on them. initOperationDescriptions calls the four create*Op builders, which
 * differ only in names and return type, and files each document-style OperationDesc under its
 * operation name inside a per-port map. initTypeMappings maps the one XML type LoadResult to its
 * Java class. The public getters only read these two static maps, so every instance shares the
 * same data. The static block runs both initialisers before any getter can be reached.
 */
package com.norvono.app.webservice;

import com.ibm.ws.webservices.engine.description.FaultDesc;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.ServiceInformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class SRDWebServiceEndpointInformation implements ServiceInformation
{

  /**
   * Two levels: port name, then operation name, then a list of OperationDesc. The only port key is
   * "SRDWebService", and each of its four lists holds exactly one descriptor.
   */
  private static Map operationDescriptions;
  /**
   * Maps an XML type QName to a Java class; getJavaType reads it and initTypeMappings fills it.
   */
  private static Map typeMappings;

  /**
   * All state is static, so any instance reads the same tables.
   */
  public SRDWebServiceEndpointInformation() {}

  static { initOperationDescriptions(); initTypeMappings(); }

  private static void initOperationDescriptions()
  {
    operationDescriptions = new HashMap();
    Map portOperations = null;
    List opList = null;
    portOperations = new HashMap();
    // A fresh list is created before each put so that every operation name gets its own list;
    // reusing one list would leave all four descriptors under every name.
    opList = new ArrayList();
    portOperations.put("basicQuery", opList);
    OperationDesc basicQueryOp = createBasicQueryOp();
    opList.add(basicQueryOp);
    opList = new ArrayList();
    portOperations.put("loadRecord", opList);
    OperationDesc loadRecordOp = createLoadRecordOp();
    opList.add(loadRecordOp);
    opList = new ArrayList();
    portOperations.put("process", opList);
    OperationDesc processOp = createProcessOp();
    opList.add(processOp);
    opList = new ArrayList();
    portOperations.put("score", opList);
    OperationDesc scoreOp = createScoreOp();
    opList.add(scoreOp);
    operationDescriptions.put("SRDWebService", portOperations);
    // Only the outer map is wrapped; the inner port map and its lists are the plain HashMap and
    // ArrayList built above.
    operationDescriptions = Collections.unmodifiableMap(operationDescriptions);
  }

  /**
   * Each builder follows the same pattern: one string input part, one return part, an empty fault
   * array, a fixed set of options and document style.
   */
  private static OperationDesc createBasicQueryOp()
  {
    OperationDesc basicQueryOp = null;
    ParameterDesc[] params = (ParameterDesc[])null;
    params = new ParameterDesc[1];

    // The input is the element {urn:webservice.app.norvono.com}umfSearch, typed as XML Schema
    // string and bound to java.lang.String.
    params[0] = new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com", "umfSearch"), (byte)1, QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false, false, false, true, false);

    params[0].setOption("partQNameString", "{urn:webservice.app.norvono.com}umfSearch");
    params[0].setOption("partName", "umfSearch");

    // Compared with the input descriptor, only the second argument (2 instead of 1) and the fifth
    // (true instead of false) differ, apart from the names.
    ParameterDesc returnDesc = new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com", "basicQueryReturn"), (byte)2, QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"), String.class, true, false, false, false, true, false);

    returnDesc.setOption("partQNameString", "{urn:webservice.app.norvono.com}basicQueryReturn");

    returnDesc.setOption("partName", "basicQueryReturn");

    // An empty array, not null, declares that the operation has no faults.
    FaultDesc[] faults = new FaultDesc[0];
    basicQueryOp = new OperationDesc("basicQuery", QNameTable.createQName("urn:webservice.app.norvono.com", "basicQuery"), params, returnDesc, faults, null);

    basicQueryOp.setOption("inoutOrderingReq", "false");

    basicQueryOp.setOption("portTypeQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebService"));

    basicQueryOp.setOption("inputName", "basicQueryRequest");

    // Message names follow the pattern operation name plus "Request" or "Response", for example
    // basicQueryRequest and basicQueryResponse.
    basicQueryOp.setOption("outputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "basicQueryResponse"));

    // This is the same QName that the locator uses as its service name, which ties these
    // descriptors to that service.
    basicQueryOp.setOption("ServiceQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebServiceEndpoint"));

    basicQueryOp.setOption("buildNum", "r0834.28");
    basicQueryOp.setOption("ResponseNamespace", "urn:webservice.app.norvono.com");
    basicQueryOp.setOption("targetNamespace", "urn:webservice.app.norvono.com");

    basicQueryOp.setOption("outputName", "basicQueryResponse");

    basicQueryOp.setOption("inputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "basicQueryRequest"));

    // Document style: the message parts are the elements given by the QNames above.
    basicQueryOp.setStyle(Style.DOCUMENT);
    return basicQueryOp;
  }

  /**
   * Unlike the other three operations, loadRecord returns the complex type LoadResult instead of a
   * string.
   */
  private static OperationDesc createLoadRecordOp()
  {
    OperationDesc loadRecordOp = null;
    ParameterDesc[] params = (ParameterDesc[])null;
    params = new ParameterDesc[1];

    params[0] = new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com", "umfEntity"), (byte)1, QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false, false, false, true, false);

    params[0].setOption("partQNameString", "{urn:webservice.app.norvono.com}umfEntity");
    params[0].setOption("partName", "umfEntity");

    // The return type {urn:webservice.app.norvono.com}LoadResult is the only entry in
    // typeMappings, which lets it resolve to LoadResult.class.
    ParameterDesc returnDesc = new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com", "loadRecordReturn"), (byte)2, QNameTable.createQName("urn:webservice.app.norvono.com", "LoadResult"), LoadResult.class, true, false, false, false, true, false);

    returnDesc.setOption("partQNameString", "{urn:webservice.app.norvono.com}loadRecordReturn");

    returnDesc.setOption("partName", "loadRecordReturn");

    FaultDesc[] faults = new FaultDesc[0];
    loadRecordOp = new OperationDesc("loadRecord", QNameTable.createQName("urn:webservice.app.norvono.com", "loadRecord"), params, returnDesc, faults, null);

    loadRecordOp.setOption("inoutOrderingReq", "false");

    loadRecordOp.setOption("portTypeQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebService"));

    loadRecordOp.setOption("inputName", "loadRecordRequest");

    loadRecordOp.setOption("outputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "loadRecordResponse"));

    loadRecordOp.setOption("ServiceQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebServiceEndpoint"));

    loadRecordOp.setOption("buildNum", "r0834.28");
    loadRecordOp.setOption("ResponseNamespace", "urn:webservice.app.norvono.com");
    loadRecordOp.setOption("targetNamespace", "urn:webservice.app.norvono.com");

    loadRecordOp.setOption("outputName", "loadRecordResponse");

    loadRecordOp.setOption("inputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "loadRecordRequest"));

    loadRecordOp.setStyle(Style.DOCUMENT);
    return loadRecordOp;
  }

  /**
   * The input is named umfRequest and the return umfResponse, not processReturn, unlike the
   * "<op>Return" naming of basicQuery, loadRecord and score.
   */
  private static OperationDesc createProcessOp()
  {
    OperationDesc processOp = null;
    ParameterDesc[] params = (ParameterDesc[])null;
    params = new ParameterDesc[1];

    params[0] = new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com", "umfRequest"), (byte)1, QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false, false, false, true, false);

    params[0].setOption("partQNameString", "{urn:webservice.app.norvono.com}umfRequest");
    params[0].setOption("partName", "umfRequest");

    ParameterDesc returnDesc = new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com", "umfResponse"), (byte)2, QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"), String.class, true, false, false, false, true, false);

    returnDesc.setOption("partQNameString", "{urn:webservice.app.norvono.com}umfResponse");

    returnDesc.setOption("partName", "umfResponse");

    FaultDesc[] faults = new FaultDesc[0];
    processOp = new OperationDesc("process", QNameTable.createQName("urn:webservice.app.norvono.com", "process"), params, returnDesc, faults, null);

    processOp.setOption("inoutOrderingReq", "false");

    processOp.setOption("portTypeQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebService"));

    processOp.setOption("inputName", "processRequest");

    processOp.setOption("outputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "processResponse"));

    processOp.setOption("ServiceQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebServiceEndpoint"));

    processOp.setOption("buildNum", "r0834.28");
    processOp.setOption("ResponseNamespace", "urn:webservice.app.norvono.com");
    processOp.setOption("targetNamespace", "urn:webservice.app.norvono.com");

    processOp.setOption("outputName", "processResponse");

    processOp.setOption("inputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "processRequest"));

    processOp.setStyle(Style.DOCUMENT);
    return processOp;
  }

  /**
   * The input is the string part scoreDefinition and the return is the string scoreReturn.
   */
  private static OperationDesc createScoreOp()
  {
    OperationDesc scoreOp = null;
    ParameterDesc[] params = (ParameterDesc[])null;
    params = new ParameterDesc[1];

    params[0] = new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com", "scoreDefinition"), (byte)1, QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"), String.class, false, false, false, false, true, false);

    params[0].setOption("partQNameString", "{urn:webservice.app.norvono.com}scoreDefinition");
    params[0].setOption("partName", "scoreDefinition");

    ParameterDesc returnDesc = new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com", "scoreReturn"), (byte)2, QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string"), String.class, true, false, false, false, true, false);

    returnDesc.setOption("partQNameString", "{urn:webservice.app.norvono.com}scoreReturn");

    returnDesc.setOption("partName", "scoreReturn");

    FaultDesc[] faults = new FaultDesc[0];
    scoreOp = new OperationDesc("score", QNameTable.createQName("urn:webservice.app.norvono.com", "score"), params, returnDesc, faults, null);

    scoreOp.setOption("inoutOrderingReq", "false");

    scoreOp.setOption("portTypeQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebService"));

    scoreOp.setOption("inputName", "scoreRequest");

    scoreOp.setOption("outputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "scoreResponse"));

    scoreOp.setOption("ServiceQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebServiceEndpoint"));

    scoreOp.setOption("buildNum", "r0834.28");
    scoreOp.setOption("ResponseNamespace", "urn:webservice.app.norvono.com");
    scoreOp.setOption("targetNamespace", "urn:webservice.app.norvono.com");

    scoreOp.setOption("outputName", "scoreResponse");

    scoreOp.setOption("inputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "scoreRequest"));

    scoreOp.setStyle(Style.DOCUMENT);
    return scoreOp;
  }

  /**
   * Only LoadResult needs a mapping, because every other part is an XML Schema string.
   */
  private static void initTypeMappings() {
    typeMappings = new HashMap();
    typeMappings.put(QNameTable.createQName("urn:webservice.app.norvono.com", "LoadResult"), LoadResult.class);
    typeMappings = Collections.unmodifiableMap(typeMappings);
  }

  public Map getTypeMappings() {
    return typeMappings;
  }

  /**
   * Returns null for any QName other than {urn:webservice.app.norvono.com}LoadResult. QName
   * equality compares both the namespace and the local part, so a name in another namespace does
   * not match.
   */
  public Class getJavaType(QName xmlName)
  {
    return (Class)typeMappings.get(xmlName);
  }

  /**
   * Returns the operation map for "SRDWebService" and null for any other port name.
   */
  public Map getOperationDescriptions(String portName) {
    return (Map)operationDescriptions.get(portName);
  }

  /**
   * Two-step lookup that returns null if either key is missing. For example, ("SRDWebService",
   * "score") yields a list holding one descriptor, while ("SRDWebService", "Score") yields null
   * because the keys are case-sensitive.
   */
  public List getOperationDescriptions(String portName, String operationName) {
    Map map = (Map)operationDescriptions.get(portName);
    if (map != null) {
      return (List)map.get(operationName);
    }
    return null;
  }
}
