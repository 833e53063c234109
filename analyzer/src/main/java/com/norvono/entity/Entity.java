package com.norvono.entity;

import com.norvono.entityresolutiondetail.EntityResolutionDetailInfo;
import com.norvono.gemevent.GemEventInfo;
import com.norvono.lang.EASException;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import javax.ejb.EJBObject;

/**
 * Remote interface of one entity on the server. Its primary key is an EntityPK.
 */
public interface Entity extends EJBObject {
    EntityVO getVO() throws RemoteException;

    BestEntityInfoVO getBestEntityInfo() throws RemoteException;

    /**
     * The matches behind one separation relation of this entity.
     */
    List<EntityResolutionDetailInfo> getERResolutionInfo(long sepRelationId) throws RemoteException, EASException;

    /**
     * The matches between this entity and childEntityId that belong to the conflict.
     */
    List<EntityResolutionDetailInfo> getConflictERResolutionInfo(long conflictId, long childEntityId)
        throws RemoteException, EASException;

    boolean hasEvent() throws RemoteException;

    /**
     * The date of the entity's first event, or null when it has none.
     */
    Date getEarliestEventDate() throws RemoteException;

    /**
     * One row per event type for the events from fromDate through thruDate, both inclusive.
     */
    List<EventSummaryByTypeInfo> getEventSummaryList(Date fromDate, Date thruDate)
        throws RemoteException, EASException;

    List<GemEventInfo> getEventsOfType(long eventTypeId, Date fromDate, Date thruDate)
        throws RemoteException, EASException;
}
