/*
 * Gathers one entity and all its detail lists into one serializable value, which
 * EntityHome.selectInfoById and selectInfoByEntityResolutionIdEntityId return. The constructor
 * stores each list reference as given, so the object shares those lists with whoever built it, and
 * the getters hand the same lists back. getName derives the entity's name from the name list
 * rather than from a separate field, so the order of nameList decides which name is shown.
 */
package com.norvono.entity;

import com.norvono.address.AddressVO;
import com.norvono.attribute.AttributeInfo;
import com.norvono.datasourceaccount.DataSourceAccountInfo;
import com.norvono.emailaddress.EMailAddressVO;
import com.norvono.name.NameVO;
import com.norvono.number.NumberInfo;

import java.io.Serializable;
import java.util.List;

/**
 * An entity with everything known about it: names, addresses, numbers, attributes, e-mail
 * addresses and the data-source accounts they came from. The first name of the list is its name.
 */
public class EntityInfo implements Serializable {
    private long id;
    /**
     * Short type id, the same type as EntityTypeVO.getId.
     */
    private short typeId;
    private List<NameVO> nameList;
    private List<AddressVO> addressList;
    private List<NumberInfo> numberList;
    private List<AttributeInfo> attributeList;
    private List<EMailAddressVO> eMailAddressList;
    private List<DataSourceAccountInfo> dataSourceList;

    public EntityInfo(long id, short typeId, List<NameVO> nameList, List<AddressVO> addressList,
                      List<NumberInfo> numberList, List<AttributeInfo> attributeList,
                      List<EMailAddressVO> eMailAddressList, List<DataSourceAccountInfo> dataSourceList) {
        this.id = id;
        this.typeId = typeId;
        this.nameList = nameList;
        this.addressList = addressList;
        this.numberList = numberList;
        this.attributeList = attributeList;
        this.eMailAddressList = eMailAddressList;
        this.dataSourceList = dataSourceList;
    }

    public long getId() {
        return id;
    }

    public short getTypeId() {
        return typeId;
    }

    /**
     * The entity's name, or null when it has none.
     */
    public NameVO getName() {
        // An empty list gives null, e.g. [] gives null and [A, B] gives A. The list itself must
        // not be null, or isEmpty throws a NullPointerException.
        return nameList.isEmpty() ? null : nameList.get(0);
    }

    public List<NameVO> getNameList() {
        return nameList;
    }

    public List<AddressVO> getAddressList() {
        return addressList;
    }

    public List<NumberInfo> getNumberList() {
        return numberList;
    }

    public List<AttributeInfo> getAttributeList() {
        return attributeList;
    }

    public List<EMailAddressVO> getEMailAddressList() {
        return eMailAddressList;
    }

    public List<DataSourceAccountInfo> getDataSourceList() {
        return dataSourceList;
    }
}
