/*
 * Writes a LoadResult as one XML element holding two child elements: entityID, typed as XML Schema
 * long, and then merged, typed as XML Schema boolean. serialize opens the element with the
 * attributes from addAttributes, adds the children through addElements, and closes it.
 */
package com.norvono.app.webservice;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class LoadResult_Ser extends BeanSerializer {

    public LoadResult_Ser(java.lang.Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType,_xmlType,_typeDesc);
    }

    ////////////////////////////////////////////////////////////////////////////

    public void serialize(QName name, Attributes attributes, java.lang.Object value, SerializationContext context) throws IOException {
        context.startElement(name,addAttributes(attributes,value,context));
        addElements(value,context);
        context.endElement();
    }

    /**
     * Returns the caller's attributes unchanged, so the element carries no attributes of its own.
     */
    protected Attributes addAttributes(Attributes attributes, java.lang.Object value, SerializationContext context) throws java.io.IOException {
        return attributes;
    }

    protected void addElements(java.lang.Object value, SerializationContext context) throws java.io.IOException {
        // A value that is not a LoadResult fails here with ClassCastException.
        LoadResult bean = (LoadResult)value;
        QName propQName = null;
        java.lang.Object propValue = null;

        propQName = QName_0_0;
        // Primitive fields are boxed because serializeChild takes an Object value; the order of
        // the two calls fixes the order of the children in the output.
        propValue = new Long(bean.getEntityID());
        serializeChild(propQName,null,propValue,QName_1_2,true,null,context);

        propQName = QName_0_1;
        propValue = new Boolean(bean.isMerged());
        serializeChild(propQName,null,propValue,QName_1_3,true,null,context);

    }

    ////////////////////////////////////////////////////////////////////////////

    private static final QName QName_1_2 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","long");
    /**
     * Child names use the empty namespace, while the type names use the XML Schema namespace.
     */
    private static final QName QName_0_1 = QNameTable.createQName("","merged");
    private static final QName QName_0_0 = QNameTable.createQName("","entityID");
    private static final QName QName_1_3 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema","boolean");

}
