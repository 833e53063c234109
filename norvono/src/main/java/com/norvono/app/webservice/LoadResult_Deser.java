/*
 * Builds LoadResult beans from XML for the web services engine. createValue supplies an empty
 * LoadResult as value, then tryElementSetFromString fills entityID as a long and merged as a
 * boolean from element text. The other try methods return false, so attributes, object values and
 * lists set nothing here.
 */
package com.norvono.app.webservice;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.encoding.ser.SimpleDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class LoadResult_Deser extends BeanDeserializer {

    public LoadResult_Deser(java.lang.Class _javaType, QName _xmlType, TypeDesc _typeDesc) {
        super(_javaType,_xmlType,_typeDesc);
    }

    ////////////////////////////////////////////////////////////////////////////

    public void createValue(){
        value=new LoadResult();
    }

    protected boolean tryElementSetFromString(QName qName, String strValue) {
        // QNames are compared by reference with ==, not with equals, against the two constants
        // below.
        if(qName==QName_0_0){
            ((LoadResult)value).setEntityID(SimpleDeserializer.parselong(strValue));
            return true;
        }
        if(qName==QName_0_1){
            ((LoadResult)value).setMerged(SimpleDeserializer.parseboolean(strValue));
            return true;
        }
        // false reports that this element set no field.
        return false;
    }

    protected boolean tryAttributeSetFromString(QName qName, String strValue) {
        return false;
    }

    protected boolean tryElementSetFromObject(QName qName, Object objValue) {
        return false;
    }

    protected boolean tryElementSetFromList(QName qName, List listValue) {
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////

    private static final QName QName_0_1 = QNameTable.createQName("","merged");
    /**
     * Both names have an empty namespace, matching unqualified entityID and merged elements.
     */
    private static final QName QName_0_0 = QNameTable.createQName("","entityID");

}
