package com.norvono.stubs.analyzer;

import com.norvono.entity.BestEntityInfoVO;
import com.norvono.entity.Entity;
import com.norvono.entity.EntityPK;
import com.norvono.entity.EntityVO;
import com.norvono.entity.EventSummaryByTypeInfo;
import com.norvono.entityresolutiondetail.EntityResolutionDetailInfo;
import com.norvono.gemevent.GemEventInfo;
import com.norvono.lang.EASException;
import com.norvono.name.NameVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the server's entity object (com.norvono.entity.Entity), read from AnalyzerData.
 */
class EntityBean extends StubObject implements Entity {
    private final AnalyzerData data;
    private final long id;

    EntityBean(StubHome home, EntityPK pk) {
        super(home, pk);
        this.data = home.data;
        this.id = pk.id;
    }

    public EntityVO getVO() {
        return new EntityVO(id);
    }

    /** The entity's first name is its best name. */
    public BestEntityInfoVO getBestEntityInfo() {
        synchronized (data) {
            NameVO name = data.entityInfo(id).getName();
            return new BestEntityInfoVO(id, name == null ? null : name.getFullName());
        }
    }

    public List<EntityResolutionDetailInfo> getERResolutionInfo(long sepRelationId) throws EASException {
        List<EntityResolutionDetailInfo> list = new ArrayList<EntityResolutionDetailInfo>();
        synchronized (data) {
            boolean found = false;
            for (com.norvono.seprelation.SepRelationVO r : data.relations) {
                found |= r.getId() == sepRelationId && (r.getEntityId() == id || r.getRelatedToId() == id);
            }
            if (!found) throw new EASException("entity " + id + " has no relation " + sepRelationId);
            for (AnalyzerData.Detail d : data.details) {
                if (d.relationId == sepRelationId) list.add(d.info);
            }
        }
        return list;
    }

    /** The conflict's details whose two sides are this entity and the child. */
    public List<EntityResolutionDetailInfo> getConflictERResolutionInfo(long conflictId, long childEntityId) {
        List<EntityResolutionDetailInfo> list = new ArrayList<EntityResolutionDetailInfo>();
        synchronized (data) {
            for (AnalyzerData.Detail d : data.details) {
                long matched = d.info.getVO().getMatchedEntityId();
                if (d.conflictId == conflictId && ((d.inboundEntityId == id && matched == childEntityId)
                                                   || (d.inboundEntityId == childEntityId && matched == id)))
                    list.add(d.info);
            }
        }
        return list;
    }

    public boolean hasEvent() {
        return getEarliestEventDate() != null;
    }

    public Date getEarliestEventDate() {
        Date earliest = null;
        synchronized (data) {
            for (GemEventInfo e : data.events) {
                if (e.getEntityId() == id && (earliest == null || e.getSysCreateDate().before(earliest)))
                    earliest = e.getSysCreateDate();
            }
        }
        return earliest;
    }

    /** One row per event type, in type id order. */
    public List<EventSummaryByTypeInfo> getEventSummaryList(Date fromDate, Date thruDate) throws EASException {
        if (fromDate == null || thruDate == null) throw new EASException("a date interval is required");
        Map<Long, double[]> sums = new TreeMap<Long, double[]>();
        List<EventSummaryByTypeInfo> list = new ArrayList<EventSummaryByTypeInfo>();
        synchronized (data) {
            for (GemEventInfo e : data.events(id, 0, fromDate, thruDate)) {
                double[] sum = sums.get(e.getEventTypeId());
                if (sum == null) sums.put(e.getEventTypeId(), sum = new double[2]);
                sum[0]++;
                sum[1] += e.getEventValue();
            }
            for (Map.Entry<Long, double[]> s : sums.entrySet()) {
                list.add(new EventSummaryByTypeInfo(s.getKey(), data.eventTypes.get(s.getKey()),
                                                    (long)s.getValue()[0], s.getValue()[1]));
            }
        }
        return list;
    }

    public List<GemEventInfo> getEventsOfType(long eventTypeId, Date fromDate, Date thruDate) throws EASException {
        if (fromDate == null || thruDate == null) throw new EASException("a date interval is required");
        synchronized (data) {
            return data.events(id, eventTypeId, fromDate, thruDate);
        }
    }
}
