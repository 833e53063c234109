package com.norvono.stubs.analyzer;

import com.norvono.seprelation.SepRelationHome;
import com.norvono.seprelation.SepRelationVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the server's separation-relation home (com.norvono.seprelation.SepRelationHome).
 */
class SepRelationHomeBean extends StubHome implements SepRelationHome {
    SepRelationHomeBean(AnalyzerData data) {
        super(data);
    }

    public List<SepRelationVO> selectByEntityId(String dataSource, long entityId) {
        List<SepRelationVO> list = new ArrayList<SepRelationVO>();
        synchronized (data) {
            for (SepRelationVO r : data.relations) {
                if (r.getEntityId() == entityId || r.getRelatedToId() == entityId) list.add(r);
            }
        }
        return list;
    }
}
