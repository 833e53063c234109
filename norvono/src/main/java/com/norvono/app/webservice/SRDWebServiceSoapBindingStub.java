/*
 * Client-side proxy that turns four remote document/literal operations (loadRecord, basicQuery,
 * process, score) into SOAP calls and unwraps the single value each reply carries. When the class
 * loads, _staticInit builds one shared operation description per operation. Each instance's
 * constructor sets up a service, an engine, a connection and a four-slot cache of message
 * contexts. A public method checks the endpoint, gets a fresh clone of its operation's cached
 * context from its synchronized _get...Invoke helper, runs the call, then casts or converts the
 * first returned value. The slot numbers 0 to 3 tie each operation to its cache entry.
 */
package com.norvono.app.webservice;

import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.client.Stub;
import com.ibm.ws.webservices.engine.description.FaultDesc;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.encoding.DeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.SerializerFactory;
import com.ibm.ws.webservices.engine.encoding.TypeMapping;
import com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.enumtype.Use;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.net.URL;
import javax.xml.namespace.QName;

/**
 * The service stub... This class is used on the client side to make calls to the web service.
 * It describes the service operations and builds the SOAP messages for them.
 */
public class SRDWebServiceSoapBindingStub extends Stub implements com.norvono.app.webservice.SRDWebService {


/**
 * Constructor that sets up the object member variables
 */
public SRDWebServiceSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws WebServicesFault {
		
    // A null service is replaced by a new engine Service. A non-null one must be that engine's
    // Service class, or the casts below throw ClassCastException.
    if (service == null) {
        super.service = new com.ibm.ws.webservices.engine.client.Service();
    } else {
        super.service = service;
    }
    // The engine is read from the service once and shared by every message context built later in
    // the _get...Invoke helpers.
    super.engine = ((com.ibm.ws.webservices.engine.client.Service) super.service).getEngine();
    // Registers the LoadResult bean mapping on this stub's type mapping, so loadRecord replies can
    // be deserialized into LoadResult objects.
    initTypeMapping();
    // The endpoint is not checked here. Each operation method refuses to send when it is null.
    super.cachedEndpoint = endpointURL;
    super.connection =  ((com.ibm.ws.webservices.engine.client.Service) super.service).getConnection(endpointURL);
    // One slot per operation, indexed by the _...Index fields: 0 loadRecord, 1 basicQuery, 2
    // process, 3 score. Slots start null and are filled on each operation's first call, so another
    // operation would need a larger array and its own index.
    super.messageContexts = new com.ibm.ws.webservices.engine.MessageContext[4];
}


/**
 * This function registers the bean serializer/deserializer for LoadResult
 *   with the stub's type mapping.
 */
private void initTypeMapping() {
    TypeMapping tm = super.getTypeMapping("");
    
    Class cls = null;
    QName qName = null;
    QName qName2 = null;
    QName queryQName = null;
    
    SerializerFactory sf = null;
    DeserializerFactory df = null;
    
    cls = LoadResult.class;
    // This QName is the same LoadResult type name that the loadRecord return description declares,
    // which links the reply element to this bean mapping.
    qName = QNameTable.createQName("urn:webservice.app.norvono.com", "LoadResult");
    sf = BaseSerializerFactory.createFactory(BeanSerializerFactory.class, cls, qName);
    df = BaseDeserializerFactory.createFactory(BeanDeserializerFactory.class, cls, qName);
    // Registration happens when at least one factory was created, so a type with only a serializer
    // or only a deserializer is still mapped. When both are null, nothing is registered.
    if ((sf != null) || (df != null))
           tm.register(cls, qName, sf, df);
    }

    /**
     * Static description of loadRecord, shared by all instances and filled once by _staticInit
     * during class loading.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _loadRecordOperation0 = null;
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getloadRecordOperation0() {
        // The single request part is an XML Schema string element named umfEntity in the service
        // namespace, mapped to java.lang.String.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params0 = 
        new ParameterDesc[] {
           new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com","umfEntity"),
            (byte) 1,
            QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"),
            java.lang.String.class,
            false,
            false,
            false,
            false,
            true,
            false)  };
        // Gives the part its QName in {namespace}local string form and its bare local name.
        _params0[0].setOption("partQNameString","{urn:webservice.app.norvono.com}umfEntity");
        _params0[0].setOption("partName","umfEntity");
        
        // The reply element loadRecordReturn carries the LoadResult schema type, the QName
        // registered in initTypeMapping, and is read back as a LoadResult.
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc0 = 
        new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com","loadRecordReturn"),
            (byte) 2,
            QNameTable.createQName("urn:webservice.app.norvono.com","LoadResult"),
            com.norvono.app.webservice.LoadResult.class,
            true,
            false,
            false,
            false,
            true,
            false);
        _returnDesc0.setOption("partQNameString","{urn:webservice.app.norvono.com}loadRecordReturn");
        _returnDesc0.setOption("partName","loadRecordReturn");
        
        // Empty array: no SOAP faults are declared, so remote errors reach callers only as the
        // WebServicesFault that loadRecord rethrows.
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults0 = new FaultDesc[0];
        // Combines the operation name, the request element QName, the part descriptions and the
        // empty fault list. This method both sets the static field and returns it.
        _loadRecordOperation0 = new OperationDesc("loadRecord", QNameTable.createQName("urn:webservice.app.norvono.com", "loadRecord"), _params0, _returnDesc0, _faults0, "loadRecord");
        _loadRecordOperation0.setOption("inoutOrderingReq", "false");
        _loadRecordOperation0.setOption("portTypeQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebService"));
        _loadRecordOperation0.setOption("inputName", "loadRecordRequest");
        _loadRecordOperation0.setOption("outputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "loadRecordResponse"));
        _loadRecordOperation0.setOption("ServiceQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebServiceEndpoint"));
        _loadRecordOperation0.setOption("buildNum", "r0834.28");
        _loadRecordOperation0.setOption("ResponseNamespace", "urn:webservice.app.norvono.com");
        _loadRecordOperation0.setOption("targetNamespace", "urn:webservice.app.norvono.com");
        _loadRecordOperation0.setOption("outputName", "loadRecordResponse");
        _loadRecordOperation0.setOption("inputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "loadRecordRequest"));
        // Literal use with document style sends the parts as plain schema elements. This matches
        // the empty encoding style and the disabled type attributes set on the message context.
        _loadRecordOperation0.setUse(Use.LITERAL);
        _loadRecordOperation0.setStyle(Style.DOCUMENT);
        return _loadRecordOperation0;
    }
    
    /**
     * Slot of loadRecord in messageContexts; it must stay below the array length of 4 created in
     * the constructor.
     */
    private int _loadRecordIndex0 = 0;
    /**
     * Synchronized so that two threads making their first loadRecord call cannot both build and
     * store a template in slot 0. Each caller still receives its own clone.
     */
    private synchronized Stub.Invoke _getloadRecordInvoke0(final Object [] parameters) throws WebServicesFault{
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_loadRecordIndex0];
        // The first call builds the template: the operation description, SOAPAction loadRecord, no
        // encoding style, no xsi type attributes and no multi-ref serialization, all of which fit
        // document/literal messages.
        if (mc == null) {
            mc = new MessageContext(super.engine);
            mc.setOperation(_loadRecordOperation0);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("loadRecord");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);           
            // The base Stub adds its own settings before the template is cached, so later calls
            // skip this whole setup block.
            super.primeMessageContext(mc);
            super.messageContexts[_loadRecordIndex0] = mc;
        }
        try {
            // Each call works on a clone, so per-call message state never lands on the cached
            // template. A clone failure surfaces as a WebServicesFault.
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }
        // The Invoke object binds this stub, the shared connection, the cloned context and the
        // argument array. Its invoke() sends the request and returns the reply values as a Vector.
        return new Stub.Invoke(this, super.connection, mc, parameters);
    }
    
    /**
     * Sends umfEntity as the loadRecord request and returns the LoadResult read from the reply.
     * For example, loadRecord("A1") uses slot 0, sends one umfEntity element holding A1, and
     * returns the first reply value as a LoadResult.
     */
    @Override
    public com.norvono.app.webservice.LoadResult loadRecord(java.lang.String umfEntity) throws java.rmi.RemoteException{
        // Without an endpoint URL no request is built, and NoEndPointException is thrown instead.
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            _resp = _getloadRecordInvoke0(new Object[] {umfEntity}).invoke();
        } catch (WebServicesFault wsf) {
            // The fault from the call is passed on to the caller unchanged.
            wsf.getUserException();
            throw wsf;
        }
        
        try
        {
            // The first reply entry is a ParamValue wrapping the return element's value. When that
            // value is already a LoadResult, the cast succeeds and it is returned directly.
            return (com.norvono.app.webservice.LoadResult) ( (com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (Exception _exception) {
            // If the direct cast throws, the same value is handed to the base Stub's convert with
            // LoadResult as the target. An empty reply makes get(0) throw here too, and that
            // exception leaves the method.
            return (com.norvono.app.webservice.LoadResult) super.convert( ( (com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), com.norvono.app.webservice.LoadResult.class);
        }
    }

    /**
     * Static description of basicQuery, filled by _staticInit like the loadRecord one.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _basicQueryOperation1 = null;
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getbasicQueryOperation1() {
        // The request part umfSearch and the reply part basicQueryReturn are both plain strings,
        // so this operation needs no mapping from initTypeMapping.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params1 = 
        new ParameterDesc[] {
           new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com","umfSearch"),
            (byte) 1,
            QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"),
            java.lang.String.class,
            false,
            false,
            false,
            false,
            true,
            false)  };
        _params1[0].setOption("partQNameString","{urn:webservice.app.norvono.com}umfSearch");
        _params1[0].setOption("partName","umfSearch");
        
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc1 = 
        new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com","basicQueryReturn"),
            (byte) 2,
            QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"),
            java.lang.String.class,
            true,
            false,
            false,
            false,
            true,
            false);
        _returnDesc1.setOption("partQNameString","{urn:webservice.app.norvono.com}basicQueryReturn");
        _returnDesc1.setOption("partName","basicQueryReturn");
        
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults1 = new FaultDesc[0];
        // Same construction as loadRecord, using the basicQuery names; the field is set and
        // returned.
        _basicQueryOperation1 = new OperationDesc("basicQuery", QNameTable.createQName("urn:webservice.app.norvono.com", "basicQuery"), _params1, _returnDesc1, _faults1, "basicQuery");
        _basicQueryOperation1.setOption("inoutOrderingReq", "false");
        _basicQueryOperation1.setOption("portTypeQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebService"));
        _basicQueryOperation1.setOption("inputName", "basicQueryRequest");
        _basicQueryOperation1.setOption("outputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "basicQueryResponse"));
        _basicQueryOperation1.setOption("ServiceQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebServiceEndpoint"));
        _basicQueryOperation1.setOption("buildNum", "r0834.28");
        _basicQueryOperation1.setOption("ResponseNamespace", "urn:webservice.app.norvono.com");
        _basicQueryOperation1.setOption("targetNamespace", "urn:webservice.app.norvono.com");
        _basicQueryOperation1.setOption("outputName", "basicQueryResponse");
        _basicQueryOperation1.setOption("inputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "basicQueryRequest"));
        _basicQueryOperation1.setUse(Use.LITERAL);
        _basicQueryOperation1.setStyle(Style.DOCUMENT);
        return _basicQueryOperation1;
    }
    
    /**
     * Slot 1 of messageContexts, used only by basicQuery.
     */
    private int _basicQueryIndex1 = 1;
    /**
     * Same lazy template and per-call clone as _getloadRecordInvoke0, with the template stored in
     * slot 1 and the SOAPAction set to basicQuery.
     */
    private synchronized Stub.Invoke _getbasicQueryInvoke1(final Object [] parameters) throws WebServicesFault{
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_basicQueryIndex1];
        if (mc == null) {
            mc = new MessageContext(super.engine);
            mc.setOperation(_basicQueryOperation1);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("basicQuery");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);           
            super.primeMessageContext(mc);
            super.messageContexts[_basicQueryIndex1] = mc;
        }
        try {
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }
        return new Stub.Invoke(this, super.connection, mc, parameters);
    }
    
    /**
     * Sends umfSearch as the basicQuery request and returns the reply string. The endpoint check,
     * the fault pass-through and the cast-then-convert steps are the same as in loadRecord.
     */
    @Override
    public java.lang.String basicQuery(java.lang.String umfSearch) throws java.rmi.RemoteException{
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            _resp = _getbasicQueryInvoke1(new Object[] {umfSearch}).invoke();
        } catch (WebServicesFault wsf) {
            wsf.getUserException();
            throw wsf;
        }
        
        try
        {
            return (java.lang.String) ( (com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (Exception _exception) {
            // Fallback used when the reply value is not already a String; convert is asked for a
            // String instead.
            return (java.lang.String) super.convert( ( (com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), java.lang.String.class);
        }
    }

    /**
     * Static description of process, filled by _staticInit.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _processOperation2 = null;
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getprocessOperation2() {
        // The request part umfRequest and the reply part umfResponse are both string elements;
        // this reply element name does not follow the ...Return pattern of the other operations.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params2 = 
        new ParameterDesc[] {
           new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com","umfRequest"),
            (byte) 1,
            QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"),
            java.lang.String.class,
            false,
            false,
            false,
            false,
            true,
            false)  };
        _params2[0].setOption("partQNameString","{urn:webservice.app.norvono.com}umfRequest");
        _params2[0].setOption("partName","umfRequest");
        
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc2 = 
        new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com","umfResponse"),
            (byte) 2,
            QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"),
            java.lang.String.class,
            true,
            false,
            false,
            false,
            true,
            false);
        _returnDesc2.setOption("partQNameString","{urn:webservice.app.norvono.com}umfResponse");
        _returnDesc2.setOption("partName","umfResponse");
        
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults2 = new FaultDesc[0];
        _processOperation2 = new OperationDesc("process", QNameTable.createQName("urn:webservice.app.norvono.com", "process"), _params2, _returnDesc2, _faults2, "process");
        _processOperation2.setOption("inoutOrderingReq", "false");
        _processOperation2.setOption("portTypeQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebService"));
        _processOperation2.setOption("inputName", "processRequest");
        _processOperation2.setOption("outputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "processResponse"));
        _processOperation2.setOption("ServiceQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebServiceEndpoint"));
        _processOperation2.setOption("buildNum", "r0834.28");
        _processOperation2.setOption("ResponseNamespace", "urn:webservice.app.norvono.com");
        _processOperation2.setOption("targetNamespace", "urn:webservice.app.norvono.com");
        _processOperation2.setOption("outputName", "processResponse");
        _processOperation2.setOption("inputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "processRequest"));
        _processOperation2.setUse(Use.LITERAL);
        _processOperation2.setStyle(Style.DOCUMENT);
        return _processOperation2;
    }
    
    /**
     * Slot 2 of messageContexts, used only by process.
     */
    private int _processIndex2 = 2;
    /**
     * Builds and caches the process template in slot 2 on first use with SOAPAction process, then
     * hands out a clone per call.
     */
    private synchronized Stub.Invoke _getprocessInvoke2(final Object [] parameters) throws WebServicesFault{
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_processIndex2];
        if (mc == null) {
            mc = new MessageContext(super.engine);
            mc.setOperation(_processOperation2);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("process");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);           
            super.primeMessageContext(mc);
            super.messageContexts[_processIndex2] = mc;
        }
        try {
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }
        return new Stub.Invoke(this, super.connection, mc, parameters);
    }
    
    /**
     * Sends umfRequest as the process request and returns the reply string. An empty endpoint
     * throws before sending, faults pass through, and a non-String reply is converted.
     */
    @Override
    public java.lang.String process(java.lang.String umfRequest) throws java.rmi.RemoteException{
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            _resp = _getprocessInvoke2(new Object[] {umfRequest}).invoke();
        } catch (WebServicesFault wsf) {
            wsf.getUserException();
            throw wsf;
        }
        
        try
        {
            return (java.lang.String) ( (com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (Exception _exception) {
            return (java.lang.String) super.convert( ( (com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), java.lang.String.class);
        }
    }

    /**
     * Static description of score, filled by _staticInit.
     */
    private static com.ibm.ws.webservices.engine.description.OperationDesc _scoreOperation3 = null;
    private static com.ibm.ws.webservices.engine.description.OperationDesc _getscoreOperation3() {
        // The request part scoreDefinition and the reply part scoreReturn are both string elements
        // in the service namespace.
        com.ibm.ws.webservices.engine.description.ParameterDesc[] _params3 = 
        new ParameterDesc[] {
           new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com","scoreDefinition"),
            (byte) 1,
            QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"),
            java.lang.String.class,
            false,
            false,
            false,
            false,
            true,
            false)  };
        _params3[0].setOption("partQNameString","{urn:webservice.app.norvono.com}scoreDefinition");
        _params3[0].setOption("partName","scoreDefinition");
        
        com.ibm.ws.webservices.engine.description.ParameterDesc _returnDesc3 = 
        new ParameterDesc(QNameTable.createQName("urn:webservice.app.norvono.com","scoreReturn"),
            (byte) 2,
            QNameTable.createQName("http://www.w3.org/2001/XMLSchema","string"),
            java.lang.String.class,
            true,
            false,
            false,
            false,
            true,
            false);
        _returnDesc3.setOption("partQNameString","{urn:webservice.app.norvono.com}scoreReturn");
        _returnDesc3.setOption("partName","scoreReturn");
        
        com.ibm.ws.webservices.engine.description.FaultDesc[] _faults3 = new FaultDesc[0];
        _scoreOperation3 = new OperationDesc("score", QNameTable.createQName("urn:webservice.app.norvono.com", "score"), _params3, _returnDesc3, _faults3, "score");
        _scoreOperation3.setOption("inoutOrderingReq", "false");
        _scoreOperation3.setOption("portTypeQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebService"));
        _scoreOperation3.setOption("inputName", "scoreRequest");
        _scoreOperation3.setOption("outputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "scoreResponse"));
        _scoreOperation3.setOption("ServiceQName", QNameTable.createQName("urn:webservice.app.norvono.com", "SRDWebServiceEndpoint"));
        _scoreOperation3.setOption("buildNum", "r0834.28");
        _scoreOperation3.setOption("ResponseNamespace", "urn:webservice.app.norvono.com");
        _scoreOperation3.setOption("targetNamespace", "urn:webservice.app.norvono.com");
        _scoreOperation3.setOption("outputName", "scoreResponse");
        _scoreOperation3.setOption("inputMessageQName", QNameTable.createQName("urn:webservice.app.norvono.com", "scoreRequest"));
        _scoreOperation3.setUse(Use.LITERAL);
        _scoreOperation3.setStyle(Style.DOCUMENT);
        return _scoreOperation3;
    }
    
    /**
     * Slot 3, the last index the four-slot array in the constructor can hold.
     */
    private int _scoreIndex3 = 3;

    // Runs after the operation fields above have been set to null.
    static {
        // All four descriptions are filled here. Every earlier field initializer in the class runs
        // first, so moving this block above any of the "= null" declarations would let that
        // declaration reset its field to null after it was built.
        _staticInit();
    }

    /**
     * Builds and caches the score template in slot 3 on first use with SOAPAction score, then
     * returns a clone wrapped in an Invoke for each call.
     */
    private synchronized Stub.Invoke _getscoreInvoke3(final Object [] parameters) throws WebServicesFault{
        com.ibm.ws.webservices.engine.MessageContext mc = super.messageContexts[_scoreIndex3];
        if (mc == null) {
            mc = new MessageContext(super.engine);
            mc.setOperation(_scoreOperation3);
            mc.setUseSOAPAction(true);
            mc.setSOAPActionURI("score");
            mc.setEncodingStyle("");
            mc.setProperty("send_type_attr", Boolean.FALSE);
            mc.setProperty("sendMultiRefs", Boolean.FALSE);           
            super.primeMessageContext(mc);
            super.messageContexts[_scoreIndex3] = mc;
        }
        try {
            mc = (com.ibm.ws.webservices.engine.MessageContext) mc.clone();
        } catch (CloneNotSupportedException cnse) {
            throw WebServicesFault.makeFault(cnse);
        }
        return new Stub.Invoke(this, super.connection, mc, parameters);
    }
    
    /**
     * Sends scoreDefinition as the score request and returns the reply string, with the same
     * endpoint check, fault pass-through and cast-then-convert handling as the other operations.
     */
    @Override
    public java.lang.String score(java.lang.String scoreDefinition) throws java.rmi.RemoteException{
        if (super.cachedEndpoint == null) {
            throw new com.ibm.ws.webservices.engine.NoEndPointException();
        }
        java.util.Vector _resp = null;
        try {
            _resp = _getscoreInvoke3(new Object[] {scoreDefinition}).invoke();
        } catch (WebServicesFault wsf) {
            wsf.getUserException();
            throw wsf;
        }
        
        try
        {
            return (java.lang.String) ( (com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue();
        } catch (Exception _exception) {
            return (java.lang.String) super.convert( ( (com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue) _resp.get(0)).getValue(), java.lang.String.class);
        }
    }

    /**
     * Builds the description of every operation once per class.
     */
    private static void _staticInit() {
        // The build order does not matter, since each builder writes only its own field. Each
        // assignment here stores the same description the builder has already put in that field.
        _basicQueryOperation1 = _getbasicQueryOperation1();
        _processOperation2 = _getprocessOperation2();
        _scoreOperation3 = _getscoreOperation3();
        _loadRecordOperation0 = _getloadRecordOperation0();
    }

}
