package com.norvono.stubs.analyzer;

import com.norvono.gemeventsituation.AssociatedAlertTableInfo;
import com.norvono.gemeventsituation.GemEventSituationHome;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the server's event-situation (alert) home (com.norvono.gemeventsituation).
 */
class GemEventSituationHomeBean extends StubHome implements GemEventSituationHome {
    GemEventSituationHomeBean(AnalyzerData data) {
        super(data);
    }

    public List<AssociatedAlertTableInfo> selectAssociatedAlertTableInfoByEventIDAndEntityID(String dataSource,
        long eventId, long entityId) {
        List<AssociatedAlertTableInfo> list = new ArrayList<AssociatedAlertTableInfo>();
        synchronized (data) {
            for (AssociatedAlertTableInfo a : data.alerts) {
                if (a.getEventId() == eventId && a.getEntityId() == entityId) list.add(a);
            }
        }
        return list;
    }
}
